/*
 * Checks the engine through the English and pinyin dictionaries that InitDic returns as the first
 * and second entries. Results are read through a Result iterator, and words takes up to n words
 * from it. Each test works on dictionaries opened for its own test instance, because JUnit creates
 * a new instance for every test method.
 */
package com.lanlera.input.engine

import com.daltedex.smartinput.engine5.Dictionary
import com.daltedex.smartinput.engine5.Result
import com.lanlera.input.softkeyboard.touchpal.InitDic
import com.lanlera.input.softkeyboard.touchpal.utils.InputUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The engine stand-in through the dictionaries InitDic opens for the keyboard (English, pinyin). */
@RunWith(RobolectricTestRunner::class)
class EngineTest {
    /**
     * blockingGet waits for the initialisation to finish, so the dictionaries can be used as soon
     * as the fields are set.
     */
    private val dics: Array<Dictionary> = InitDic.init(RuntimeEnvironment.getApplication()).blockingGet()
    private val en = dics[0]
    private val py = dics[1]

    /**
     * The sequence stops at the first null, which is when hasNext is false, so the list holds at
     * most n words.
     */
    private fun words(r: Result, n: Int = 5) = generateSequence { if (r.hasNext()) r.next().word else null }.take(n).toList()

    @Test
    fun nineKeyPinyin() {
        // keys mno + ghi, as the nine-key keyboard builds them
        val r = py.search(listOf(InputUtils.generateNumPadByOneKey('m'), InputUtils.generateNumPadByOneKey('g')))
        assertTrue(r.filterList.contains("ni"))
        assertTrue(words(r).contains("你"))
    }

    @Test
    fun englishPrefixAndUserWords() {
        val found = words(en.search(InputUtils.generatePrecise("thi")))
        // The list of found words is the failure message, so a failing run shows what came back.
        assertTrue(found.toString(), found.contains("this") && found.all { it.lowercase().startsWith("thi") })
        en.addUserWord("thimblex")
        // The user word added just before must rank first for the prefix.
        val item = en.search(InputUtils.generatePrecise("thi")).next()
        assertEquals("thimblex", item.word)
        assertTrue(en.doesWordExist("thimblex"))
        en.removeUserWord(item)
        // Thirty results are searched rather than five, so a removed word ranked low would still
        // be caught.
        assertFalse(words(en.search(InputUtils.generatePrecise("thi")), 30).contains("thimblex"))
    }

    @Test
    fun nextWordConversionPronunciationSpelling() {
        py.addHistory("你")
        assertEquals("好", py.retrieveNextWord().next().word)
        assertTrue(py.simpToTrad("宠物").contains("寵物"))
        assertTrue(py.tradToSimp("寵物").contains("宠物"))
        assertEquals("ni hao", py.queryChinesePronunciation("你好")[0].toString())
        assertTrue(en.spellChecker("thw")!!.contains("the"))
    }

    @Test
    fun optionOutsideMaskRefused() {
        // Counts the calls that throw IllegalArgumentException; any other exception escapes and
        // fails the test.
        val refused = listOf({ en.setOption(0x02, true) }, { py.setOptionPY(0x1000, true) }).count {
            try { it(); false } catch (e: IllegalArgumentException) { true }
        }
        assertEquals(2, refused)
    }
}

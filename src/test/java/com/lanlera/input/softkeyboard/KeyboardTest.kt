/*
 * Runs the input method service under Robolectric the way Android drives it: the service is
 * created, its input view is placed in an ordinary activity window next to an EditText, and
 * startInput binds the service to that editor. Each test calls start, then drives keys by clicking
 * views, dispatching touch sequences or sending key codes. It then checks the editor text, the
 * candidate lists and the current keyboard type. The main looper is paused, so every action is
 * followed by idle, which runs posted work before the next check. The keyboard type is stored in
 * settings and the keyboard manager is a singleton, so both carry over between steps of a test.
 */
package com.lanlera.input.softkeyboard

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanlera.input.R
import com.lanlera.input.TestEnv
import com.lanlera.input.app.App
import com.lanlera.input.main.MainActivity
import com.lanlera.input.setting.SettingConfigs
import com.lanlera.input.softkeyboard.bean.EngineConfig
import com.lanlera.input.softkeyboard.constants.KeyBoardType
import com.lanlera.input.softkeyboard.constants.KeyCodeConstants
import com.lanlera.input.softkeyboard.managers.InputEngine
import com.lanlera.input.softkeyboard.managers.KeyboardMgr
import com.lanlera.input.softkeyboard.widgets.AutoShadowLayout
import com.lanlera.input.utils.Constant
import com.lanlera.input.webView.WebViewInputActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The keyboard service driven as Android drives it: created, its input view made, input started on
 * an editor; keys and views of the input view clicked or touched. The input view sits in the
 * editor's window (the IME window needs a system token) so that it is laid out and popups can show.
 */
@RunWith(RobolectricTestRunner::class)
class KeyboardTest {
    /**
     * Activity whose window hosts both the editor and the input view; start gives it window focus
     * so the editor can take focus.
     */
    private lateinit var act: Activity
    /**
     * The service under test; start builds a new one for each test.
     */
    private lateinit var ime: SoftKeyboard
    /**
     * The view returned by onCreateInputView; v looks up every keyboard view id inside it, so it
     * has to be replaced whenever the view is made again.
     */
    private lateinit var root: View
    /**
     * The editor the service types into; text reads its content for the asserts.
     */
    private lateinit var edit: EditText

    /** Starts the keyboard on a multi-line editor with [type] as the stored keyboard type. */
    private fun start(type: Int) {
        // Read only for its side effect; the value is discarded.
        TestEnv.server
        // Set before the service is created so that the first input view is built for this
        // keyboard type.
        SettingConfigs.getInstance().setCurrentKeyboardType(type)
        act = Robolectric.buildActivity(Activity::class.java).setup().windowFocusChanged(true).get()
        ime = Robolectric.buildService(SoftKeyboard::class.java).create().get()
        root = ime.onCreateInputView()
        edit = EditText(act)
        // The input view goes into the activity layout instead of an IME window, so it is
        // measured, laid out and attached, which popups and lookups by child index depend on.
        act.setContentView(LinearLayout(act).apply { orientation = LinearLayout.VERTICAL; addView(edit); addView(root) })
        focus(edit)
        // Candidate asserts would fail if typing started before a dictionary is present, so start
        // waits for one.
        TestEnv.waitFor { InputEngine.getInstance().currentDictionary != null }
    }

    /**
     * Binds the service to [e] as Android does when an editor gains focus: the editor fills the
     * EditorInfo while making its connection, and startInput hands both to the service. Calling it
     * again with another editor moves input there.
     */
    private fun focus(e: EditText) {
        e.requestFocus()
        val info = EditorInfo()
        (ime.onCreateInputMethodInterface() as InputMethod).startInput(e.onCreateInputConnection(info)!!, info)
        idle()
    }

    /**
     * Advances the paused main looper by 20 ms and runs everything due by then, including short
     * delayed posts; each assert that follows an action relies on this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    private fun v(id: Int): View = root.findViewById(id)
    /**
     * performClick returns false when the view has no click listener, so a key that is not wired
     * fails here instead of at a later text check.
     */
    private fun click(id: Int) { assertTrue(v(id).performClick()); idle() }
    private fun text() = edit.text.toString()
    /**
     * Read from the singleton keyboard manager, not from the view.
     */
    private fun type() = KeyboardMgr.getInstance().currentKeyboardType

    /** Item views of a candidate list (shown part). */
    private fun items(list: Int): List<TextView> {
        // Runs pending layout first so the list holds children for its latest data.
        idle()
        val rv = v(list) as RecyclerView
        // Only attached children are read, so the result holds just the rows laid out in the
        // visible area; each row is either a TextView itself or holds one with id text.
        return (0 until rv.childCount).map { rv.getChildAt(it).let { c -> c as? TextView ?: c.findViewById(R.id.text) } }
    }
    private fun words(list: Int) = items(list).map { it.text.toString() }
    /**
     * The first row whose text equals [word] is clicked, or its parent row when the text view
     * itself has no click listener. If no row matches, first throws NoSuchElementException.
     */
    private fun pick(list: Int, word: String) { items(list).first { it.text == word }.let { (if (it.isClickable) it else it.parent as View).performClick() }; idle() }

    /** Touches [view] at x 10 (+[dx] after the press): (y, ms waited before the event) for down, moves, up. */
    private fun touch(view: View, vararg ev: Pair<Float, Long>, dx: Float = 0f) {
        // All events share this down time, as the events of one gesture do.
        val t = SystemClock.uptimeMillis()
        ev.forEachIndexed { i, (y, wait) ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait))
            // The first pair is the press, the last the release, and any pairs between are moves;
            // with only two pairs there is no move. Example: touch(abc, 10f to 0L, up to 0L, up to
            // 0L) gives a down at y 10, a move to up, then an up at up.
            val a = if (i == 0) MotionEvent.ACTION_DOWN else if (i == ev.lastIndex) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            // x is 10 for the press and 10 + dx for every later event, so a nonzero dx slides
            // sideways after the press; y is in the view's own coordinates and may be negative,
            // which is above its top edge.
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), a, 10f + if (i > 0) dx else 0f, y, 0))
            idle()
        }
    }

    /** Clicks the nine-key keys of [digits] (2 to 9). */
    private fun keys(digits: String) = digits.forEach { click(listOf(R.id.btn_abc, R.id.btn_def, R.id.btn_ghi, R.id.btn_jkl, R.id.btn_mno, R.id.btn_pqrs, R.id.btn_tuv, R.id.btn_wxyz)[it - '2']) }
    /**
     * Sends each code through TestEnv.tapKey on the service and runs the looper after each one, so
     * suggestions update between keys.
     */
    private fun tap(vararg codes: Int) = codes.forEach { TestEnv.tapKey(ime, it); idle() }
    /**
     * Each character is sent as its UTF-16 code unit, so "hi" sends 104 and then 105.
     */
    private fun tap(s: String) = s.forEach { tap(it.code) }

    @Test
    fun startShowsInputViewWithDictionariesAndConfig() {
        start(KeyBoardType.TYPE_CHINESE_LATIN)
        // For this type the candidate bar is the first child of the input view, and the 26-key
        // view is the first child of the keyboard container.
        assertTrue((root as LinearLayout).getChildAt(0) is PetCandidateView)
        assertTrue((v(R.id.keyboard_container) as ViewGroup).getChildAt(0) is LatinKeyboardView)
        assertEquals(View.GONE, v(R.id.tool_board_container).visibility)
        assertTrue(InputEngine.getInstance().currentDictionary != null)
        // The platform scale arrives with the config after start, so it is waited for instead of
        // asserted at once.
        TestEnv.waitFor { EngineConfig.mPlatformScale == 2 }
    }

    @Test
    fun nineKeyPinyinCandidatesColumnAndPick() {
        start(KeyBoardType.TYPE_CHINESE_NINE_KEY)
        // mno then ghi are keys 6 and 4; while composing, the editor shows the spelling "ni", and
        // both 你 and 米 come from 6-4.
        click(R.id.btn_mno); click(R.id.btn_ghi)
        assertEquals("ni", text())
        assertTrue(words(R.id.recyclerView_suggestion).containsAll(listOf("你", "米")))
        assertTrue(words(R.id.candidate_list_bg).contains("ni"))
        // Choosing the syllable narrows the suggestions to words spelled ni, which drops 米.
        pick(R.id.candidate_list_bg, "ni")
        assertFalse(words(R.id.recyclerView_suggestion).contains("米"))
        assertEquals("你", words(R.id.recyclerView_suggestion)[0])
        // then "hao": the column offers the syllables of the keys after the confirmed ones
        click(R.id.btn_ghi); click(R.id.btn_abc); click(R.id.btn_mno)
        assertTrue(words(R.id.candidate_list_bg).toString(), words(R.id.candidate_list_bg).contains("hao"))
        pick(R.id.candidate_list_bg, "hao")
        assertEquals("你好", words(R.id.recyclerView_suggestion)[0])
        pick(R.id.recyclerView_suggestion, "你好")
        assertEquals("你好", text())
        assertEquals(View.GONE, v(R.id.suggestion_layout).visibility)
        pick(R.id.candidate_list_bg, "，")
        assertEquals("你好，", text())
        // two syllables confirmed one after the other
        keys("94664486")
        pick(R.id.candidate_list_bg, "zhong")
        pick(R.id.candidate_list_bg, "guo")
        assertEquals("中国", words(R.id.recyclerView_suggestion)[0])
        // a service started again (a new keyboard manager) is on the saved nine-key type
        KeyboardMgr::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        assertEquals(KeyBoardType.TYPE_CHINESE_NINE_KEY, type())
    }

    /** The shadow layout draws the same shadow on every redraw. */
    @Test
    fun shadowLayoutRedrawsTheSameShadow() {
        val layout = AutoShadowLayout(App.current)
        layout.addView(View(App.current).apply { setBackgroundColor(Color.BLUE) }, RelativeLayout.LayoutParams(40, 40))
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        layout.layout(0, 0, 100, 100)
        // Each call draws into a new 100 × 100 bitmap, so the results never share pixels.
        fun draw() = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).also { layout.draw(Canvas(it)) }
        val first = draw()
        // The result of the second draw is dropped; comparing the first with the third catches a
        // shadow that changes on any redraw after the first.
        draw()
        assertTrue(first.sameAs(draw()))
    }

    @Test
    fun nineKeyDeleteResetSpaceEnter() {
        start(KeyBoardType.TYPE_CHINESE_NINE_KEY)
        // Delete removes one of the two composed letters, leaving one character.
        click(R.id.btn_mno); click(R.id.btn_ghi); click(R.id.btn_func_delete)
        assertEquals(1, text().length)
        click(R.id.btn_func_delete)
        assertEquals("", text())
        click(R.id.btn_mno); click(R.id.btn_ghi); click(R.id.btn_func_reset)
        assertEquals("", text())
        assertEquals(View.GONE, v(R.id.suggestion_layout).visibility)
        click(R.id.btn_mno); click(R.id.btn_ghi); click(R.id.btn_func_space)
        // The first space commits the top candidate 你; the second types a space.
        click(R.id.btn_func_space)
        assertEquals("你 ", text())
        click(R.id.btn_mno); click(R.id.btn_ghi); click(R.id.btn_func_enter)
        // The first Enter commits the spelling ni as typed; the second adds the newline.
        click(R.id.btn_func_enter)
        assertEquals("你 ni\n", text())
        click(R.id.btn_func_delete)
        assertEquals("你 ni", text())
        edit.append("abcdefghijklmnopqrst")
        // Delete is held 1000 ms before release, so it repeats. The text was 24 characters ("你 ni"
        // plus 20 letters), and 5..16 means between 8 and 19 were removed.
        touch(v(R.id.btn_func_delete), 10f to 0L, 10f to 1000L)
        assertTrue(text(), text().length in 5..16)
        // keys past the first word are spelled too, and Enter commits them all
        keys("5468426426")
        click(R.id.btn_func_enter)
        assertTrue(text(), text().endsWith("jintianhao"))
    }

    @Test
    fun nineKeyFlickUpDigitAndBalloonLetter() {
        start(KeyBoardType.TYPE_CHINESE_NINE_KEY)
        val abc = v(R.id.btn_abc)
        // The key's height plus 10 px above its own top, since y is relative to the key.
        val up = -abc.height - 10f
        // A quick upward flick types the key's digit.
        touch(abc, 10f to 0L, up to 0L, up to 0L)
        assertEquals("2", text())
        // a slow flick: held up there past the long-press time, still one digit
        touch(abc, 10f to 0L, up to 0L, up to 700L)
        assertEquals("22", text())
        // Held in place for 700 ms, then slid 50 px to the right before release; the letter this
        // types is the one asserted, A.
        touch(abc, 10f to 0L, 10f to 700L, 10f to 0L, dx = 50f)
        assertEquals("22A", text())
    }

    @Test
    fun pinyin26KeyTyping() {
        start(KeyBoardType.TYPE_CHINESE_LATIN)
        // The extra o is deleted again, so the composition is back to nihao.
        tap("nihaoo"); tap(KeyCodeConstants.KEYCODE_DELETE)
        assertEquals("nihao", text())
        assertEquals("你好", words(R.id.recyclerView_suggestion)[0])
        // Picking a single-character word commits it and leaves the rest of the spelling
        // composing.
        pick(R.id.recyclerView_suggestion, "你")
        assertEquals("你hao", text())
        pick(R.id.recyclerView_suggestion, "好")
        // The text check below shows which character this code point adds after 你好.
        tap(65292)
        assertEquals("你好，", text())
    }

    @Test
    fun englishTypingShiftAndEnter() {
        start(KeyBoardType.TYPE_ENGLISH_LATIN)
        tap("goo")
        assertEquals("goo", text())
        assertTrue(words(R.id.recyclerView_suggestion).contains("good"))
        pick(R.id.recyclerView_suggestion, "good")
        // Shift holds until it is tapped again: hi comes out upper-case and all lower-case.
        tap(KeyCodeConstants.KEYCODE_SHIFT); tap("hi"); tap(KeyCodeConstants.KEYCODE_SHIFT); tap("all"); tap(' '.code)
        assertEquals("goodHIall ", text())
        tap(10)
        assertEquals("goodHIall \n", text())
        // A single-line editor with a search action; focus moves input to it, and the Enter key is
        // relabelled.
        val search = EditText(act).apply { setSingleLine(); imeOptions = EditorInfo.IME_ACTION_SEARCH }
        var action = -1
        search.setOnEditorActionListener { _, id, _ -> action = id; true }
        (edit.parent as ViewGroup).addView(search)
        focus(search)
        // Key code 10 is the Enter key; on this editor it reports the editor action instead of
        // typing a newline.
        assertEquals("Search", ime.mInputView.keyboard.keys.first { it.codes[0] == 10 }.label)
        tap(10)
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action)
    }

    @Test
    fun symbolAndDigitKeyboards() {
        start(KeyBoardType.TYPE_CHINESE_NINE_KEY)
        click(R.id.btn_func_switch_number)
        assertEquals(KeyBoardType.TYPE_DIGIT_NINE_KEY, type())
        // The keys are 1, candidate 1, 2, candidate 3, 0 and equals; the text check shows that
        // candidate 1 gives + and candidate 3 gives *.
        listOf(R.id.btn_1, R.id.btn_candidate_1, R.id.btn_2, R.id.btn_candidate_3, R.id.btn_0, R.id.btn_func_equal).forEach { click(it) }
        assertEquals("1+2*0=", text())
        click(R.id.btn_func_enter)
        assertEquals("1+2*0=\n", text())
        click(R.id.btn_func_return)
        assertEquals(KeyBoardType.TYPE_CHINESE_NINE_KEY, type())
        click(R.id.btn_func_switch_english)
        assertEquals(KeyBoardType.TYPE_ENGLISH_LATIN, type())
        // Each mode change steps to the next page: letters, then symbols, then shifted symbols.
        tap(KeyCodeConstants.KEYCODE_MODE_CHANGE)
        assertEquals(KeyBoardType.TYPE_ENGLISH_SYMBOL_LATIN, type())
        tap("@")
        tap(KeyCodeConstants.KEYCODE_MODE_CHANGE)
        assertEquals(KeyBoardType.TYPE_ENGLISH_SYMBOL_SHIFT_LATIN, type())
        tap("~")
        tap(KeyCodeConstants.KEYCODE_SWITCH_TO_ENGLISH)
        assertEquals(KeyBoardType.TYPE_ENGLISH_LATIN, type())
        tap(KeyCodeConstants.KEYCODE_SWITCH_TO_CHINESE)
        assertEquals(KeyBoardType.TYPE_CHINESE_NINE_KEY, type())
        assertEquals("1+2*0=\n@~", text())
    }

    @Test
    fun keyboardSwitchesByKeysAndSwitchBoard() {
        start(KeyBoardType.TYPE_CHINESE_NINE_KEY)
        // Opens the switch board over the keyboard, picks [id], and checks that the board closes
        // and the keyboard shows again.
        fun board(id: Int) {
            click(R.id.ic_keyboard_switch)
            assertEquals(View.VISIBLE, v(R.id.tool_board_container).visibility)
            click(id)
            assertEquals(View.GONE, v(R.id.tool_board_container).visibility)
            assertEquals(View.VISIBLE, v(R.id.keyboard_container).visibility)
        }
        board(R.id._26_key_pinyin)
        assertEquals(KeyBoardType.TYPE_CHINESE_LATIN, type())
        tap(KeyCodeConstants.KEYCODE_MODE_CHANGE)
        assertEquals(KeyBoardType.TYPE_CHINESE_SYMBOL_LATIN, type())
        tap(65311)
        tap(KeyCodeConstants.KEYCODE_MODE_CHANGE)
        assertEquals(KeyBoardType.TYPE_CHINESE_SYMBOL_SHIFT_LATIN, type())
        tap(KeyCodeConstants.KEYCODE_SWITCH_TO_CHINESE)
        assertEquals(KeyBoardType.TYPE_CHINESE_LATIN, type())
        tap(KeyCodeConstants.KEYCODE_SWITCH_TO_ENGLISH)
        assertEquals(KeyBoardType.TYPE_ENGLISH_LATIN, type())
        board(R.id._9_key_pinyin)
        assertEquals(KeyBoardType.TYPE_CHINESE_NINE_KEY, type())
        board(R.id._26_key_english)
        assertEquals(KeyBoardType.TYPE_ENGLISH_LATIN, type())
        // The only text typed in this test is the symbol from the Chinese symbol page, so the
        // editor holds just that.
        assertEquals("？", text())
    }

    @Test
    fun symbolBoard() {
        start(KeyBoardType.TYPE_CHINESE_NINE_KEY)
        click(R.id.btn_func_symbol)
        assertEquals(View.VISIBLE, v(R.id.tool_board_container).visibility)
        (v(R.id.symbol_list) as RecyclerView).getChildAt(0).performClick()
        click(R.id.english)
        assertEquals(",", words(R.id.symbol_list)[0])
        (v(R.id.symbol_list) as RecyclerView).getChildAt(0).performClick()
        assertEquals("，,", text())
        click(R.id.delete)
        assertEquals("，", text())
        click(R.id.back)
        assertEquals(View.GONE, v(R.id.tool_board_container).visibility)
    }

    @Test
    fun settingAndShareBoards() {
        start(KeyBoardType.TYPE_CHINESE_NINE_KEY)
        val app = shadowOf(App.current)
        click(R.id.ic_keyboard_setting)
        // The album switch starts on, so one click turns it off and stores false under
        // useLocalAlbum.
        v(R.id.ic_switch).performClick()
        assertFalse((v(R.id.ic_switch) as SwitchCompat).isChecked)
        assertFalse(App.current.sp.getBoolean("useLocalAlbum", true))
        click(R.id.tv_switch)
        click(R.id.tv_go_album)
        // Go-album opens the main screen at tab position 1.
        app.nextStartedActivity.let { assertEquals(MainActivity::class.java.name, it.component!!.className); assertEquals(1, it.getIntExtra("tab_position", 0)) }
        click(R.id.ic_keyboard_share)
        click(R.id.btn_share)
        app.nextStartedActivity.let { assertEquals(MainActivity::class.java.name, it.component!!.className); assertTrue(it.getBooleanExtra("start_share", false)) }
    }

    @Test
    fun bookGameComicButtonsAndClose() {
        start(KeyBoardType.TYPE_CHINESE_NINE_KEY)
        val app = shadowOf(App.current)
        // Each button opens the web view activity with its own URL constant under _url_key.
        for ((id, url) in listOf(R.id.ic_book to Constant.XIAO_SHUO_URL, R.id.ic_game to Constant.GAME_URL, R.id.ic_manhua to Constant.MAN_HUA_URL)) {
            click(id)
            app.nextStartedActivity.let { assertEquals(WebViewInputActivity::class.java.name, it.component!!.className); assertEquals(url, it.getStringExtra("_url_key")) }
        }
        click(R.id.ic_keyboard_close)
        // Close reaches the rest of the app as a broadcast.
        assertTrue(app.broadcastIntents.any { it.action == Constant.CLOSE_INPUT })
    }

    @Test
    fun boardLeftOpenWhenInputViewIsMadeAgain() {
        start(KeyBoardType.TYPE_CHINESE_NINE_KEY)
        click(R.id.ic_keyboard_share)
        // Android makes the input view again, e.g. after a configuration change
        root = ime.onCreateInputView()
        // Replaces the whole content with the new view, so the old view is detached.
        act.setContentView(root)
        idle()
        // The share board was left open on the old view; clicking share on the new one has to show
        // its button in the new, attached view.
        click(R.id.ic_keyboard_share)
        assertEquals(View.VISIBLE, v(R.id.btn_share).visibility)
        assertTrue(v(R.id.btn_share).isAttachedToWindow)
    }
}

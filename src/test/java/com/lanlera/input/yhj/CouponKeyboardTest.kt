/*
 * Robolectric tests that drive the keyboard service through its coupon search and coupon board as
 * a user would. Setup builds the SoftKeyboard service, binds it to a plain EditText through the
 * InputMethod interface and waits for the input engine's dictionary. Each test then taps views in
 * the service's input view and sends keys through onKey and onText. Answers come asynchronously,
 * so results are polled with TestEnv.waitFor, and lists are read through rows(), which lays the
 * detached tree out first.
 */
package com.lanlera.input.yhj

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lanlera.input.R
import com.lanlera.input.TestEnv
import com.lanlera.input.app.App
import com.lanlera.input.softkeyboard.SoftKeyboard
import com.lanlera.input.softkeyboard.constants.KeyCodeConstants
import com.lanlera.input.softkeyboard.managers.InputEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The coupon search of the keyboard's picture bar and its coupon board. */
@RunWith(RobolectricTestRunner::class)
class CouponKeyboardTest {
    private val app = RuntimeEnvironment.getApplication()
    private val editor = EditText(app)
    private lateinit var ime: SoftKeyboard
    private lateinit var root: View
    private val field get() = root.findViewById<EditText>(R.id.edit_yhj)

    @Before
    fun start() {
        // Read only for its side effect, before the service is built; the value is discarded.
        TestEnv.server
        ime = Robolectric.buildService(SoftKeyboard::class.java).create().get()
        root = ime.onCreateInputView()
        val info = EditorInfo().apply { inputType = InputType.TYPE_CLASS_TEXT }
        (ime.onCreateInputMethodInterface() as InputMethod).startInput(editor.onCreateInputConnection(info)!!, info)
        // The pinyin candidates picked in the first test need the dictionary, which loads
        // asynchronously.
        TestEnv.waitFor { InputEngine.getInstance().currentDictionary != null }
    }

    private fun v(id: Int) = root.findViewById<View>(id)

    @Test
    fun searchFieldTakesKeysAndShowsSuggestionsAndHistory() {
        v(R.id.ic_yhj).performClick()
        assertEquals(View.VISIBLE, v(R.id.yhj_content_layout).visibility)
        assertEquals(View.VISIBLE, v(R.id.ll_yhj_history_empty).visibility)
        "mao".forEach { ime.onKey(it.code, null) }
        root.findViewById<RecyclerView>(R.id.recyclerView_suggestion).rows().first { it.text(R.id.tv_suggestion) == "猫" }.performClick()
        val suggestions = root.findViewById<RecyclerView>(R.id.yhj_rv)
        // Suggestions for 猫 arrive asynchronously, so the list is polled until it holds 6.
        TestEnv.waitFor { suggestions.adapter!!.itemCount == 6 }
        // Typing 1 and deleting leave the editor empty, so both keys went to the search field.
        ime.onKey('1'.code, null)
        ime.onKey(KeyCodeConstants.KEYCODE_DELETE, null)
        assertEquals("猫" to "", field.text.toString() to editor.text.toString())
        assertEquals("猫粮", suggestions.rows()[0].text(R.id.tv))
        // what is typed is not kept; a search is
        assertEquals(null, App.current.sp.getString("yhjSearchHistory", null))
        // Cancelling stores the searched key; the stored history starts with a comma, so 猫 alone
        // becomes ,猫.
        v(R.id.btn_cancel_search).performClick()
        assertEquals(",猫", App.current.sp.getString("yhjSearchHistory", null))
        // With the field empty the list shows history rows instead of suggestions.
        v(R.id.iv_clear_edit).performClick()
        assertEquals(listOf("猫"), suggestions.rows().map { it.text(R.id.tv) })
        // a history row searches its key, and the field shows that key when tapped again
        suggestions.rows()[0].performClick()
        field.performClick()
        assertEquals("猫", field.text.toString())
        v(R.id.iv_clear_edit).performClick()
        // Clearing stores an empty string, not null, and brings back the empty-history view.
        v(R.id.tv_clear_history).performClick()
        assertEquals("" to View.VISIBLE, App.current.sp.getString("yhjSearchHistory", null) to v(R.id.ll_yhj_history_empty).visibility)
    }

    @Test
    fun searchOpensCouponBoardWhoseGoodsOpen() {
        v(R.id.ic_yhj).performClick()
        val board = v(R.id.tool_board_container)
        // Enter in the empty field searches nothing
        ime.onKey('\n'.code, null)
        assertEquals(View.GONE, board.visibility)
        ime.onText("猫粮")
        ime.onKey('\n'.code, null)
        // yhj_rv is also the suggestion list's id, so the goods list is looked up under the board.
        val goods = board.findViewById<RecyclerView>(R.id.yhj_rv)
        // Taobao first: its price less its coupon
        TestEnv.waitFor { goods.rows().isNotEmpty() }
        val taobao = goods.rows()[0]
        // 59.90 less the 10 yuan coupon gives the shown 49.90.
        assertEquals(listOf("全价成猫猫粮 2.5kg 鱼肉味", "¥ 49.90", "淘宝价  ¥ 59.90", "可以抵扣10元"), taobao.texts())
        taobao.performClick()
        val page = shadowOf(app).nextStartedActivity
        assertEquals("https://uland.taobao.example/coupon/edetail?itemId=10001", page.getStringExtra("url"))
        // Builds the web page activity from the started intent; its WebView must load the url
        // extra.
        val web = Robolectric.buildActivity(TaoBaoWebViewActivity::class.java, page).setup().get().findViewById<WebView>(R.id.webview)
        assertEquals(page.getStringExtra("url"), shadowOf(web).lastLoadedUrl)
        // PDD: amounts in cents
        board.findViewById<View>(R.id.tv_yhj_pdd).performClick()
        // PDD amounts show one decimal where Taobao showed two or none: 49.9, 59.9, 10.0.
        TestEnv.waitFor { goods.rows()[0].text(R.id.tv_jhj_price) == "¥ 49.9" }
        assertEquals(listOf("全价成猫猫粮 2.5kg 鱼肉味", "¥ 49.9", "原价  ¥ 59.9", "可以抵扣10.0元"), goods.rows()[0].texts())
        goods.rows()[0].performClick()
        TestEnv.waitFor { ShadowToast.getTextOfLatestToast() == "请安装拼多多客户端" }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.xunmeng.pinduoduo" })
        goods.rows()[0].performClick()
        var pdd: Intent? = null
        // The start is asynchronous, so the next started activity is polled and kept once present.
        TestEnv.waitFor { pdd = shadowOf(app).nextStartedActivity; pdd != null }
        assertEquals(Intent.ACTION_VIEW, pdd!!.action)
        assertTrue(pdd!!.dataString!!.startsWith("https://mobile.yangkeduo.example/duo_coupon_landing.html?goods_id=10001&search_id="))
        // a switch before the last answer came shows the new source's goods alone
        board.findViewById<View>(R.id.tv_yhj_taobao).performClick()
        board.findViewById<View>(R.id.tv_yhj_pdd).performClick()
        TestEnv.waitFor { goods.adapter!!.itemCount > 0 }
        // Waits and drains the main looper so a late answer for the Taobao request would have
        // landed; the count must still be 2.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, goods.adapter!!.itemCount)
        // closing the board closes the coupon views: keys reach the editor again
        v(R.id.ic_keyboard_app).performClick()
        assertEquals(View.GONE to View.GONE, board.visibility to v(R.id.yhj_content_layout).visibility)
        ime.onKey('1'.code, null)
        assertEquals("1", editor.text.toString())
    }
}

/*
 * Runs app screens against the server that TestEnv starts. It checks a stored feedback, the scale
 * values the keyboard service writes to EngineConfig, and the toasts that come back when the
 * server refuses a coupon search. Each wait keeps the main looper running until the reply's effect
 * shows, because replies arrive on the main looper.
 */
package com.lanlera.input.net

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.alibaba.fastjson.JSON
import com.lanlera.input.R
import com.lanlera.input.TestEnv
import com.lanlera.input.feedback.FeedbackActivity
import com.lanlera.input.main.MainActivity
import com.lanlera.input.softkeyboard.SoftKeyboard
import com.lanlera.input.softkeyboard.bean.EngineConfig
import com.lanlera.input.yhj.YhjFragment
import com.lanlera.input.yhj.YhjListActivity
import com.lanlera.input.yhj.dropInputEngine
import com.lanlera.input.yhj.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The app against the server replacement: what it stores, what it configures, how its refusals come back. */
@RunWith(RobolectricTestRunner::class)
class ServerPathsTest {
    @Before
    fun server() {
        // Reading the server also starts it, and clearing the stored feedbacks lets single() see
        // only this test's submission.
        TestEnv.server.feedbacks().clear()
    }

    @Test
    fun feedbackIsStoredAndItsRefusalShown() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val content = activity.findViewById<EditText>(R.id.etContent)
        // a control character: not blank to the app, empty to the server once trimmed (ErrorRouter)
        content.setText("\u0007")
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        // The refusal must appear as text in the latest dialog.
        TestEnv.waitFor { ShadowDialog.getLatestDialog().window!!.decorView.texts().contains("反馈内容不能为空") }
        // Exactly one dialog is still showing.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        content.setText("键盘很好用")
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        TestEnv.waitFor { TestEnv.server.feedbacks().isNotEmpty() }
        // The server stores the request body, and the content field must hold what was typed.
        assertEquals("键盘很好用", JSON.parseObject(TestEnv.server.feedbacks().single()).getString("content"))
        // A second of looper time lets the delayed finish after a successful submit run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun configScalesReachEngineConfig() {
        dropInputEngine()
        // Both scales are zeroed so the wait can only succeed on values written after the service
        // is created.
        EngineConfig.mPlatformScale = 0
        EngineConfig.mUserScale = 0
        Robolectric.buildService(SoftKeyboard::class.java).create()
        TestEnv.waitFor { EngineConfig.mPlatformScale == 2 && EngineConfig.mUserScale == 1 }
    }

    @Test
    fun couponRefusalsReachTheObservers() {
        // DataObserver: a list opened without a key, then re-sorted, asks with an empty key
        val list = Robolectric.buildActivity(YhjListActivity::class.java).setup().get()
        list.findViewById<View>(R.id.tvSortComplex).performClick()
        TestEnv.waitFor { ShadowToast.getTextOfLatestToast() == "请输入搜索内容" }
        // The loading dialog must be closed once the refusal has arrived.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
        // JsonArrayObserver: a blank key typed on the coupon tab
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tab = main.supportFragmentManager.fragments.first { it is YhjFragment }.requireView()
        // A single space is enough to trigger the search.
        tab.findViewById<EditText>(R.id.editSearch).setText(" ")
        TestEnv.waitFor { ShadowToast.getTextOfLatestToast() == "搜索词不能为空" }
    }
}

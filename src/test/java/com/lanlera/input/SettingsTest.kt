/*
 * Clicks each settings entry on a launched main screen and checks what it starts, shows, reports
 * or stores. Started activities come from the activity shadow's queue, toasts and dialogs come
 * from Robolectric's shadow records, and the main looper is idled where the app posts work.
 */
package com.lanlera.input

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.lanlera.input.AppScreens.dialogView
import com.lanlera.input.AppScreens.launchMain
import com.lanlera.input.feedback.FeedbackActivity
import com.lanlera.input.guide.SwitchTipActivity
import com.lanlera.input.webView.WebViewActivity
import com.sina.weibo.sdk.openapi.IWBAPI
import com.tendcloud.tenddata.TCAgent
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Collects the text of every TextView under the latest dialog's window, depth first; buttons
     * count, since they are TextViews.
     */
    private fun dialogTexts() = ShadowDialog.getLatestDialog().window!!.decorView.let { root ->
        val out = mutableListOf<String>()
        fun walk(v: View) { if (v is TextView) out += v.text.toString(); if (v is android.view.ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) } }
        walk(root); out
    }

    @Test
    fun tutorialOpensAndGoesBack() {
        val main = launchMain()
        main.findViewById<View>(R.id.btnTech).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SwitchTipActivity::class.java.name, intent.component!!.className)
        // Built from the captured intent so the tip screen gets exactly what settings sent.
        val tip = Robolectric.buildActivity(SwitchTipActivity::class.java, intent).setup().get()
        tip.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(tip.isFinishing)
    }

    @Test
    fun termsPrivacyAboutOpenTheirPages() {
        val main = launchMain()
        // Clicked in turn; each click's started intent is taken off the queue before the next
        // click.
        val urls = listOf(R.id.btnTerm, R.id.btnPrivacy, R.id.btnAbout).map {
            main.findViewById<View>(it).performClick()
            shadowOf(main).nextStartedActivity.also { i -> assertEquals(WebViewActivity::class.java.name, i.component!!.className) }
                .getStringExtra(WebViewActivity.urlKey)
        }
        assertEquals(listOf("terms", "privacy", "about").map { "https://app-host.example/h5/$it.html" }, urls)
    }

    /** Each channel without its app gives its toast; with QQ and Weibo installed the share goes out to them, and their results are reported. */
    @Test
    fun shareDialogToEachChannel() {
        val main = launchMain()
        // Opens a fresh share dialog, taps one channel, runs posted work and returns the newest
        // toast text.
        fun share(button: Int): String? {
            main.findViewById<View>(R.id.btnShare).performClick()
            dialogView<View>(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return ShadowToast.getTextOfLatestToast()
        }
        // No sharing app is installed in the test environment, so each channel answers with its
        // install-first toast.
        assertEquals("请先安装微信客户端", share(R.id.btnWechat))
        // Wechat and Moment give the same text, so resetting makes Moment prove it shows its own
        // toast.
        ShadowToast.reset()
        assertEquals("请先安装微信客户端", share(R.id.btnMoment))
        assertEquals("请先安装QQ客户端", share(R.id.btnQQ))
        assertEquals("请先安装微博客户端", share(R.id.btnWeibo))
        // The dialog closes after a choice even when the app is missing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Registering the packages makes the package manager know them, so the QQ and Weibo shares
        // go out.
        listOf("com.tencent.mobileqq", "com.sina.weibo").forEach { pm.installPackage(PackageInfo().apply { packageName = it }) }
        ShadowToast.reset()
        for ((button, pkg) in listOf(R.id.btnQQ to "com.tencent.mobileqq", R.id.btnWeibo to "com.sina.weibo")) {
            share(button)
            val sent: Intent = shadowOf(main).nextStartedActivity
            // A send intent aimed at the chosen app's package, carrying the app's download link in
            // its text.
            assertEquals(Intent.ACTION_SEND to pkg, sent.action to sent.`package`)
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://a.app.qq.com/o/simple.jsp?pkgname=com.lanlera.input"))
            // QQ reports success only from an OK result: starting the share and a cancelled result
            // add no event.
            if (button == R.id.btnQQ) {
                // nothing is reported as QQ starts or after a cancelled share; an OK result is
                shadowOf(main).receiveResult(sent, Activity.RESULT_CANCELED, null)
                assertFalse("setting_share_successful" in TCAgent.EVENTS)
                share(button)
                shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK, Intent())
                assertTrue("setting_share_successful" in TCAgent.EVENTS)
            }
            if (button == R.id.btnWeibo) {
                TCAgent.EVENTS.clear()
                // Weibo's outcome is read from the IWBAPI result code extra, and exactly one
                // success event follows.
                shadowOf(main).receiveResult(sent, Activity.RESULT_OK, Intent().putExtra(IWBAPI.EXTRA_RESULT_CODE, IWBAPI.RESULT_OK))
                assertEquals(listOf("setting_share_successful"), TCAgent.EVENTS)
            }
        }
        // With both apps present, no toast appeared.
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun cleanCacheShowsProgressThenSuccess() {
        val main = launchMain()
        main.findViewById<View>(R.id.btnClean).performClick()
        assertTrue("正在清除..." in dialogTexts())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // After a second the success text is shown and only one dialog is left showing, so the
        // progress dialog gave way to it.
        assertTrue("清除成功" in dialogTexts())
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
    }

    @Test
    fun feedbackRefusesEmptyText() {
        val main = launchMain()
        main.findViewById<View>(R.id.btnFeedback).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        feedback.findViewById<View>(R.id.btnSubmit).performClick()
        // Submitting with no text only shows a toast; the feedback screen stays open.
        assertEquals("请输入描述文字", ShadowToast.getTextOfLatestToast())
        assertFalse(feedback.isFinishing)
    }

    @Test
    fun localAlbumSwitchIsStored() {
        val main = launchMain()
        val switch = main.findViewById<SwitchCompat>(R.id.switchAlbum)
        assertTrue(switch.isChecked)
        switch.performClick()
        // getBoolean defaults to true, so the check passes only if false was written under the
        // key.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("pet_input", Context.MODE_PRIVATE).getBoolean("useLocalAlbum", true))
    }
}

/*
 * Covers the app's web screens with Robolectric's shadow WebView, which only records URLs, back
 * calls and destroy calls. It covers the relax tab, the titled page screen, the input page screen
 * and the entry activity that answers share results. In the web tests, canGoBack is switched on
 * the shadow so that one back press steps back in the page and the next one closes the screen. The
 * share test delivers requests and responses through MMessageActV2 and catches the intent they
 * start. It then checks the TCAgent.EVENTS list that the app records into.
 */
package com.lanlera.input

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlera.input.AppScreens.clickTab
import com.lanlera.input.AppScreens.launchMain
import com.lanlera.input.AppScreens.tab
import com.lanlera.input.utils.Constant
import com.lanlera.input.webView.WebViewActivity
import com.lanlera.input.webView.WebViewInputActivity
import com.lanlera.input.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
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

@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    /** The relax tab loads the game page when first shown, each tab its page, and back steps back in the page first. */
    @Test
    fun relaxTabLoadsPagesAndGoesBackInPage() {
        val main = launchMain()
        main.clickTab(2)
        val web = main.findViewById<WebView>(R.id.mWebView)
        assertEquals(Constant.GAME_URL, shadowOf(web).lastLoadedUrl)
        val tabs = main.findViewById<RecyclerView>(R.id.mTabRv)
        // Tabs are clicked in the order 1, 2, 0 so each click changes the page and the last one
        // returns to the first. The 100 ms idle lets any load that was posted run before the URL
        // is read.
        val urls = listOf(1, 2, 0).map {
            tabs.getChildAt(it).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(web).lastLoadedUrl
        }
        assertEquals(listOf(Constant.XIAO_SHUO_URL, Constant.MAN_HUA_URL, Constant.GAME_URL), urls)
        // After the last click only tab 0 is selected; the other tabs have been cleared.
        assertEquals(listOf(true, false, false), (0..2).map { tabs.getChildAt(it).isSelected })

        // With canGoBack true, the back press is used up by goBack and the activity stays open.
        // Once it is false, the same press finishes the activity.
        shadowOf(web).setCanGoBack(true)
        main.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(main.isFinishing)
        shadowOf(web).setCanGoBack(false)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun webViewActivityShowsPageTitleAndGoesBack() {
        val url = "https://app-host.example/h5/about.html"
        val screen = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent().putExtra(WebViewActivity.urlKey, url).putExtra(WebViewActivity.titleKey, "关于")).setup()
        val page = screen.get()
        val web = page.findViewById<WebView>(R.id.webView)
        // Comparing the pair checks the loaded URL and the shown title in one assertion.
        assertEquals(url to "关于", shadowOf(web).lastLoadedUrl to page.findViewById<TextView>(R.id.tvTitle).text.toString())
        shadowOf(web).setCanGoBack(true)
        page.findViewById<TextView>(R.id.btnBack).performClick()
        assertEquals(1, shadowOf(web).goBackInvocations)
        shadowOf(web).setCanGoBack(false)
        page.findViewById<TextView>(R.id.btnBack).performClick()
        assertTrue(page.isFinishing)
        // closing the screen releases the page
        screen.destroy()
        assertTrue(shadowOf(web).wasDestroyCalled())
    }

    /** Without a title the page's own title is shown once loaded; opening the page is remembered for the keyboard. */
    @Test
    fun webViewInputActivityTakesPageTitle() {
        val url = Constant.XIAO_SHUO_URL
        val screen = Robolectric.buildActivity(WebViewInputActivity::class.java,
            Intent().putExtra(WebViewInputActivity.urlKey, url)).setup()
        val page = screen.get()
        val web = page.findViewById<WebView>(R.id.webView)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // The shadow never finishes a load, so onPageFinished is called by hand on the client the
        // activity installed.
        shadowOf(web).webViewClient.onPageFinished(web, url)
        assertEquals(web.title, page.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Opening the page must have written true under this preference name and key.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("pet_input", Context.MODE_PRIVATE).getBoolean("isJumpSuccess", false))
        page.findViewById<TextView>(R.id.btnBack).performClick()
        assertTrue(page.isFinishing)
        screen.destroy()
        assertTrue(shadowOf(web).wasDestroyCalled())
    }

    /** WeChat answers a share by starting the entry activity; a successful share is reported. A request from WeChat closes it too. */
    @Test
    fun wechatShareResultIsReported() {
        val app = RuntimeEnvironment.getApplication()
        // Bundles a message the way the SDK does and delivers it to this app's own package. It
        // then returns the intent that delivery started, which is what the entry activity is built
        // from.
        fun send(message: (Bundle) -> Unit): Intent {
            val bundle = Bundle().apply {
                message(this)
                putString("wx_token_key", "com.tencent.mm.openapi.token")
            }
            MMessageActV2.send(app, MMessageActV2.Args().apply { targetPkgName = app.packageName; content = "weixin://sendresp"; this.bundle = bundle })
            return shadowOf(app).nextStartedActivity
        }
        // Builds a share response carrying only the given error code.
        fun answer(errCode: Int) = send { SendMessageToWX.Resp().also { it.errCode = errCode }.toBundle(it) }
        val request = send { ShowMessageFromWX.Req().apply { message = WXMediaMessage() }.toBundle(it) }
        // A request coming in from the messaging app finishes the entry activity right after
        // create.
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, request).create().get().isFinishing)
        // Cleared so that only events recorded by the two answers below are counted.
        TCAgent.EVENTS.clear()
        val cancelled = Robolectric.buildActivity(WXEntryActivity::class.java, answer(BaseResp.ErrCode.ERR_USER_CANCEL)).create().get()
        assertTrue(cancelled.isFinishing)
        // A cancelled share still closes the screen but records no event.
        assertEquals(emptyList<String>(), TCAgent.EVENTS)
        val shared = Robolectric.buildActivity(WXEntryActivity::class.java, answer(BaseResp.ErrCode.ERR_OK)).create().get()
        // The activity built from the delivered intent must resolve to WXEntryActivity itself.
        assertEquals(WXEntryActivity::class.java.name, shared.componentName.className)
        assertTrue(shared.isFinishing)
        assertEquals(listOf("setting_share_successful"), TCAgent.EVENTS)
    }
}

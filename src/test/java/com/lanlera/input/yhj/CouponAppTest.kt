/*
 * Drives the coupon tab of MainActivity and the result list activity against the test server: the
 * tab's hot rank, its search box with suggestions and saved history, and the list's sort controls
 * for two platforms. Started activities are read back from Robolectric's queue of started intents,
 * and the history is read straight from the app's shared preferences under yhjSearchHistory.
 */
package com.lanlera.input.yhj

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.lanlera.input.R
import com.lanlera.input.TestEnv
import com.lanlera.input.app.App
import com.lanlera.input.main.MainActivity
import com.lanlera.input.webView.WebViewActivity
import com.lanlera.input.widget.PITabEnum
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The app's coupon tab and its result list. */
@RunWith(RobolectricTestRunner::class)
class CouponAppTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        TestEnv.server
    }

    private fun started(): Intent {
        var next: Intent? = null
        // Each read removes the intent from the queue, so a second call waits for the next start.
        TestEnv.waitFor { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    @Test
    fun couponTabSuggestsKeepsHistoryAndOpensRank() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The tab bar's children follow PITabEnum order, so the ordinal picks the coupon tab.
        main.findViewById<ViewGroup>(R.id.tabBar).getChildAt(PITabEnum.YHJ.ordinal).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Fragments of other tabs may be added but hidden; only the visible coupon fragment is
        // checked.
        val tab = main.supportFragmentManager.fragments.first { it is YhjFragment && !it.isHidden }.requireView()
        // the hot rank, best sellers first; an item opens its item page
        val rank = tab.findViewById<RecyclerView>(R.id.mRankRv)
        TestEnv.waitFor { rank.rows().firstOrNull()?.findViewById<View>(R.id.tv_name) != null }
        rank.rows()[0].performClick()
        assertEquals("https://ju.taobao.example/item.htm?item_id=10008", started().getStringExtra(WebViewActivity.urlKey))
        val edit = tab.findViewById<EditText>(R.id.editSearch)
        val list = tab.findViewById<RecyclerView>(R.id.mRecyclerView)
        edit.requestFocus()
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.llEmptyView).visibility)
        edit.setText("猫粮")
        // The test expects one suggestion for 猫粮 and six for 猫.
        TestEnv.waitFor { list.rows().size == 1 }
        edit.setText("猫")
        TestEnv.waitFor { list.rows().size == 6 }
        assertEquals("猫粮" to View.VISIBLE, list.rows()[0].text(R.id.tv) to list.rows()[0].findViewById<View>(R.id.iv_search).visibility)
        // what is typed is not kept; a search is
        assertEquals(null, App.current.sp.getString("yhjSearchHistory", null))
        tab.findViewById<View>(R.id.tvSearch).performClick()
        val search = started()
        assertEquals("猫", search.getStringExtra("key"))
        // a key inside an earlier one is kept too
        App.current.sp.edit().putString("yhjSearchHistory", ",猫粮").commit()
        // Building the list activity with the search intent is what records 猫 in the history.
        Robolectric.buildActivity(YhjListActivity::class.java, search).setup()
        // the history, cleared after its confirmation
        edit.setText("")
        // The empty box shows the history: the preset 猫粮, then 猫 from the search.
        assertEquals(listOf("猫粮", "猫"), list.rows().map { it.text(R.id.tv) })
        list.rows()[0].findViewById<View>(R.id.iv_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("" to View.VISIBLE, App.current.sp.getString("yhjSearchHistory", null) to tab.findViewById<View>(R.id.llEmptyView).visibility)
    }

    @Test
    fun listSortsGoodsOfEitherPlatformAndOpensThem() {
        dropInputEngine()
        val list = Robolectric.buildActivity(YhjListActivity::class.java, Intent(app, YhjListActivity::class.java).putExtra("key", "猫")).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.mRecyclerView)
        // A loading dialog shows while the list loads; every check waits for it to close.
        TestEnv.waitFor { !ShadowDialog.getLatestDialog().isShowing }
        // Clicks a sort or platform control, waits for the reload, and returns the texts of the
        // first row.
        fun firstAfter(click: Int): List<String> {
            list.findViewById<View>(click).performClick()
            TestEnv.waitFor { !ShadowDialog.getLatestDialog().isShowing }
            return rv.rows()[0].texts()
        }
        // PDD first: amounts in cents
        assertEquals(listOf("全价成猫猫粮 2.5kg 鱼肉味", "原价¥ 59.9", "卷后价¥ 49.9", "领¥ 10.0元"), rv.rows()[0].texts())
        assertEquals("羽毛逗猫棒 5支装", firstAfter(R.id.tvSortCount)[0])
        assertEquals("羽毛逗猫棒 5支装", firstAfter(R.id.tvSortPrice)[0])
        // A second click on price sorts the other way, so the first row changes.
        assertEquals("实木猫爬架 四层", firstAfter(R.id.tvSortPrice)[0])
        assertEquals("全价成猫猫粮 2.5kg 鱼肉味", firstAfter(R.id.tvSortComplex)[0])
        // With that package installed, a row click opens through an ACTION_VIEW intent.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.xunmeng.pinduoduo" })
        rv.rows()[0].performClick()
        assertEquals(Intent.ACTION_VIEW, started().action)
        // Taobao: its price less its coupon; best sellers first
        assertEquals(listOf("全价成猫猫粮 2.5kg 鱼肉味", "淘宝价¥ 59.90", "卷后价¥ 49.90", "领¥ 10元"), firstAfter(R.id.btnTT))
        assertEquals("羽毛逗猫棒 5支装", firstAfter(R.id.tvSortCount)[0])
        rv.rows()[0].performClick()
        assertEquals("https:" + "//uland.taobao.example/coupon/edetail?itemId=10008", started().getStringExtra("url"))
    }
}

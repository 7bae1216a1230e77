/*
 * Shows a list of three tab labels above a WebView that loads a different URL for each tab.
 * onViewCreated sets up the tab adapter and the WebView client once, guarded by isFirst. The first
 * URL loads only when the fragment is first un-hidden, tracked by isFirstLoadUrl, so this depends
 * on the fragment being shown through hide/show transactions. A tab click stores selectedPosition,
 * rebinds the list and calls switchUrl. The WebView client shows a loading HUD around each page
 * and hands non-http links to other apps. onBackPressed lets the host walk back through WebView
 * history, and onDestroyView tears the WebView down.
 */
package com.lanlera.input.xiuxian

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.content.Intent
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import cb.xlibrary.adapter.XRecyclerViewAdapter
import cb.xlibrary.adapter.XViewHolder
import com.lanlera.input.R
import com.lanlera.input.base.BaseFragment
import com.lanlera.input.utils.Constant
import com.tendcloud.tenddata.TCAgent

class XiuXianFragment : BaseFragment() {
    /**
     * Index of the highlighted tab, read by Adapter.bindData. It starts at 0 to match the first
     * URL that onHiddenChanged loads.
     */
    var selectedPosition = 0
    private lateinit var mAdapter: Adapter
    /**
     * The order must match switchUrl: position 0 loads GAME_URL, 1 loads XIAO_SHUO_URL and 2 loads
     * MAN_HUA_URL.
     */
    private val mTabList = listOf<String>("游戏", "小说", "漫画")

    /**
     * Set to false after the first onViewCreated, so the adapter and WebView client are set up
     * only once per fragment instance.
     */
    private var isFirst = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_xiu_xian,container,false)
        initView(view)
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // onHiddenChanged fires only on hide/show transactions, so the first page loads when the
        // fragment is first shown that way, not when it is created.
        if(!hidden && this.isFirstLoadUrl) {
            switchUrl(0)
            isFirstLoadUrl = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(isFirst) {
            // A click rebinds every row through notifyDataSetChanged, so only the clicked position
            // shows as selected.
            mAdapter = Adapter(requireView().findViewById<RecyclerView>(R.id.mTabRv))
            requireView().findViewById<RecyclerView>(R.id.mTabRv).adapter = mAdapter
            mAdapter.setDataLists(mTabList)
            mAdapter.setOnItemClickListener(XRecyclerViewAdapter.OnItemClickListener {
                    itemView, position ->
                selectedPosition = position
                mAdapter.notifyDataSetChanged()
                switchUrl(position)
            })

            initWebView()
            isFirst = false
        }
    }

    /**
     * Configures the WebView's settings and client. It uses requireView, so it must run after the
     * view exists.
     */
    private fun initWebView() {
        //支持javascript
        requireView().findViewById<WebView>(R.id.mWebView).getSettings().setJavaScriptEnabled(true)

        //其他的一些设置
        requireView().findViewById<WebView>(R.id.mWebView).getSettings().setDomStorageEnabled(true)//开启DOM storage API 功能
        val appCachePath = requireContext().applicationContext.cacheDir.absolutePath
        requireView().findViewById<WebView>(R.id.mWebView).getSettings().setAllowFileAccess(true)//允许访问文件

        requireView().findViewById<WebView>(R.id.mWebView)?.apply {
            this.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                    if (url.isNotEmpty() && !url.startsWith("http") && !url.startsWith("https")) {  // 如果是app跳转
                        runCatching {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        }.onFailure {
                            // startActivity throws when no app handles the link, and the failure
                            // is shown as this toast instead of crashing.
                            Toast.makeText(requireContext(), "请检查拉起APP是否安装", Toast.LENGTH_SHORT)
                                .show()
                        }
                        return true
                    }
                    return false
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Each page start shows the loading HUD, and onPageFinished dismisses it.
                    this@XiuXianFragment.hudLoading()
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    this@XiuXianFragment.hudDismiss()
                }
            }
        }
    }

    /**
     * Each branch logs a TCAgent event before loading. Any index other than 0 or 1 falls through
     * to the comic URL.
     */
    private fun switchUrl(index: Int){
        when (index) {
            0 -> {
                TCAgent.onEvent(context, "relax_game")
                requireView().findViewById<WebView>(R.id.mWebView).loadUrl(Constant.GAME_URL)
            }
            1 -> {
                TCAgent.onEvent(context, "relax_book")
                requireView().findViewById<WebView>(R.id.mWebView).loadUrl(Constant.XIAO_SHUO_URL)
            }
            else -> {
                TCAgent.onEvent(context, "relax_comic")
                requireView().findViewById<WebView>(R.id.mWebView).loadUrl(Constant.MAN_HUA_URL)
            }
        }
    }

    /**
     * Returns true after stepping back in WebView history, and false when there is no history so
     * the caller can handle back itself.
     */
    fun onBackPressed(): Boolean {
        if(requireView().findViewById<WebView>(R.id.mWebView).canGoBack()){
            requireView().findViewById<WebView>(R.id.mWebView).goBack()
            return true
        }else{
            return false
        }
    }

    override fun onDestroyView() {
        // Any failure here is caught so that super.onDestroyView always runs.
        try {
            // 先从父布局移除，再停止加载并销毁 WebView
            if (requireView().findViewById<WebView>(R.id.mWebView).parent != null) {
                (requireView().findViewById<WebView>(R.id.mWebView).parent as ViewGroup).removeView(
                    requireView().findViewById<WebView>(
                        R.id.mWebView
                    )
                )
            }
            requireView().findViewById<WebView>(R.id.mWebView).stopLoading()
            requireView().findViewById<WebView>(R.id.mWebView).getSettings().setJavaScriptEnabled(false)
            requireView().findViewById<WebView>(R.id.mWebView).clearHistory()
            requireView().findViewById<WebView>(R.id.mWebView).loadUrl("about:blank")
            requireView().findViewById<WebView>(R.id.mWebView).removeAllViews()
            // destroy runs last because the WebView must not be used after it.
            requireView().findViewById<WebView>(R.id.mWebView).destroy()
        } catch (ex: Throwable) {
            (ex as java.lang.Throwable).printStackTrace()
        }
        super.onDestroyView()
    }

    private fun initView(view: View) {

    }

    /**
     * Each row's root view is cast to TextView, so item_list_xx_tab must have a TextView as its
     * root.
     */
    inner class Adapter(r: RecyclerView): XRecyclerViewAdapter<String>(r, R.layout.item_list_xx_tab){
        override fun bindData(holder: XViewHolder, data: String, position: Int) {
            (holder.itemView as TextView).text = data
            if (selectedPosition == position){
                holder.itemView.isSelected = true
            }else{
                holder.itemView.isSelected = false
            }
        }

    }

    /**
     * Cleared after the first un-hide loads tab 0, so later show/hide cycles keep the current
     * page.
     */
    private var isFirstLoadUrl = true
}

/*
 * Shows a URL in a full-screen WebView with a title bar and back button. go() packs the url and
 * optional title into extras under urlKey and titleKey, and onCreate reads them back, finishing
 * when no url is present. Links that are not http or https go to other apps through ACTION_VIEW.
 * Back walks the page history first, and onDestroy detaches the WebView and tears it down.
 */
package com.lanlera.input.webView

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.lanlera.input.base.BaseActivity
import kotlinx.android.synthetic.main.activity_webview.*

class WebViewActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.lanlera.input.R.layout.activity_webview)
        val url = intent.getStringExtra(urlKey)
        if (url != null) {
            webView.loadUrl(url)
        } else {
            finish()
        }
        val title=intent.getStringExtra(titleKey)
        tvTitle.text=title
        btnBack.setOnClickListener { onBackPressed() }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        val path = applicationContext.cacheDir.absolutePath
        webView.settings.allowFileAccess = true

        webView?.let {
            it.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                    if (url.isNotEmpty() && !url.startsWith("http") && !url.startsWith("https")) {
                        val result = runCatching {
                            startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                    .addCategory(Intent.CATEGORY_BROWSABLE)
                            )
                        }
                        // If no installed app handles the link, startActivity throws and
                        // runCatching catches it, so the user sees a short toast instead of a
                        // crash.
                        if (result.isFailure) {
                            val toast =
                                Toast.makeText(this@WebViewActivity, "请检查拉起APP是否安装", Toast.LENGTH_SHORT)
                            toast.show()
                        }
                        return true
                    }
                    // Returning false lets the WebView load http and https pages itself.
                    return false
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    // With no title extra, the bar takes the page title after each page finishes
                    // loading.
                    if (title==null) {
                        tvTitle.text = view?.title
                    }
                }
            }
        }

    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else
            super.onBackPressed()
    }

    override fun onDestroy() {
        // The view is detached from its parent, stopped, cleared and blanked before destroy, and a
        // failure in destroy is only printed.
        val parent = webView.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(webView)
        }
        webView.stopLoading()
        webView.settings.javaScriptEnabled = false
        webView.clearHistory()
        webView.loadUrl("about:blank")
        webView.removeAllViews()
        runCatching {
            webView.destroy()
        }.onFailure{
            (it as java.lang.Throwable).printStackTrace()
        }
        super.onDestroy()
    }

    companion object {

        const val urlKey = "_url_key"
        const val titleKey = "_title_key"

        /**
         * A null activity does nothing. A null title adds no extra, so onCreate falls back to the
         * page title.
         */
        fun go(activity: Activity?, url: String, title: String?=null) {
            activity ?: return
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra(urlKey, url)
            title?.let { intent.putExtra(titleKey, it) }
            activity.startActivity(intent)
        }
    }
}

/*
 * Hosts a WebView and hands a URL from the launching intent to the AlibcTrade SDK. onCreate sets
 * up the WebView (JavaScript, DOM storage, in-view link loading, downloads sent to other apps),
 * and openByUrl builds the show, taoke and tracking parameters and calls AlibcTrade.openByUrl with
 * that WebView. The activity finishes as soon as it stops, so it never stays in the back stack.
 */
package com.lanlera.input.yhj;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.lanlera.input.R;

import java.util.HashMap;
import java.util.Map;

public class TaoBaoWebViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_activity);

        Intent intent = getIntent();
        // With no intent, nothing is set up and the screen stays empty.
        if (intent != null) {
            String url = intent.getStringExtra("url");

            WebView webView = (WebView) findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    return false;
                }
            });

            // Downloads are not handled here. They go out as a browsable VIEW intent. If no app
            // can take it, the error is only printed and the user sees nothing.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long length) {
                    AlibcLogger.i("WebViewActivity", "url=" + url);

                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            openByUrl(url, webView);
        }
    }

    private void openByUrl(String url, WebView webView) {
        AlibcShowParams showParams = new AlibcShowParams();
        // The open type is Native with client type "taobao", and the back URL is empty.
        showParams.setOpenType(OpenType.Native);
        showParams.setClientType("taobao");
        showParams.setBackUrl("");

        AlibcTaokeParams params = new AlibcTaokeParams("", "", "");
        params.setPid("YOUR_TAOKE_PID");
        params.setAdzoneid("YOUR_ADZONE_ID");

        // Extra params are added only when none exist, so values already present are not
        // overwritten.
        if(params.getExtraParams()==null){
            Map<String, String> customMap = new HashMap<>();
            customMap.put("taokeAppkey","YOUR_TAOKE_APP_KEY");
            params.setExtraParams(customMap);
        }

        Map<String,String> trackParam = new HashMap<>();
        // The tracking map is passed empty, and the WebView passed in is the one configured in
        // onCreate.
        AlibcTrade.openByUrl(this, "", url, webView, new WebViewClient(), new WebChromeClient(), showParams, params, trackParam , new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult tradeResult) {
                AlibcLogger.i("WebViewActivity", "request success");
            }

            @Override
            public void onFailure(int code, String msg) {
                AlibcLogger.e("WebViewActivity", "code=" + code + ", msg=" + msg);
                // Only code -1 is shown to the user as a toast. Every other failure is only
                // logged.
                if (code == -1) {
                    Toast.makeText(TaoBaoWebViewActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // Finishing in onStop closes this screen whenever it is fully hidden, including when a
        // download intent opens another app.
        super.onStop();
        finish();
    }
}

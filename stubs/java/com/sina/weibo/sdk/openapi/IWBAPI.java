// Stand-in for the Weibo SDK's IWBAPI (com.sina.weibo.sdk, not served on Maven Central). A share
// result comes back as an Intent whose EXTRA_RESULT_CODE is one of the RESULT_ codes.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;

public interface IWBAPI {
    String EXTRA_RESULT_CODE = "weibo_result_code";
    int RESULT_OK = 0;
    int RESULT_CANCEL = 1;
    int RESULT_FAIL = 2;

    void registerApp(Context context, AuthInfo authInfo);

    boolean isWBAppInstalled();

    void shareMessage(WeiboMultiMessage message, boolean onlyClient);

    void doResultIntent(Intent data, WbShareCallback callback);
}

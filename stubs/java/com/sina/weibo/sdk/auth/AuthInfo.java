// Stand-in for the Weibo SDK's AuthInfo (com.sina.weibo.sdk, not served on Maven Central): the
// app's registration; only the app key is used (sent along with shares).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}

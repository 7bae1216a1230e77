// Stand-in for the Weibo SDK's WBAPIFactory (com.sina.weibo.sdk, not served on Maven Central): an
// IWBAPI that asks the package manager whether Weibo is installed, shares by sending Weibo the
// message's text and link as an ACTION_SEND intent, and reads share results from result intents.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.api.MediaObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {
    static final String WEIBO_PACKAGE = "com.sina.weibo";
    /** The request code Weibo is started with. */
    public static final int REQUEST_SHARE = 0x5742;

    public static IWBAPI createWBAPI(Context context) {
        return new Api(context);
    }

    private static class Api implements IWBAPI {
        private final Context context;
        private AuthInfo authInfo;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public void registerApp(Context context, AuthInfo authInfo) {
            this.authInfo = authInfo;
        }

        @Override
        public boolean isWBAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
            // onlyClient is ignored: without Weibo the share is only logged, while in the SDK a
            // false onlyClient lets the share fall back to Weibo's web page.
            MediaObject media = message.mediaObject;
            StringBuilder text = new StringBuilder();
            if (media instanceof WebpageObject) text.append(TextUtils.isEmpty(((WebpageObject) media).defaultText) ? "" : ((WebpageObject) media).defaultText);
            if (media != null) {
                for (String part : new String[]{media.title, media.description, media.actionUrl}) {
                    if (!TextUtils.isEmpty(part)) text.append(text.length() > 0 ? "\n" : "").append(part);
                }
            }
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, media == null ? null : media.title)
                    .putExtra(Intent.EXTRA_TEXT, text.toString());
            if (authInfo != null) intent.putExtra("appKey", authInfo.getAppKey());
            try {
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, REQUEST_SHARE);
                } else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } catch (ActivityNotFoundException e) {
                Log.w("WBAPI", "Weibo is not available", e);
            }
        }

        @Override
        public void doResultIntent(Intent data, WbShareCallback callback) {
            if (data == null || !data.hasExtra(EXTRA_RESULT_CODE)) return;
            int code = data.getIntExtra(EXTRA_RESULT_CODE, RESULT_FAIL);
            if (code == RESULT_OK) callback.onComplete();
            else if (code == RESULT_CANCEL) callback.onCancel();
            else callback.onError(new UiError(code, "Weibo share failed", null));
        }
    }
}

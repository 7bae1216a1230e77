// Stand-in for the QQ open SDK's Tencent (com.tencent.tauth, not served on Maven Central): asks the
// package manager whether QQ is installed and shares by sending QQ the title, summary and link as
// an ACTION_SEND text intent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class Tencent {
    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** The request code QQ is started with; its result comes back through onActivityResultData. */
    public static final int REQUEST_SHARE = 0x5151;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Completes once QQ has been started with the share; an error when QQ cannot be started. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"title", "summary", "targetUrl"}) {
            String value = params.getString(key);
            if (!TextUtils.isEmpty(value)) text.append(text.length() > 0 ? "\n" : "").append(value);
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.getString("title"))
                .putExtra(Intent.EXTRA_TEXT, text.toString())
                .putExtra("appId", appId);
        try {
            activity.startActivityForResult(intent, REQUEST_SHARE);
            listener.onComplete(params);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not available", e.getMessage()));
        }
    }

    /** An OK result of a share is reported as complete; any other result is not handled here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE || resultCode != Activity.RESULT_OK) return false;
        listener.onComplete(data != null ? data : new Intent());
        return true;
    }
}

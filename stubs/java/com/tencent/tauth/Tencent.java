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
    /** The listener of the share whose result has not come back yet. */
    private static IUiListener shareListener;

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

    /** Starts QQ with the share; its result answers the listener through onActivityResultData, an error when QQ cannot be started. */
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
            shareListener = listener;
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not available", e.getMessage()));
        }
    }

    /** Answers the listener of the share started last (else the given one): OK completes, any other result cancels. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE) return false;
        IUiListener target = shareListener != null ? shareListener : listener;
        shareListener = null;
        if (resultCode == Activity.RESULT_OK) target.onComplete(data != null ? data : new Intent());
        else target.onCancel();
        return true;
    }
}

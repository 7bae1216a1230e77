// Stand-in for the Weibo SDK's WbShareCallback (com.sina.weibo.sdk, not served on Maven Central).
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

public interface WbShareCallback {
    void onComplete();

    void onError(UiError error);

    void onCancel();
}

// Stand-in for the Weibo SDK's WeiboMultiMessage (com.sina.weibo.sdk, not served on Maven Central).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public MediaObject mediaObject;
}

// Stand-in for the Weibo SDK's WebpageObject (com.sina.weibo.sdk, not served on Maven Central).
package com.sina.weibo.sdk.api;

public class WebpageObject extends MediaObject {
    public String defaultText;
}

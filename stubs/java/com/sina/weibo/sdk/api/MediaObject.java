// Stand-in for the Weibo SDK's MediaObject (com.sina.weibo.sdk, not served on Maven Central).
package com.sina.weibo.sdk.api;

public class MediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;
}

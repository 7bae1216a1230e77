/*
 * The two WeChat scenes are read from SendMessageToWX.Req, so their values always match that SDK's
 * own.
 */
package com.lanlera.input.widget

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

/**
 * Share targets; wechatScene is the WeChat request scene (chat or Moments), 0 for the others.
 */
enum class ShareChannel(val wechatScene: Int) {
    Wechat(SendMessageToWX.Req.WXSceneSession),
    Moment(SendMessageToWX.Req.WXSceneTimeline),
    QQ(0),
    Weibo(0)
}

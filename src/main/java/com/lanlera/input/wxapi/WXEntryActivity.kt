/*
 * Receives callbacks from the WeChat open SDK. onCreate and onNewIntent pass the launching intent
 * to IWXAPI.handleIntent with this activity as the handler, and the SDK then calls onReq or
 * onResp. Both callbacks finish the activity.
 */
package com.lanlera.input.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanlera.input.base.EventTrack
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private var wxApi: IWXAPI? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The API object is kept so that onNewIntent can reuse it. Exceptions from handleIntent
        // are only logged.
        this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        try {
            this.wxApi?.handleIntent(this.intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResp(p0: BaseResp?) {
        // Only ERR_OK records the share-success event; a cancel or an error just finishes.
        if(p0?.errCode == BaseResp.ErrCode.ERR_OK) {
            EventTrack.onEvent(this, EventTrack.SETTING_SHARE_SUCCESSFUL)
        }
        finish()
    }

    override fun onReq(p0: BaseReq?) {
        finish()
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest intent.
        setIntent(intent)
        this.wxApi?.handleIntent(intent, this)
    }
}

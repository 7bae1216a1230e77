/*
 * Sends share and login requests to WeChat, QQ and Weibo. Each SDK client is created the first
 * time a method needs it and is kept in a lateinit field for later calls. WeChat link shares go
 * through buildWechatMessageReq, which gets thumbnail bytes (from a preview URL via Glide, or from
 * the bundled default drawable) and wraps them with title, description and URL into a request. The
 * public method then sets the scene and sends that request. Picture shares bypass the SDKs and
 * send ACTION_SEND intents straight to an explicit activity in the target app. The QQ and Weibo
 * result handlers act only once their client exists, so a share call must come first in the same
 * process.
 */
package com.lanlera.input.utils

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lanlera.input.R
import com.lanlera.input.app.App
import com.lanlera.input.base.EventTrack
import com.lanlera.input.extension.stringOf
import com.lanlera.input.extension.toByteArray
import com.lanlera.input.widget.ShareChannel
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.common.UiError as WbUiError
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.sina.weibo.sdk.share.WbShareCallback
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID

/**
 * As a Kotlin object, a single instance per process holds the SDK clients, so every caller shares
 * them.
 */
object SnsUtils {

    /**
     * Pixel size passed to Glide's override, so a remote preview is decoded at 128 by 128 before
     * it becomes thumbnail bytes.
     */
    private const val thumbSize = 128

    private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    /**
     * Set only by initWechatSdk; every method that uses it either checks isInitialized first or
     * runs after buildWechatMessageReq has done so.
     */
    private lateinit var mWxApi: IWXAPI

    /**
     * Creates the client on the application context and registers the app id. The receiver,
     * registered on the application context, registers the id again whenever the refresh action is
     * broadcast.
     */
    private fun initWechatSdk() {
        mWxApi = WXAPIFactory.createWXAPI(App.current, WECHAT_APP_ID)
        mWxApi.registerApp(WECHAT_APP_ID)

        App.current.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                mWxApi.registerApp(WECHAT_APP_ID)
            }
        }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    }

    private lateinit var mWeiboApi: IWBAPI

    /**
     * The activity passed on the first call is the one the Weibo client is built with; later calls
     * reuse that client whatever activity they come from.
     */
    private fun initWeiboSdk(activity: Activity) {
        val authInfo = AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://auth.example/redirect/", "")
        mWeiboApi = WBAPIFactory.createWBAPI(activity)
        mWeiboApi.registerApp(activity, authInfo)
    }

    /**
     * Created lazily in shareAppViaTencent; shareQQResult does nothing until then.
     */
    private lateinit var mTencent: Tencent

    //impl share------------------------------------
    private fun buildWechatMessageReq(title: String?
                                      , desc: String?
                                      , preview: String?
                                      , url: String?): Observable<SendMessageToWX.Req> {
        // Initialising here, synchronously and before any subscription, is what lets the
        // subscribers in shareMessageViaWechat and shareAppViaWechat call mWxApi without a check
        // of their own.
        if (!::mWxApi.isInitialized) {
            initWechatSdk()
        }

        // Observable.just takes a ready value, so the default bitmap is decoded at once on the
        // calling thread; only a non-blank preview URL is loaded through Glide.
        val dataSource = if (preview.isNullOrBlank()) {
            Observable.just(byteArrayFromDrawableRes())
        } else {
            byteArrayFromUrl(preview)
        }

        // subscribeOn sets the thread the source is subscribed on; observeOn puts the map and the
        // subscriber on the main thread, where the request is built and sent.
        return dataSource.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { data ->
                    val msg = WXMediaMessage()
                    msg.title = title
                    msg.description = desc
                    msg.thumbData = data

                    val webpage = WXWebpageObject()
                    webpage.webpageUrl = url
                    msg.mediaObject = webpage

                    val req = SendMessageToWX.Req()
                    req.message = msg
                    // Starts as the one-to-one chat scene; each caller overwrites scene with its
                    // channel's wechatScene before sending.
                    req.scene = SendMessageToWX.Req.WXSceneSession
                    req
                }
    }

    /**
     * Only the Wechat and Moment channels go on; any other channel returns with nothing sent.
     * Errors are only printed. The subscription joins App.current.bin, so disposing that container
     * before the thumbnail arrives means the request is never sent.
     */
    fun shareMessageViaWechat(channel: ShareChannel = ShareChannel.Wechat,
                              title: String?,
                              desc: String?,
                              preview: String?,
                              url: String?) {
        //target scene channel
        if (channel != ShareChannel.Wechat && channel != ShareChannel.Moment) {
            return
        }

        buildWechatMessageReq(title, desc, preview, url)
                .subscribe({ req ->
                    req.scene = channel.wechatScene
                    mWxApi.sendReq(req)
                }, { err -> (err as java.lang.Throwable).printStackTrace() }, {})
                .addTo(App.current.bin)
    }

    /**
     * From Android N a content URI from the app's FileProvider is used, because file URIs may not
     * be exposed to other apps there; older versions pass a plain file URI.
     */
    fun sharePictureViaWeChat(imagePath: String,context: Context){

        var uri: Uri
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            uri = FileProvider.getUriForFile(context, "com.lanlera.input.fileprovider", File(imagePath))
        }else{
            uri = Uri.fromFile(File(imagePath))
        }
        val intent = Intent(Intent.ACTION_SEND)
        // NEW_TASK lets a non-Activity context, such as the application, start the target
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        //分享类型
        intent.type = "image/*"
        //文件
        intent.putExtra(Intent.EXTRA_STREAM,uri)
        //微信包名
        intent.`package` = "com.tencent.mm"
        //微信分享图片的Activity
        intent.component = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
        context.startActivity(intent)
    }

    /**
     * Unlike the WeChat variant, this always builds a FileProvider content URI, whatever the API
     * level.
     */
    fun sharePictureViaQQ(context: Context,imagePath:String){
        val intent = Intent(Intent.ACTION_SEND)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.lanlera.input.fileprovider", File(imagePath)))
        intent.`package` = "com.tencent.mobileqq"
        intent.component = ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
        context.startActivity(intent)
    }

    /**
     * Sends a login request for the snsapi_userinfo scope; the state string is sent with it and
     * returned in the login response, which is handled outside this object.
     */
    fun authViaWechat(state: String = "PetIME_Wechat_Login") {
        if (!::mWxApi.isInitialized) {
            initWechatSdk()
        }

        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = state
        mWxApi.sendReq(req)
    }

    /**
     * Wraps Glide's callback load in an Observable that emits one byte array and then completes:
     * the loaded bitmap on success, the default thumbnail on failure or clear. An RxJava emitter
     * counts as disposed once it has completed, so the isDisposed checks also stop a later
     * onLoadCleared, which Glide calls when it releases the target, from emitting a second value.
     */
    private fun byteArrayFromUrl(url: String): Observable<ByteArray> {
        return Observable.create<ByteArray> { emitter ->
            Glide.with(App.current)
                    .asBitmap()
                    .load(url)
                    .override(thumbSize)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val bs = resource.toByteArray()
                            if (!emitter.isDisposed) {
                                emitter.onNext(bs)
                                emitter.onComplete()
                            }
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) = onLoadCleared(errorDrawable)

                        // If the load fails or is cleared before a resource arrives, the default
                        // thumbnail is emitted instead, so the share still goes through.
                        override fun onLoadCleared(placeholder: Drawable?) {
                            if (!emitter.isDisposed) {
                                emitter.onNext(byteArrayFromDrawableRes())
                                emitter.onComplete()
                            }
                        }
                    })
        }
    }

    /**
     * Decodes the drawable resource, by default the share thumbnail, at its stored size and
     * converts it with the toByteArray extension.
     */
    private fun byteArrayFromDrawableRes(@DrawableRes drawableRes: Int = R.drawable.ic_share_default): ByteArray {
        val bmp = BitmapFactory.decodeResource(App.current.resources, drawableRes)
        return bmp.toByteArray()
    }

    //微信/朋友圈分享APP------------------------------------
    fun shareAppViaWechat(activity: Activity?, channel: ShareChannel) {
        //target scene channel
        if (channel != ShareChannel.Wechat && channel != ShareChannel.Moment) {
            return
        }

        // A missing or finishing activity ends the call before any SDK is set up or any toast is
        // shown.
        if (activity == null || activity.isFinishing) {
            return
        }

        if (!::mWxApi.isInitialized) {
            initWechatSdk()
        }

        // When WeChat is not installed, a long toast asks the user to install it and nothing is
        // sent.
        if (!mWxApi.isWXAppInstalled) {
            val toast = Toast.makeText(activity, "请先安装微信客户端", Toast.LENGTH_LONG)
            toast.show()
            return
        }

        // The null preview makes buildWechatMessageReq use the default drawable as the thumbnail;
        // title, description and download link are fixed.
        buildWechatMessageReq(
                "宠物输入法",
                "小伙伴喊你来斗图，打字生成猫猫狗狗神表情！",
                null,
                "https://a.app.qq.com/o/simple.jsp?pkgname=com.lanlera.input")
                .subscribe({ req ->
                    req.scene = channel.wechatScene
                    mWxApi.sendReq(req)
                }, { err -> (err as java.lang.Throwable).printStackTrace() }, {})
                .addTo(App.current.bin)
    }

    //QQ 分享APP------------------------------------
    fun shareAppViaTencent(activity: Activity?) {
        if (activity == null || activity.isFinishing) {
            return
        }

        // Created once with the application context and reused; shareQQResult relies on this field
        // being set here.
        if (!::mTencent.isInitialized) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", App.current.applicationContext)
        }

        // When QQ is not installed, a short toast asks the user to install it and the share stops.
        if (!mTencent.isQQInstalled(activity)) {
            val toast = Toast.makeText(activity, "请先安装QQ客户端", Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        // req_type 1 describes a link card built from title, summary and targetUrl; its image is
        // given as imageUrl rather than as bytes.
        val params = Bundle()
        params.putInt("req_type", 1)
        params.putString("title", "宠物输入法")
        params.putString("summary", "小伙伴喊你来斗图，打字生成猫猫狗狗神表情！")
        params.putString("targetUrl", "https://a.app.qq.com/o/simple.jsp?pkgname=com.lanlera.input")
        params.putString("imageUrl", "http://cdn.example/icon/ic_share_default.png")
        params.putString("appName", stringOf(R.string.app_name))

        // A completed share records SETTING_SHARE_SUCCESSFUL through EventTrack; an error shows
        // the SDK's message in a toast only when it has one; a cancel does nothing.
        mTencent.shareToQQ(activity, params, object : IUiListener {

            override fun onComplete(response: Any?) {
                EventTrack.onEvent(activity, EventTrack.SETTING_SHARE_SUCCESSFUL)
            }

            override fun onError(error: UiError?) {
                error?.errorMessage?.let {
                    val toast = Toast.makeText(activity, it, Toast.LENGTH_SHORT)
                    toast.show()
                }
            }

            override fun onCancel() {

            }
        })
    }

    //QQ分享回调的处理，如要使用需要在对应activity中增加此方法
    fun shareQQResult(context: Context?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (!::mTencent.isInitialized) {
            return
        }

        // The result is handed to the QQ SDK with a listener that ignores every outcome, so
        // success is recorded only by the listener given in shareAppViaTencent.
        Tencent.onActivityResultData(requestCode, resultCode, data, object : IUiListener {
            override fun onComplete(p0: Any) {}

            override fun onError(p0: UiError) {}

            override fun onCancel() {}
        })
    }


    //微博分享APP------------------------------------
    fun shareAppViaWeibo(activity: Activity?) {
        if (activity == null || activity.isFinishing) {
            return
        }

        // The first activity seen initialises the Weibo client; later calls skip this step.
        if (!::mWeiboApi.isInitialized) {
            initWeiboSdk(activity)
        }

        if (!mWeiboApi.isWBAppInstalled) {
            val toast = Toast.makeText(activity, "请先安装微博客户端", Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        val webPageObject = WebpageObject()
        // A random UUID gives each shared page object a fresh identify value.
        webPageObject.identify = UUID.randomUUID().toString()
        webPageObject.title = "宠物输入法"
        webPageObject.description = "小伙伴喊你来斗图，打字生成猫猫狗狗神表情！"
        webPageObject.actionUrl = "https://a.app.qq.com/o/simple.jsp?pkgname=com.lanlera.input"
        webPageObject.defaultText = stringOf(R.string.app_name)
        // The thumbnail always comes from the bundled default drawable and is decoded
        // synchronously on the calling thread, with no Glide load.
        val thumbData = BitmapFactory.decodeResource(App.current.resources, R.drawable.ic_share_default)
                .toByteArray()
        webPageObject.thumbData = thumbData

        val message = WeiboMultiMessage()
        message.mediaObject = webPageObject

        mWeiboApi.shareMessage(message, false)
    }

    //微博分享来回调的处理，如要使用需要在对应activity中增加此方法
    fun shareWeiboResult(context: Context?, data: Intent?) {
        // Runs only after shareAppViaWeibo has created the client; a completed share records
        // SETTING_SHARE_SUCCESSFUL against the given context, while errors and cancels are
        // ignored.
        if (!::mWeiboApi.isInitialized) {
            return
        }

        mWeiboApi.doResultIntent(data, object : WbShareCallback {
            override fun onComplete() {
                EventTrack.onEvent(context, EventTrack.SETTING_SHARE_SUCCESSFUL)
            }

            override fun onError(p0: WbUiError?) {

            }

            override fun onCancel() {

            }
        })
    }
}

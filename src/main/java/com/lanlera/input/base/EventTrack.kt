/*
 * Defines the string ids of tracked user actions on the keyboard, launch, settings, sharing and
 * album screens, and reports one id at a time to the TCAgent analytics SDK. Callers pass a Context
 * together with one of these constants. The constants are plain strings, so onEvent accepts any
 * string, and an id that is not listed here is reported as given. Ids are grouped by prefix:
 * KEYBOARD_, LAUNCH_, TAB_, SETTING_ and ABLUM_.
 */
package com.lanlera.input.base

import android.content.Context
import com.tendcloud.tenddata.TCAgent

/**
 * A stateless singleton; the ids are compile-time constants that are inlined where they are used.
 */
object EventTrack {

    //切换键盘上的设置按钮
    const val KEYBOARD_SETTING = "keyboard_setting"
    //切换键盘上的设置 -> 点击头像跳转相册
    const val KEYBOARD_SETTING_ABLUM = "keyboard_setting_ablum"
    //切换键盘上的设置 -> 点击优先联网
    const val KEYBOARD_SETTING_NETFIRST = "keyboard_setting_netfirst"
    //切换键盘上的设置 -> 点击优先本地
    const val KEYBOARD_SETTING_LOCALFIRST = "keyboard_setting_localfirst"

    //点击键盘上的分享按钮
    const val KEYBOARD_SHARE = "keyboard_share"
    //点击键盘上的分享按钮 -> 点击分享到具体的app
    const val KEYBOARD_SHARE_TOAPP = "keyboard_share_toapp"

    //切换键盘上的meme按钮
    const val KEYBOARD_MEME = "keyboard_meme"
    //切换键盘上的meme按钮 -> 点击联网区域
    const val KEYBOARD_MEME_NET = "keyboard_meme_net"
    //切换键盘上的meme按钮 -> 点击本地区域
    const val KEYBOARD_MEME_LOCAL = "keyboard_meme_local"
    //键盘上没有完全允许访问提示
    const val KEYBOARD_NOTALLOWALL = "keyboard_notallowall"



    //点击上一个界面的切换到其他界面的按钮
    const val LAUNCH_SWITCH_KEYBOARD = "launch_switchkeyboard"
    // 与 LAUNCH_SWITCH_KEYBOARD 相同的事件
    const val LAUNCH_SWITCHKEYBOARD = "launch_switchkeyboard"
    //点击上一个界面的完全访问提示
    const val LAUNCH_ALLOWALL = "launch_allowall"
    //点击上一个界面的添加键盘的提示
    const val LAUNCH_ADDKEYBOARD = "launch_addkeyboard"

    //点击设置界面的设置
    const val TAB_SETTING = "tab_setting"
    //点击设置界面的设置 -> 设置中的优先联网
    const val SETTING_NETFIRST = "setting_netfirst"
    //点击设置界面的设置 -> 设置中的优先本地
    const val SETTING_LOCALFIRST = "setting_localfirst"
    //切换设置界面的设置 -> 设置中的切换键盘的提示
    const val SETTING_SWITCH = "setting_switch"
    //点击设置界面的设置 -> 设置中的分享
    const val SETTING_SHARE = "setting_share"

    //点击设置界面分享的到微信
    const val SETTING_SHARE_WECHAT = "setting_share_wechat"
    //点击设置界面分享的到朋友圈
    const val SETTING_SHARE_MOMENT = "setting_share_moment"
    //点击设置界面分享的到微博
    const val SETTING_SHARE_WEIBO = "setting_share_weibo"
    //点击设置界面分享的到QQ
    const val SETTING_SHARE_QQ = "setting_share_qq"
    //分享成功
    const val SETTING_SHARE_SUCCESSFUL = "setting_share_successful"


    // 点击我的相册的照片
    const val ABLUM_PHOTOCLICK = "ablum_photoclick"
    // 点击我的相册添加
    const val ABLUM_PHOTOADD = "ablum_photoadd"
    // 点击我的相册tab
    const val TAB_ABLUM = "tab_ablum"


    /**
     * Forwards the nullable context and the id unchanged with no checks, so an empty or misspelled
     * id is sent exactly as written.
     */
    fun onEvent(context: Context?, eventId: String) {
        TCAgent.onEvent(context, eventId)
    }
}

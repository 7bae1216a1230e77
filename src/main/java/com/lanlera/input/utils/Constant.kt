/*
 * Holds constant strings shared by the app: three page URLs, the close_input key and a user-facing
 * hint about a system permission setting.
 */
package com.lanlera.input.utils

object Constant {
    val GAME_URL = "http://www.shandw.com/m/indexTemp/?channel=CHANNEL_ID"
    val CLOSE_INPUT = "close_input"
    val MAN_HUA_URL = "http://m.zhuishushenqi.com/cartoon?promoterId=PROMOTER_ID&hiddenAdBlock=true"
    val XIAO_SHUO_URL = "https://m.zhuishushenqi.com/?promoterId=PROMOTER_ID&channelName=cwsrf&hiddenAdBlock=true"
    val HTTCJM_PERMISSION = "如果跳转失败，请到“系统设置”-“权限管理”-“宠物输入法”打开“后台弹出界面”权限"
}

/*
 * Shows a full-screen, cancelable, bottom-aligned custom dialog with four share buttons and a
 * close button. The tapped button's channel is passed to the caller's callback. One click listener
 * serves all four share buttons: it maps the view id to a ShareChannel, invokes the callback, then
 * dismisses the dialog.
 */
package com.lanlera.input.widget

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lanlera.input.R
import com.kongzue.dialog.v3.CustomDialog

object ShareDialog {
    fun show(activity: AppCompatActivity?, shareUnit: ((shareChannel: ShareChannel)->Unit)?) {
        // A null or finishing activity makes the call a no-op, so no dialog is attached to a dying
        // window.
        if(null == activity || activity.isFinishing) {
            return
        }
        // Declared before the listener so its closure can dismiss the dialog that is assigned once
        // build returns.
        var dialog: CustomDialog?= null

        val onClickListener: View.OnClickListener = View.OnClickListener {view ->
            val channel: ShareChannel = when(view.id) {
                // Any id other than the four share buttons falls back to Weibo.
                R.id.btnQQ -> ShareChannel.QQ
                R.id.btnWeibo -> ShareChannel.Weibo
                R.id.btnWechat -> ShareChannel.Wechat
                R.id.btnMoment -> ShareChannel.Moment
                else -> ShareChannel.Weibo
            }
            shareUnit?.invoke(channel)
            // The callback runs before dismissal.
            dialog?.doDismiss()
        }

        dialog = CustomDialog.build(activity, R.layout.view_dialog_share,
            CustomDialog.OnBindView { dialog, v ->
                v.findViewById<View>(R.id.btnClose).setOnClickListener(View.OnClickListener {
                    dialog!!.doDismiss()
                })
                v.findViewById<View>(R.id.btnWechat).setOnClickListener(onClickListener)
                v.findViewById<View>(R.id.btnMoment).setOnClickListener(onClickListener)
                v.findViewById<View>(R.id.btnQQ).setOnClickListener(onClickListener)
                v.findViewById<View>(R.id.btnWeibo).setOnClickListener(onClickListener)
            })
        dialog?.setCancelable(true)
        dialog?.setFullScreen(true)
        dialog?.setAlign(CustomDialog.ALIGN.BOTTOM)
        dialog?.show()
    }
}

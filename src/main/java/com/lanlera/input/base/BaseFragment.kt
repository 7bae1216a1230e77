/*
 * Gives fragments one slot for a loading or tip dialog, a bag for Rx subscriptions, and the shared
 * request object. Each show method first gets the host as an AppCompatActivity. It returns without
 * doing anything if there is no such host, the host is finishing or the fragment is hidden.
 * Otherwise it shows a dialog and stores it in hud, replacing the earlier reference without
 * closing that dialog. hudDismiss closes only the dialog stored last and clears the slot.
 */
package com.lanlera.input.base

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.lanlera.input.net.PIRequest
import com.kongzue.dialog.v3.TipDialog
import com.kongzue.dialog.v3.WaitDialog
import io.reactivex.disposables.CompositeDisposable

abstract class BaseFragment: Fragment(){
    /**
     * Only the most recent dialog is kept, so calling hudDismiss after two shows closes just the
     * second one.
     */
    private var hud: TipDialog? = null
    /**
     * Public and reassignable; subclasses add their subscriptions here, and this class never
     * disposes it.
     */
    var bin: CompositeDisposable = CompositeDisposable()

    protected val request = PIRequest

    fun hudLoading(msg: String = "加载中...") {
        val activity = (activity as? AppCompatActivity) ?: return
        // Skipping here keeps a dialog from being attached to a window that is closing or not
        // visible.
        if (activity.isFinishing || isHidden) return
        hud = WaitDialog.show(activity, msg)
    }

    fun hudSuccess(msg: String? = null, onDismiss: (() -> Unit)? = null) {
        val activity = (activity as? AppCompatActivity) ?: return
        if (activity.isFinishing || isHidden) return
        // The success tip closes itself after 1000 ms, half the 2000 ms used for warnings and
        // errors, and onDismiss runs from its dismiss listener.
        hud = TipDialog.show(activity, msg, TipDialog.TYPE.SUCCESS).setTipTime(1000).setOnDismissListener {
            onDismiss?.invoke()
        }
    }

    fun hudWarning(msg: String? = null, onDismiss: (() -> Unit)? = null) {
        val activity = (activity as? AppCompatActivity) ?: return
        if (activity.isFinishing || isHidden) return
        hud = TipDialog.show(activity, msg, TipDialog.TYPE.WARNING).setTipTime(2000).setOnDismissListener {
            onDismiss?.invoke()
        }
    }

    fun hudError(msg: String? = null, onDismiss: (() -> Unit)? = null) {
        val activity = (activity as? AppCompatActivity) ?: return
        if (activity.isFinishing || isHidden) return
        hud = TipDialog.show(activity, msg, TipDialog.TYPE.ERROR).setTipTime(2000).setOnDismissListener {
            onDismiss?.invoke()
        }
    }

    fun hudDismiss() {
        // Safe-call makes this a no-op when nothing is stored, so calling it twice does no harm.
        hud?.doDismiss()
        hud = null
    }

}

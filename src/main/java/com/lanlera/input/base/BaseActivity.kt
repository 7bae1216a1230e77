/*
 * Each hud call replaces the stored dialog reference, and none of them shows anything once the
 * activity is finishing. Success and error tips differ only in type and time, and both pass their
 * optional onDismiss to the dialog's dismiss listener. getStatusBarDarkFont is read only during
 * the base onCreate.
 */
package com.lanlera.input.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.lanlera.input.net.PIRequest
import com.kongzue.dialog.v3.TipDialog
import com.kongzue.dialog.v3.WaitDialog
import io.reactivex.disposables.CompositeDisposable

/**
 * Base activity that keeps one tip dialog reference in hud and a CompositeDisposable in bin for
 * subclasses to add their subscriptions to. The status-bar text colour comes from
 * getStatusBarDarkFont once, in onCreate; later changes go through getImmersionBar().
 */
abstract class BaseActivity: AppCompatActivity(){
    private var hud: TipDialog? = null
    var bin: CompositeDisposable = CompositeDisposable()

    /**
     * Refers to the PIRequest object itself, so every screen shares the same instance.
     */
    protected val request = PIRequest

    /**
     * Dark status-bar text unless a subclass returns false.
     */
    open fun getStatusBarDarkFont(): Boolean {
        return true
    }

    fun getImmersionBar(): ImmersionBar = ImmersionBar.with(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate but before a subclass's own onCreate body, so an overriding
        // getStatusBarDarkFont must not depend on state that body sets up.
        getImmersionBar().statusBarDarkFont(getStatusBarDarkFont()).init()
    }

    fun hudLoading(msg: String = "加载中...") {
        // Nothing is shown while finishing, and hud then keeps its previous value.
        if (isFinishing) return
        hud = WaitDialog.show(this, msg)
    }

    fun hudSuccess(msg: String? = null, onDismiss: (() -> Unit)? = null) {
        if (isFinishing) return
        // A success tip closes itself after 1000 ms and errors stay 2000 ms; onDismiss runs when
        // the tip closes.
        hud = TipDialog.show(this, msg, TipDialog.TYPE.SUCCESS).setTipTime(1000).setOnDismissListener {
            onDismiss?.invoke()
        }
    }

    fun hudError(msg: String? = null, onDismiss: (() -> Unit)? = null) {
        if (isFinishing) return
        hud = TipDialog.show(this, msg, TipDialog.TYPE.ERROR).setTipTime(2000).setOnDismissListener {
            onDismiss?.invoke()
        }
    }

    fun hudDismiss() {
        // Only the most recently stored dialog is dismissed, because each show call overwrites
        // hud.
        hud?.doDismiss()
        hud = null
    }

}

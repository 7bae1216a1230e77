/*
 * Shows full-screen dialogs built with CustomDialog from layout resources. The dialogs cover a
 * storage-permission prompt, a notice with one button, a one-time agreement prompt, a scanning
 * progress view and a yes/no confirmation. In each one, onBind finds views in the inflated layout
 * and wires their clicks to the caller's callbacks and to doDismiss. The agreement result is
 * stored in App.current.sp, so the agreement dialog appears only until the user accepts once. The
 * scanning dialog polls a caller-supplied progress function on a timer until that function reports
 * completion.
 */
package com.lanlera.input.utils

import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.lanlera.input.R
import com.lanlera.input.app.App
import com.lanlera.input.base.BaseActivity
import com.lanlera.input.webView.WebViewActivity
import com.lanlera.input.widget.ClickableSpanNoUnderline
import com.lanlera.input.widget.PITextView
import com.kongzue.dialog.v3.CustomDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import permissions.dispatcher.PermissionRequest
import java.util.concurrent.TimeUnit

object Dialogs {

    /**
     * Settles the PermissionRequest exactly once. Confirm calls proceed and then the optional
     * callback. A tap on the root layout or any other dismissal calls cancel. confirmUnit runs
     * only on confirm.
     */
    fun storagePermissionDialog(
        activity: AppCompatActivity,
        request: PermissionRequest?,
        confirmUnit: (() -> Unit)?
    ) {
        // Shared by both click handlers and the dismiss listener. It is set before doDismiss so
        // the dismiss listener, which also fires for button-driven closes, does not send a second
        // answer after proceed or cancel.
        var answered = false
        CustomDialog.build(
            activity,
            R.layout.view_dialog_storage_permission,
            object : CustomDialog.OnBindView {
                override fun onBind(dialog: CustomDialog, v: View) {
                    val btnConfirm = v.findViewById<View>(R.id.btnConfirm)
                    btnConfirm.setOnClickListener {
                        answered = true
                        request?.proceed()
                        confirmUnit?.invoke()
                        dialog.doDismiss()
                    }
                    val rootView = v.findViewById<View>(R.id.rootView)
                    rootView.setOnClickListener {
                        answered = true
                        request?.cancel()
                        dialog.doDismiss()
                    }
                }
            }
        ).apply {
            setAlign(CustomDialog.ALIGN.DEFAULT)
            setFullScreen(true)
            // This listener runs on every dismissal; cancel() is sent only when the dialog closes
            // without either click handler.
            setOnDismissListener {
                if (!answered) request?.cancel()
            }
            show()
        }
    }

    /**
     * The confirm callback runs only for btn_i_know. A tap on the root layout only closes the
     * dialog.
     */
    fun wechatDoTu(
        activity: AppCompatActivity,
        confirmUnit: (() -> Unit)?
    ) {
        CustomDialog.build(
            activity,
            R.layout.view_dialog_wechat_dou_tu,
            object : CustomDialog.OnBindView {
                override fun onBind(dialog: CustomDialog, v: View) {
                    val btnIKnow = v.findViewById<View>(R.id.btn_i_know)
                    btnIKnow.setOnClickListener {
                        confirmUnit?.invoke()
                        dialog.doDismiss()
                    }
                    val rootView = v.findViewById<View>(R.id.rootView)
                    rootView.setOnClickListener {
                        dialog.doDismiss()
                    }
                }
            }
        ).apply {
            setAlign(CustomDialog.ALIGN.DEFAULT)
            setFullScreen(true)
            setOnDismissListener {

            }
            show()
        }
    }

    /**
     * Preference key whose true value means the agreement was accepted. Only btnAgree writes it.
     */
    private const val agreementSpKey = "_agreement_agreed"

    /**
     * The callback argument tells callers which path was taken. It is 0 when the stored flag was
     * already true and no dialog was shown, and 1 after the user pressed agree in the dialog.
     */
    fun agreementIfNeeded(
        activity: AppCompatActivity,
        agreeCallBack: (Int) -> Unit
    ) {
        val agreed = App.current.sp.getBoolean(agreementSpKey, false)
        if (!agreed) {
            agreementDialog(activity, agreeCallBack)
        } else {
            agreeCallBack(0)
        }
    }

    private fun agreementDialog(
        activity: AppCompatActivity,
        agreeCallBack: (Int) -> Unit
    ) {
        CustomDialog.build(
            activity,
            R.layout.view_dialog_agreement,
            object : CustomDialog.OnBindView {
                override fun onBind(dialog: CustomDialog, v: View) {
                    // The returned Spanned is copied into a SpannableStringBuilder because its
                    // URLSpans must be swapped for clickable spans that route inside the app.
                    val tvContent = v.findViewById<PITextView>(R.id.tvContent)
                    val contentHtml =
                        HtmlCompat.fromHtml(
                            activity.getString(R.string.agreement_dialog_content),
                            HtmlCompat.FROM_HTML_MODE_LEGACY
                        )
                    val spannableStringBuilder = SpannableStringBuilder(contentHtml)
                    val urlSpans = spannableStringBuilder.getSpans(
                        0,
                        contentHtml.length,
                        URLSpan::class.java
                    )
                    // Replace the HTML links with clickable spans that open the in-app web view
                    for (span in urlSpans) {
                        // Start, end and flags are read before removeSpan, because a removed span
                        // no longer has a position to copy.
                        val start = spannableStringBuilder.getSpanStart(span)
                        val end = spannableStringBuilder.getSpanEnd(span)
                        val flags = spannableStringBuilder.getSpanFlags(span)
                        spannableStringBuilder.setSpan(object : ClickableSpanNoUnderline() {
                            override fun onClick(widget: View) {
                                // The href is matched only by prefix: one starting with "privacy"
                                // or "user" opens the matching page. Any other href yields null,
                                // so the click does nothing.
                                val target = when {
                                    span.url?.startsWith("privacy") == true -> {
                                        "https://api.app-host.example/h5/privacy.html"
                                    }
                                    span.url?.startsWith("user") == true -> {
                                        "https://api.app-host.example/h5/terms.html"
                                    }
                                    else -> {
                                        null
                                    }
                                }
                                if (target != null) {
                                    WebViewActivity.go(activity, target)
                                }
                            }
                        }, start, end, flags)
                        spannableStringBuilder.removeSpan(span)
                    }
                    tvContent.text = spannableStringBuilder
                    // ClickableSpan.onClick is delivered only when the TextView has a
                    // LinkMovementMethod, so the link text would not react without this line.
                    tvContent.movementMethod = LinkMovementMethod.getInstance()

                    val btnAgree = v.findViewById<View>(R.id.btnAgree)
                    btnAgree.setOnClickListener {
                        // The flag is written with apply, which is asynchronous, before the dialog
                        // closes and the callback receives 1.
                        App.current.sp.edit().putBoolean(agreementSpKey, true).apply()
                        dialog.doDismiss()
                        agreeCallBack(1)
                    }
                    val llCheckBox = v.findViewById<View>(R.id.llCheckBox)
                    // The checkbox row starts selected. Each tap flips its selection and sets
                    // btnAgree's enabled state to match, so unchecking disables agree and checking
                    // again re-enables it.
                    llCheckBox.isSelected = true
                    llCheckBox.setOnClickListener { v ->
                        v.isSelected = !v.isSelected
                        btnAgree.isEnabled = v.isSelected
                    }
                }
            }
        ).apply {
            // Back and outside taps cannot close this dialog. In this code, btnAgree is the only
            // handler that dismisses it.
            setCancelable(false)
            setFullScreen(true)
            show()
        }
    }

    /**
     * Does nothing for a null or finishing activity. The title starts at 0% and is refreshed every
     * 500 ms on the main thread from progressUnit.
     */
    fun scanningDialog(activity: BaseActivity?, progressUnit: () -> Float) {
        activity?.let {
            if (activity.isFinishing) return
            // Declared outside onBind so the dismiss listener can reach the subscription that
            // onBind creates.
            var timerDisposable: Disposable? = null
            CustomDialog.build(
                activity,
                R.layout.view_dialog_scanning,
                object : CustomDialog.OnBindView {
                    override fun onBind(dialog: CustomDialog, v: View) {
                        val tvTitle = v.findViewById<PITextView>(R.id.tvTitle)
                        tvTitle.text = activity.getString(R.string.scanning_title_format, "0%")
                        timerDisposable =
                            Observable.interval(500L, 500L, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    val progress = progressUnit.invoke()
                                    // The dialog closes only when progress is strictly above 1. A
                                    // value of exactly 1.0 shows "100%" through the else branch
                                    // but keeps the dialog open and polling. Values are truncated,
                                    // so 0.427 shows "42%".
                                    if (progress > 1) {
                                        tvTitle.text = activity.getString(
                                            R.string.scanning_title_format,
                                            "100%"
                                        )
                                        dialog.doDismiss()
                                    } else {
                                        tvTitle.text = activity.getString(
                                            R.string.scanning_title_format,
                                            "${(progress * 100).toInt()}%"
                                        )
                                    }
                                })
                                .addTo(activity.bin)
                    }
                }
            ).apply {
                setCancelable(false)
                setFullScreen(true)
                // The timer stops whenever the dialog closes, including the close triggered from
                // the tick itself.
                setOnDismissListener { timerDisposable?.dispose() }
            }.show()
        }
    }

    /**
     * Returns without showing anything when the activity is null or finishing.
     */
    fun areYouSure(
        activity: AppCompatActivity?,
        title: String = "提示",
        content: String,
        cancelUnit: (() -> Unit)? = null,
        confirmUnit: () -> Unit
    ) {
        activity?.let {
            if (activity.isFinishing) return
            CustomDialog.build(
                activity,
                R.layout.view_dialog_are_you_sure,
                object : CustomDialog.OnBindView {
                    override fun onBind(dialog: CustomDialog, v: View) {
                        val rootView = v.findViewById<View>(R.id.rootView)
                        // A tap on the root layout closes the dialog without calling cancelUnit.
                        // Only btnCancel invokes that callback.
                        rootView.setOnClickListener {
                            dialog.doDismiss()
                        }
                        val tvTitle = v.findViewById<PITextView>(R.id.tvTitle)
                        tvTitle.text = title
                        val tvContent = v.findViewById<PITextView>(R.id.tvContent)
                        tvContent.text = content
                        val btnCancel = v.findViewById<View>(R.id.btnCancel)
                        btnCancel.setOnClickListener {
                            cancelUnit?.invoke()
                            dialog.doDismiss()
                        }
                        val btnConfirm = v.findViewById<View>(R.id.btnConfirm)
                        // confirmUnit runs before doDismiss, so it executes while the dialog is
                        // still showing.
                        btnConfirm.setOnClickListener {
                            confirmUnit.invoke()
                            dialog.doDismiss()
                        }
                    }
                }
            ).apply {
                // Unlike the agreement dialog, this one can also be closed by back or outside
                // taps, and neither callback runs in that case.
                setCancelable(true)
                setFullScreen(true)
                show()
            }
        }
    }
}

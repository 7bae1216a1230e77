/*
 * A screen where the user writes feedback text and submits it. The back button closes the screen.
 * Submit reads etContent, rejects empty or whitespace-only text with a toast, and otherwise sends
 * the text through request.feedback. The request runs on an IO thread and its result is handled on
 * the main thread. A loading dialog appears when the request is subscribed. On success a tip is
 * shown and the activity finishes after the tip closes. On error the exception message is shown
 * and the screen stays open. The subscription is added to the inherited bin.
 */
package com.lanlera.input.feedback

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.lanlera.input.R
import com.lanlera.input.base.BaseActivity
import com.lanlera.input.widget.PIEditText
import com.lanlera.input.widget.PIImageView
import com.lanlera.input.widget.PITextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class FeedbackActivity: BaseActivity(), View.OnClickListener{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<PIImageView>(R.id.btnBack).setOnClickListener(this)
        findViewById<PITextView>(R.id.btnSubmit).setOnClickListener(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus is requested each time the window gains focus rather than once in onCreate, so
        // coming back to the screen puts the cursor in the text field again.
        if (hasFocus) findViewById<PIEditText>(R.id.etContent).requestFocus()
    }

    override fun getStatusBarDarkFont(): Boolean {
        return true
    }

    override fun onClick(p0: View?) {
        when(p0?.id) {
            R.id.btnBack -> onBackPressed()
            R.id.btnSubmit -> {
                val content = findViewById<PIEditText>(R.id.etContent).text?.toString()
                // This catches both null text and whitespace-only input, for example "   ".
                if (content.isNullOrBlank()) {
                    Toast.makeText(this, "请输入描述文字", Toast.LENGTH_LONG).show()
                    return
                }

                doFeedback(content)
            }
        }
    }

    private fun doFeedback(content: String) {
        request.feedback(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe{
                    // The loading dialog appears on subscription, before the request starts, so it
                    // covers the whole time the request is in flight.
                    hudLoading()
                }
                .subscribe({
                    // finish is deferred to the tip's dismiss callback so that the user sees the
                    // confirmation before the screen closes.
                    hudSuccess("提交成功") {
                        finish()
                    }
                }, {e ->
                    hudError(e.message)
                })
                .addTo(bin)
    }

}

/*
 * Shows a splash screen that logs a launch event and pads its container below the status bar.
 * After a 1.5-second timer it opens GuideActivity with a fade and finishes itself. The timer
 * subscription is added to the base class's bin.
 */
package com.lanlera.input.guide

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import com.lanlera.input.R
import com.lanlera.input.base.BaseActivity
import com.lanlera.input.base.EventTrack
import com.lanlera.input.utils.AppEnv
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_hello.*
import java.util.concurrent.TimeUnit

class HelloActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hello)
        EventTrack.onEvent(this, EventTrack.LAUNCH_SWITCH_KEYBOARD)

        val statusBarHeight = AppEnv.getStatusBarHeight()
        // The safe cast leaves the margin unchanged when the container's layout params are not
        // margin params.
        llContainer.let {
            (it.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = statusBarHeight
        }
        // Both the success and error callbacks call next(), so the guide opens even if the timer
        // fails.
        Observable.timer(1500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            next()
                        },
                        {
                            next()
                        }
                )
                .addTo(bin)
    }

    private fun next() {
        startActivity(Intent(this@HelloActivity, GuideActivity::class.java))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // Finishing removes the splash, so Back from the guide does not return here.
        finish()
    }
}

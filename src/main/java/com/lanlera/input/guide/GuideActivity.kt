/*
 * One button walks the user through turning on the keyboard, and its action and label both follow
 * IMEHelper.getImeStatus(). On click the status is read again, an analytics event is logged for
 * the first two steps, and either the system settings open or the app asks to become the default.
 * showStatus refreshes the label on resume and whenever the window gets focus back, so it catches
 * changes made outside the screen.
 */
package com.lanlera.input.guide

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.lanlera.input.R
import com.lanlera.input.base.BaseActivity
import com.lanlera.input.base.EventTrack
import com.lanlera.input.main.MainActivity
import com.lanlera.input.utils.IMEHelper
import com.lanlera.input.utils.IMEStatus

/**
 * Shows whether the keyboard is enabled and default, and offers the next step: enable it in the
 * system settings, choose it as the default, then go on to the main screen. btnNext skips ahead.
 */
class GuideActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)

        // The status is read at click time rather than taken from the label, so the step chosen is
        // right even if the status changed since the label was drawn.
        findViewById<Button>(R.id.btnAction).setOnClickListener {
            when (IMEHelper.getImeStatus()) {
                IMEStatus.Disabled -> {
                    EventTrack.onEvent(this, EventTrack.LAUNCH_ADDKEYBOARD)
                    IMEHelper.gotoSystemIMESettings(this)
                }
                IMEStatus.EnabledNotDefault -> {
                    EventTrack.onEvent(this, EventTrack.LAUNCH_ALLOWALL)
                    IMEHelper.requestAsDefault()
                }
                // Once the keyboard is default, this button does the same as btnNext.
                IMEStatus.Default -> next()
            }
        }
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            next()
        }
    }

    override fun onResume() {
        super.onResume()
        // Coming back from the system settings.
        showStatus()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The input-method picker is a dialog over this window, so closing it only brings the
        // focus back.
        if (hasFocus) showStatus()
    }

    /**
     * The message and the button text are set together for each status, so the two never disagree.
     */
    private fun showStatus() {
        val tvStatus = findViewById<TextView>(R.id.tvStatus)
        val btnAction = findViewById<Button>(R.id.btnAction)
        when (IMEHelper.getImeStatus()) {
            IMEStatus.Disabled -> {
                tvStatus.text = "宠物输入法还未启用，请先在系统设置中启用"
                btnAction.text = "去启用"
            }
            IMEStatus.EnabledNotDefault -> {
                tvStatus.text = "宠物输入法已启用，请把它设为默认输入法"
                btnAction.text = "设为默认"
            }
            IMEStatus.Default -> {
                tvStatus.text = "宠物输入法已设为默认输入法"
                btnAction.text = "开始使用"
            }
        }
    }

    private fun next() {
        startActivity(Intent(this@GuideActivity, MainActivity::class.java))
        // Finishing removes the guide from the back stack, so Back from the main screen leaves the
        // app.
        finish()
    }
}

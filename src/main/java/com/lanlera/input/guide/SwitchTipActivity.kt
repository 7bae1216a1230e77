/*
 * Shows the switch tip screen, logs a SETTING_SWITCH event on creation, and makes its back button
 * act like the system Back key through onBackPressed.
 */
package com.lanlera.input.guide

import android.os.Bundle
import com.lanlera.input.R
import com.lanlera.input.base.BaseActivity
import com.lanlera.input.base.EventTrack
import kotlinx.android.synthetic.main.activity_switch_tip.*

class SwitchTipActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventTrack.onEvent(this, EventTrack.SETTING_SWITCH)

        setContentView(R.layout.activity_switch_tip)

        btnBack.setOnClickListener {
            onBackPressed()
        }
    }
}

/*
 * Checks the state of this app's soft keyboard and helps the user change it. Its component id is
 * compared with the input method manager's list of enabled keyboards and with the secure
 * default-input-method setting. The results map to an IMEStatus. Callers can also open the system
 * keyboard settings or the keyboard picker.
 */
package com.lanlera.input.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import com.lanlera.input.app.App

object IMEHelper {

    private fun isIMEEnabled(): Boolean {
        // If the manager or its list is missing, the result is false and the status reads as
        // Disabled.
        return (App.current.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.enabledInputMethodList?.map { it.id }
            ?.contains("com.lanlera.input/.softkeyboard.SoftKeyboard") == true
    }

    private fun isIMEDefault(): Boolean {
        return Settings.Secure.getString(
            App.current.contentResolver,
            Settings.Secure.DEFAULT_INPUT_METHOD
        ) == "com.lanlera.input/.softkeyboard.SoftKeyboard"
    }

    fun getImeStatus(): IMEStatus {
        return when {
            !isIMEEnabled() -> IMEStatus.Disabled
            isIMEEnabled() && !isIMEDefault() -> IMEStatus.EnabledNotDefault
            isIMEEnabled() && isIMEDefault() -> IMEStatus.Default
            else -> IMEStatus.Disabled
        }
    }

    fun gotoSystemIMESettings(activity: Activity?) {
        // Does nothing for a null or finishing activity.
        if (activity == null || activity.isFinishing) return
        activity.startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS))
    }

    /**
     * Only shows the picker; the user's choice is not reported back here.
     */
    fun requestAsDefault() {
        (App.current.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showInputMethodPicker()
    }

}

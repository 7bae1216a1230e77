/*
 * Follows launch from the splash screen to the guide and through the guide's keyboard states,
 * changing input-method state through Robolectric shadows and secure settings between checks.
 */
package com.lanlera.input

import android.content.Intent
import android.provider.Settings
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import com.lanlera.input.guide.GuideActivity
import com.lanlera.input.guide.HelloActivity
import com.lanlera.input.main.MainActivity
import com.tendcloud.tenddata.TCAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLaunchTest {
    @Test
    fun splashOpensGuide() {
        // Read only for its side effect, before the splash starts.
        TestEnv.server
        val hello = Robolectric.buildActivity(HelloActivity::class.java).setup().get()
        var next: Intent? = null
        // Polls, so the hand-off may come some time after setup returns.
        TestEnv.waitFor { next = shadowOf(hello).nextStartedActivity; next != null }
        assertEquals(GuideActivity::class.java.name, next!!.component!!.className)
    }

    /** The guide shows each keyboard state from IMEHelper with its next step, then moves on to the main screen. */
    @Test
    fun guideFollowsKeyboardState() {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(GuideActivity::class.java).setup()
        val guide = controller.get()
        val status = guide.findViewById<TextView>(R.id.tvStatus)
        val action = guide.findViewById<Button>(R.id.btnAction)
        // With no input method enabled, the button asks the user to enable one and opens the
        // system input-method settings.
        assertEquals("去启用", action.text)
        action.performClick()
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(guide).nextStartedActivity.action)

        // The app's own SoftKeyboard service; marking it enabled moves the guide to the
        // set-as-default step.
        val ime = InputMethodInfo(app.packageName, "com.lanlera.input.softkeyboard.SoftKeyboard", "pet", null)
        shadowOf(app.getSystemService(InputMethodManager::class.java)).setEnabledInputMethodInfoList(listOf(ime))
        // The guide rechecks the keyboard state on resume.
        controller.pause().resume()
        assertEquals("宠物输入法已启用，请把它设为默认输入法", status.text)
        // Cleared so only this click's event is compared.
        TCAgent.EVENTS.clear()
        action.performClick()
        assertEquals(listOf("launch_allowall"), TCAgent.EVENTS)

        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, ime.id)
        // The default input method is rechecked when the window regains focus.
        guide.onWindowFocusChanged(true)
        assertEquals("开始使用", action.text)
        action.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        // The guide finishes itself once the main screen starts.
        assertTrue(guide.isFinishing)
    }
}

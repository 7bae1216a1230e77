package com.lanlera.input

import android.content.Intent
import com.lanlera.input.guide.GuideActivity
import com.lanlera.input.guide.HelloActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLaunchTest {
    @Test
    fun splashOpensGuide() {
        TestEnv.server
        val hello = Robolectric.buildActivity(HelloActivity::class.java).setup().get()
        var next: Intent? = null
        TestEnv.waitFor { next = shadowOf(hello).nextStartedActivity; next != null }
        assertEquals(GuideActivity::class.java.name, next!!.component!!.className)
    }
}

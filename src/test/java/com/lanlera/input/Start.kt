/*
 * Drives the whole app under Robolectric from the first screen to the keyboard and saves a picture
 * of each stage. Each activity is found by taking the intent the previous one started and building
 * it with that same intent. The keyboard service's input view is then put under an EditText in a
 * plain host activity and bound to it. Text is typed on the 26-key layout and then on the nine-key
 * layout. Between steps, settle keeps the main looper running for a set time so background results
 * can land. shot draws a view to a PNG and prints the visible texts that texts collects.
 */
package com.lanlera.input

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.os.Looper
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.lanlera.input.softkeyboard.managers.InputEngine
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.widget.EditText
import android.widget.TextView
import com.lanlera.input.guide.HelloActivity
import com.lanlera.input.softkeyboard.SoftKeyboard
import com.lanlera.input.softkeyboard.constants.KeyBoardType
import com.lanlera.input.softkeyboard.managers.KeyboardMgr
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The start: runs the app in its host (Robolectric) against the server replacement on 127.0.0.1,
 * from the splash to the main screen's tabs, then the keyboard on an editor, typing on it.
 * Writes a PNG of each screen to target/screens/ and prints what each shows.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    /**
     * Created before the test runs, so every shot can write here without checking the folder.
     */
    private val dir = File("target/screens").apply { mkdirs() }

    @Test
    fun start() {
        println("server replacement at " + TestEnv.server.baseUrl())
        val app = RuntimeEnvironment.getApplication()
        // Storage permissions are granted up front so the screens do not stop at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // setup() runs the activity through create, start and resume, so its views are laid out
        // and have a size before the first shot.
        var activity: Activity = Robolectric.buildActivity(HelloActivity::class.java).setup().get()
        shot("1-hello", activity.window.decorView)
        // Each screen hands on to the next as the app does: follow the started activities.
        for (name in listOf("2-guide", "3-main")) {
            var next: android.content.Intent? = null
            // nextStartedActivity removes the intent it returns from the shadow's queue, so it is
            // kept in next inside the lambda that waitFor polls.
            TestEnv.waitFor { next = shadowOf(activity).nextStartedActivity; next != null }
            // The same intent is passed to buildActivity, so the new screen gets the extras its
            // starter put there.
            activity = Robolectric.buildActivity(Class.forName(next!!.component!!.className) as Class<Activity>, next).setup().get()
            settle(1000)
            shot(name, activity.window.decorView)
            // Only the guide needs a tap to move on; that click starts the activity the next pass
            // of the loop waits for.
            if (name == "2-guide") activity.findViewById<View>(R.id.btnNext).performClick()
        }
        val tabBar = activity.findViewById<ViewGroup>(R.id.tabBar)
        // Index 0 is skipped because the screen as first opened was already saved as 3-main.
        for (i in 1 until tabBar.childCount) {
            tabBar.getChildAt(i).performClick()
            settle(1000)
            shot("3-main-tab$i", activity.window.decorView)
        }

        // The keyboard on an editor, both in one window as on a phone.
        val host = Robolectric.buildActivity(Activity::class.java).setup().windowFocusChanged(true).get()
        // Only create() is run on the service. The input view comes from calling onCreateInputView
        // by hand, and the view it returns is placed in the host's layout below the editor.
        val ime = Robolectric.buildService(SoftKeyboard::class.java).create().get()
        val input = ime.onCreateInputView()
        val editor = EditText(host)
        host.setContentView(LinearLayout(host).apply { orientation = LinearLayout.VERTICAL; addView(editor); addView(input) })
        editor.requestFocus()
        val info = EditorInfo()
        (ime.onCreateInputMethodInterface() as InputMethod).startInput(editor.onCreateInputConnection(info)!!, info)
        // The engine sets its dictionary in the background, and keys tapped before that would have
        // nothing to search.
        TestEnv.waitFor { InputEngine.getInstance().currentDictionary != null }
        settle(500)
        shot("4-keyboard", host.window.decorView)
        // 26-key pinyin (the default keyboard): "nihao" tapped on the keys, then space takes the first candidate.
        for (c in "nihao ") { TestEnv.tapKey(ime, c.code); settle(50) }
        println("editor after typing 'nihao' and space: " + editor.text)
        val pictures = input.findViewById<RecyclerView>(R.id.recyclerView)
        // The candidate pictures arrive later than the typed text, so the shot waits until the
        // list has at least one item.
        TestEnv.waitFor { (pictures.adapter?.itemCount ?: 0) > 0 }
        settle(1500)
        shot("5-keyboard-pictures", host.window.decorView)
        // Nine-key pinyin: the keys for "ni".
        KeyboardMgr.getInstance().setCurrentKeyboard(KeyBoardType.TYPE_CHINESE_NINE_KEY)
        for (id in listOf(R.id.btn_mno, R.id.btn_ghi)) input.findViewById<View>(id).performClick()
        settle(500)
        shot("6-keyboard-nine-key-typing", host.window.decorView)
        println("editor: " + editor.text)
    }

    /** Lets the main looper and the background work run for [ms]. */
    private fun settle(ms: Long) {
        // This is a fixed wait that always lasts ms, unlike TestEnv.waitFor, which returns as soon
        // as its condition holds.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    private fun shot(name: String, view: View) {
        // createBitmap throws if the width or height is 0, so the view must already be laid out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // A white fill means any area the view leaves transparent comes out white in the PNG.
        bitmap.eraseColor(Color.WHITE)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value of 100 has no effect here.
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("$name.png (${view.width}x${view.height}) shows: " + texts(view).joinToString(" | "))
    }

    /**
     * Walks the view tree depth-first and skips any view that is not VISIBLE, together with
     * everything under it. TextView subclasses such as Button and EditText count as text; blank or
     * whitespace-only texts are dropped. For example, a visible layout holding a Button "OK" and a
     * hidden TextView gives ["OK"].
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

}

/*
 * AppScreens opens MainActivity with a chosen first-run state and reads tabs, visible fragments
 * and the latest dialog. The tests cover the storage-permission veto on the album tab, the
 * first-run dialogs, and the rationale and denial paths; requests are read from the activity
 * shadow, results are delivered by hand, and the main looper is idled where the app posts work.
 */
package com.lanlera.input

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lanlera.input.AppScreens.clickTab
import com.lanlera.input.AppScreens.dialogView
import com.lanlera.input.AppScreens.launchMain
import com.lanlera.input.AppScreens.shown
import com.lanlera.input.AppScreens.tab
import com.lanlera.input.album.AlbumFragment
import com.lanlera.input.main.MainActivity
import com.lanlera.input.setting.SettingFragment
import com.lanlera.input.webView.WebViewActivity
import com.lanlera.input.widget.PITabBar
import com.lanlera.input.xiuxian.XiuXianFragment
import com.lanlera.input.yhj.YhjFragment
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import timber.log.Timber

/** The companion app's screens as these tests open them. */
object AppScreens {
    /** Opens the main screen as the guide does; [firstRun] leaves the agreement and first-run flags unset. */
    fun launchMain(firstRun: Boolean = false): MainActivity {
        // Read only for its side effect, before any activity starts.
        TestEnv.server
        // A fresh test application has no saved preferences, so with firstRun nothing is written
        // and the first-run dialogs appear; commit writes synchronously, before the activity is
        // built.
        if (!firstRun) RuntimeEnvironment.getApplication().getSharedPreferences("pet_input", Context.MODE_PRIVATE).edit()
            .putBoolean("_agreement_agreed", true).putBoolean("firstEnter", false).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Children follow PITabEnum order: 0 settings, 1 album, and 2 and 3 the other two tabs.
     */
    fun MainActivity.tab(index: Int): View = findViewById<PITabBar>(R.id.tabBar).getChildAt(index)

    /** Taps a tab and lets the fragment transaction run. */
    fun MainActivity.clickTab(index: Int) { tab(index).performClick(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    /**
     * first throws if no F was added, so a false result means added but hidden.
     */
    inline fun <reified F : Fragment> MainActivity.shown(): Boolean =
        supportFragmentManager.fragments.first { it is F }.isHidden.not()

    fun <V : View> dialogView(id: Int): V = ShadowDialog.getLatestDialog().findViewById(id)
}

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val perms = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)

    @Test
    fun albumTabVetoedUntilStorageGranted() {
        val main = launchMain()
        assertTrue(main.shown<SettingFragment>())
        main.clickTab(1)
        // Tapping the album tab without storage permission requests both permissions and vetoes
        // the switch: settings stays selected and the album stays hidden.
        assertArrayEquals(perms, shadowOf(main).lastRequestedPermission.requestedPermissions)
        assertTrue(main.tab(0).isSelected)
        assertFalse(main.shown<AlbumFragment>())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        // Once permission is granted, the same tap goes through; each later tab hides the one
        // before.
        main.clickTab(1)
        assertTrue(main.tab(1).isSelected && main.shown<AlbumFragment>() && !main.shown<SettingFragment>())
        main.clickTab(2)
        assertTrue(main.shown<XiuXianFragment>() && !main.shown<AlbumFragment>())
        main.clickTab(3)
        assertTrue(main.shown<YhjFragment>() && !main.shown<XiuXianFragment>())
    }

    @Test
    fun agreementOnFirstRunOpensLinksAndIsRemembered() {
        val main = launchMain(firstRun = true)
        val content = dialogView<TextView>(R.id.tvContent)
        val links = (content.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        // Each span is clicked with the content view; nextStartedActivity removes what it returns,
        // so every span yields its own intent.
        val pages = links.map { it.onClick(content); shadowOf(main).nextStartedActivity }
        // Both links open WebViewActivity, terms first and then privacy, passing the page through
        // urlKey.
        assertEquals(listOf(WebViewActivity::class.java.name), pages.map { it.component!!.className }.distinct())
        assertEquals(listOf("https://api.app-host.example/h5/terms.html", "https://api.app-host.example/h5/privacy.html"),
            pages.map { it.getStringExtra(WebViewActivity.urlKey) })
        val agreement = ShadowDialog.getLatestDialog()
        val agree = dialogView<View>(R.id.btnAgree)
        // The box starts ticked: one click disables Agree, and a second click restores it.
        dialogView<View>(R.id.llCheckBox).performClick()
        assertFalse(agree.isEnabled)
        dialogView<View>(R.id.llCheckBox).performClick()
        agree.performClick()
        assertFalse(agreement.isShowing)

        // Counted so that a second MainActivity, reading the stored agreement, is shown to add no
        // dialog.
        val dialogs = ShadowDialog.getShownDialogs().size
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    /** First run: agreeing leads to the first-run dialog, then the storage explanation, the request, and the album once granted. */
    @Test
    fun firstRunDialogLeadsThroughStoragePermissionToAlbum() {
        val main = launchMain(firstRun = true)
        // Agree, then the first-run dialog's acknowledge button, then confirm on the storage
        // explanation; each dialog leads to the next.
        dialogView<View>(R.id.btnAgree).performClick()
        dialogView<View>(R.id.btn_i_know).performClick()
        dialogView<View>(R.id.btnConfirm).performClick()
        val request = shadowOf(main).lastRequestedPermission
        assertArrayEquals(perms, request.requestedPermissions)
        // firstEnter is already false when the request goes out, before any answer.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("pet_input", Context.MODE_PRIVATE).getBoolean("firstEnter", true))

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        // Robolectric records the request without answering it, so the test grants the permissions
        // and delivers the result with the recorded request code.
        main.onRequestPermissionsResult(request.requestCode, perms, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        // Runs any work the grant posted before the tab is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.tab(1).isSelected && main.shown<AlbumFragment>())
    }

    /** A rationale dialog resumes the held request; a denial without rationale explains the permission again. */
    @Test
    fun storageRationaleAndDenial() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Set before launch, so the launch shows a rationale dialog instead of requesting.
        perms.forEach { pm.setShouldShowRequestPermissionRationale(it, true) }
        val main = launchMain()
        assertNull(shadowOf(main).lastRequestedPermission)
        val rationale = ShadowDialog.getLatestDialog()
        val logged = mutableListOf<String>()
        // Timber trees are global, so this one is planted only around the confirm click and the
        // idle, then uprooted.
        val tree = object : Timber.Tree() { override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logged += message } }
        Timber.plant(tree)
        dialogView<View>(R.id.btnConfirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        Timber.uproot(tree)
        assertFalse(rationale.isShowing)
        // agreeing is not taken as a refusal too
        assertFalse(logged.contains("ExternalStoragePermission Denied."))
        val request = shadowOf(main).lastRequestedPermission
        assertArrayEquals(perms, request.requestedPermissions)

        // Rationale is now off, so the denial goes down the no-rationale branch.
        perms.forEach { pm.setShouldShowRequestPermissionRationale(it, false) }
        main.onRequestPermissionsResult(request.requestCode, perms, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        val again: Dialog = ShadowDialog.getLatestDialog()
        // A new dialog, not the rationale shown again, with its own confirm button; the album tab
        // stays unselected.
        assertTrue(again !== rationale && again.isShowing && again.findViewById<View>(R.id.btnConfirm) != null)
        assertFalse(main.tab(1).isSelected)
    }
}

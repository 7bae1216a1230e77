/*
 * Hosts four tab fragments in one container and switches between them by showing one and hiding
 * the rest when PITabBar reports a selection through the delegate methods. Storage permission is
 * handled by PermissionsDispatcher, whose generated WithPermissionCheck call and two-argument
 * onRequestPermissionsResult route outcomes to the annotated methods. onCreate must run before any
 * tab switch, because it creates the fragments those switches use. It then runs the agreement and
 * first-entry dialogs, which end in a permission request.
 */
package com.lanlera.input.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.content.PermissionChecker
import com.lanlera.input.R
import com.lanlera.input.album.AlbumFragment
import com.lanlera.input.app.App
import com.lanlera.input.base.BaseActivity
import com.lanlera.input.base.EventTrack
import com.lanlera.input.setting.SettingFragment
import com.lanlera.input.utils.Dialogs
import com.lanlera.input.utils.SnsUtils
import com.lanlera.input.widget.PITabBar
import com.lanlera.input.widget.PITabBarDelegate
import com.lanlera.input.widget.PITabEnum
import com.lanlera.input.xiuxian.XiuXianFragment
import com.lanlera.input.yhj.YhjFragment
import com.tendcloud.tenddata.TCAgent
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions
import timber.log.Timber

@RuntimePermissions
class MainActivity : BaseActivity(), PITabBarDelegate {
    /**
     * Starts with light status bar text, which matches the settings tab that is shown first.
     */
    override fun getStatusBarDarkFont(): Boolean = false

    private lateinit var settingFragment: SettingFragment
    private lateinit var albumFragment: AlbumFragment
    private lateinit var xiuXianFragment: XiuXianFragment
    private lateinit var yhjFragment: YhjFragment
    /**
     * Tracks the visible tab: settings 0, XX 1, YHJ 2, album 3. Only the value 1 is read, by
     * onBackPressed.
     */
    private var curIndex = 0
    var tabBar: PITabBar? = null
    /**
     * Comes from the tab_position extra, defaulting to 0, and may be replaced by the agreement
     * callback. A value of 1 leads to setAlumPosition.
     */
    var tabPosition: Int? = 0

    /**
     * PITabBarDelegate
     */
    override fun willSelectTab(atPosition: PITabEnum, lastSelectPosition: PITabEnum, view: View): Boolean {
        // Blocks a switch to ALBUM from another tab while WRITE_EXTERNAL_STORAGE is missing, and
        // starts the permission flow instead. Every other selection is allowed.
        if (atPosition != lastSelectPosition && atPosition == PITabEnum.ALBUM && PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestExternalStoragePermissionWithPermissionCheck()
            return false
        }
        return true
    }

    override fun didSelectTab(atPosition: PITabEnum, lastSelectPosition: PITabEnum, view: View) {
        // Reselecting the visible tab does nothing, so no transaction or event is repeated.
        if (atPosition != lastSelectPosition) {
            when (atPosition) {
                PITabEnum.SETTING -> {
                    // Only the settings tab uses light status bar text; the other three tabs set
                    // dark text.
                    getImmersionBar().statusBarDarkFont(false).init()
                    supportFragmentManager
                            .beginTransaction()
                            .show(settingFragment)
                            .hide(albumFragment)
                            .hide(xiuXianFragment)
                            .hide(yhjFragment)
                            .commit()
                    EventTrack.onEvent(this, EventTrack.TAB_SETTING)
                    curIndex = 0
                }
                PITabEnum.ALBUM -> {
                    getImmersionBar().statusBarDarkFont(true).init()
                    supportFragmentManager
                            .beginTransaction()
                            .show(albumFragment)
                            .hide(settingFragment)
                            .hide(xiuXianFragment)
                            .hide(yhjFragment)
                            .commit()
                    EventTrack.onEvent(this, EventTrack.TAB_ABLUM)
                    curIndex = 3
                }
                PITabEnum.XX -> {
                    // The XX and YHJ tabs log through TCAgent with literal event names, while
                    // settings and album log through EventTrack.
                    TCAgent.onEvent(this, "tab_relax")
                    getImmersionBar().statusBarDarkFont(true).init()
                    supportFragmentManager
                            .beginTransaction()
                            .show(xiuXianFragment)
                            .hide(yhjFragment)
                            .hide(albumFragment)
                            .hide(settingFragment)
                            .commit()
                    curIndex = 1
                }
                PITabEnum.YHJ -> {
                    TCAgent.onEvent(this, "tab_coupon")
                    getImmersionBar().statusBarDarkFont(true).init()
                    supportFragmentManager
                            .beginTransaction()
                            .show(yhjFragment)
                            .hide(xiuXianFragment)
                            .hide(albumFragment)
                            .hide(settingFragment)
                            .commit()
                    curIndex = 2
                }
            }
        }
    }

    /**
     * 生命周期
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        tabBar = findViewById<PITabBar>(R.id.tabBar).apply {
            setDelegate(this@MainActivity)
        }

        // start_share goes to SettingFragment.newInstance; tab_position defaults to 0 when the
        // extra is absent.
        val share = intent.getBooleanExtra("start_share", false)
        tabPosition = intent.getIntExtra("tab_position", 0)

        settingFragment = SettingFragment.newInstance(share)
        albumFragment = AlbumFragment()
        xiuXianFragment = XiuXianFragment()
        yhjFragment = YhjFragment()

        getImmersionBar().statusBarDarkFont(false).init()

        // Each fragment is added once and all but settings are hidden, so tab switches only toggle
        // visibility. The lateinit fields must be assigned before this point.
        supportFragmentManager
                .beginTransaction()
                .add(R.id.fragmentContainer, settingFragment)
                .add(R.id.fragmentContainer, albumFragment)
                .add(R.id.fragmentContainer, xiuXianFragment)
                .add(R.id.fragmentContainer, yhjFragment)
                .hide(albumFragment)
                .hide(xiuXianFragment)
                .hide(yhjFragment)
                .commit()

        Dialogs.agreementIfNeeded(this) {
            // A requested tab of 1 is kept and applied at once. Any other value, null included, is
            // replaced by the callback's value.
            if(tabPosition == null || tabPosition != 1) {
                tabPosition = it
                // firstEnter defaults to true. On the first launch the wechatDoTu dialog runs, and
                // its callback opens the storage dialog; the flag is then stored as false. From
                // the second launch on, the permission check runs directly.
                if (App.current.sp.getBoolean("firstEnter", true)) {
                    Dialogs.wechatDoTu(this){
                        albumPermissionDialog()
                    }
                    App.current.sp.edit().putBoolean("firstEnter", false).apply()
                } else {
                    requestExternalStoragePermissionWithPermissionCheck()
                }
            } else {
                tabBar?.setAlumPosition()
            }
        }
    }

    /**
     * 外置存储权限
     */
    fun albumPermissionDialog() {
        Dialogs.storagePermissionDialog(this, null) {
            requestExternalStoragePermissionWithPermissionCheck()
        }
    }

    /**
     * Runs only once both storage permissions are granted; a tabPosition of 1 then triggers
     * setAlumPosition.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun requestExternalStoragePermission() {
        Timber.d("requestExternalStoragePermission.")
        if (tabPosition == 1) {
            tabBar?.setAlumPosition()
        }
    }

    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showRationaleForExternalStoragePermission(request: PermissionRequest?) {
        Timber.d("ExternalStoragePermission ShowRationale.")
        Dialogs.storagePermissionDialog(this, request, null)
    }

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onExternalStoragePermissionDenied() {
        Timber.d("ExternalStoragePermission Denied.")
    }
    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onExternalStoragePermissionNeverAskAgain() {
        Timber.d("ExternalStoragePermission NeverAskAgain.")
        // After a permanent denial, the rationale dialog is reused with no pending request.
        showRationaleForExternalStoragePermission(null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The generated two-argument overload dispatches the result to the annotated methods;
        // without it, a grant would never reach requestExternalStoragePermission.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to both share helpers regardless of request code.
        SnsUtils.shareWeiboResult(this@MainActivity, data)
        SnsUtils.shareQQResult(this@MainActivity, requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back is offered to the XX fragment only while it is the visible tab. If it returns true
        // the event is consumed; otherwise default handling runs.
        if (curIndex == 1 && xiuXianFragment.onBackPressed()) return
        super.onBackPressed()
    }
}

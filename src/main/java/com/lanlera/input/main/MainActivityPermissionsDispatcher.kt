/*
 * Gates MainActivity.requestExternalStoragePermission behind the read and write external storage
 * permissions. The check function runs it at once when both are held. It shows the rationale with
 * a request object when the system advises that. Otherwise it asks the system directly. The result
 * function then handles the reply that comes back with the matching request code.
 */
@file:JvmName("MainActivityPermissionsDispatcher")

package com.lanlera.input.main

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * Shared by the system request here and in the rationale request object; the when below ignores
 * replies with any other code.
 */
internal const val REQUEST_REQUESTEXTERNALSTORAGEPERMISSION = 0

internal val PERMISSION_REQUESTEXTERNALSTORAGEPERMISSION = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE")

/**
 * Permission check for [MainActivity.requestExternalStoragePermission].
 *
 * @see MainActivity.requestExternalStoragePermission
 */
fun MainActivity.requestExternalStoragePermissionWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_REQUESTEXTERNALSTORAGEPERMISSION)) {
        requestExternalStoragePermission()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_REQUESTEXTERNALSTORAGEPERMISSION)) {
        showRationaleForExternalStoragePermission(MainActivityRequestExternalStoragePermissionPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_REQUESTEXTERNALSTORAGEPERMISSION, REQUEST_REQUESTEXTERNALSTORAGEPERMISSION)
    }
}

/**
 * Result check for [MainActivity.requestExternalStoragePermission].
 *
 * @see MainActivity.requestExternalStoragePermission
 */
fun MainActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_REQUESTEXTERNALSTORAGEPERMISSION -> {
            // True only when every entry in grantResults is granted, and then the guarded method
            // runs.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                requestExternalStoragePermission()
            } else {
                // After a denial, no rationale to show means the user chose not to be asked again.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_REQUESTEXTERNALSTORAGEPERMISSION)) {
                    onExternalStoragePermissionNeverAskAgain()
                } else {
                    onExternalStoragePermissionDenied()
                }
            }
        }
    }
}

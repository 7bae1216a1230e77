/*
 * Stands in for the pending request while the rationale is shown: proceed asks the system with the
 * dispatcher's array and code, and cancel reports a denial.
 */
package com.lanlera.input.main

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class MainActivityRequestExternalStoragePermissionPermissionRequest(target: MainActivity) : PermissionRequest {
    /**
     * Held weakly, so a waiting rationale does not keep the activity from being garbage collected;
     * both methods do nothing once it is gone.
     */
    private val weakTarget: WeakReference<MainActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_REQUESTEXTERNALSTORAGEPERMISSION, REQUEST_REQUESTEXTERNALSTORAGEPERMISSION)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.onExternalStoragePermissionDenied()
    }
}

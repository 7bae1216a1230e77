/*
 * Answers by asking for the package's info with no flags: a result means true,
 * NameNotFoundException means false, and any other exception reaches the caller.
 */
package com.lanlera.input.utils

import android.content.Context
import android.content.pm.PackageManager

object MyUtils {

    /**
     * True when the package manager knows packageName.
     */
    @JvmStatic
    fun checkHasInstalledApp(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}

/*
 * Two standalone helpers: one opens the system app-details settings page for the calling app, the
 * other copies one file into another. Both catch and print exceptions rather than throwing, so
 * callers get no signal of failure.
 */
package com.lanlera.input.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object Utils {

    fun gotoIntentSetting(activity: Activity) {
        val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
        // Building the package URI from the activity's own package name makes settings open this
        // app's page.
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    fun copy(source:File?,target:File?){
        var fileInputStream:FileInputStream?=null
        var fileOutputStream:FileOutputStream?=null
        try {
            fileInputStream=FileInputStream(source)
            fileOutputStream=FileOutputStream(target)
            val buffer = ByteArray(1024)
            var length: Int
            // read returns -1 at end of file, which ends the loop; each pass writes only the bytes
            // actually read into the buffer.
            while (fileInputStream.read(buffer).also { length = it } > 0) {
                fileOutputStream.write(buffer, 0, length)
            }
        }catch (ex:Exception){
            ex.printStackTrace()
        }finally {
            try {
                fileInputStream?.close()
                fileOutputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}

/*
 * Starts an ObjectClassifier scan for the given activity and relays its start, progress and
 * completion events to an optional listener. Each found bean is stored through DbHelper as it
 * arrives, except GIFs. The model and label files are loaded before the scan begins, and the
 * scan's starting point comes from the stored _scan_timestamp.
 */
package com.lanlera.input.utils

import android.app.Activity

import com.lanlera.input.album.bean.AlbumBean
import com.lanlera.input.app.App

import java.util.Calendar
import kotlin.math.max

object ScanHelper {


    fun scan(activity: Activity?, listener: OnScanHelperListener?) {
        // A null activity returns at once, with no listener callbacks at all.
        activity ?: return
        val classifier = ObjectClassifier(activity,
            object : ObjectClassifier.OnScanListener {

                override fun onScanStart() {
                    listener?.onScanStart()
                }

                override fun onScanProgress(progress: Int, total: Int) {
                    listener?.onScanProgress(progress, total)
                }

                override fun onScanComplete() {
                    listener?.onComplete()
                }

                override fun onScanFound(bean: AlbumBean) {
                    // GIF images are not stored
                    if (!bean.uri.endsWith(".gif",ignoreCase = true)){
                        DbHelper.insertAlbums(listOf(bean))
                    }
                }

            })
        classifier.loadModel("ssd_mobilenet.tflite", "ssd_mobilenet.txt")
        // Dividing by 1000 gives epoch seconds; a missing _scan_timestamp defaults to 0, so a
        // first scan starts 180 days back.
        val instance = Calendar.getInstance()
        instance.add(Calendar.DAY_OF_YEAR, -180)
        // Resume from the last scan time, but never look back more than 180 days
        classifier.startScan(
            max(
                instance.timeInMillis / 1000,
                App.current.sp.getLong("_scan_timestamp", 0)
            )
        )
    }

}

/*
 * Callbacks for a scan: start, progress as scanned of total, error, completion.
 */
package com.lanlera.input.utils

interface OnScanHelperListener {

    fun onScanStart()

    fun onScanProgress(scanned: Int,total:Int)

    fun onScanError(e: Exception)

    fun onComplete()

}

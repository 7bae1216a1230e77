/*
 * Reads screen metrics, package info and a derived device id through the App.current singleton.
 * Each screen getter fills a fresh DisplayMetrics from the default display, and the dip getters
 * divide the pixel size by the density. The device id is built on the first call, kept in
 * deviceIdCache and returned as is afterwards.
 */
package com.lanlera.input.utils

import android.os.Build
import android.util.DisplayMetrics
import com.lanlera.input.app.App
import java.util.UUID

object AppEnv {

    const val platform: String = "a"

    fun getScreenWidthInPixel(): Int {
        val dm = DisplayMetrics()
        App
                .current
                .windowManager
                .defaultDisplay
                .getMetrics(dm)
        return dm.widthPixels
    }

    fun getScreenHeightInPixel(): Int {
        val dm = DisplayMetrics()
        App
                .current
                .windowManager
                .defaultDisplay
                .getMetrics(dm)
        return dm.heightPixels
    }

    fun getScreenDensity(): Float {
        val dm = DisplayMetrics()
        App
                .current
                .windowManager
                .defaultDisplay
                .getMetrics(dm)
        return dm.density
    }

    fun getScreenDensityDpi(): Int {
        val dm = DisplayMetrics()
        App
                .current
                .windowManager
                .defaultDisplay
                .getMetrics(dm)
        return dm.densityDpi
    }


    /**
     * The division truncates: 1080 px at density 3.0 gives 360, and 1081 px also gives 360.
     */
    fun getScreenWidthInDip(): Int = (getScreenWidthInPixel() / getScreenDensity()).toInt()

    fun getScreenHeightInDip(): Int = (getScreenHeightInPixel() / getScreenDensity()).toInt()

    fun getStatusBarHeight(): Int {
        val resources = App.current.resources
        // If the framework has no such dimension, resId is 0 and getDimensionPixelSize throws
        // Resources.NotFoundException.
        val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resId)
    }

    fun getBundle(): String = App.current.applicationInfo.packageName

    fun getAppVersion(): String {
        // Any failure, such as an unknown package, returns the fixed fallback version.
        return try {
            val pi = App.current.packageManager.getPackageInfo(getBundle(), 0)
            pi.versionName
        } catch (ex: Throwable) {
            "1.0.0"
        }
    }

    fun getSysVersion(): String = Build.VERSION.SDK_INT.toString()

    private var deviceIdCache: String? = null

    fun getDeviceId(): String {
        if (deviceIdCache == null) {
            return generateDeviceId()
        } else {
            return deviceIdCache!!
        }
    }

    private fun generateDeviceId(): String {
        var hashStr = "201807030"  // key

        // Appends one digit per build field, the last digit of its length: a 12-character BOARD
        // adds 2.
        hashStr += "${Build.BOARD.length % 10}${Build.BRAND.length % 10}" +
                "${Build.DEVICE.length % 10}" +
                "${Build.MANUFACTURER.length % 10}${Build.MODEL.length % 10}" +
                "${Build.PRODUCT.length % 10}"

        // 读取 serial 字段
        var serial: String
        try {
            // A missing field, a null value or any exception gives the literal "serial".
            serial = Build::class.java.getField("SERIAL").get(null)?.toString() ?: "serial"
        } catch (ignore: Exception) {
            serial = "serial"
        }

        // The two hash codes become the high and low 64 bits of the UUID, whose text is then
        // MD5-hashed to hex.
        val uuid = UUID(hashStr.hashCode().toLong(), serial.hashCode().toLong())

        deviceIdCache = EncryptUtils.md5Hex(uuid.toString())

        return deviceIdCache!!
    }

    val cacheDir: String? get() {
        // Force-unwrapped, so this throws when externalCacheDir is null.
        return App.current.externalCacheDir!!.absolutePath
    }
}

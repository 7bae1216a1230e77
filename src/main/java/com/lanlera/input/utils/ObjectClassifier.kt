/*
 * Call loadModel, then startScan: loadModel reads the model bytes into a direct buffer and the
 * label lines from assets, and startScan runs isPet on each queried path on its own thread. The
 * scan closes the interpreter when it ends, so every further scan needs loadModel first.
 */
package com.lanlera.input.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import com.lanlera.input.album.bean.AlbumBean
import com.lanlera.input.app.App
import org.tensorflow.lite.Interpreter
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.max
import kotlin.math.min

/**
 * Finds pets in the device's photos with an SSD-MobileNet detector: every image added after the
 * given time (epoch seconds) is scaled to the model's 300 x 300 RGB input, and an image with a
 * "cat" or "dog" detection scoring at least MIN_SCORE is reported. The scan runs on its own
 * thread and every callback comes on the main thread. At the end the time the scan started is
 * stored in seconds as "_scan_timestamp", where the next scan resumes.
 */
class ObjectClassifier(private val activity: Activity, private val listener: OnScanListener) {
    private lateinit var interpreter: Interpreter
    private lateinit var labels: List<String>

    interface OnScanListener {
        fun onScanStart()

        // Called after every image, pet or not, with a 1-based count: three images give (1, 3),
        // (2, 3), (3, 3), and no images give no call.
        fun onScanProgress(progress: Int, total: Int)

        fun onScanComplete()

        fun onScanFound(bean: AlbumBean)
    }

    fun loadModel(modelFile: String, labelFile: String) {
        val model = activity.assets.open(modelFile).use { it.readBytes() }
        interpreter = Interpreter(ByteBuffer.allocateDirect(model.size).order(ByteOrder.nativeOrder()).put(model))
        labels = activity.assets.open(labelFile).bufferedReader().use { it.readLines() }
    }

    fun startScan(since: Long) {
        // In seconds to match DATE_ADDED, and taken before the query, so images added while this
        // scan runs fall after the stored mark.
        val startTime = System.currentTimeMillis() / 1000
        Thread {
            MainLooper.runOnUiThread { listener.onScanStart() }
            val paths = queryImages(since)
            paths.forEachIndexed { index, path ->
                if (isPet(path)) {
                    // A null bean means the pet goes unreported; onScanFound for an image always
                    // comes before that image's progress call.
                    AlbumBean.fromFilePath(path)?.let { MainLooper.runOnUiThread { listener.onScanFound(it) } }
                }
                MainLooper.runOnUiThread { listener.onScanProgress(index + 1, paths.size) }
            }
            interpreter.close()
            App.current.sp.edit().putLong("_scan_timestamp", startTime).apply()
            MainLooper.runOnUiThread { listener.onScanComplete() }
        }.start()
    }

    private fun queryImages(since: Long): List<String> {
        val cursor = activity.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media.DATA),
            "${MediaStore.Images.Media.DATE_ADDED} > ?",
            arrayOf(since.toString()),
            "${MediaStore.Images.Media.DATE_ADDED} DESC"
        ) ?: return emptyList()
        // Paths keep the query's newest-first order; a null cursor gave an empty list, so the scan
        // then only starts and completes.
        return cursor.use { c -> List(c.count) { c.moveToPosition(it); c.getString(0) } }
    }

    private fun isPet(path: String): Boolean {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        // Samples by how often 300 fits the short side: 4000 x 3000 gives 10, a short side under
        // 600 gives 1, and bounds that could not be read also give 1.
        options.inSampleSize = max(1, min(options.outWidth, options.outHeight) / INPUT_SIZE)
        options.inJustDecodeBounds = false
        val decoded = BitmapFactory.decodeFile(path, options) ?: return false
        val bitmap = Bitmap.createScaledBitmap(decoded, INPUT_SIZE, INPUT_SIZE, true)
        val pixels = IntArray(INPUT_SIZE * INPUT_SIZE)
        bitmap.getPixels(pixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE)
        bitmap.recycle()
        decoded.recycle()
        val input = ByteBuffer.allocateDirect(pixels.size * 3).order(ByteOrder.nativeOrder())
        // One byte each for R, G and B with alpha dropped, 270,000 bytes for 300 x 300, fed as raw
        // 0-255 values.
        pixels.forEach { input.put((it shr 16).toByte()).put((it shr 8).toByte()).put(it.toByte()) }
        val boxes = Array(1) { Array(MAX_DETECTIONS) { FloatArray(4) } }
        val classes = Array(1) { FloatArray(MAX_DETECTIONS) }
        val scores = Array(1) { FloatArray(MAX_DETECTIONS) }
        val count = FloatArray(1)
        // Outputs 0 to 3 receive the boxes, class indices, scores and detection count.
        interpreter.runForMultipleInputsOutputs(arrayOf(input), mapOf(0 to boxes, 1 to classes, 2 to scores, 3 to count))
        return (0 until count[0].toInt()).any {
            // A class index outside labels gives null, which never matches.
            scores[0][it] >= MIN_SCORE && labels.getOrNull(classes[0][it].toInt()) in PET_LABELS
        }
    }

    companion object {
        private const val INPUT_SIZE = 300
        private const val MAX_DETECTIONS = 10
        private const val MIN_SCORE = 0.5f
        private val PET_LABELS = setOf("cat", "dog")
    }
}

/*
 * Adds a text watermark to an image and returns the path of the result in the cache directory,
 * wrapped in an RxJava Maybe. A static image is decoded, downsampled if needed, cropped to a
 * centered square, overlaid with a text bitmap drawn from a styled text view, and saved as PNG. A
 * GIF is split into frames, each frame is cropped and watermarked the same way, and the frames are
 * encoded again into a GIF. The shared delay field is written while a GIF is split and read when
 * it is merged, so each split must finish before its merge, and GIF jobs running at the same time
 * share that one value. Remote images are first downloaded through Glide.
 */
package com.lanlera.input.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.drawToBitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.lanlera.input.R
import com.lanlera.input.app.App
import com.lanlera.input.widget.HappyZcollTextView
import com.watermark.androidwm_light.WatermarkBuilder
import com.watermark.androidwm_light.bean.WatermarkImage
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import pl.droidsonroids.gif.GifDrawable
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object ImageUtils {

    /**
     * Average frame duration of the last GIF split, in milliseconds. It is the sum of each
     * duration divided by the frame count, so frames of 100, 100 and 130 give 110.
     */
    var delay = 0f

    /**
     * A path that is missing, unreadable or not a regular file yields an IOException error instead
     * of throwing. Whether the file is a GIF is judged by its extension.
     */
    fun mark(sourcePath: String, message: String, compress: Boolean, gravity: Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL): Maybe<String> {
        val file = File(sourcePath)
        return if (!file.exists() || !file.canRead() || !file.isFile) {
            Maybe.error(IOException("file $sourcePath can not access."))
        } else if (isGif(file)) {
            markGifImage(file, message, compress, gravity)
        } else {
            markStaticImage(file, message, compress, gravity)
        }
    }

    /**
     * Same checks as the path overload, but the caller decides whether the file is a GIF, since
     * downloaded cache files may carry no useful extension.
     */
    fun mark(sourceFile: File, message: String, isGif: Boolean, compress: Boolean, gravity: Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL): Maybe<String> {
        return if (!sourceFile.exists() || !sourceFile.canRead() || !sourceFile.isFile) {
            Maybe.error(IOException("file $sourceFile can not access."))
        } else if (isGif) {
            markGifImage(sourceFile, message, compress, gravity)
        } else {
            markStaticImage(sourceFile, message, compress, gravity)
        }
    }

    /**
     * Local images may be downsampled; downloaded images never are. For a URL, the GIF test is a
     * case-sensitive ".gif" suffix.
     */
    fun waterMark(imagePath: String, localPath: Boolean, context: Context, text: String): Maybe<String> {
        return if (localPath) {
            mark(imagePath, text, true)
        } else {
            downloadImage(imagePath, context).flatMap {
                mark(it, text, imagePath.endsWith(".gif"), false)
            }
        }
    }

    /**
     * Only the first frame is used. It is tried as PNG, and if that exceeds 64 KiB it is
     * re-encoded as JPEG at quality 100, 90 and so on. The loop stops once i reaches 10, so 20 is
     * the lowest quality tried, and the result may still be above 64 KiB.
     */
    fun extractFrameGif(sourceFile : String): Maybe<ByteArray> {
        return splitGif(File(sourceFile)).firstElement().map {
            val baos = ByteArrayOutputStream()
            it.compress(Bitmap.CompressFormat.PNG, 100, baos)
            var i = 100
            while (baos.toByteArray().size > 64*1024 && i != 10) {
                baos.reset() // 重置baos即清空baos
                it.compress(Bitmap.CompressFormat.JPEG, i, baos)  // 这里压缩i%，把压缩后的数据存放到baos中
                i -= 10 // 每次都减少10
            } // 循环直到压缩到小于64K
            baos.toByteArray()
        }
    }

    private fun markStaticImage(sourceFile: File, text: String, compress: Boolean, gravity: Int): Maybe<String> {
        return Maybe.just(sourceFile)
                .map {
                    // Only files over 100 KiB are sampled toward 200x200. Int.MIN_VALUE makes both
                    // ratios in calculateInSampleSize round to 0 (for example 1000 /
                    // -2147483648f), and BitmapFactory treats a sample size of 1 or less as full
                    // size.
                    if (compress && sourceFile.length() > 100 * 1024) {
                        compressBitmap(sourceFile.absolutePath, 200, 200)
                    } else {
                        compressBitmap(sourceFile.absolutePath, Int.MIN_VALUE, Int.MIN_VALUE)
                    }
                }
                .flatMap {
                    // The bitmap is made square before the watermark is drawn, so the text layout
                    // always works on square dimensions.
                    markStaticImage(centerSquareScaleBitmap(it), text, gravity)
                }
                .map {
                    saveBitmapToCacheDir(it)
                }
    }

    /**
     * The text bitmap is rendered at the source size and overlaid at full opacity. The source is
     * recycled after emitting, so callers must not use the bitmap they pass in afterwards.
     */
    private fun markStaticImage(sourceBitmap: Bitmap, text: String, gravity: Int): Maybe<Bitmap> {
        return Maybe.create { e: MaybeEmitter<Bitmap> ->
            val textImage = generateTextImage(text, Size(sourceBitmap.width, sourceBitmap.height), gravity)
            val wmImage = WatermarkImage(textImage)
                    .setImageAlpha(0xff)
                    .setSize(1.0)
            val bitmap = WatermarkBuilder.create(App.current, sourceBitmap)
                    .loadWatermarkImage(wmImage)
                    .watermark.outputImage
            if (!e.isDisposed) {
                e.onSuccess(bitmap)
            }
            sourceBitmap.recycle()
        }
    }

    /**
     * Each frame's Maybe emits synchronously inside create, so flatMap keeps the frames in order.
     * toList holds every watermarked frame in memory until encoding.
     */
    private fun markGifImage(sourceFile: File, text: String, compress: Boolean, gravity: Int): Maybe<String> {
        return splitGif(sourceFile)
                .flatMap {
                    markStaticImage(centerSquareScaleBitmap(it), text, gravity).toObservable()
                }
                .toList()
                .flatMapMaybe {
                    mergeGif(it)
                }
    }

    private fun splitGif(sourceFile: File): Observable<Bitmap> {
        return Observable.create { e: ObservableEmitter<Bitmap> ->
            try {
                val gifDrawable = GifDrawable(sourceFile)
                // Reset before summing, because the value from a previous GIF would otherwise be
                // added in.
                delay = 0f
                for (i in 0 until gifDrawable.numberOfFrames) {
                    delay += gifDrawable.getFrameDuration(i).toFloat() / gifDrawable.numberOfFrames
                    val bitmap = gifDrawable.seekToFrameAndGet(i)
                    if (!e.isDisposed) {
                        e.onNext(bitmap)
                    }
                }
                // The drawable is released only after every frame has been emitted.
                gifDrawable.recycle()
                if (!e.isDisposed) {
                    e.onComplete()
                }
            } catch (ex: Exception) {
                if (!e.isDisposed) {
                    e.onError(ex)
                }
            }
        }
    }

    /**
     * Frames are encoded into memory and written to the file in one go. The file name comes from
     * the millisecond clock, and the stream is closed in finally whether encoding succeeds or
     * fails.
     */
    private fun mergeGif(frames: List<Bitmap>): Maybe<String> {
        return Maybe.create {
            val filePath = AppEnv.cacheDir + "/" + System.currentTimeMillis() + ".gif"
            val os = FileOutputStream(filePath)
            try {
                val byteout = ByteArrayOutputStream()
                val gifEncoder = GifEncoder()
                // With an average delay of 110, this gives 11.
                gifEncoder.delay = (delay / 10).roundToInt()
                gifEncoder.start(byteout)
                for (bitmap in frames) {
                    gifEncoder.addFrame(bitmap)
                }
                gifEncoder.finish()
                os.write(byteout.toByteArray())
                // Frames are recycled only after encoding, since the encoder reads them.
                for (bitmap in frames) {
                    bitmap.recycle()
                }
                it.onSuccess(filePath)
            } catch (ex: Exception) {
                if (!it.isDisposed) {
                    it.onError(ex)
                }
            } finally {
                os.close()
            }
        }
    }

    private fun isGif(sourceFile: File): Boolean {
        // Lowercasing makes "GIF" match as well; the file contents are not checked.
        return sourceFile.extension.lowercase(Locale.getDefault()).startsWith("gif")
    }

    private fun saveBitmapToCacheDir(bitmap: Bitmap): String {
        // Nanosecond timestamps keep the names of quickly repeated saves apart.
        val filePath = AppEnv.cacheDir + "/" + System.nanoTime() + ".png"
        FileOutputStream(filePath, false).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return filePath
    }

    /**
     * Returns null for null or blank text, or when layout gives a zero size. For a 400 px wide
     * image, the text size is 50 px, the vertical padding is 13 and the horizontal padding is 25.
     */
    private fun generateTextImage(text: String?, imageSize: Size, gravity: Int): Bitmap? {
        if (text == null || text.isBlank()) {
            return null
        }
        val contextWrapper = ContextThemeWrapper(App.current.applicationContext, R.style.WatermarkTextViewStyle)
        val tv = HappyZcollTextView(contextWrapper)
        tv.text = text
        val textSize = imageSize.width * 0.125f
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        val paddingV = (textSize / 4).roundToInt()
        val paddingH = (textSize / 2).roundToInt()
        tv.setPadding(paddingH, paddingV, paddingH, paddingV)
        tv.gravity = gravity
        // Measuring exactly at the image size makes the view cover the whole image, so gravity
        // places the text within it.
        tv.measure(
                View.MeasureSpec.makeMeasureSpec(imageSize.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(imageSize.height, View.MeasureSpec.EXACTLY)
        )
        tv.layout(0, 0, tv.measuredWidth, tv.measuredHeight)
        return if (tv.width > 0 && tv.height > 0) tv.drawToBitmap() else null
    }

    private fun downloadImage(imagePath: String, context: Context): Maybe<File> {
        // get() blocks until the download ends, so this must be subscribed off the main thread.
        // Any exception thrown inside create reaches the subscriber as an error.
        return Maybe.create {
            val file = Glide.with(context)
                .downloadOnly()
                .load(imagePath)
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get()
            if (!it.isDisposed) {
                it.onSuccess(file)
            }
        }
    }

    internal fun compressBitmap(imagePath: String, reqWidth: Int, reqHeight: Int): Bitmap {
        // The first pass reads only the bounds to choose a sample size, and the second pass
        // decodes the pixels.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(imagePath, options)
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(imagePath, options)
    }

    fun compressFile2Upload(imagePath: String): Maybe<String> {
        return Maybe.create {
            // Files over 100 KiB are sampled toward 800x800 and saved again as PNG; smaller files
            // are returned by their original path.
            if (File(imagePath).length() > 100 * 1024) {
                val bitmap = compressBitmap(imagePath, 800, 800)
                it.onSuccess(saveBitmapToCacheDir(bitmap))
            } else {
                it.onSuccess(imagePath)
            }
        }
    }

    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        // For a 3000x2000 image with a target of 800x800, the ratios round to 4 and 3, and the
        // smaller value, 3, is used. BitmapFactory rounds that down to 2, so the larger edge may
        // stay above the target.
        return if (height > reqHeight || width > reqWidth) {
            val heightRatio: Int = (height.toFloat() / reqHeight).roundToInt()
            val widthRatio: Int = (width.toFloat() / reqWidth).roundToInt()
            minOf(heightRatio, widthRatio)
        } else {
            // An image already within the requested bounds is decoded at full size.
            1
        }
    }

    /**
     * Crops the centered square whose side is the shorter edge. For 400x300, it crops 300x300
     * starting at x 50, y 0. On any failure, the input bitmap is returned unchanged.
     */
    internal fun centerSquareScaleBitmap(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        if (width == height) {
            return bitmap
        }
        //宽高不相等时
        val edgeLength = if (width > height) height else width
        // Because edgeLength is the shorter edge, this works out to the longer edge itself, so the
        // scaled size equals the input size.
        val longerEdge = max(width, height) * edgeLength / min(width, height)
        val scaledWidth = if (width > height) longerEdge else edgeLength
        val scaledHeight = if (width > height) edgeLength else longerEdge
        var scaledBitmap: Bitmap
        try {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
        } catch (e: Exception) {
            e.printStackTrace()
            return bitmap
        }

        val xTopLeft: Int = (scaledWidth - edgeLength) / 2
        val yTopLeft: Int = (scaledHeight - edgeLength) / 2

        try {
            val resizedBitmap = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength)
            scaledBitmap.recycle()
            return resizedBitmap
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bitmap
    }

}

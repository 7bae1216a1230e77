/*
 * Checks the picture row that follows a chosen word: the keyboard is bound to an editor that
 * accepts images, keys go through onKey, a suggestion is clicked, and the picture adapter's data
 * is read once it is replaced. Depending on the package name given to start, a tap on a picture
 * either commits it through the input connection, where committed records it, or starts a share
 * activity. The server from TestEnv serves the pictures and counts chosen words and uploads, so
 * tests read its counters before a tap and wait for them to change. Image work runs on RxJava
 * schedulers, so results are waited for instead of read at once.
 */
package com.lanlera.input.softkeyboard

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnectionWrapper
import android.view.inputmethod.InputContentInfo
import android.view.inputmethod.InputMethod
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.lanlera.input.R
import com.lanlera.input.TestEnv
import com.lanlera.input.album.bean.AlbumBean
import com.lanlera.input.app.App
import com.lanlera.input.softkeyboard.bean.EngineConfig
import com.lanlera.input.softkeyboard.bean.PictureTextBean
import com.lanlera.input.softkeyboard.managers.InputEngine
import com.lanlera.input.utils.DbHelper
import com.lanlera.input.utils.ImageUtils
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import net.idik.lib.slimadapter.SlimAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.droidsonroids.gif.GifDrawable
import java.io.File

/** The picture row for the typed text, the text drawn on the picture, the tap. */
@RunWith(RobolectricTestRunner::class)
class PicturesTest {
    /**
     * Held for the whole test; baseUrl, chosenWords and uploads are read from it.
     */
    private val server = TestEnv.server
    private lateinit var ime: SoftKeyboard
    private lateinit var bar: PetCandidateView
    private lateinit var editor: EditText
    /**
     * Set by the wrapped input connection when the keyboard commits content; stays null until
     * then.
     */
    private var committed: Uri? = null

    /** The keyboard on an editor of app [pkg] that takes images, once dictionaries and /config are in. */
    private fun start(pkg: String) {
        // FileProvider keeps the roots it first saw in a static cache; each Robolectric test has its own dirs.
        FileProvider::class.java.getDeclaredField("sCache").run { isAccessible = true; (get(null) as MutableMap<*, *>).clear() }
        ime = Robolectric.buildService(SoftKeyboard::class.java).create().get()
        bar = (ime.onCreateInputView() as ViewGroup).getChildAt(0) as PetCandidateView
        editor = EditText(App.current)
        val info = EditorInfo()
        // Wraps the editor's connection so that commitContent can be observed; returning true
        // tells the keyboard the editor accepted the content.
        val ic = object : InputConnectionWrapper(editor.onCreateInputConnection(info)!!, false) {
            override fun commitContent(content: InputContentInfo, flags: Int, opts: Bundle?): Boolean {
                committed = content.contentUri
                return true
            }
        }
        // Package name and MIME types are set before startInput, which is when the keyboard
        // receives them; they decide how a tap delivers a picture.
        info.packageName = pkg
        info.contentMimeTypes = arrayOf("image/*")
        (ime.onCreateInputMethodInterface() as InputMethod).startInput(ic, info)
        // Both the dictionary and the scales have to be in, since the picture row is mixed by the
        // scales.
        TestEnv.waitFor { InputEngine.getInstance().currentDictionary != null && EngineConfig.mPlatformScale > 0 }
    }

    /**
     * The bar is not in a window, so it is measured and laid out by hand: 1080 px wide, with its
     * height taken from its content. RecyclerView only creates item views during layout.
     */
    private fun layout() {
        bar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        bar.layout(0, 0, bar.measuredWidth, bar.measuredHeight)
    }

    private fun rv(id: Int) = bar.findViewById<RecyclerView>(id)

    /** Types [keys] on the 26-key pinyin keyboard, taps [word] in the suggestion row, waits for a new picture row. */
    private fun pick(keys: String, word: String): List<PictureTextBean> {
        // Keys go straight to onKey; no key views are touched.
        keys.forEach { ime.onKey(it.code, null) }
        layout()
        // A new picture row comes as a new list, so the old list is kept to compare by identity.
        val before = (rv(R.id.recyclerView).adapter as SlimAdapter).data
        rv(R.id.recyclerView_suggestion).run { (0 until childCount).map { getChildAt(it) as TextView } }
                .first { it.text == word }.performClick()
        // Identity and not equality, so a second pick that brings the same pictures still counts
        // as a new row.
        TestEnv.waitFor { (rv(R.id.recyclerView).adapter as SlimAdapter).data !== before }
        // Laid out again so the new items have view holders for tap.
        layout()
        @Suppress("UNCHECKED_CAST")
        return (rv(R.id.recyclerView).adapter as SlimAdapter).data as List<PictureTextBean>
    }

    /**
     * Throws a NullPointerException when item [index] has no view holder, which is the case when
     * it is not laid out.
     */
    private fun tap(index: Int) =
            rv(R.id.recyclerView).findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.iv_pic).performClick()

    /** [n] pet photos (small PNG files) stored in the album the way the app stores them. */
    private fun album(n: Int) {
        // Files go under filesDir, so album URLs start with that path, as the mixing test checks.
        DbHelper.insertAlbums((1..n).map { i ->
            val file = File(App.current.filesDir, "pet$i.png")
            // Each picture gets its own red value (40, 80, 120 for n = 3), so the files differ.
            Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40 * i, 90, 160)) }
                    .compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
            AlbumBean().apply { uri = file.absolutePath }
        })
        // Runs whatever the insert posted to the main looper before the next pick.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun pickingAWordShowsItsServerPicturesAndATapPutsOneInTheEditor() {
        start("com.example.notes")
        val pics = pick("haha", "哈哈")
        assertEquals("哈哈", editor.text.toString())
        // The server offers two pictures for the word, a PNG and then a GIF; all of them are
        // server pictures carrying the word as their text.
        assertEquals(listOf("haha.png", "haha2.gif"), pics.map { it.url.substringAfterLast('/') })
        assertTrue(pics.all { it.text == "哈哈" && !it.isLocal })
        val cell = rv(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("哈哈", cell.findViewById<TextView>(R.id.tv_pic).text.toString())
        // in an editor of any other app the picture takes the word's place
        tap(0)
        TestEnv.waitFor { committed != null }
        // The word is removed from the editor and the committed URI comes from the app's
        // FileProvider.
        assertEquals("" to "com.lanlera.input.fileprovider", editor.text.toString() to committed!!.authority)
    }

    /** Config: platformScale 2, userScale 1; 哈哈 has 2 server pictures, the album 3. */
    @Test
    fun albumFirstOrServerFirstByTheSettingAndTheScales() {
        start("com.example.notes")
        album(3)
        // Album first (the default): runs of userScale album pictures, each followed by one server picture.
        assertEquals(listOf(true, false, true, false, true), pick("haha", "哈哈").map { it.isLocal })
        App.current.sp.edit().putBoolean("useLocalAlbum", false).apply()
        // Server first: runs of platformScale server pictures, each followed by one album picture.
        val mixed = pick("haha", "哈哈")
        assertEquals(listOf(false, false, true), mixed.map { it.isLocal })
        assertTrue(mixed.last().url.startsWith(App.current.filesDir.absolutePath))
    }

    /**
     * Subscribes on the io scheduler and delivers on the main thread; an error is rethrown from
     * inside the wait so the test fails with it. A Maybe that completes empty sets neither, so the
     * condition never holds.
     */
    private fun <T> await(m: Maybe<T>): T {
        var out: T? = null
        var error: Throwable? = null
        m.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ out = it }, { error = it })
        TestEnv.waitFor(20000) { error?.let { throw it }; out != null }
        return out!!
    }

    /** Pixels of [b] other than its top-left colour: in the upper half, in the lower quarter. */
    private fun changed(b: Bitmap): Pair<Int, Int> {
        // The pixel at (2, 2) is taken as the background colour.
        val bg = b.getPixel(2, 2)
        var top = 0
        var bottom = 0
        for (y in 0 until b.height) for (x in 0 until b.width) if (b.getPixel(x, y) != bg) {
            // Rows between half and three quarters of the height are not counted. Example: for a
            // 240 px high image, top counts rows 0 to 119 and bottom counts rows 181 to 239.
            if (y < b.height / 2) top++ else if (y > b.height * 3 / 4) bottom++
        }
        return top to bottom
    }

    @Test
    fun theTextIsDrawnOnStaticAndGifPictures() {
        TestEnv.server
        // waterMark draws the text on the downloaded picture and yields the path of the resulting
        // file.
        val png = await(ImageUtils.waterMark(server.baseUrl() + "/img/haha.png", false, App.current, "哈哈"))
        val still = BitmapFactory.decodeFile(png)
        assertEquals(240, still.width)
        val (top, bottom) = changed(still)
        // The text sits only low in the picture: no changed pixel in the upper half, and more than
        // 200 in the lower quarter.
        assertEquals(0, top)
        assertTrue("text pixels: $bottom", bottom > 200)

        val gif = await(ImageUtils.waterMark(server.baseUrl() + "/img/haha2.gif", false, App.current, "哈哈"))
        assertTrue(gif.endsWith(".gif"))
        val frames = GifDrawable(File(gif))
        assertEquals(2, frames.numberOfFrames)
        assertEquals(500, frames.getFrameDuration(1))
        // The two frames differ at the background pixel, so they are kept as separate frames, and
        // each is checked for drawn text.
        val first = frames.seekToFrameAndGet(0).getPixel(2, 2)
        for (i in 0..1) {
            val frame = frames.seekToFrameAndGet(i)
            if (i == 1) assertTrue(frame.getPixel(2, 2) != first)
            val (t, b) = changed(frame)
            assertEquals(0, t)
            assertTrue("frame $i text pixels: $b", b > 200)
        }

        // an album picture over 100 KB but within 800 px is uploaded at its full size
        val noise = File(App.current.filesDir, "noise.png")
        val random = java.util.Random(1)
        // Random colours with full alpha barely compress, so the PNG comes out above 100 KB, which
        // the next line confirms.
        noise.outputStream().use { Bitmap.createBitmap(IntArray(700 * 700) { random.nextInt() or Color.BLACK }, 700, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(noise.length() > 100 * 1024)
        // The width is still 700 after compressFile2Upload, so the picture was not scaled down.
        assertEquals(700, BitmapFactory.decodeFile(await(ImageUtils.compressFile2Upload(noise.path))).width)
    }

    /** In WeChat a static picture goes into the editor (pickImageToEditText), a GIF is shared to WeChat. */
    @Test
    fun tapOnServerPicturesInWeChatPutsOrSharesThemAndReportsTheWord() {
        start("com.tencent.mm")
        val pics = pick("haha", "哈哈")
        // A word that has not been chosen yet has no entry and counts as 0.
        val before = server.chosenWords()["哈哈"] ?: 0
        tap(pics.indexOfFirst { it.url.endsWith("haha.png") })
        // pickDefaultCandidatePic takes the typed word out; the picture takes its place.
        assertEquals("", editor.text.toString())
        TestEnv.waitFor { committed != null && server.chosenWords()["哈哈"] == before + 1 }
        assertEquals("com.lanlera.input.fileprovider", committed!!.authority)
        assertTrue(committed!!.path!!.endsWith(".png"))
        tap(pics.indexOfFirst { it.url.endsWith("haha2.gif") })
        // The GIF produces no commit; its share intent and a second count on the server are waited
        // for together.
        val shared = sharedTo("com.tencent.mm") { server.chosenWords()["哈哈"] == before + 2 }
        assertTrue(shared.path!!.endsWith(".gif"))
    }

    /** The picture in the share intent to [pkg], once [also] holds; it reads back through the app's FileProvider. */
    private fun sharedTo(pkg: String, also: () -> Boolean): Uri {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so the elvis keeps the first one seen
        // while the wait continues for [also].
        TestEnv.waitFor { intent = intent ?: shadowOf(App.current).nextStartedActivity; intent != null && also() }
        assertEquals(pkg, intent!!.`package`)
        val uri = intent!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.lanlera.input.fileprovider", uri.authority)
        // Reading one byte shows the URI resolves through the content resolver.
        App.current.contentResolver.openInputStream(uri)!!.use { assertTrue(it.read() >= 0) }
        return uri
    }

    @Test
    fun tapOnAnAlbumPictureInQQSharesItToQQAndUploadsTheFile() {
        start("com.tencent.mobileqq")
        album(1)
        val pics = pick("haha", "哈哈")
        // The upload count is read before the tap, so any new upload shows as a larger size.
        val before = server.uploads().size
        tap(pics.indexOfFirst { it.isLocal })
        assertEquals("", editor.text.toString())
        assertTrue(sharedTo("com.tencent.mobileqq") { server.uploads().size > before }.path!!.endsWith(".png"))
        // The upload is recorded under the picture's word.
        assertEquals("哈哈", server.uploads().last())
        // This package only gets a share; nothing is committed to the editor.
        assertEquals(null, committed)

        // a picture gone from the server is given up without an unhandled error
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { errors += it }
        // pics is the adapter's own list, so changing a bean's URL changes what the tap loads.
        pics.first { !it.isLocal }.url = server.baseUrl() + "/gone.png"
        val chosen = server.chosenWords()["哈哈"] ?: 0
        tap(pics.indexOfFirst { !it.isLocal })
        TestEnv.waitFor { server.chosenWords()["哈哈"] == chosen + 1 }
        // Gives the failing download time on its background thread, then idles the looper so that
        // any error would reach the handler before the check.
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The default handler is restored before the assert, so a failure does not leave it
        // installed.
        RxJavaPlugins.setErrorHandler(null)
        assertEquals(emptyList<Throwable>(), errors)
    }
}

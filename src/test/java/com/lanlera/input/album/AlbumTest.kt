/*
 * Runs the album tab of MainActivity against real image files and a content provider registered
 * under the "media" authority. That provider lists the files in images whose modification time in
 * seconds is later than the query's first argument. Tests fill images, or store albums directly
 * through DbHelper, before openAlbum, which waits for the scan to report 100%. Assertions then
 * read the adapter through shown and the Realm table through dbUris. cell forces a layout so view
 * holders exist before they are clicked.
 */
package com.lanlera.input.album

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlera.input.R
import com.lanlera.input.TestEnv
import com.lanlera.input.album.bean.AlbumBean
import com.lanlera.input.app.App
import com.lanlera.input.main.MainActivity
import com.lanlera.input.utils.DbHelper
import com.lanlera.input.utils.GifEncoder
import com.lanlera.input.widget.SafeViewPager
import com.lanlera.input.widget.SimplePhotoViewerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The album tab on MainActivity, with images the test writes and a MediaStore that lists them. */
@RunWith(RobolectricTestRunner::class)
class AlbumTest {
    /** MediaStore's images table: the DATA column of the [images] added (file time) after the "date_added > ?" argument. */
    class Media : ContentProvider() {
        override fun onCreate() = true
        /**
         * Only the first selection argument is used; the uri, projection, selection and sort order
         * are ignored. A file modified at 1_700_000_000_000 ms becomes 1_700_000_000 s and is
         * listed only when the argument is below that number, never when it is equal.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply {
                images.filter { it.lastModified() / 1000 > a!![0].toLong() }.forEach { addRow(arrayOf(it.path)) }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    companion object {
        /**
         * Shared by every Media instance and by the tests, and emptied in setUp so files from one
         * test do not carry into the next.
         */
        val images = mutableListOf<File>()
        const val PET = 0xFFE68C32.toInt() // rgb(230,140,50): the stand-in model's "cat"
        const val NO_PET = 0xFF1E3CC8.toInt() // rgb(30,60,200)
    }

    private lateinit var main: MainActivity
    private lateinit var album: AlbumFragment

    @Before
    fun setUp() {
        // Reading the lazy server starts it and sets the base-URL properties before any app code
        // runs.
        TestEnv.server
        images.clear()
        // "media" is the MediaStore authority, so the app's image queries reach Media.
        Robolectric.buildContentProvider(Media::class.java).create("media")
        shadowOf(App.current).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // commit() writes synchronously, so MainActivity sees these flags when it starts and opens
        // directly on its tabs.
        App.current.sp.edit().putBoolean("_agreement_agreed", true).putBoolean("firstEnter", false).commit()
    }

    /**
     * Writes a 64×64 image of a single colour. Names ending in .gif are encoded as one-frame GIFs,
     * and any other name is written as PNG. The modification time is set after writing because
     * writing the file would replace it.
     */
    private fun image(name: String, color: Int, modified: Long = System.currentTimeMillis()): File {
        val file = File(App.current.filesDir, name)
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use {
            if (name.endsWith(".gif")) GifEncoder().apply { start(it); addFrame(bitmap); finish() }
            else bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        file.setLastModified(modified)
        return file
    }

    /** Two stored photos, the older first; the device's images hold neither. */
    private fun stored(): List<File> {
        // Dates are in milliseconds and the older file is listed first. Neither file is added to
        // images, so the scan can never find them.
        val files = listOf(image("old.png", PET, 1_600_000_000_000), image("new.png", PET, 1_700_000_000_000))
        DbHelper.insertAlbums(files.map { AlbumBean.fromFilePath(it.path)!! })
        return files
    }

    /** Launches the main screen, taps the album tab and waits for its scan to end. */
    private fun openAlbum() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.tabBar!!.getChildAt(1).performClick()
        // single() fails unless exactly one AlbumFragment is attached after the tab click.
        album = main.supportFragmentManager.fragments.filterIsInstance<AlbumFragment>().single()
        val done = main.getString(R.string.scanning_title_success, "100%")
        // The scan is over when the progress text equals the success string filled with "100%".
        TestEnv.waitFor { view<TextView>(R.id.tvProgress).text == done }
    }

    private fun <V : View> view(id: Int): V = album.requireView().findViewById(id)

    /**
     * An AlbumBean shows as its uri and any other item as its class name, so the add cell reads
     * "AlbumAddBean".
     */
    private fun shown() = album.adapter!!.data.map { (it as? AlbumBean)?.uri ?: it!!::class.java.simpleName }

    /**
     * Sorted so the comparison does not depend on the order Realm returns rows in.
     */
    private fun dbUris() = App.current.realm.where(AlbumBean::class.java).findAll().map { it.uri }.sorted()

    private fun cell(position: Int): View {
        val rv = view<RecyclerView>(R.id.recyclerView)
        // The RecyclerView is measured and laid out at a fixed 1080×1920, so it binds view
        // holders. Without that, findViewHolderForAdapterPosition returns null and the !! throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun listsAlbumNewestFirstWithAddCellLast() {
        val (old, new) = stored()
        openAlbum()
        // The newer photo comes first and the add cell is always last.
        assertEquals(listOf(new.path, old.path, "AlbumAddBean"), shown())
    }

    @Test
    fun showingTheTabScansAndAddsPetsButNotGifs() {
        val pet = image("pet.png", PET)
        images += listOf(pet, image("sky.png", NO_PET), image("pet.gif", PET))
        openAlbum()
        // sky.png has the no-pet colour and pet.gif is a GIF, so only pet.png is shown and stored.
        assertEquals(listOf(pet.path, "AlbumAddBean"), shown())
        assertEquals(listOf(pet.path), dbUris())
    }

    @Test
    fun nextScanTakesOnlyImagesAddedSinceTheLastOne() {
        val first = image("first.png", PET)
        images += first
        openAlbum()
        // Removing the first find from the database means anything shown after the rescan came
        // from the second scan.
        DbHelper.deleteAlbums(listOf(AlbumBean.fromFilePath(first.path)!!))
        // Dated five seconds ahead so its time in seconds lies after that of the first scan.
        val next = image("next.png", PET, System.currentTimeMillis() + 5000)
        images += next
        // Leaving the tab and coming back starts a new scan.
        main.tabBar!!.getChildAt(0).performClick()
        main.tabBar!!.getChildAt(1).performClick()
        TestEnv.waitFor { next.path in shown() }
        assertEquals(listOf(next.path, "AlbumAddBean"), shown())
        assertEquals(listOf(next.path), dbUris())
    }

    @Test
    fun addCellPicksAPhotoThatJoinsTheAlbum() {
        openAlbum()
        // With no photos stored, position 0 is the add cell.
        cell(0).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val photo = image("picked.png", NO_PET)
        // The result comes back to main as the pick's reply, carrying a file uri to the new photo.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertEquals(listOf(photo.path, "AlbumAddBean"), shown())
        assertEquals(listOf(photo.path), dbUris())
    }

    @Test
    fun longPressSelectsDeleteAsksAndRemovesCancelLeaves() {
        val (old, new) = stored()
        openAlbum()
        val select = view<TextView>(R.id.btnSelOrDel)
        val cancel = view<TextView>(R.id.btnCancel)
        // A long press on position 0, the newer photo, selects it and turns the select button into
        // a delete count of 1.
        cell(0).performLongClick()
        assertEquals(main.getString(R.string.delete_format, 1), select.text)
        assertEquals(View.VISIBLE, cancel.visibility)
        select.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        // A condition that is always true just idles the main looper once, so the deletion's
        // follow-up runs.
        TestEnv.waitFor { true }
        assertEquals(listOf(old.path, "AlbumAddBean"), shown())
        assertEquals(listOf(old.path), dbUris())
        assertEquals(View.INVISIBLE, cancel.visibility)

        // With nothing selected, select enters editing with the button disabled until a cell is
        // tapped.
        select.performClick()
        assertTrue(album.inEditing)
        assertFalse(select.isEnabled)
        cell(0).performClick()
        assertTrue(select.isEnabled)
        assertEquals(main.getString(R.string.delete_format, 1), select.text)
        cancel.performClick()
        assertFalse(album.inEditing)
        assertEquals(main.getString(R.string.select), select.text)
        // Cancel clears the selection flag on the items as well as leaving editing, and deletes
        // nothing.
        assertFalse((album.adapter!!.data[0] as AlbumBean).isSelected)
        assertEquals(listOf(old.path), dbUris())
    }

    @Test
    fun tapOpensTheViewerAtThatPhoto() {
        stored()
        openAlbum()
        cell(1).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SimplePhotoViewerActivity::class.java.name, intent.component!!.className)
        val viewer = Robolectric.buildActivity(SimplePhotoViewerActivity::class.java, intent).setup().get()
        val pager = viewer.findViewById<SafeViewPager>(R.id.viewPager)
        // Both stored photos are passed to the viewer, and it opens at the tapped position 1.
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        assertFalse(viewer.isFinishing)
    }
}

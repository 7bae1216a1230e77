/*
 * Full-screen pager over every AlbumBean in the shared application Realm, sorted by lastModified
 * with the newest first, opened at the index passed in the intent. The toolbar is pushed below the
 * status bar, and the back button behaves like the system back.
 */
package com.lanlera.input.widget

import android.os.Bundle
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.lanlera.input.R
import com.lanlera.input.album.bean.AlbumBean
import com.lanlera.input.app.App
import com.lanlera.input.base.BaseActivity
import com.lanlera.input.base.EventTrack
import com.lanlera.input.utils.AppEnv
import io.realm.Realm
import io.realm.Sort

class SimplePhotoViewerActivity : BaseActivity() {
    override fun getStatusBarDarkFont(): Boolean {
        return false
    }

    private val realm: Realm = App.current.realm
    private var fromIndex: Int = -1

    override fun onCreate (savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_simple_photo_viewer)

        EventTrack.onEvent(this, EventTrack.ABLUM_PHOTOCLICK)

        // The index addresses the same descending lastModified order used by the query below, so
        // index 0 opens the most recently modified photo.
        this.fromIndex = this.intent.getIntExtra("index", -1)
        // The default -1 is returned when the extra is absent, so a missing index finishes the
        // activity.
        if(-1 == this.fromIndex) {
            finish()
        }

        val data = realm.where(AlbumBean::class.java)
            .sort("lastModified", Sort.DESCENDING)
            .findAll()

        // The pager reads directly from these Realm results.
        val adapter = SimplePhotoPagerAdapter(data)

        findViewById<SafeViewPager>(R.id.viewPager).adapter = adapter
        findViewById<SafeViewPager>(R.id.viewPager).currentItem = this.fromIndex

        (findViewById<ConstraintLayout>(R.id.toolbar).layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = AppEnv.getStatusBarHeight()

        findViewById<PIImageView>(R.id.btnBack).setOnClickListener {
            onBackPressed()
        }
    }
}

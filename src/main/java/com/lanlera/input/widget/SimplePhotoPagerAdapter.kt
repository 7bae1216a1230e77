/*
 * Builds a new image view whenever the pager asks for a page and removes it when the page is
 * destroyed; that view is also the page's key object, matched by identity in isViewFromObject.
 */
package com.lanlera.input.widget

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.lanlera.input.album.bean.AlbumBean
import io.realm.RealmResults

/**
 * One page per album photo, in the order of the given results, each shown whole in a PIImageView.
 */
class SimplePhotoPagerAdapter(private val data: RealmResults<AlbumBean>) : PagerAdapter() {
    override fun getCount(): Int = data.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = PIImageView(container.context)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Glide loads asynchronously, so the page is added empty and filled when the image
        // arrives.
        Glide.with(imageView).load(data[position].uri).into(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}

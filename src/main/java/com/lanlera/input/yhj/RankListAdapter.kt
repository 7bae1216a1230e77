/*
 * Binds hot-rank entries into a RecyclerView list. Each row shows the entry's title, and the first
 * three positions also show an extra image.
 */
package com.lanlera.input.yhj

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cb.xlibrary.adapter.XRecyclerViewAdapter
import cb.xlibrary.adapter.XViewHolder

import com.lanlera.input.R

class RankListAdapter(r: RecyclerView) : XRecyclerViewAdapter<HotRankBean.ListBean>(r, R.layout.item_list_hot_rank) {
    override fun bindData(holder: XViewHolder, data: HotRankBean.ListBean, position: Int) {
        val tvName = holder.getView<TextView>(R.id.tv_name)
        val ivQiang = holder.getView<ImageView>(R.id.iv_qiang)

        // Only positions 0, 1 and 2 show iv_qiang. Every later row uses GONE rather than
        // INVISIBLE, so the image takes no space there.
        if (position < 3) {
            ivQiang.visibility = View.VISIBLE
        } else {
            ivQiang.visibility = View.GONE
        }

        tvName.text = data.title
    }

}

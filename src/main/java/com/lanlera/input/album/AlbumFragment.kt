/*
 * Shows the user's album photos from Realm in a three-column grid that always ends with an
 * add-photo cell, and adds photos through a Matisse picker. Selected photos can be deleted in an
 * editing mode. When the fragment is shown with nothing selected, it reloads from Realm and starts
 * a ScanHelper scan whose callbacks update the progress views and reload when the scan fails or
 * completes. The adapter's data list is the shared state: the AlbumBean copies in it hold the
 * selection flags, which selectedBeans, the delete title and onDelete all read. Changes to editing
 * mode pass through the inEditing setter, which restyles the buttons and rebinds every cell.
 */
package com.lanlera.input.album

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.lanlera.input.R
import com.lanlera.input.album.bean.AlbumBean
import com.lanlera.input.app.App
import com.lanlera.input.base.BaseFragment
import com.lanlera.input.base.EventTrack
import com.lanlera.input.utils.AppEnv
import com.lanlera.input.utils.DbHelper
import com.lanlera.input.utils.Dialogs
import com.lanlera.input.utils.MainLooper
import com.lanlera.input.utils.ObjectClassifier
import com.lanlera.input.utils.OnScanHelperListener
import com.lanlera.input.utils.ScanHelper
import com.lanlera.input.widget.PIImageView
import com.lanlera.input.widget.SimplePhotoViewerActivity
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import io.realm.Realm
import io.realm.Sort
import kotlinx.android.synthetic.main.fragment_album.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.diff.SlimDiffUtil
import org.jetbrains.anko.dip
import timber.log.Timber

class AlbumFragment : BaseFragment(), View.OnClickListener {
    private val realm: Realm = App.current.realm
    /**
     * Screen width minus two 1dp gaps, split into three with integer division; a 1080px-wide
     * screen at density 3 gives (1080 - 6) / 3 = 358px.
     */
    val cellSize = (AppEnv.getScreenWidthInPixel() - 2 * App.current.dip(1)) / 3
    var adapter: SlimAdapter? = null
    var inEditing = false
        /**
         * The setter touches btnCancel and btnSelOrDel, so it may only run after the view exists.
         * Rebinding the whole range makes every cell re-read inEditing, which shows or hides its
         * selection mark.
         */
        private set(value) {
            field = value
            btnCancel.visibility = if (inEditing) View.VISIBLE else View.INVISIBLE
            btnSelOrDel.isSelected = inEditing
            // Outside editing the button is always enabled; inside editing it is enabled only
            // while at least one photo is selected.
            btnSelOrDel.isEnabled = !inEditing || selectedBeans.isNotEmpty()
            val title = if (inEditing) deleteActionTitle else getString(R.string.select)
            btnSelOrDel.text = title
            adapter?.notifyItemRangeChanged(0, adapter?.data?.size ?: 0)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_album, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        btnCancel.setOnClickListener(this)
        btnSelOrDel.setOnClickListener(this)
        initRecyclerView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // This runs only when the hidden state toggles. It is skipped while any photo is selected,
        // so a reload cannot replace the list and drop the current selection.
        if (!hidden && selectedBeans.isEmpty()) {
            loadAlbums()
            var progress = 0f
            ScanHelper.scan(activity, object : OnScanHelperListener {
                override fun onScanStart() {
                    Timber.tag(ObjectClassifier::class.java.simpleName).d("Scan start.")
                    tvProgress.text = getString(R.string.scanning_title_format2, "0%")
                }

                override fun onScanProgress(scanned: Int, total: Int) {
                    Timber.tag(ObjectClassifier::class.java.simpleName).d("Scanning: $scanned/$total")
                    // This is a 0–1 fraction, for example 3 of 12 gives 0.25 and shows "25%". If
                    // total is 0 the division gives NaN, and toInt() turns it into 0%.
                    progress = (scanned.toFloat() / total)
                    // The views are updated inside MainLooper.runOnUiThread.
                    MainLooper.runOnUiThread {
                        mProgress.max = total
                        mProgress.progress = scanned
                        tvProgress.text = getString(R.string.scanning_title_format2, "${(progress * 100).toInt()}%")
                    }
                }

                override fun onScanError(e: Exception) {
                    Timber.tag(ObjectClassifier::class.java.simpleName).e(e, "Scan failed.")
                    progress = 1.1f
                    MainLooper.runOnUiThread { loadAlbums() }
                }

                override fun onComplete() {
                    Timber.tag(ObjectClassifier::class.java.simpleName).d("Scan complete.")
                    progress = 1.2f
                    MainLooper.runOnUiThread {
                        tvProgress.text = getString(R.string.scanning_title_success, "100%")
                        loadAlbums()
                    }
                }
            })
        }
    }


    /**
     * The newest photos come first. copyFromRealm gives detached copies, so isSelected can be
     * toggled on them without a Realm write transaction.
     */
    fun loadAlbums() {
        val results = realm.where(AlbumBean::class.java)
                .sort("lastModified", Sort.DESCENDING)
                .findAll()
        val list = realm.copyFromRealm(results)
        updateAdapterData(list)
    }

    // The add-photo cell is always kept as the last item
    private fun updateAdapterData(data: List<Any>) {
        // Any trailing add cell is stripped first. addAll at index 0 then puts the photos in front
        // of the new add cell, so [A, B] becomes [A, B, Add].
        val realData = if (data.lastOrNull() is AlbumAddBean) data.dropLast(1) else data
        adapter?.updateData(mutableListOf<Any?>(AlbumAddBean()).apply { addAll(0, realData) })
    }


    private fun initRecyclerView() {
        val gridLayoutManager = GridLayoutManager(activity, 3)
        recyclerView?.layoutManager = gridLayoutManager
        (recyclerView?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // 1dp spacing between cells
        RecyclerViewDivider.with(recyclerView.context).hideLastDivider().size(recyclerView.context.dip(1)).asSpace().build().addTo(recyclerView)

        // Each item type is registered with its own layout, and every cell's height is forced to
        // cellSize so the cells are square. In editing mode a tap toggles selection; otherwise it
        // opens the viewer. A long press starts editing.
        adapter = SlimAdapter.create()
                .register(R.layout.view_cell_album, SlimInjector<AlbumBean> { bean, injector ->
                    injector.with<View>(R.id.rootView) { view -> view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize) }
                            .with<PIImageView>(R.id.imageView) { view ->
                                Glide.with(this@AlbumFragment)
                                        .load(bean.uri)
                                        .centerCrop()
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .into(view)
                            }
                            .selected(R.id.ivSelection, bean.isSelected)
                            .visibility(R.id.ivSelection, if (inEditing) View.VISIBLE else View.INVISIBLE)
                            .clicked(R.id.rootView,
                                    View.OnClickListener {
                                        // The diff callback treats a selection change as unchanged
                                        // content, so the cell is refreshed here by position, and
                                        // the button title is updated by hand because the
                                        // inEditing setter does not run.
                                        if (inEditing) {
                                            bean.isSelected = !bean.isSelected
                                            val index = adapter?.data?.indexOf(bean) ?: -1
                                            if (index > -1) adapter?.notifyItemChanged(index)
                                            updateDeleteActionTitle()
                                        } else {
                                            // launch image viewer
                                            val intent = Intent(activity, SimplePhotoViewerActivity::class.java)
                                            // The position in the adapter list is passed to the
                                            // viewer; it follows the lastModified order used in
                                            // loadAlbums.
                                            val index = adapter?.data?.indexOf(bean) ?: -1
                                            intent.putExtra("index", index)
                                            startActivity(intent)
                                        }
                                    }
                            )
                            .longClicked(R.id.rootView) {
                                // The long press begins editing and preselects the pressed cell.
                                // In editing mode it returns false, so the press is not consumed
                                // and Android may deliver a normal click on release, which toggles
                                // the cell.
                                if (!inEditing) {
                                    val index = adapter?.data?.indexOf(bean) ?: -1

                                    onBeginSelect(index)
                                    return@longClicked true
                                } else {
                                    return@longClicked false
                                }
                            }
                })
                .register(R.layout.view_cell_album_add, SlimInjector<AlbumAddBean> { _, injectorAddAlbum ->
                    injectorAddAlbum.with<View>(R.id.rootView) { view -> view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize) }
                            .clicked(R.id.rootView) {
                                // An analytics event is logged before the picker opens.
                                EventTrack.onEvent(context, EventTrack.ABLUM_PHOTOADD)
                                pickPhotos()
                            }
                }
                )
                .enableDiff(object : SlimDiffUtil.Callback {
                    override fun areItemsTheSame(oldItem: Any?, newItem: Any?): Boolean {
                        // Two items match only if they are the same class and their uri values are
                        // equal. Two AlbumAddBean instances both cast to null, so the add cell
                        // always counts as the same item.
                        if (oldItem == null || newItem == null || oldItem::class.java != newItem::class.java) return false
                        return (oldItem as? AlbumBean)?.uri == (newItem as? AlbumBean)?.uri
                    }

                    override fun areContentsTheSame(oldItem: Any?, newItem: Any?): Boolean {
                        if (oldItem == null || newItem == null || oldItem::class.java != newItem::class.java) return false
                        // Same rule as identity, so selection state never counts as a content
                        // change.
                        return (oldItem as? AlbumBean)?.uri == (newItem as? AlbumBean)?.uri
                    }
                })
                .attachTo(recyclerView)
    }

    /**
     * This code ties the picker launched in pickPhotos to the check in onActivityResult.
     */
    private val REQUEST_CODE_CHOOSE = 911
    fun pickPhotos() {
        // One image can be picked, in JPEG, PNG, BMP or WebP format, with grid thumbnails sized to
        // match this fragment's cells.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.BMP, MimeType.WEBP))
                .theme(R.style.MatisseTheme)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .gridExpectedSize(cellSize)
                .thumbnailScale(0.6f)
                .imageEngine(GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and canceled picks are ignored. Paths that fromFilePath maps to null
        // are dropped before the Realm insert and the reload.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            val mResults = Matisse.obtainPathResult(data)
            val beans = mResults.mapNotNull { AlbumBean.fromFilePath(it) }
            DbHelper.insertAlbums(beans)
            loadAlbums()
        }
    }

    override fun onClick(p0: View?) {
        when {
            p0?.id == R.id.btnCancel -> onCancel()
            p0?.id == R.id.btnSelOrDel -> {
                // While editing, this button acts as delete and asks for confirmation. Cancel
                // clears the selection and leaves editing mode; confirm deletes the selection.
                if (inEditing) {
                    //Request delete
                    Dialogs.areYouSure(activity as? AppCompatActivity, "删除提醒", "从宠物相册中删除该照片吗？",
                            cancelUnit = {
                                onCancel()
                            },
                            confirmUnit = {
                                onDelete()
                            })
                } else {
                    // Editing mode starts with no photo preselected, so the button stays disabled
                    // until a photo is tapped.
                    onBeginSelect()
                }
            }
        }
    }

    /**
     * This is recomputed by scanning the adapter list on every read; nothing is cached.
     */
    private val selectedBeans get() = adapter?.data?.filterIsInstance<AlbumBean>()?.filter { it.isSelected } ?: emptyList()
    /**
     * With three photos selected, this gives delete_format filled with 3.
     */
    private val deleteActionTitle get() = if (selectedBeans.isEmpty()) getString(R.string.delete) else getString(R.string.delete_format, selectedBeans.size)

    fun updateDeleteActionTitle() {
        btnSelOrDel.isEnabled = !inEditing || selectedBeans.isNotEmpty()
        btnSelOrDel.text = deleteActionTitle
    }

    private fun onCancel() {
        // The flags are cleared before editDone, so the rebind triggered by the setter hides every
        // mark.
        adapter?.data?.forEach { (it as? AlbumBean)?.isSelected = false }
        editDone()
    }

    private fun editDone() {
        inEditing = false
    }


    /**
     * The default -1 means no preselection, and out-of-range indexes are ignored. Editing starts
     * only if at least one photo exists, so a grid holding only the add cell never enters editing
     * mode.
     */
    fun onBeginSelect(fromIndex: Int = -1) {
        if (fromIndex > -1 && fromIndex < (adapter?.data?.size ?: 0)) {
            (adapter?.data?.get(fromIndex) as? AlbumBean)?.isSelected = true
        }
        if (adapter?.data?.filterIsInstance<AlbumBean>()?.isNotEmpty() == true) {
            inEditing = true
        }
    }

    private fun onDelete() {
        val selected = selectedBeans
        // dropLast(1) removes the add cell and relies on it always being last. removeAll then
        // matches the same bean objects that selectedBeans took from this list.
        val data = adapter?.data?.dropLast(1)?.toMutableList()
        if (selected.isNotEmpty() && data?.isNotEmpty() == true) {
            data.removeAll(selected)
            // The grid is updated before the Realm delete, and the add cell is appended again.
            updateAdapterData(data.filterNotNull())
            editDone()
            notifyDbDeletion(selected)
        } else {
            // Even with nothing to delete, editing mode is still left.
            editDone()
        }
    }

    private fun notifyDbDeletion(beans: List<AlbumBean>) {
        // The selected beans are passed to DbHelper.deleteAlbums for removal from Realm.
        DbHelper.deleteAlbums(beans)
    }
}

/*
 * A search screen that swaps between a hot-rank panel (rbLayout) and a search panel
 * (searchLayout). The search panel lists either saved search history or live suggestions fetched
 * by YhjRequest.searchKey. The two list modes share mList and itemType, and the inner Adapter
 * reads itemType while binding, so a mode has to set itemType before it calls setDataLists. The
 * first time the search box gains focus, a receiver for Constant.CLOSE_INPUT is registered; that
 * broadcast clears focus and brings the rank panel back. Tapping a list row or tvSearch opens
 * YhjListActivity with the chosen key, and tapping a rank row opens a web page.
 */
package com.lanlera.input.yhj

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import cb.xlibrary.adapter.XRecyclerViewAdapter
import cb.xlibrary.adapter.XViewHolder

import com.lanlera.input.R
import com.lanlera.input.app.App
import com.lanlera.input.base.BaseFragment
import com.lanlera.input.base.net.DataObserver
import com.lanlera.input.base.net.JsonArrayObserver
import com.lanlera.input.net.yhj.YhjRequest
import com.lanlera.input.utils.Constant
import com.lanlera.input.webView.WebViewActivity
import com.tendcloud.tenddata.TCAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_yhj.*

import org.json.JSONArray

class YhjFragment : BaseFragment() {
    private lateinit var mAdapter: Adapter
    private lateinit var mRankAdapter: RankListAdapter

    /**
     * Set to false at the end of onViewCreated, so adapters, listeners and the rank request are
     * set up only on the first call.
     */
    private var isFirst: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_yhj, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {

    }

    @SuppressLint("WrongViewCast")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isFirst) {
            mAdapter = Adapter(mRecyclerView)
            mAdapter.setEnableEmpty(false)
            mRecyclerView.adapter = mAdapter

            mRankAdapter = RankListAdapter(mRankRv)
            mRankRv.adapter = mRankAdapter

            // On an empty key, any pending suggestion request is disposed so a late response
            // cannot replace the history list. Any other key starts a new fetch, and fetchYhjData
            // disposes the previous request, so only the latest key's suggestions arrive.
            editSearch.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val key = s.toString()
                    if (key.isEmpty()) {
                        searchKeyDisposable?.dispose()
                        showYhjSearchHistory()
                    } else {
                        fetchYhjData(key)
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })

            // Losing focus calls showRank, which only switches panels when the box is blank, so
            // typed results stay visible. Gaining focus shows suggestions or history for the
            // current trimmed text.
            editSearch.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    initBroadReceiver()
                    val key = editSearch.text.toString().trim()
                    if (key.isNotEmpty()) {
                        fetchYhjData(key)
                    } else {
                        showYhjSearchHistory()
                    }
                } else {
                    showRank()
                }
            }

            // The clicked string is passed as "key" whether it came from history or from
            // suggestions.
            mAdapter.setOnItemClickListener { view, position ->
                TCAgent.onEvent(context, "coupon_history")
                startActivity(Intent(context!!,
                        YhjListActivity::class.java).apply {
                    putExtra("key", mAdapter.getItem(position))
                })
            }


            // The text is trimmed, so whitespace-only input counts as empty. In that case a toast
            // is shown and no activity is started.
            requireView().findViewById<TextView>(R.id.tvSearch).setOnClickListener {
                val strCode = editSearch.text.toString().trim()
                if (strCode.isEmpty()) {
                    activity?.let {
                        Toast.makeText(it, "请输入搜索内容", Toast.LENGTH_SHORT).show()
                    }
                    return@setOnClickListener
                }
                startActivity(Intent(context!!,
                        YhjListActivity::class.java).apply {
                    putExtra("key", strCode)
                })
            }

            mRankAdapter.setOnItemClickListener { view, position ->
                TCAgent.onEvent(context, "coupon_hot")
                val item = mRankAdapter.getItem(position)
                val url = "https://${item.wapUrl}"
                WebViewActivity.go(activity, url.replace("home.htm", "item.htm"))
            }
            getRank()

            isFirst = false
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Focus can be gained many times, and this flag keeps registration to at most one attempt.
     */
    private var isInitBroadReceiver: Boolean = false
    private fun initBroadReceiver() {
        if (isInitBroadReceiver)
            return
        val activity = activity
        if (activity != null) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(Constant.CLOSE_INPUT)
            activity.registerReceiver(receiver, intentFilter)
        }
        isInitBroadReceiver = true
    }

    /**
     * 0 means history mode and 1 means suggestion mode. Adapter.bindData uses it to choose whether
     * to show the search icon and the delete-all button.
     */
    private var itemType: Int = 0
    /**
     * History is one comma-separated string stored under "yhjSearchHistory". For example, "a,,b"
     * splits to ["a", "", "b"], and the blank piece is skipped, leaving mList = ["a", "b"]. Any
     * exception is printed and the current views are left as they are.
     */
    private fun showYhjSearchHistory() {
        try {
            mList.clear()
            val history = App.current.sp.getString("yhjSearchHistory", "")
            if (history != null && history.isNotEmpty()) {
                val split = history.split(",").toTypedArray().toList() as ArrayList<String>

                if (split.isNotEmpty()) {
                    for (key in split) {
                        if (key.isEmpty())
                            continue
                        mList.add(key)
                    }
                    showHide(true)
                    itemType = 0
                    mAdapter.setDataLists(mList)
                } else {
                    showHide(false)
                }
            } else {
                showHide(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This one buffer serves both history and suggestions, and each mode clears it before filling.
     */
    private var mList = ArrayList<String>()
    private var searchKeyDisposable: Disposable? = null

    @SuppressLint("CheckResult")
    private fun fetchYhjData(key: String) {
        TCAgent.onEvent(context, "coupon_search")
        searchKeyDisposable?.dispose()
        YhjRequest.searchKey(key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : JsonArrayObserver() {
                    override fun doOnSubscribe(disposable: Disposable) {
                        searchKeyDisposable = disposable
                    }

                    //链接成功
                    override fun onSuccess(response: JSONArray) {
                        try {
                            mList.clear()
                            // An empty response clears mList but leaves the adapter and
                            // visibility unchanged.
                            if (response.length() > 0) {
                                for (i in 0 until response.length()) {
                                    // Each element must itself be an array whose first item is the
                                    // suggestion text. For example, [["abc", …], ["abd", …]]
                                    // yields ["abc", "abd"]. Any other shape throws a
                                    // ClassCastException, which the catch below absorbs.
                                    val obj = response[i] as JSONArray
                                    mList.add(obj[0] as String)
                                }
                                showHide(true)
                                itemType = 1
                                mAdapter.setDataLists(mList)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    //链接失败
                    override fun onError(code: Int, errorMsg: String) {
                        // activity is checked because the response may arrive after the fragment
                        // has detached.
                        activity?.let {
                            Toast.makeText(it, errorMsg, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }

    /**
     * Requests only the first page of ten entries, once, when the view is first created.
     */
    private fun getRank() {
        val params = HashMap<String, String>()
        params["page"] = "1"
        params["size"] = "10"

        YhjRequest.getHotRank(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataObserver<HotRankBean>() {
                    //链接成功
                    override fun onSuccess(response: HotRankBean) {
                        mRankAdapter.setDataLists(response.list)
                    }

                    //链接失败
                    override fun onError(errorMsg: String?) {
                    }
                })
    }

    /**
     * Whichever way show goes, the search panel replaces the rank panel. show picks between the
     * list and llEmptyView.
     */
    fun showHide(show: Boolean) {
        hideRank()
        if (show) {
            mRecyclerView.visibility = View.VISIBLE
            llEmptyView.visibility = View.GONE
        } else {
            mRecyclerView.visibility = View.GONE
            llEmptyView.visibility = View.VISIBLE
        }
    }

    /**
     * When the search box still holds text, the search panel stays on screen.
     */
    private fun showRank() {
        val searchText = editSearch.text.toString()
        if (searchText.trim().isEmpty()) {
            rbLayout.visibility = View.VISIBLE
            searchLayout.visibility = View.GONE
        }
    }

    private fun hideRank() {
        rbLayout.visibility = View.GONE
        searchLayout.visibility = View.VISIBLE
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
     * for example when the box never gained focus. The empty catch absorbs that.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            activity?.unregisterReceiver(receiver)
        } catch (e: Exception) {
        }
    }

    /**
     * As an inner class it reads the fragment's itemType when each row is bound, not when the data
     * is set.
     */
    inner class Adapter(r: RecyclerView) : XRecyclerViewAdapter<String>(r, R.layout.item_list_fra_history) {
        override fun bindData(holder: XViewHolder, data: String, position: Int) {
            val ivSearch = holder.getView<ImageView>(R.id.iv_search)
            val ivDelete = holder.getView<ImageView>(R.id.iv_delete)
            val tv = holder.getView<TextView>(R.id.tv)

            if (itemType == 0) {
                ivSearch.visibility = View.GONE
            } else {
                ivSearch.visibility = View.VISIBLE
            }

            tv.text = data
            // The delete-all button appears only on the first row in history mode.
            if (position == 0 && itemType == 0) {
                ivDelete.visibility = View.VISIBLE
                ivDelete.setOnClickListener {
                    AlertDialog.Builder(context!!)
                            .setTitle("温馨提示")
                            .setMessage("确定删除全部记录？")
                            .setPositiveButton("确定") { _, _ ->
                                editSearch.setText("")
                                showHide(false)
                                App.current.sp.edit().putString("yhjSearchHistory", "").apply()
                                mAdapter.clear()
                            }.setNegativeButton("取消", null).create().show()
                }
            } else {
                ivDelete.visibility = View.GONE
            }
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // clearFocus also fires the focus listener's lose-focus branch. Both paths end in
            // showRank, which only acts when the text is blank.
            if (intent.action == Constant.CLOSE_INPUT) {
                editSearch.clearFocus()
                showRank()
            }
        }
    }
}

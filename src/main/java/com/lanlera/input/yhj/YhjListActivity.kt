/*
 * Shows a coupon search screen that queries one of two product sources, YhjRequest.getTaoBaoYhj or
 * getPddYhj, with the text from mSearchEdit, and lists up to 50 results. A search or source switch
 * goes through switchTaoBaoAndPdd, which saves the key to history, sets isTaoBao and resets
 * sorting before calling fetchYhj. The sort tabs rebuild sortKey through sort() and fetch again
 * from the current source. Every row binding and item click reads the shared isTaoBao flag to
 * choose its field layout and target.
 */
package com.lanlera.input.yhj

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import cb.xlibrary.adapter.XRecyclerViewAdapter
import cb.xlibrary.adapter.XViewHolder
import cb.xlibrary.utils.XKeyboardUtils
import cb.xlibrary.utils.XLogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lanlera.input.R
import com.lanlera.input.app.App
import com.lanlera.input.base.BaseActivity
import com.lanlera.input.base.net.DataObserver
import com.lanlera.input.net.yhj.PddJumpBean
import com.lanlera.input.net.yhj.TaoBaoYhjResp
import com.lanlera.input.net.yhj.YhjRequest
import com.lanlera.input.softkeyboard.managers.InputEngine
import com.lanlera.input.utils.Constant
import com.lanlera.input.utils.MyUtils
import com.tendcloud.tenddata.TCAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_yhj_list.*

class YhjListActivity : BaseActivity() {

    // Backing list handed to the adapter; fetchYhj clears it before each request and refills it
    // only from the newest successful response.
    private val mYhjShowList: MutableList<TaoBaoYhjResp.ListBean> = mutableListOf()
    private lateinit var mAdapter: Adapter
    // Rounded-corner transform with a 20 px radius, built in initView before the adapter is
    // created so that bindData can use it.
    private lateinit var options: RequestOptions

    // Picks the source that rows, clicks and sort() follow; only switchTaoBaoAndPdd changes it,
    // setting it to the opposite of its isPdd argument.
    private var isTaoBao: Boolean = true

    // Trimmed search text that fetchYhj sends; the sort tabs reuse it without re-reading the edit
    // box.
    private var currSearchKey: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_yhj_list)
        // A non-empty "key" extra pre-fills the search box, and initView then runs a search on it
        // at once.
        currSearchKey = intent?.getStringExtra("key") ?: ""

        initView()
    }

    private fun initView() {
        btnBack.setOnClickListener {
            finish()
        }

        btnSearch.setOnClickListener {
            XKeyboardUtils.closeKeyboard(this@YhjListActivity)
            // btnSearch and btnPdd both pass true, so a plain search always queries the getPddYhj
            // source.
            switchTaoBaoAndPdd(true)
        }

        btnPdd.setOnClickListener {
            switchTaoBaoAndPdd(true)
        }

        btnTT.setOnClickListener {
            switchTaoBaoAndPdd(false)
        }

        options = RequestOptions.bitmapTransform(RoundedCorners(20))

        btnPdd.isSelected = true

        mAdapter = Adapter(mRecyclerView)
        mRecyclerView.adapter = mAdapter

        // Must run after mAdapter is set, because the automatic search ends in fetchYhj, which
        // needs the adapter.
        if (currSearchKey.isNotEmpty()) {
            mSearchEdit.setText(currSearchKey)
            switchTaoBaoAndPdd(isPdd = true)
        }

        mAdapter.setOnItemClickListener(object : XRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, pos: Int) {
                val item = mAdapter.getItem(pos)
                TCAgent.onEvent(this@YhjListActivity, "coupon_clickgoods")
                if (isTaoBao) {
                    InputEngine.getInstance().ims?.handleClose()
                    val intent = Intent(this@YhjListActivity, TaoBaoWebViewActivity::class.java)
                    // Only "https:" is prepended, so couponShareUrl must start with "//" to form a
                    // full URL.
                    intent.putExtra("url", "https:" + item.couponShareUrl)
                    startActivity(intent)
                } else {
                    searchPddJumpUrl(item.goodsId, item.searchId)
                }
            }
        })

        // 综合
        tvSortComplex.isSelected = true
        tvSortComplex.setOnClickListener {
            tvSortComplex.isSelected = true
            tvSortPrice.setStatus(0) // 重置价格
            tvSortCount.isSelected = false
            // Both arguments are 0, so sortKey is "" for either source, which keeps the source's
            // default order.
            sortKey = sort(0, 0)
            XLogUtils.d(sortKey + "  ")
            fetchYhj(!isTaoBao)
        }
        // 销量
        tvSortCount.setOnClickListener {
            tvSortPrice.setStatus(0) // 重置价格
            tvSortCount.isSelected = true
            tvSortComplex.isSelected = false
            // isUp is 2, so the TaoBao source gets "total_sales_des"; the other source ignores
            // isUp here and gets "6".
            sortKey = sort(1, 2)
            XLogUtils.d(sortKey + "  ")
            fetchYhj(!isTaoBao)
        }
        // 价格
        tvSortPrice.setOnCheckListener { isUp ->
            tvSortCount.isSelected = false
            tvSortComplex.isSelected = false
            // isUp comes from tvSortPrice; for example, 1 gives "price_asc" or "3", and 2 gives
            // "price_des" or "4".
            sortKey = sort(2, isUp)
            XLogUtils.d(sortKey + "  " + isUp)
            // The flag is inverted because fetchYhj takes isPdd, not isTaoBao.
            fetchYhj(!isTaoBao)
        }

    }

    /**
     * 清空接口参数
     */
    private fun clearSort() {
        // Called on every source switch, so each source's first query is unsorted and the tabs
        // show no selection.
        sortKey = ""
        tvSortCount.isSelected = false
        tvSortComplex.isSelected = false
        tvSortPrice.setStatus(0)
    }

    /**
     * 排序参数 返回给接口
     */
    private var sortKey: String = ""

    /**
     * @param sort  0 综合  1 销量   2 价格
     * @param isUp 0无   1升序   2 降序
     */
    private fun sort(sort: Int, isUp: Int = 0): String {
        // Returns the value in the current source's own format: TaoBao joins a field name and a
        // direction suffix, and the other source uses one numeric code. With TaoBao, price and no
        // direction gives "" + "" = "", the same as the complex sort.
        return if (isTaoBao) { // 为淘宝
            val sortV = when (sort) {
                0 -> "" // 综合  也是空
                1 -> "total_sales" // 销量
                2 -> { // 价格
                    if (isUp == 0) "" else "price"
                }
                else -> ""
            }
            val upV = when (isUp) {
                1 -> "_asc" //升序
                2 -> "_des" //降序
                else -> ""
            }
            "${sortV}$upV"
        } else {// 为拼多多
            when (sort) {
                0 -> "" // 综合
                1 -> "6" // 销量
                2 -> { // 价格
                    when (isUp) {
                        0 -> ""
                        1 -> "3"
                        2 -> "4"
                        else -> ""
                    }
                }
                else -> ""
            }
        }
    }

    // Row binder that switches field sets on isTaoBao, because both sources are parsed into
    // TaoBaoYhjResp.ListBean.
    inner class Adapter(r: RecyclerView) : XRecyclerViewAdapter<TaoBaoYhjResp.ListBean>(r, R.layout.item_list_yhj_search_result_fra) {

        @SuppressLint("SetTextI18n")
        override fun bindData(holder: XViewHolder, data: TaoBaoYhjResp.ListBean, position: Int) {
            val cover = holder.getView(R.id.cover) as ImageView
            val tv_title = holder.getView(R.id.tv_title) as TextView
            val tv_taobao_price = holder.getView(R.id.tv_taobao_price) as TextView
            val tv_jh_price = holder.getView(R.id.tv_jh_price) as TextView
            val tv_yhj_je = holder.getView(R.id.tv_yhj_je) as TextView
            if (isTaoBao) {
                // Empty strings become "0", so the subtraction below has numbers to parse; text
                // that still fails to parse leaves juanHouPrice at 0.
                val price = if (TextUtils.isEmpty(data.zkFinalPrice)) "0" else data.zkFinalPrice
                val yhJe = if (TextUtils.isEmpty(data.couponAmount)) "0" else data.couponAmount

                var juanHouPrice = 0f
                try {
                    // For example, zkFinalPrice "39.9" and couponAmount "10" give 29.9, shown as
                    // "29.90".
                    juanHouPrice = price.toFloat() - yhJe.toFloat()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                tv_title.text = data.shortTitle
                tv_taobao_price.text = "淘宝价¥ $price"
                tv_jh_price.text = "卷后价¥ ${String.format("%.2f", juanHouPrice)}"
                tv_yhj_je.text = "领¥ ${yhJe}元"

                Glide.with(this@YhjListActivity)
                    .load(data.pictUrl)
                    .apply(options)
                    .into(cover)
            } else {
                tv_title.text = data.goodsName
                // These amounts are divided by 100f to get the display value; for example,
                // minGroupPrice 2990 and couponDiscount 500 show 29.9, 24.9 and 5.0.
                tv_taobao_price.text = "原价¥ ${data.minGroupPrice / 100f}"
                tv_jh_price.text = "卷后价¥ ${(data.minGroupPrice - data.couponDiscount) / 100f}"
                tv_yhj_je.text = "领¥ ${data.couponDiscount / 100f}元"

                Glide.with(this@YhjListActivity)
                    .load(data.goodsThumbnailUrl)
                    .apply(options)
                    .into(cover)
            }
        }
    }

    // Asks for a promotion link for one result; goodsId and searchId come from the clicked row.
    private fun searchPddJumpUrl(goodsId: String, searchId: String) {
        YhjRequest.getPddJumpUrl(goodsId, searchId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DataObserver<PddJumpBean>() {
                override fun onSuccess(response: PddJumpBean) {
                    when {
                        // The link opens only if the checked package is installed; otherwise a
                        // toast asks the user to install it.
                        MyUtils.checkHasInstalledApp(
                            this@YhjListActivity,
                            "com.xunmeng.pinduoduo"
                        ) -> {
                            val url =
                                response.goodsPromotionUrlList[0].mobileUrl
                            val uri = Uri.parse(url)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                            val toast =
                                Toast.makeText(this@YhjListActivity, Constant.HTTCJM_PERMISSION, Toast.LENGTH_SHORT)
                            toast.show()
                        }
                        else -> {
                            val toast =
                                Toast.makeText(this@YhjListActivity, "请安装拼多多客户端", Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }
                }

                override fun onError(errorMsg: String) {
                    val toast = Toast.makeText(this@YhjListActivity, "未查询到优惠券", Toast.LENGTH_SHORT)
                    toast.show()
                }
            })
    }

    // Blank or whitespace-only input only shows a toast and returns, so history, the source flag
    // and the list all stay unchanged.
    private fun switchTaoBaoAndPdd(isPdd: Boolean) {
        val searchKey = mSearchEdit.text.toString()
        if (searchKey.trim().isEmpty()) {
            val toast = Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        currSearchKey = searchKey.trim()

        val searchHistory = App.current.sp.getString("yhjSearchHistory", "")
        // History is stored as one string with a comma before each key. Wrapping both sides in
        // commas matches whole keys only: for history ",a,b" and key "b", ",a,b," contains ",b,",
        // so nothing is added, while key "ab" would be appended.
        if (!"$searchHistory,".contains(",$currSearchKey,")) {
            App.current.sp.edit().putString("yhjSearchHistory", "$searchHistory,$currSearchKey").apply()
        }

        // Set before clearSort and fetchYhj, because sort() and the adapter both read it.
        isTaoBao = !isPdd

        if (isPdd) {
            TCAgent.onEvent(this, "coupon_pinduoduo")
            btnPdd.isSelected = true
            btnTT.isSelected = false
        } else {
            TCAgent.onEvent(this, "coupon_taobao")
            btnPdd.isSelected = false
            btnTT.isSelected = true
        }
        clearSort()
        fetchYhj(isPdd)
    }

    private var fetchDisposable: Disposable? = null

    // Cancels any request still in flight, so a late reply from the previous query cannot fill the
    // list that was just cleared.
    private fun fetchYhj(isPdd: Boolean) {
        fetchDisposable?.dispose()
        hudLoading()
        mYhjShowList.clear()
        // The second (page) argument keeps its default value
        (if (isPdd)
            YhjRequest.getPddYhj(currSearchKey, size = 50, sort = sortKey)
        else
            YhjRequest.getTaoBaoYhj(currSearchKey, size = 50, sort = sortKey))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DataObserver<TaoBaoYhjResp>() {
                override fun doOnSubscribe(disposable: Disposable) {
                    // Keeps this subscription so that the next fetchYhj call can dispose of it.
                    fetchDisposable = disposable
                }

                override fun onSuccess(response: TaoBaoYhjResp) {
                    hudDismiss()
                    // Added to a list that was just cleared; an earlier request was disposed, so
                    // it holds only the latest response.
                    mYhjShowList.addAll(response.list)
                    // scrollToPosition(0) follows so that a new query or sort starts at the top of
                    // the list.
                    mAdapter.setDataLists(mYhjShowList)
                    mRecyclerView.scrollToPosition(0)
                }

                override fun onError(errorMsg: String) {
                    // On failure the list stays empty, because it was cleared before the request,
                    // and the server's message is shown as a toast.
                    hudDismiss()
                    val toast = Toast.makeText(this@YhjListActivity, errorMsg, Toast.LENGTH_SHORT)
                    toast.show()
                }
            })
    }
}

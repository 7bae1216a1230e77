/*
 * Shows a horizontal list of coupon goods for the current search text, fetched from one of two
 * sources chosen by two tabs. open stores the search key from the bundle and selects the isTaoBao
 * source. Each tab switch records the source in isTaoBao, restyles the tabs and calls fetchYhj,
 * which cancels the previous request and refills mYhjShowList for the adapter. The adapter's
 * injector reads isTaoBao at bind time to pick field names and price units. Tapping an item either
 * opens TaoBaoWebViewActivity with the coupon URL or first asks the server for a jump URL through
 * searchPddJumpUrl.
 */
package com.lanlera.input.boards;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanlera.input.R;
import com.lanlera.input.app.App;
import com.lanlera.input.base.EventTrack;
import com.lanlera.input.base.net.BaseData;
import com.lanlera.input.base.net.DataObserver;
import com.lanlera.input.net.yhj.PddJumpBean;
import com.lanlera.input.net.yhj.TaoBaoYhjResp;
import com.lanlera.input.net.yhj.YhjRequest;
import com.lanlera.input.softkeyboard.managers.InputEngine;
import com.lanlera.input.utils.Constant;
import com.lanlera.input.utils.MyUtils;
import com.lanlera.input.yhj.TaoBaoWebViewActivity;
import com.tendcloud.tenddata.TCAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class CouponBoard implements IBoard {
    /**
     * Read once when the board is built; while false, every successful jump is followed by a long
     * toast with the HTTCJM_PERMISSION text.
     */
    boolean jumpSuccess = App.current.sp.getBoolean("isJumpSuccess",false);
    /**
     * Set only by switchTaoBaoAndPdd and read by the injector whenever a row is bound, so it has
     * to match the source that filled mYhjShowList.
     */
    boolean isTaoBao = true;
    /**
     * Stays empty unless open receives a bundle with finalTxt; it is sent as the search key to
     * both sources.
     */
    private String currSearchKey = "";
    private View mYhjView;
    private ProgressBar mYhjProgressBar;
    private TextView tvYhjTaobao;
    private TextView tvYhjPdd;
    private RecyclerView yhjRv;
    /**
     * This one list instance is cleared by fetchYhj, refilled on success and then handed to the
     * adapter.
     */
    private List<TaoBaoYhjResp.ListBean> mYhjShowList = new ArrayList<>();
    private SlimAdapter yhjSlimAdapter;
    /**
     * Subscription of the latest fetch, captured in doOnSubscribe so the next fetch can dispose
     * it.
     */
    private Disposable fetchDisposable;
    Context mContext = App.current;

    public CouponBoard(View mCouponView) {
        mYhjView = mCouponView.findViewById(R.id.layout_yhj);
        mYhjProgressBar = mCouponView.findViewById(R.id.progress);
        yhjRv = mCouponView.findViewById(R.id.yhj_rv);
        tvYhjTaobao = mCouponView.findViewById(R.id.tv_yhj_taobao);
        tvYhjPdd = mCouponView.findViewById(R.id.tv_yhj_pdd);
        // Horizontal and not reversed, so items scroll sideways with position 0 at the left.
        yhjRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Shared by both branches; Glide's RoundedCorners takes the corner radius in pixels, here
        // 20.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(20));
        yhjSlimAdapter = SlimAdapter.create().register(R.layout.item_list_yhj_search_result,
                new SlimInjector<TaoBaoYhjResp.ListBean>() {
                    @Override
                    public void onInject(final TaoBaoYhjResp.ListBean data, IViewInjector injector) {
                        if (isTaoBao) {
                            // Empty strings become "0" so both can be parsed; for example, a price
                            // of 25.90 with a coupon of 10 is shown as 15.90 after two-decimal
                            // formatting.
                            String originalPrice = TextUtils.isEmpty(data.getZkFinalPrice()) ? "0" : data.getZkFinalPrice();
                            String couponAmount = TextUtils.isEmpty(data.getCouponAmount()) ? "0" : data.getCouponAmount();
                            float price = 0;
                            try {
                                // A value that still fails to parse leaves price at 0, which is
                                // shown as 0.00.
                                price = Float.parseFloat(originalPrice) - Float.parseFloat(couponAmount);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            injector.text(R.id.tv_title, data.getShortTitle())
                                    .text(R.id.tv_jhj_price, "¥ " + String.format("%.2f", price))
                                    .text(R.id.tv_taobao_price, "淘宝价  ¥ " + originalPrice)
                                    .text(R.id.tv_price_space, "可以抵扣" + couponAmount + "元")
                                    .with(R.id.cover, new IViewInjector.Action() {
                                        @Override
                                        public void action(View view) {
                                            Glide.with(mContext).load(data.getPictUrl()).apply(options).into((ImageView) view);
                                        }
                                    })
                                    .clicked(R.id.yhj_layout, new IViewInjector.Action() {
                                        @Override
                                        public void action(View view) {
                                            /**
                                             * 立即通过淘宝领取优惠券
                                             */
                                            TCAgent.onEvent(mContext, "keyboard_coupon_clickgoods");
                                            // Runs before the launch, so the keyboard is closed
                                            // even when starting the activity fails.
                                            InputEngine.getInstance().getIMS().handleClose();
                                            try {
                                                Intent intent = new Intent(mContext, TaoBaoWebViewActivity.class);
                                                intent.putExtra("url", "https:" + data.getCouponShareUrl());
                                                // NEW_TASK is required when an Activity is started
                                                // from a context that is not an Activity; CLEAR_TASK
                                                // replaces any task the activity already has.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                mContext.startActivity(intent);
                                                if (!jumpSuccess){
                                                    Toast.makeText(mContext, Constant.INSTANCE.getHTTCJM_PERMISSION(),
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            } catch (Exception e) {
                                                // Any exception from building or starting the intent
                                                // ends in this long toast, and nothing is retried.
                                                Toast.makeText(mContext, "请检查是否安装的淘宝客户端",
                                                        Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        } else {
                            injector.text(R.id.tv_title, data.getGoodsName())
                                    .text(R.id.tv_jhj_price, "¥ " + ((data.getMinGroupPrice() - data.getCouponDiscount()) / 100f))
                                    .text(R.id.tv_taobao_price, "原价  ¥ " + (data.getMinGroupPrice() / 100f))
                                    .text(R.id.tv_price_space, "可以抵扣" + (data.getCouponDiscount() / 100f) + "元")
                                    .with(R.id.cover, new IViewInjector.Action() {
                                        @Override
                                        public void action(View view) {
                                            Glide.with(mContext).load(data.getGoodsThumbnailUrl()).apply(options).into((ImageView) view);
                                        }
                                    })
                                    .clicked(R.id.yhj_layout, new IViewInjector.Action() {
                                        @Override
                                        public void action(View view) {
                                            /**
                                             * 立即通过拼多多领取优惠券
                                             */
                                            TCAgent.onEvent(mContext, "keyboard_coupon_clickgoods");
                                            // The jump target is not part of the list data, so
                                            // each tap fetches it using the goods and search ids.
                                            searchPddJumpUrl(data.getGoodsId(), data.getSearchId());
                                        }
                                    });
                        }
                    }
                }).attachTo(yhjRv);
        // Each tap fetches again, even when that tab is already selected.
        tvYhjTaobao.setOnClickListener(view -> {
            switchTaoBaoAndPdd(false);
        });
        tvYhjPdd.setOnClickListener(view -> {
            switchTaoBaoAndPdd(true);
        });
    }

    @Override
    public void open(Bundle bundle) {
        EventTrack.INSTANCE.onEvent(mContext, EventTrack.KEYBOARD_SETTING);
        if (bundle != null) {
            // A new CouponBoard is built on every open, so with no bundle the key is empty.
            currSearchKey = bundle.getString("finalTxt", "");
        }
        // Every open starts on the isTaoBao source and triggers its fetch.
        switchTaoBaoAndPdd(false);
    }

    private void switchTaoBaoAndPdd(boolean isPdd) {
        // Set before fetchYhj so that rows bound from the new response use the matching branch.
        isTaoBao = !isPdd;
        if (isPdd) {
            TCAgent.onEvent(mContext, "keyboard_coupon_pinduoduo");
            tvYhjPdd.setSelected(true);
            tvYhjTaobao.setSelected(false);
            // Selection and icons change together for both tabs: the active tab gets its colored
            // icon and the other its gray one.
            tvYhjPdd.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pdd, 0, 0);
            tvYhjTaobao.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_taobao_gray, 0, 0);
        } else {
            TCAgent.onEvent(mContext, "keyboard_coupon_taobao");
            tvYhjTaobao.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_taobao, 0, 0);
            tvYhjPdd.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pdd_gray, 0, 0);
            tvYhjTaobao.setSelected(true);
            tvYhjPdd.setSelected(false);
        }
        fetchYhj(isPdd);
    }
    /**
     * 获取优惠券阿里和拼多多的
     */
    private void fetchYhj(boolean isPdd) {
        // Stays visible until onSuccess or onError hides it.
        mYhjProgressBar.setVisibility(View.VISIBLE);
        // Disposing the earlier subscription drops its late response, so a quick tab switch cannot
        // mix results from the two sources.
        if (fetchDisposable != null) fetchDisposable.dispose();
        mYhjShowList.clear();
        // Both sources return the same wrapper type and get the same fixed arguments; only the
        // call differs.
        Observable<BaseData<TaoBaoYhjResp>> observable =
                isPdd ? YhjRequest.INSTANCE.getPddYhj(currSearchKey, 1, 30, "") :
                        YhjRequest.INSTANCE.getTaoBaoYhj(currSearchKey, 1, 30, "");
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DataObserver<TaoBaoYhjResp>() {
                    @Override
                    public void doOnSubscribe(Disposable disposable) {
                        // Overrides DataObserver's empty hook to keep the disposable, which lets
                        // fetchYhj cancel this request.
                        fetchDisposable = disposable;
                    }

                    @Override
                    protected void onSuccess(TaoBaoYhjResp taoBaoYhjResp) {
                        mYhjProgressBar.setVisibility(View.INVISIBLE);
                        // The list was cleared when the fetch began, so it now holds exactly this
                        // response's items. A null list throws here, and DataObserver routes that
                        // to onError.
                        mYhjShowList.addAll(taoBaoYhjResp.getList());
                        yhjSlimAdapter.updateData(mYhjShowList);
                        // Returns to the first item so that a new result set starts at the left.
                        yhjRv.scrollToPosition(0);
                    }

                    @Override
                    protected void onError(String msg) {
                        // Errors only hide the progress bar; no message is shown.
                        mYhjProgressBar.setVisibility(View.INVISIBLE);
                    }
                });
    }

    @Override
    public void close() {

    }
    /**
     * 从服务器获取拼多多跳转地址
     */
    final void searchPddJumpUrl(String goodsId, String searchId) {
        // This request is not stored in fetchDisposable, so tab switches do not cancel it.
        YhjRequest.INSTANCE.getPddJumpUrl(goodsId, searchId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DataObserver<PddJumpBean>() {
                    @Override
                    protected void onSuccess(PddJumpBean pddJumpBean) {
                        /**
                         * 立即进入拼多多app领取优惠券
                         */
                        InputEngine.getInstance().getIMS().handleClose();
                        // The keyboard is already closed at this point, whether or not the package
                        // check passes.
                        if (MyUtils.checkHasInstalledApp(mContext, "com.xunmeng.pinduoduo")) {
                            // An empty URL list throws here; DataObserver turns that into onError,
                            // which shows the not-found toast.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(pddJumpBean.getGoodsPromotionUrlList().get(0).getMobileUrl()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intent);
                            if (!jumpSuccess){
                                Toast.makeText(mContext, Constant.INSTANCE.getHTTCJM_PERMISSION(),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(mContext, "请安装拼多多客户端", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onError(String msg) {
                        // Shown for server failures, stream errors and exceptions thrown in
                        // onSuccess alike.
                        Toast.makeText(mContext, "未查询到优惠券", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}

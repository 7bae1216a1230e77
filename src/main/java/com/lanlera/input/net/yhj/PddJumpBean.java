/*
 * Holds the promotion links returned for one PDD goods item as a list of entries, each carrying
 * only a mobile URL; both levels are plain getter and setter beans.
 */
package com.lanlera.input.net.yhj;

import java.util.List;

/**
 * Promotion links generated for one PDD goods item.
 */
public class PddJumpBean {
    /**
     * Stays null until set, and may hold several links.
     */
    private List<GoodsPromotionUrlListBean> goodsPromotionUrlList;

    public List<GoodsPromotionUrlListBean> getGoodsPromotionUrlList() {
        return goodsPromotionUrlList;
    }

    public void setGoodsPromotionUrlList(List<GoodsPromotionUrlListBean> goodsPromotionUrlList) {
        this.goodsPromotionUrlList = goodsPromotionUrlList;
    }

    public static class GoodsPromotionUrlListBean {
        private String mobileUrl;

        public String getMobileUrl() {
            return mobileUrl;
        }

        public void setMobileUrl(String mobileUrl) {
            this.mobileUrl = mobileUrl;
        }
    }
}

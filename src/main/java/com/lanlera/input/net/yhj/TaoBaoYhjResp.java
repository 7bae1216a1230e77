/*
 * Carries one page of coupon goods as a list of ListBean rows. Each row has getters and setters
 * for both the Taobao and the PDD fields, so a reader uses the fields of the platform that filled
 * the row and leaves the rest at their defaults.
 */
package com.lanlera.input.net.yhj;

import java.util.List;

/**
 * One page of coupon goods. Taobao and PDD search share it: Taobao fills the first five fields of
 * ListBean, PDD the others (its prices in cents).
 */
public class TaoBaoYhjResp {
    /**
     * Stays null until setList runs, so callers reading a page must allow for no list.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One goods row; its String fields default to null and its int fields to 0 whenever the
     * filling platform leaves them out.
     */
    public static class ListBean {
        /**
         * Taobao prices and coupon amounts are kept as text, unlike the PDD int prices below.
         */
        private String zkFinalPrice;
        private String couponAmount;
        private String shortTitle;
        private String pictUrl;
        private String couponShareUrl;
        private String goodsName;
        /**
         * PDD price in cents, e.g. 1990 stands for 19.90; it reads 0 on a Taobao row.
         */
        private int minGroupPrice;
        /**
         * PDD coupon value, also in cents, e.g. 300 for 3.00.
         */
        private int couponDiscount;
        private String goodsThumbnailUrl;
        /**
         * PDD identifiers are kept as strings, and no arithmetic is done on them here.
         */
        private String goodsId;
        private String searchId;

        public String getZkFinalPrice() {
            return zkFinalPrice;
        }

        public void setZkFinalPrice(String zkFinalPrice) {
            this.zkFinalPrice = zkFinalPrice;
        }

        public String getCouponAmount() {
            return couponAmount;
        }

        public void setCouponAmount(String couponAmount) {
            this.couponAmount = couponAmount;
        }

        public String getShortTitle() {
            return shortTitle;
        }

        public void setShortTitle(String shortTitle) {
            this.shortTitle = shortTitle;
        }

        public String getPictUrl() {
            return pictUrl;
        }

        public void setPictUrl(String pictUrl) {
            this.pictUrl = pictUrl;
        }

        public String getCouponShareUrl() {
            return couponShareUrl;
        }

        public void setCouponShareUrl(String couponShareUrl) {
            this.couponShareUrl = couponShareUrl;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public int getMinGroupPrice() {
            return minGroupPrice;
        }

        public void setMinGroupPrice(int minGroupPrice) {
            this.minGroupPrice = minGroupPrice;
        }

        public int getCouponDiscount() {
            return couponDiscount;
        }

        public void setCouponDiscount(int couponDiscount) {
            this.couponDiscount = couponDiscount;
        }

        public String getGoodsThumbnailUrl() {
            return goodsThumbnailUrl;
        }

        public void setGoodsThumbnailUrl(String goodsThumbnailUrl) {
            this.goodsThumbnailUrl = goodsThumbnailUrl;
        }

        public String getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public String getSearchId() {
            return searchId;
        }

        public void setSearchId(String searchId) {
            this.searchId = searchId;
        }
    }
}

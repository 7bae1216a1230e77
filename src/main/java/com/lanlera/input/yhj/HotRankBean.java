/*
 * Holds one page of ranked entries, each a title and a page address; list is null until setList
 * runs, so readers must allow for null.
 */
package com.lanlera.input.yhj;

import java.util.List;

/**
 * One page of the hot rank. wapUrl has no scheme.
 */
public class HotRankBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static, so entries can be made without an outer page, as XLibraryTest does.
     */
    public static class ListBean {
        private String title;
        private String wapUrl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getWapUrl() {
            return wapUrl;
        }

        public void setWapUrl(String wapUrl) {
            this.wapUrl = wapUrl;
        }
    }
}

// Stand-in for the Alibaba Baichuan trade SDK's AlibcShowParams (not served on Maven Central): how a
// page would be shown; the plain stand-in always shows it in the given WebView, so nothing is kept.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    public void setOpenType(OpenType openType) {
    }

    public void setClientType(String clientType) {
    }

    public void setBackUrl(String backUrl) {
    }
}

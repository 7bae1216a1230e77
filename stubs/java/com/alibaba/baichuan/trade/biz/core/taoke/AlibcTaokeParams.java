// Stand-in for the Alibaba Baichuan trade SDK's AlibcTaokeParams (not served on Maven Central): the
// affiliate ids and extra parameters of a trade page. The plain stand-in reports to no affiliate
// service, so only the extra parameters, which the caller reads back, are kept.
package com.alibaba.baichuan.trade.biz.core.taoke;

import java.util.Map;

public class AlibcTaokeParams {
    private Map<String, String> extraParams;

    public AlibcTaokeParams(String pid, String unionId, String subPid) {
    }

    public void setPid(String pid) {
    }

    public void setAdzoneid(String adzoneid) {
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }
}

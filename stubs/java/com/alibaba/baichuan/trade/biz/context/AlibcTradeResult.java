// Stand-in for the Alibaba Baichuan trade SDK's AlibcTradeResult (not served on Maven Central).
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}

/*
 * Wraps YhjApi with default paging arguments, so callers pass only a keyword or ids. Each function
 * forwards straight to one endpoint and returns its Observable unchanged.
 */
package com.lanlera.input.net.yhj

import com.lanlera.input.base.net.BaseData
import com.lanlera.input.yhj.HotRankBean

import io.reactivex.Observable

import okhttp3.ResponseBody

object YhjRequest {

    /**
     * Built once, when the object is first accessed, and shared by every call below.
     */
    val api: YhjApi = YhjService.getInstance().createROService()

    fun searchKey(key: String): Observable<ResponseBody> {
        // Suggestions are always limited to 10 entries.
        return api.searchYhjKey(key, 10)
    }

    fun getTaoBaoYhj(
        key: String,
        page: Int = 1,
        size: Int = 30,
        sort: String = ""
    ): Observable<BaseData<TaoBaoYhjResp>> {
        return api.getTaoBaoYhj(key, page, size, sort)
    }

    fun getPddYhj(
        key: String,
        page: Int = 1,
        size: Int = 30,
        sort: String = ""
    ): Observable<BaseData<TaoBaoYhjResp>> {
        return api.getPddYhj(key, page, size, sort)
    }

    fun getPddJumpUrl(goodsId: String, searchId: String): Observable<BaseData<PddJumpBean>> {
        return api.getPddJumpUrl(goodsId, searchId)
    }

    fun getHotRank(map: Map<String, String>): Observable<BaseData<HotRankBean>> {
        return api.searchRank(map)
    }

}

/*
 * Declares the Retrofit endpoints for goods search, keyword suggestions, a jump-URL lookup by
 * goods id and search id, and a ranking query. YhjRequest calls each method, and callers subscribe
 * to the Observables it returns. Both search endpoints decode into the same TaoBaoYhjResp type,
 * and every reply except the suggestion call arrives wrapped in BaseData.
 */
package com.lanlera.input.net.yhj

import com.lanlera.input.base.net.BaseData
import com.lanlera.input.yhj.HotRankBean

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface YhjApi {

    @GET("/mall/pdd/urlgenerate")
    fun getPddJumpUrl(
        @Query("goodsId") goodsId: String,
        @Query("searchId") searchId: String,
    ): Observable<BaseData<PddJumpBean>>

    @GET("/mall/pdd/search")
    fun getPddYhj(
        @Query("key") key: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("sort") sort: String,
    ): Observable<BaseData<TaoBaoYhjResp>>

    @GET("/mall/taobao/search")
    fun getTaoBaoYhj(
        @Query("key") key: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("sort") sort: String,
    ): Observable<BaseData<TaoBaoYhjResp>>

    /**
     * Returns the raw ResponseBody, so the caller has to parse the suggestion payload itself.
     */
    @GET("/mall/suggest")
    fun searchYhjKey(
        @Query("key") key: String,
        @Query("size") size: Int
    ): Observable<ResponseBody>

    @GET("/mall/taobao/ju/search")
    fun searchRank(@QueryMap params: Map<String, String>): Observable<BaseData<HotRankBean>>
}

/*
 * Declares the Retrofit endpoints, each returning an RxJava source of a Resp wrapper. Calls that
 * expect one answer use Maybe. Search returns an Observable, which matches CheckTransform's input
 * type.
 */
package com.lanlera.input.net

import com.alibaba.fastjson.JSONObject
import com.lanlera.input.softkeyboard.bean.PictureTextBean
import io.reactivex.Maybe
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface PIApi {
    @POST("/feedback")
    fun feedback(@Body params: JSONObject): Maybe<Resp.SimpleResp>

    /**
     * content travels in the query string and may be null, while the file goes as the multipart
     * body part.
     */
    @Multipart
    @POST("/file")
    fun uploadFile(
        @Query("content") content: String? = null,
        @Part file: MultipartBody.Part
    ): Maybe<Resp.SimpleResp>

    /**
     * Every map entry becomes a query parameter.
     */
    @GET("/search")
    fun search(@QueryMap params: Map<String, String>): Observable<Resp<Resp.ListWrapper<PictureTextBean>>>

    @GET("/config")
    fun config(): Maybe<Resp<Map<String, Any>>>

    @POST("/chosenWord")
    fun uploadChosenWord(@Body params: JSONObject): Maybe<Resp.SimpleResp>
}

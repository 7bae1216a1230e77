/*
 * Builds request bodies and parameters for PIApi. It exposes each endpoint as an RxJava source.
 * Only feedback reduces the response to a Boolean through CheckTransformBool. The other calls hand
 * back the raw Resp for the caller to check.
 */
package com.lanlera.input.net

import com.lanlera.input.extension.jsonOf
import com.lanlera.input.softkeyboard.bean.PictureTextBean
import com.lanlera.input.utils.NetUtils
import io.reactivex.Maybe
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

object PIRequest {
    /**
     * Created once, when the object is first used, and shared by every call.
     */
    val api: PIApi = PIService.getInstance().createROService()

    fun feedback(content: String, contact: String? = null): Maybe<Boolean> {
        // contact may be null and goes into the JSON as given; a nonzero response code fails the
        // Maybe.
        return api.feedback(
            jsonOf(
                "contact" to contact,
                "content" to content
            )
        )
            .compose(CheckTransformBool())
    }

    fun search(content: String): Observable<Resp<Resp.ListWrapper<PictureTextBean>>> {
        // Always asks for the first page with at most 40 items.
        return api.search(
            mapOf(
                "content" to content,
                "pageNo" to "1",
                "limit" to "40"
            )
        )
    }

    fun loadConfig(): Maybe<Resp<Map<String, Any>>> {
        return api.config()
    }

    fun uploadFile(content: String, file: File): Maybe<Resp.SimpleResp> {
        // The body's media type comes from NetUtils.mimeType for this file.
        val requestFile: RequestBody = RequestBody.create(NetUtils.mimeType(file), file)
        // MultipartBody.Part is used to send also the actual filename
        val body: MultipartBody.Part = MultipartBody.Part.createFormData("file", file.name, requestFile)

        return api.uploadFile(content, body)
    }

    fun uploadChosenWord(content: String): Maybe<Resp.SimpleResp> {
        // The response is returned unchecked, so a nonzero code still arrives as a normal value.
        return api.uploadChosenWord(
            jsonOf(
                "content" to content
            )
        )
    }
}

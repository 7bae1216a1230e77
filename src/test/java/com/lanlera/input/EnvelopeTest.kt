/*
 * Feeds hand-built envelopes straight into CheckTransform and DataObserver, without network, so
 * each success rule is checked alone.
 */
package com.lanlera.input

import com.lanlera.input.base.net.BaseData
import com.lanlera.input.base.net.DataObserver
import com.lanlera.input.net.CheckTransform
import com.lanlera.input.net.Resp
import com.lanlera.input.utils.EncryptUtils
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test

/** The success rules of the two server envelopes, and the digest the device id rests on. */
class EnvelopeTest {
    /**
     * Messages carry the code, so an error shows which envelope it came from.
     */
    private fun <T> resp(code: Int, data: T?) = Resp<T>().also { it.code = code; it.message = "m$code"; it.data = data }

    @Test
    fun inputApiSucceedsOnlyOnCodeZero() {
        Observable.just(resp(0, "pic")).compose(CheckTransform()).test().assertValue("pic").assertComplete()
        // Code 0 with null data completes without emitting rather than failing.
        Observable.just(resp<String>(0, null)).compose(CheckTransform()).test().assertNoValues().assertComplete()
        // Any other code fails with the envelope's message.
        Observable.just(resp(200, "pic")).compose(CheckTransform()).test().assertNoValues().assertErrorMessage("m200")
    }

    @Test
    fun mainApiSucceedsOnlyOnCode200() {
        val seen = mutableListOf<String>()
        val observer = object : DataObserver<String>() {
            override fun onSuccess(t: String) { seen += "ok $t" }
            override fun onError(msg: String?) { seen += "error $msg" }
        }
        // One observer takes both envelopes, 200 then 0, so the expected order is success, then
        // error.
        listOf(200, 0).forEach { code ->
            Observable.just(BaseData<String>().apply { setCode(code); msg = "m$code"; data = "goods" }).subscribe(observer)
        }
        assertEquals(listOf("ok goods", "error m0"), seen)
    }

    @Test
    fun md5IsLowercaseHex() {
        // The expected digests are 32 lowercase hex digits; empty input is hashed, not refused.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtils.md5Hex("abc"))
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", EncryptUtils.md5Hex(""))
    }
}

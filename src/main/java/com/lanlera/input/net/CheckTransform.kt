/*
 * Turns a stream of Resp wrappers into their payloads. A response that ErrorRouter maps to an
 * error fails the stream.
 */
package com.lanlera.input.net

import io.reactivex.Maybe
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Observable

/**
 * 统一处理错误细节
 */
class CheckTransform<T> : ObservableTransformer<Resp<T>, T> {
    override fun apply(upstream: Observable<Resp<T>>): ObservableSource<T> {
        return upstream.flatMapMaybe { it ->
            val err = ErrorRouter.route(it)
            if (err != null) {
                Maybe.error(err)
            } else it.data?.let { res ->
                Maybe.just(res)
            } ?: Maybe.empty<T>()
        }
    }
}

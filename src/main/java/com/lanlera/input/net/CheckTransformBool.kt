/*
 * Checks a single Resp and emits true or ErrorRouter's error, ignoring the payload; an empty
 * upstream completes with no value.
 */
package com.lanlera.input.net

import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.MaybeTransformer

class CheckTransformBool : MaybeTransformer<Resp<*>, Boolean> {
    override fun apply(upstream: Maybe<Resp<*>>): MaybeSource<Boolean> {
        return upstream.flatMap { it ->
            val err = ErrorRouter.route(it)
            if (err != null) {
                Maybe.error(err)
            } else Maybe.just(true)
        }
    }
}

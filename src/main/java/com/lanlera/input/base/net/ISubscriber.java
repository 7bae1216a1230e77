/*
 * Callbacks that BaseObserver forwards RxJava events to, with errors as message strings.
 */
package com.lanlera.input.base.net;

import io.reactivex.disposables.Disposable;

public interface ISubscriber<T> {
    void doOnError(String msg);

    void doOnCompleted();

    void doOnSubscribe(Disposable disposable);

    void doOnNext(T t);
}

/*
 * Adapts an RxJava Observer to the ISubscriber hooks by forwarding each callback to its do*
 * method, so subclasses never implement Observer directly.
 */
package com.lanlera.input.base.net;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T>, ISubscriber<T> {

    @Override
    public void onSubscribe(@NonNull Disposable disposable) {
        doOnSubscribe(disposable);
    }

    @Override
    public void onNext(@NonNull T t) {
        doOnNext(t);
    }

    @Override
    public void onError(@NonNull Throwable throwable) {
        // Only the Throwable's message reaches doOnError, and it is null when the Throwable
        // carries none.
        setError(throwable.getMessage());
    }

    @Override
    public void onComplete() {
        doOnCompleted();
    }

    private void setError(String s) {
        doOnError(s);
    }

    protected String setTag(){
        return null;
    }
}

/*
 * Unwraps BaseData responses: doOnNext checks the wrapper and hands either its payload to
 * onSuccess or a message to onError(String), both implemented by subclasses.
 */
package com.lanlera.input.base.net;

import io.reactivex.disposables.Disposable;

public abstract class DataObserver<T> extends BaseObserver<BaseData<T>> {

    protected abstract void onSuccess(T t);

    /**
     * Overloads rather than overrides Observer.onError(Throwable); stream errors arrive here as
     * their message through BaseObserver and doOnError.
     */
    protected abstract void onError(String msg);

    @Override
    public void doOnError(String msg) {
        onError(msg);
    }

    @Override
    public void doOnCompleted() {
    }

    @Override
    public void doOnSubscribe(Disposable disposable) {
    }

    @Override
    public void doOnNext(BaseData<T> data) {
        // The try also covers onSuccess, so an exception thrown by a subclass's handler becomes a
        // fixed error message instead of reaching RxJava.
        try {
            if (data == null){
                doOnError("网络连接出错，请稍候重试...");
                return;
            }
            if (data.isSuccess()) {
                onSuccess(data.getData());
            } else {
                doOnError(data.getMsg());
            }
        }catch (Exception e){
            e.printStackTrace();
            doOnError("服务器开小差啦");
        }
    }
}

/*
 * Parses a raw response body as a JSON object and routes it by its code field: 200 sends the data
 * array to onSuccess, any other code goes with msg to onError.
 */
package com.lanlera.input.base.net;

import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonArrayObserver extends BaseObserver<ResponseBody> {

    protected abstract void onSuccess(JSONArray data);

    protected abstract void onError(int code, String msg);

    @Override
    public void doOnError(String msg) {
        onError(-1, msg);
    }

    @Override
    public void doOnCompleted() {

    }

    @Override
    public void doOnSubscribe(Disposable disposable) {

    }

    @Override
    public void doOnNext(ResponseBody data) {
        try {
            // string() consumes the body, so it can be read only once here.
            String oriJson = data.string();
            JSONObject jsonObject = new JSONObject(oriJson);
            // A missing code reads as 0 and lands in onError(0, msg); a missing or non-array data
            // reaches onSuccess as null.
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            if (code == 200) {
                onSuccess(jsonObject.optJSONArray("data"));
            } else {
                onError(code, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Bad JSON and exceptions thrown by the handlers share code -1 with stream errors from
            // doOnError.
            onError(-1, "数据类型错误，请检查接口");
        }
    }
}

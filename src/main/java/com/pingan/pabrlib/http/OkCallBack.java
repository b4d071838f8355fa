/*
 * Adapts OkHttp's callback to a typed one, where each OkHttp callback ends in exactly one of
 * onSuccess or onFail.
 */
package com.pingan.pabrlib.http;

import com.pingan.pabrlib.http.gson.Gsons;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp callback that reads the answer's JSON into T (the subclass's type argument).
 * A network or parse error goes to onFail.
 */
public abstract class OkCallBack<T> implements Callback {

    public abstract void onSuccess(T result);

    public abstract void onFail(String msg);

    @Override
    public void onFailure(Call call, IOException e) {
        onFail(e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        T result;
        try (ResponseBody body = response.body()) {
            // T is read from the direct subclass's generic superclass, so the subclass must name a
            // concrete type, as in new OkCallBack<ServerConfig>() {}. Otherwise the cast or lookup
            // throws, and the error goes to onFail.
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            result = Gsons.get().fromJson(body.string(), type);
        } catch (IOException | RuntimeException e) {
            onFail(e.getMessage());
            return;
        }
        // This call is outside the try, so an exception thrown by onSuccess is not turned into
        // onFail.
        onSuccess(result);
    }
}

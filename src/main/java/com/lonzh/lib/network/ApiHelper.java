package com.lonzh.lib.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tv.guojiang.core.network.exception.ApiException;
import tv.guojiang.core.network.exception.NetworkException;
import tv.guojiang.core.network.request.BaseRequest;
import tv.guojiang.core.network.response.BaseResponse;
import tv.guojiang.core.network.response.DataResponse;

/**
 * Sends API requests over HTTP and reads the reply envelope {"errno", "msg", "data"}. Results
 * arrive on the main thread; errno other than 0 fails with ApiException, anything else that goes
 * wrong with NetworkException.
 */
public class ApiHelper {

    private static ApiHelper instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final Gson gson = new Gson();

    public static synchronized ApiHelper getInstance() {
        if (instance == null) {
            instance = new ApiHelper();
        }
        return instance;
    }

    /**
     * Posts the request's fields as a form to url; emits the reply's data read as dataType.
     */
    public <T> Observable<T> post(String url, BaseRequest request, Type dataType) {
        return Observable.fromCallable(() -> this.<T>call(url, request, dataType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Posts the request's fields as a form to url; emits the reply's envelope, for replies that
     * carry no data.
     */
    public Observable<BaseResponse> post(String url, BaseRequest request) {
        return Observable.<BaseResponse>fromCallable(() -> reply(url, request, Object.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private <T> T call(String url, BaseRequest request, Type dataType) throws ApiException, NetworkException {
        return this.<T>reply(url, request, dataType).data;
    }

    private <T> DataResponse<T> reply(String url, BaseRequest request, Type dataType) throws ApiException, NetworkException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, JsonElement> param : gson.toJsonTree(request).getAsJsonObject().entrySet()) {
            form.add(param.getKey(), param.getValue().getAsString());
        }
        DataResponse<T> response;
        try (Response reply = client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            if (!reply.isSuccessful()) {
                throw new IOException("HTTP " + reply.code() + " " + url);
            }
            response = gson.fromJson(reply.body().string(),
                    TypeToken.getParameterized(DataResponse.class, dataType).getType());
            if (response.errno != 0) {
                throw new ApiException(response.errno, response.msg);
            }
        } catch (IOException | RuntimeException e) {
            // no reply, or one that is not an envelope
            throw new NetworkException(e);
        }
        return response;
    }
}

package com.lonzh.lib.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tv.guojiang.core.network.exception.ApiException;
import tv.guojiang.core.network.exception.NetworkException;
import tv.guojiang.core.network.request.BaseRequest;
import tv.guojiang.core.network.response.BaseResponse;
import tv.guojiang.core.network.response.DataResponse;

import com.lormedex.feizao.FeizaoApp;
import com.lormedex.feizao.common.AppConfig;

/**
 * Sends API requests over HTTP and reads the reply envelope {"errno", "msg", "data"}. Results
 * arrive on the main thread; errno other than 0 fails with ApiException, anything else that goes
 * wrong with NetworkException. Cookies the server sets (the session after sign-in) are kept by
 * name in the app's preferences and sent back with every request.
 */
public class ApiHelper {

    private static ApiHelper instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .cookieJar(new PreferenceCookieJar())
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
     * Posts params as a form to url; emits the reply's data read as dataType.
     */
    public <T> Observable<T> post(String url, Map<String, String> params, Type dataType) {
        return Observable.fromCallable(() -> this.<T>reply(url, params, dataType).data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Posts the request's fields as a form to url; emits the reply's envelope, for replies that
     * carry no data.
     */
    public Observable<BaseResponse> post(String url, BaseRequest request) {
        return Observable.<BaseResponse>fromCallable(() -> reply(url, form(request), Object.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * As post, but emits the whole reply: its msg too.
     */
    public <T> Observable<DataResponse<T>> postForResponse(String url, BaseRequest request, Type dataType) {
        return Observable.fromCallable(() -> this.<T>reply(url, form(request), dataType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private <T> T call(String url, BaseRequest request, Type dataType) throws ApiException, NetworkException {
        return this.<T>reply(url, form(request), dataType).data;
    }

    // the request's fields under their JSON names
    private Map<String, String> form(BaseRequest request) {
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, JsonElement> param : gson.toJsonTree(request).getAsJsonObject().entrySet()) {
            params.put(param.getKey(), param.getValue().getAsString());
        }
        return params;
    }

    private <T> DataResponse<T> reply(String url, Map<String, String> params, Type dataType) throws ApiException, NetworkException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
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

    /**
     * The value of the server's cookie name, or null.
     */
    public String getCookie(String name) {
        return cookies().getString(name, null);
    }

    /**
     * The server's cookies as "name=value" strings, or null when there are none.
     */
    public List<String> getAllCookies() {
        List<String> all = new ArrayList<>();
        for (Map.Entry<String, ?> cookie : cookies().getAll().entrySet()) {
            all.add(cookie.getKey() + "=" + cookie.getValue());
        }
        return all.isEmpty() ? null : all;
    }

    /**
     * Hands the server's cookies to the web views, so pages of the server see the signed-in user.
     */
    public void syncCookiesToWebView() {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        for (Map.Entry<String, ?> cookie : cookies().getAll().entrySet()) {
            manager.setCookie(AppConfig.BASE_URL, cookie.getKey() + "=" + cookie.getValue());
        }
        manager.flush();
    }

    public void clearWebViewCookies() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    private static SharedPreferences cookies() {
        return FeizaoApp.appContext.getSharedPreferences("cookies", Context.MODE_PRIVATE);
    }

    private static class PreferenceCookieJar implements CookieJar {

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> list) {
            SharedPreferences.Editor editor = cookies().edit();
            for (Cookie cookie : list) {
                editor.putString(cookie.name(), cookie.value());
            }
            editor.apply();
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> list = new ArrayList<>();
            for (Map.Entry<String, ?> cookie : cookies().getAll().entrySet()) {
                list.add(new Cookie.Builder().domain(url.host()).name(cookie.getKey()).value(String.valueOf(cookie.getValue())).build());
            }
            return list;
        }
    }
}

/*
 * Fetches one theme's detail through the shared HttpClient and reports the outcome to a
 * DataCallback: a 2xx answer goes to onSuccess, and everything else goes to onError.
 */
package com.telbenex.common.data.model;

import com.telbenex.common.data.api.callback.DataCallback;
import com.telbenex.common.data.api.theme.entity.ThemeDetailHeader;
import com.telbenex.common.http.HttpClient;
import com.telbenex.common.http.response.HttpResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Loads a theme's detail from the theme server. The callback runs on the main thread; an HTTP
 * error answers its status code, a failed request -1.
 */
public class ThemeDetailModel {

    /**
     * Builds a fresh service on each call; the request is GET /theme/detail?tid=<themeId> on the
     * theme server, run asynchronously.
     */
    public void loadThemeDetail(String themeId, final DataCallback<HttpResponse<ThemeDetailHeader>> callback) {
        ThemeApi api = HttpClient.getInstance().create("https://theme-api.example", ThemeApi.class);
        HttpClient.getInstance().enqueue(api.getThemeDetail(themeId), new Callback<HttpResponse<ThemeDetailHeader>>() {
            @Override
            public void onResponse(Call<HttpResponse<ThemeDetailHeader>> call, Response<HttpResponse<ThemeDetailHeader>> response) {
                // isSuccessful covers codes 200 to 299; the body can still be null, e.g. for a
                // 204, and fromCache is always false because this path never reads a cache.
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body(), false);
                } else {
                    callback.onError(response.code());
                }
            }

            @Override
            public void onFailure(Call<HttpResponse<ThemeDetailHeader>> call, Throwable t) {
                callback.onError(-1);
            }
        });
    }

    interface ThemeApi {
        @GET("/theme/detail")
        Call<HttpResponse<ThemeDetailHeader>> getThemeDetail(@Query("tid") String themeId);
    }
}

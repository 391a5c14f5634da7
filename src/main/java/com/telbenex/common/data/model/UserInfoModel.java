/*
 * Fetches the user's profile as raw JSON through the shared HttpClient and wraps the body in an
 * HttpResult for a DataCallback; non-2xx answers and failures go to onError.
 */
package com.telbenex.common.data.model;

import com.google.gson.JsonObject;
import com.telbenex.common.data.api.callback.DataCallback;
import com.telbenex.common.http.HttpClient;
import com.telbenex.common.http.model.HttpResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Fetches the signed-in user's profile from the account server. The callback runs on the HTTP
 * client's thread; an HTTP error answers its status code, a failed request -1.
 */
public class UserInfoModel {

    /**
     * The token is sent as the access_token query parameter of GET /user/info, and a new service
     * is built on every call.
     */
    public void fetchUserInfo(String token, final DataCallback<HttpResult<JsonObject>> callback) {
        UserApi api = HttpClient.getInstance().create("https://account.example", UserApi.class);
        HttpClient.getInstance().enqueue(api.getUserInfo(token), new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    // Only 2xx answers get here; the HttpResult holds the parsed JsonObject, which
                    // can be null, and fromCache is always false.
                    callback.onSuccess(new HttpResult<>(response.body()), false);
                } else {
                    callback.onError(response.code());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError(-1);
            }
        });
    }

    interface UserApi {
        @GET("/user/info")
        Call<JsonObject> getUserInfo(@Query("access_token") String token);
    }
}

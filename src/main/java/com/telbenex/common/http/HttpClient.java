package com.telbenex.common.http;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's Retrofit client. When the system property {@code app.server} ({@code host:port}) is
 * set, every request goes to {@code http://<app.server>} and keeps its own host in {@code Host}.
 */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addInterceptor(new ServerInterceptor())
            .build();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public <T> T create(String baseUrl, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }

    public <T> T createWithBaseUrl(String baseUrl, Class<T> service) {
        return create(baseUrl, service);
    }

    public <T> void enqueue(Call<T> call, Callback<T> callback) {
        call.enqueue(callback);
    }

    private static class ServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String server = System.getProperty("app.server");
            if (server == null || server.isEmpty()) {
                return chain.proceed(request);
            }
            HttpUrl url = request.url();
            HttpUrl target = HttpUrl.get("http://" + server);
            return chain.proceed(request.newBuilder()
                    .url(url.newBuilder().scheme("http").host(target.host()).port(target.port()).build())
                    .header("Host", url.host())
                    .build());
        }
    }
}

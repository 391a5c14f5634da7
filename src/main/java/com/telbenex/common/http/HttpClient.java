/*
 * Builds Retrofit services that all share one OkHttpClient, so they share its connections and
 * interceptors. Each request passes first through ServerInterceptor, which may send it to the
 * app.server host, then through ExtraConfigInterceptor, which reads the calling service method's
 * annotation and sets per-call timeouts. enqueue only starts an asynchronous call with the given
 * callback.
 */
package com.telbenex.common.http;

import com.telbenex.common.http.annotation.ExtraConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Invocation;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's Retrofit client. When the system property {@code app.server} ({@code host:port}) is
 * set, every request goes to {@code http://<app.server>} and keeps its own host in {@code Host}.
 * A service method's {@link ExtraConfig} timeout applies to its calls.
 */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addInterceptor(new ServerInterceptor())
            .addInterceptor(new ExtraConfigInterceptor())
            .build();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Each call builds a new Retrofit with Gson conversion and RxJava 2 call adapters; only the
     * OkHttpClient is reused.
     */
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

    private static class ExtraConfigInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Retrofit tags each request made through a service method with its Invocation;
            // requests built elsewhere have none and keep the client's timeouts.
            Invocation invocation = chain.request().tag(Invocation.class);
            ExtraConfig config = invocation == null ? null : invocation.method().getAnnotation(ExtraConfig.class);
            if (config != null) {
                // The one value becomes the connect, read and write timeout alike; the long is
                // cast to int, so e.g. 5000 stays 5000 ms.
                int timeout = (int) config.timeout();
                chain = chain.withConnectTimeout(timeout, TimeUnit.MILLISECONDS)
                        .withReadTimeout(timeout, TimeUnit.MILLISECONDS)
                        .withWriteTimeout(timeout, TimeUnit.MILLISECONDS);
            }
            return chain.proceed(chain.request());
        }
    }
}

package com.telbenex.common.http;

/**
 * The app's Retrofit client ({@link HttpClient}) under the names the game and withdraw screens use.
 */
public class HttpClientFactory {

    private static final HttpClientFactory INSTANCE = new HttpClientFactory();

    public static HttpClientFactory getInstance() {
        return INSTANCE;
    }

    public <T> T create(String baseUrl, Class<T> service) {
        return HttpClient.getInstance().create(baseUrl, service);
    }

    public <T> T createService(String baseUrl, Class<T> service) {
        return create(baseUrl, service);
    }
}

package com.telbenex.common.http;

import com.telbenex.common.http.response.HttpResponse;

/**
 * The server answers, under the names some callers import.
 */
public class HttpModels {

    /** The same answer as {@link HttpResponse}. */
    public static class HttpResult<T> extends HttpResponse<T> {
    }
}

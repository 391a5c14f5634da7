package com.telbenex.common.http.model;

/**
 * A server's answer: the parsed response body.
 */
public class HttpResult<T> {

    public final T body;

    public HttpResult(T body) {
        this.body = body;
    }
}

package com.telbenex.common.http.response;

/**
 * A server's answer: its code and message, the server's time and the data.
 */
public class HttpResponse<T> {

    public int code;

    public String message;

    public long serverTime;

    public T data;
}

package com.telbenex.common.http.model;

/**
 * The same answer as {@link com.telbenex.common.http.response.HttpResponse2}, under the name
 * some callers import.
 */
public class HttpResponse2<T> extends com.telbenex.common.http.response.HttpResponse2<T> {
}

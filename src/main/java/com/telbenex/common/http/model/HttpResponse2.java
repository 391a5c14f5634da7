package com.telbenex.common.http.model;

import com.telbenex.common.http.HttpModels;

/**
 * The same answer as {@link com.telbenex.common.http.response.HttpResponse2}, under the name
 * some callers import.
 */
public class HttpResponse2<T> extends HttpModels.HttpResult<T> {
}

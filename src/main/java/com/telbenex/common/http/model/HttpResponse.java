package com.telbenex.common.http.model;

import com.telbenex.common.http.HttpModels;

/**
 * The same answer as {@link com.telbenex.common.http.response.HttpResponse}, under the name
 * some callers import.
 */
public class HttpResponse<T> extends HttpModels.HttpResult<T> {
}

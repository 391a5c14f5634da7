/*
 * Receives loaded data, marked as cached or not, or an error code.
 */
package com.telbenex.common.data.api.callback;

public interface DataCallback<T> {

    void onSuccess(T data, boolean fromCache);

    void onError(int errorCode);
}

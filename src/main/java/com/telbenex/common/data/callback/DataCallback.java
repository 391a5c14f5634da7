package com.telbenex.common.data.callback;

/**
 * The same callback as {@link com.telbenex.common.data.api.callback.DataCallback}; an
 * {@link EarnCallbackStub} takes its answer as {@code onResult}.
 */
public interface DataCallback<T> extends com.telbenex.common.data.api.callback.DataCallback<T> {

    interface EarnCallbackStub<T> extends DataCallback<T> {

        void onResult(T data, boolean cache);

        @Override
        default void onSuccess(T data, boolean fromCache) {
            onResult(data, fromCache);
        }
    }
}

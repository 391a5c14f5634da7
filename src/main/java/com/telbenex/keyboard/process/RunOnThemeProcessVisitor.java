package com.telbenex.keyboard.process;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telbenex.keyboard.ColorUtils;
import com.telbenex.keyboard.commonutils.AppGlobals;
import com.telbenex.keyboard.commonutils.Preconditions;
import com.telbenex.keyboard.commonutils.job.JobExecutor;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Allows methods to execute code in the theme process.
 */
public class RunOnThemeProcessVisitor extends ContentProvider {

    /**
     * The same RPC scheme as the main-process provider, served by the theme process.
     */
    private static final Uri rpcUri = Uri.parse("content://com.telbenex.keyboard.theme.RPC_cn");

    /**
     * Binder threads read this map while register and unregister change it, so access to it is
     * synchronized.
     */
    private static final Map<String, RpcAction<String, Bundle, Bundle>> callbacks =
            Collections.synchronizedMap(new android.support.v4.util.ArrayMap<String, RpcAction<String, Bundle, Bundle>>());

    /**
     * Register a method to run in the theme process.
     *
     * @param request        A RpcRequest object representing the method and argument to call in
     *                       the theme process.
     * @param action         A RpcAction to run in the theme process.
     */
    public final static void register(RpcRequest request, RpcAction<String, Bundle, Bundle> action) {
        // These checks only run in DEBUG builds, so in other builds a null request fails at
        // getMethod.
        if (AppGlobals.DEBUG) {
            Preconditions.checkArgument(ColorUtils.isThemeProcess());
            Preconditions.checkNotNull(request, "method is null");
            Preconditions.checkNotNull(action, "funcAction is null");
        }

        // Registering the same method name again replaces the earlier action.
        callbacks.put(request.getMethod(), action);
    }

    /**
     * Unregister a method registered in the theme process.
     *
     * @param request The request of the method to unregister.
     */
    public final static void unregister(RpcRequest request) {
        if (AppGlobals.DEBUG) {
            Preconditions.checkArgument(ColorUtils.isThemeProcess());
            Preconditions.checkNotNull(request, "method is null");
        }

        callbacks.remove(request.getMethod());
    }

    /**
     * It is blocked until result is returned from the theme process, or until the
     * wait of the job executor times out.
     * Meant to be called from outside the theme process.
     *
     * @param request A RpcRequest object representing the method and argument to call in
     *                the theme process.
     * @return The result of the method invoked in the theme process, or null on failure.
     */
    public final static Bundle request(final RpcRequest request) throws Exception {
        if (AppGlobals.DEBUG) {
            Preconditions.checkArgument(!ColorUtils.isThemeProcess());
            Preconditions.checkNotNull(request);
        }
        // The resolver call runs on JobExecutor, and the caller waits as long as its awaitResult
        // allows. A null result can therefore mean a failed call, an unregistered method, or a
        // wait that ran out.
        return JobExecutor.getInstance().awaitResult(new Callable<Bundle>() {
            @Override
            public Bundle call() throws Exception {
                return invokeProvider();
            }

            public Bundle invokeProvider() throws Exception {
                Bundle result = null;
                try {
                    result = AppGlobals.getInstance().getContext().getContentResolver().call(rpcUri,
                            request.getMethod(), request.getArg(), request.getExtras());
                } catch (Exception ex) {
                    // The stack trace is printed only in DEBUG builds.
                    if (AppGlobals.DEBUG) {
                        ex.printStackTrace();
                    }
                }
                return result;
            }
        });
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if (AppGlobals.DEBUG) {
            Preconditions.checkArgument(ColorUtils.isThemeProcess());
        }

        // A method with no registered action falls through to ContentProvider.call, which returns
        // null.
        if (callbacks.containsKey(method)) {
            RpcAction<String, Bundle, Bundle> callback = callbacks.get(method);
            if (callback != null) {
                return callback.invoke(method, arg, extras);
            }
        }
        return super.call(method, arg, extras);
    }


    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // The provider serves no data. Query, insert, update, delete and getType all return null
        // or 0.
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
                      @Nullable String where, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

}

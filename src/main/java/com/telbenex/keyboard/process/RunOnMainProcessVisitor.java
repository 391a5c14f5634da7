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

import java.util.Collections;
import java.util.Map;

/**
 * Allows methods to execute code in the main process.
 */
public class RunOnMainProcessVisitor extends ContentProvider {
    /**
     * A ContentProvider used as an RPC endpoint. ContentResolver.call on this authority runs
     * call() in the process that hosts the provider. There the action registered under the method
     * name is looked up and invoked.
     */
    private static final Uri rpcUri = Uri.parse("content://com.telbenex.keyboard.main.RPC_cn");

    /**
     * call() runs on binder threads while register and unregister run elsewhere, so access to the
     * map is synchronized.
     */
    private static final Map<String, RpcAction<String, Bundle, Bundle>> callbacks =
            Collections.synchronizedMap(new android.support.v4.util.ArrayMap<String, RpcAction<String, Bundle, Bundle>>());

    /**
     * Register a method to run in the main process.
     *
     * @param request           A RpcRequest object representing the method and
     *                          argument to call in the main process.
     * @param action            An RpcAction to run in the main process
     */
    public final static void register(RpcRequest request, RpcAction<String, Bundle, Bundle> action) {
        // These checks only run in DEBUG builds. Otherwise a null request throws
        // NullPointerException at getMethod.
        if (AppGlobals.DEBUG) {
            Preconditions.checkArgument(ColorUtils.isMainProcess());
            Preconditions.checkNotNull(request, "method is null");
            Preconditions.checkNotNull(action, "funcAction is null");
        }
        // Registering the same method name again replaces the earlier action.
        callbacks.put(request.getMethod(), action);
    }

    /**
     * Unregister a method registered in the main process
     *
     * @param request The RpcRequest object representing the method and
     *                arguments to invoke in the main process.
     */
    public final static void unregister(RpcRequest request) {
        if (AppGlobals.DEBUG) {
            Preconditions.checkArgument(ColorUtils.isMainProcess());
            Preconditions.checkNotNull(request, "method is null");
        }
        callbacks.remove(request.getMethod());
    }

    /**
     * It is blocked until the method is invoked in the main process.
     *
     * @param request A RpcRequest which contains a method, arg and extras to run in the
     *                main process
     * @return The result of the method is invoked.
     * @throws Exception If the call to the main process fails.
     */
    public final static Bundle sendRequest(RpcRequest request) throws Exception {
        // This blocks the calling thread until the main process returns. Any exception from the
        // resolver reaches the caller unchanged.
        if (AppGlobals.DEBUG) {
            Preconditions.checkArgument(!ColorUtils.isMainProcess());
            Preconditions.checkNotNull(request);
        }

        try {
            return AppGlobals.getInstance().getContext().getContentResolver().call(rpcUri,
                    request.getMethod(), request.getArg(), request.getExtras());
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up here, because actions are added through register in the
        // hosting process.
        return true;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if (AppGlobals.DEBUG) {
            Preconditions.checkArgument(ColorUtils.isMainProcess());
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

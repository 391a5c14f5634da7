package com.android.inputmethod.latin.utils;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * A handler on the thread that creates it, which holds its owner weakly: getOwner is null once
 * the owner is gone.
 */
public class WeakOwnerHandler<T> extends Handler {

    private final WeakReference<T> owner;

    public WeakOwnerHandler(T owner) {
        this.owner = new WeakReference<>(owner);
    }

    public T getOwner() {
        return owner.get();
    }
}

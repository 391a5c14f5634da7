package com.telbenex.common.data;

/**
 * A task that runs with the value its TaskManager hands it.
 */
public abstract class AsyncValueTask<T> implements Runnable {

    private volatile T value;

    public void setValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}

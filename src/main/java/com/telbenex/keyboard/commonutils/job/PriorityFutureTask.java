/*
 * Pairs a FutureTask with a PriorityRunnable used only for ordering, so the queue can compare
 * futures by priority and sequence.
 */
package com.telbenex.keyboard.commonutils.job;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The future of a submitted task; it keeps the priority of the PriorityRunnable it runs.
 */
public class PriorityFutureTask<T> extends FutureTask<T> implements Comparable<Runnable> {

    final PriorityRunnable<?> task;

    public PriorityFutureTask(Callable<T> callable) {
        super(callable);
        // A plain callable gets priority 2; the wrapper's sequence is taken now, so ties run in
        // the order these futures were built.
        task = callable instanceof PriorityRunnable ? (PriorityRunnable<?>) callable : new PriorityRunnable<>(callable, 2);
    }

    public PriorityFutureTask(Runnable runnable, T result) {
        super(runnable, result);
        task = runnable instanceof PriorityRunnable ? (PriorityRunnable<?>) runnable : new PriorityRunnable<>(runnable);
    }

    public int getPriority() {
        return task.getPriority();
    }

    @Override
    public int compareTo(Runnable other) {
        return task.compareTo(other);
    }
}

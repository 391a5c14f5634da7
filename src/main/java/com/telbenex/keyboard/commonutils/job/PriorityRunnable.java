/*
 * Wraps a Runnable or a Callable with a priority and a global sequence number, and runs either
 * through call. compareTo sorts higher priorities first and, within one priority, lower sequences
 * first; futures are compared through the PriorityRunnable they hold.
 */
package com.telbenex.keyboard.commonutils.job;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A task with a priority. In the executor's queue a higher priority runs first, and tasks of
 * the same priority run in the order they were queued.
 */
public class PriorityRunnable<T> implements Runnable, Callable<T>, Comparable<Runnable> {

    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final Runnable runnable;
    private final Callable<T> callable;
    private final int priority;
    /**
     * Taken from the shared counter when the object is built, not when it is queued.
     */
    private final long sequence = SEQUENCE.getAndIncrement();

    public PriorityRunnable(Runnable runnable) {
        this(runnable, 2);
    }

    public PriorityRunnable(Runnable runnable, int priority) {
        this(runnable, null, priority);
    }

    public PriorityRunnable(Callable<T> callable, int priority) {
        this(null, callable, priority);
    }

    private PriorityRunnable(Runnable runnable, Callable<T> callable, int priority) {
        this.runnable = runnable;
        this.callable = callable;
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public void run() {
        try {
            call();
        } catch (RuntimeException e) {
            // run cannot throw checked exceptions, so a callable's checked exception is wrapped in
            // a RuntimeException; runtime ones pass unchanged.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public T call() throws Exception {
        if (callable != null) {
            return callable.call();
        }
        runnable.run();
        return null;
    }

    @Override
    public int compareTo(Runnable other) {
        PriorityRunnable<?> o = other instanceof PriorityFutureTask
                ? ((PriorityFutureTask<?>) other).task : (PriorityRunnable<?>) other;
        if (priority != o.priority) {
            // E.g. this at 5 against another at 2 gives -1, so this one sorts first; other must be
            // a PriorityRunnable or a PriorityFutureTask, else the cast throws.
            return o.priority > priority ? 1 : -1;
        }
        return Long.compare(sequence, o.sequence);
    }
}

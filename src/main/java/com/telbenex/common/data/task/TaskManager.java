/*
 * Holds one shared instance that wraps AsyncValueTask objects into runnables, which hand each task
 * its value and name the running thread, and cancels their futures.
 */
package com.telbenex.common.data.task;

import com.telbenex.common.data.AsyncValueTask;

import java.util.concurrent.Future;

public class TaskManager {

    private static final TaskManager INSTANCE = new TaskManager();

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a runnable that runs the task with the given value, on a thread named after it.
     */
    public <T> Runnable create(final String name, final AsyncValueTask<T> task, final T value) {
        return new Runnable() {
            @Override
            public void run() {
                // The old name is kept so that the finally block can restore it; e.g. a pool
                // thread gets its own name back even if the task throws.
                Thread thread = Thread.currentThread();
                String threadName = thread.getName();
                thread.setName(name);
                try {
                    task.setValue(value);
                    task.run();
                } finally {
                    thread.setName(threadName);
                }
            }
        };
    }

    public void cancel(Future future) {
        if (future != null) {
            future.cancel(true);
        }
    }
}

/*
 * Holds one process-wide PriorityTaskExecutor named "job" and passes tasks to it: plain, with a
 * priority, or awaited for a result.
 */
package com.telbenex.keyboard.commonutils.job;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * The app-wide job pool.
 */
public class JobExecutor {

    private static final JobExecutor INSTANCE = new JobExecutor();

    private final PriorityTaskExecutor executor;

    private JobExecutor() {
        // E.g. one core gives 2 threads and eight cores give 8; the same count fills both size
        // arguments.
        int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
        executor = new PriorityTaskExecutor("job", threads, threads);
    }

    public static JobExecutor getInstance() {
        return INSTANCE;
    }

    public Future<?> execute(Runnable task) {
        return executor.submit(task);
    }

    public Future<?> submit(Runnable task, int priority) {
        return executor.submitWithPriority(task, priority);
    }

    public <T> T awaitResult(Callable<T> task) {
        return executor.awaitResult(task);
    }
}

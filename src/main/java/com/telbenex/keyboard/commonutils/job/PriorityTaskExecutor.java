package com.telbenex.keyboard.commonutils.job;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A thread pool whose queue orders waiting tasks. Each worker thread's Linux priority is set from
 * the task's priority just before it runs, then put back to background afterwards.
 */
public class PriorityTaskExecutor {

    private final PriorityBlockingQueue<Runnable> queue;
    private final ThreadPoolExecutor executor;

    private String threadName;

    protected PriorityTaskExecutor(String threadName, int corePoolSize, int maxPoolSize) {

        this.threadName = threadName;

        // PriorityBlockingQueue orders by natural ordering. The execute override below makes sure
        // only PriorityRunnable or PriorityFutureTask objects reach it. The queue is unbounded, so
        // the pool never starts more than corePoolSize threads.
        queue = new PriorityBlockingQueue<Runnable>();

        executor = new ThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                60L,
                TimeUnit.SECONDS,
                queue,
                new ThreadFactory() {

                    // newThread is synchronized, so the counter gives each thread a distinct
                    // suffix. For example, "job" yields "job0", "job1" and so on.
                    int counter = 0;

                    @Override
                    public synchronized Thread newThread(@NonNull Runnable r) {
                        return new Thread(r, PriorityTaskExecutor.this.threadName + counter++);
                    }
                }
        ) {
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                super.beforeExecute(t, r);

                if (r instanceof PriorityRunnable) {
                    PriorityRunnable pr = (PriorityRunnable) r;
                    applyPriority(pr.getPriority());
                }

                if (r instanceof PriorityFutureTask) {
                    PriorityFutureTask futureTask = (PriorityFutureTask) r;
                    applyPriority(futureTask.getPriority());
                }
            }

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                super.afterExecute(r, t);
                // This runs after every task, so the next task on the same thread does not inherit
                // the previous task's priority.
                resetPriority();
            }

            // submit wraps tasks through newTaskFor. Returning PriorityFutureTask here means
            // execute passes them through without wrapping them again.
            @Override
            protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
                return new PriorityFutureTask<>(callable);
            }

            @Override
            protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
                return new PriorityFutureTask<>(runnable, value);
            }

            @Override
            public void execute(Runnable command) {
                boolean skipWrap = command instanceof PriorityRunnable || command instanceof PriorityFutureTask;
                if (!skipWrap) {
                    command = new PriorityRunnable<>(command);
                }

                super.execute(command);
            }
        };

        // Core threads also exit after 60 idle seconds, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    // Maps a task priority to the Linux thread priority of the worker thread
    private void applyPriority(int priority) {
        // Priority 1 maps to 11, 4 to 8 and 8 to 5. Every other value, including the default 2,
        // maps to THREAD_PRIORITY_BACKGROUND (10). A lower number means a higher scheduling
        // priority.
        switch (priority) {
            case 1: {
                Process.setThreadPriority(11);
                break;
            }
            case 4: {
                Process.setThreadPriority(8);
                break;
            }
            case 8: {
                Process.setThreadPriority(5);
                break;
            }
            default: {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                break;
            }
        }
    }

    private void resetPriority() {
        // Set the priority only when it differs, which avoids a system call after tasks that
        // already ran at background priority.
        int currentPriority = Process.getThreadPriority(Process.myTid());
        if (currentPriority != Process.THREAD_PRIORITY_BACKGROUND) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }
    }

    /**
     * Equivalent to Executor#execute with priority 2.
     * See {@link java.util.concurrent.Executor#execute}
     */
    public void execute (Runnable command) {
        executeWithPriority(command, 2);
    }

    /**
     * Equivalent to ExecutorService#submit with priority 2.
     * See {@link java.util.concurrent.ExecutorService#submit}
     */
    public Future<?> submit (Runnable task) {
        return submitWithPriority(task, 2);
    }


    /**
     * Equivalent to ExecutorService#submit with priority 2.
     * See {@link java.util.concurrent.ExecutorService#submit}
     */
    public <T> Future<T> submit (Callable<T> task) {
        return submitWithPriority(task, 2);
    }

    /**
     * Equivalent to Executor#execute with priority 8.
     * See {@link java.util.concurrent.Executor#execute}
     */
    public void executeBackground(Runnable command) {
        executeWithPriority(command, 8);
    }

    /**
     * Equivalent to ExecutorService#submit with priority 8.
     * See {@link java.util.concurrent.ExecutorService#submit}
     */
    public <T> Future<T> submitBackground(Callable<T> task) {
        return submitWithPriority(task, 8);
    }

    /**
     * Submits the task with priority 8 and blocks the calling thread until the
     * result is available. Returns the default value if an exception occurs or if
     * the result is not available within 500 milliseconds; on a timeout or an
     * interrupt the task is cancelled.
     *
     * @return The result of the task, or the default value.
     */
    public <T> T awaitResult(Callable<T> task, T defaultValue) {


        Future<T> future = submitBackground(task);
        try {
            // This blocks the calling thread for up to 500 ms. A timeout or an interrupt cancels
            // the task, and an interrupt stays set on the calling thread. After an interrupt or a
            // failure, the default value is returned.
            return future.get(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            future.cancel(true);
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            future.cancel(true);
        }
        return defaultValue;
    }

    public <T> T awaitResult(Callable<T> task) {
        // Returns null when the task fails or times out.
        return awaitResult(task, null);
    }

    public void executeWithPriority(Runnable command, int priority) {
        executor.execute(new PriorityRunnable<>(command, priority));
    }

    public <T> Future<T> submitWithPriority(Callable<T> task, int priority) {
        PriorityRunnable priorityTask = new PriorityRunnable<>(task, priority);
        return executor.submit((Callable<T>) priorityTask);
    }

    public Future<?> submitWithPriority(Runnable task, int priority) {
        PriorityRunnable priorityTask = new PriorityRunnable<>(task, priority);
        return executor.submit((Runnable) priorityTask);
    }

    public void executeDelayed(final Runnable runnable, long delay, TimeUnit timeUnit) {
        // A delay of zero or less queues the task at once. A positive delay first waits on the
        // main looper, then queues the task, which may still wait its turn in the pool. A null
        // unit is treated as milliseconds.
        if (delay > 0) {
            if (timeUnit == null) {
                timeUnit = TimeUnit.MILLISECONDS;
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeWithPriority(runnable, 2);
                }
            }, timeUnit.toMillis(delay));
        } else {
            executeWithPriority(runnable, 2);
        }
    }

    public void executeDelayed(Runnable runnable, long delay) {
        executeDelayed(runnable, delay, TimeUnit.MILLISECONDS);
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }
}

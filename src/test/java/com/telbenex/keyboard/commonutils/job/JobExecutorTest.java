/*
 * Tests the shared JobExecutor and a PriorityTaskExecutor. Jobs passed to execute or submit must
 * run and complete their futures, and awaitResult must return the callable's value computed on a
 * worker thread. When the callable runs too long, awaitResult must return null and interrupt it.
 * Jobs queued behind a busy worker must start by descending priority, with equal priorities in the
 * order they were queued.
 */
package com.telbenex.keyboard.commonutils.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JobExecutorTest {

    @Test
    public void runsJobsAndAnswersResults() throws Exception {
        final List<String> ran = new CopyOnWriteArrayList<>();
        Future<?> executed = JobExecutor.getInstance().execute(() -> ran.add("executed"));
        // Submitted with priority 4, the same value the ordering test uses for its "high" job.
        Future<?> submitted = JobExecutor.getInstance().submit(() -> ran.add("submitted"), 4);
        executed.get(5, TimeUnit.SECONDS);
        submitted.get(5, TimeUnit.SECONDS);
        assertTrue(ran.contains("executed") && ran.contains("submitted"));
        // Stripping the digits from the worker thread's name must leave exactly "job", so the name
        // is "job" followed only by digits, for example job3.
        assertEquals("job", JobExecutor.getInstance().awaitResult(() -> Thread.currentThread().getName().replaceAll("\\d", "")));
    }

    @Test
    public void waitingJobsRunHighestPriorityFirstThenInOrder() throws Exception {
        // The ordering below holds only if the gated job occupies the only worker, so that every
        // later job waits in the queue.
        PriorityTaskExecutor executor = new PriorityTaskExecutor("one", 1, 1);
        final CountDownLatch gate = new CountDownLatch(1);
        // Blocks the worker until the gate opens, so all five jobs below are queued before any of
        // them can start.
        executor.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        final List<String> order = new CopyOnWriteArrayList<>();
        // Priorities queued: 1, default, 8, default, 4. The expected order urgent, high, default
        // a, default b, low puts the default priority below 4 and above 1, and keeps the two
        // defaults in FIFO order.
        executor.executeWithPriority(() -> order.add("low"), 1);
        executor.execute(() -> order.add("default a"));
        executor.submitWithPriority(() -> order.add("urgent"), 8);
        executor.execute(() -> order.add("default b"));
        Future<?> last = executor.submitWithPriority(() -> order.add("high"), 4);
        gate.countDown();
        // "high" finishing does not mean everything ran, because three jobs follow it.
        last.get(5, TimeUnit.SECONDS);
        // A priority-1 no-op queues behind "low" because equal priorities run in order, so waiting
        // on it ensures all five jobs have run.
        executor.submitWithPriority(() -> null, 1).get(5, TimeUnit.SECONDS);
        assertEquals("[urgent, high, default a, default b, low]", order.toString());
    }

    @Test
    public void awaitResultGivesUpAfterItsTimeoutAndCancelsTheJob() {
        final CountDownLatch interrupted = new CountDownLatch(1);
        long start = System.nanoTime();
        // The callable sleeps 5 s, far longer than awaitResult waits; an interrupt ends the sleep
        // and releases the latch.
        String result = JobExecutor.getInstance().awaitResult(new Callable<String>() {
            @Override
            public String call() {
                try {
                    Thread.sleep(5000);
                    return "late";
                } catch (InterruptedException e) {
                    interrupted.countDown();
                    return "interrupted";
                }
            }
        });
        long waitedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        assertNull(result);
        // awaitResult returned between 0.5 s and 4 s, well before the 5 s sleep could finish.
        assertTrue(waitedMs >= 500 && waitedMs < 4000);
        try {
            // The abandoned job must observe its interrupt within 2 s.
            assertTrue(interrupted.await(2, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

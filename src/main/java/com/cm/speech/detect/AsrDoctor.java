/*
 * Runs the speech diagnosis and reports its outcome. start runs the audio-state, app and recognize
 * checks one after another on a five-thread pool, stopping at the first that is not ENABLED. It
 * then submits the HAL, framework and algorithm tasks, sleeps 30 seconds while they work, passes
 * the collected AsrDiagnoseResult to DiagnoseReportTask and gives the listener the message chosen
 * by resolveStatus. startPcmDiagnose instead runs only the user-behavior task. Both entry points
 * block their caller, a start is ignored while a run is in progress, and stop cancels a run and
 * releases its tasks.
 */
package com.cm.speech.detect;

import android.os.RemoteException;

import com.cm.speech.detect.task.AlgorithmTask;
import com.cm.speech.detect.task.AppTask;
import com.cm.speech.detect.task.AudioStateTask;
import com.cm.speech.detect.task.DiagnoseReportTask;
import com.cm.speech.detect.task.DiagnoseTask;
import com.cm.speech.detect.task.FrameworkTask;
import com.cm.speech.detect.task.HalTask;
import com.cm.speech.detect.task.RecognizeTask;
import com.cm.speech.detect.task.UserBehaviorTask;
import com.cm.speech.log.SpeechLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsrDoctor {

    private DiagnoseHost host;
    private List<DiagnoseTask> diagnoseTasks;
    private DiagnoseMarker marker;
    private ExecutorService executor;
    /**
     * A single result object serves the doctor's whole lifetime, so statuses from an earlier run
     * remain unless a later status of the same type replaces them.
     */
    private final AsrDiagnoseResult result = new AsrDiagnoseResult();
    private com.cm.speech.DiagnoseListener listener;
    /**
     * stop sets this so that a run finishing afterwards skips the listener; runChecks resets it at
     * the start of each diagnose run.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * The queue is bounded at 128 pending tasks with five threads in the pool, so more than 133
     * outstanding submissions are rejected.
     */
    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(128);
    private final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsrDoctor #" + threadCounter.getAndIncrement());
        }
    };
    private Future<DetectStatus> behaviorFuture;

    /**
     * The state is INIT before any run, PCM_RUNNING or DIAGNOSE_RUNNING during one, and DESTROY
     * after a run ends or is stopped. Only INIT and DESTROY allow a new start.
     */
    private enum DoctorState{
        INIT,PCM_RUNNING,DIAGNOSE_RUNNING,DESTROY
    }

    private DoctorState state;

    public AsrDoctor(DiagnoseHost host,DiagnoseMarker marker) {
        this.host = host;
        this.marker = marker;
        initExecutor();
        this.state = DoctorState.INIT;
    }

    public void setListener(com.cm.speech.DiagnoseListener listener) {
        this.listener = listener;
    }

    private void initExecutor() {
        // A pool shut down by a previous run is replaced here. workQueue and threadFactory are
        // shared across pools, so thread numbering carries on from the last run.
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(5, 5, 200, TimeUnit.SECONDS, workQueue, threadFactory);
        }
        if(diagnoseTasks == null){
            diagnoseTasks = new ArrayList<>();
        }
    }

    /**
     * Blocks the calling thread for the whole run, normally over 30 seconds because of the
     * background wait, and the listener is called on this same thread.
     */
    public void start() {
        if (canStart()) {
            state = DoctorState.DIAGNOSE_RUNNING;
            initExecutor();
            String errorInfo = runChecks();
            notifyListener(errorInfo);
        }
    }

    private boolean canStart(){
        return state == DoctorState.INIT || state == DoctorState.DESTROY;
    }

    private String runChecks() {
        String errorInfo;
        try {
            // The boolean from runAllChecks is not used, so the background checks and the report
            // run even when an earlier check failed.
            stopped.set(false);
            runAllChecks();
            runBackgroundChecks();
            runReportTask();
            shutdownExecutor();
            errorInfo = null;
        } catch (Exception e) {
            SpeechLog.warnThrowable("AsrDoctor", e);
            errorInfo = e.getMessage();
        }
        // The state becomes DESTROY whether or not the run failed, so a new start is accepted
        // right afterwards.
        state = DoctorState.DESTROY;
        return result.resolveStatus(errorInfo);
    }

    // 依次检测，前一项不可用时不再继续
    private boolean runAllChecks() {
        // Because && short-circuits, an audio state that is not ENABLED means the app and
        // recognize tasks are never submitted.
        return runAudioCheck() && runAppCheck() && runRecognizeCheck();
    }

    private boolean runAudioCheck() {
        Future<DetectStatus> future = executor.submit(new AudioStateTask());
        if (future != null) {
            try {
                // get waits with no timeout. An interrupt or a task exception is logged and counts
                // as a failed check.
                DetectStatus status = future.get();
                if (status != null) {
                    result.addStatus(status);
                }
                return status != null && status.getStatus() == DetectStatus.Availability.ENABLED;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean runAppCheck() {
        AppTask appTask = new AppTask(host);
        Future<DetectStatus> future = executor.submit(appTask);
        if (future != null) {
            try {
                // Same handling as runAudioCheck: the wait has no limit, and any exception counts
                // as not enabled.
                DetectStatus status = future.get();
                if (status != null) {
                    result.addStatus(status);
                }
                return status != null && status.getStatus() == DetectStatus.Availability.ENABLED;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean runRecognizeCheck() {
        RecognizeTask recognizeTask = new RecognizeTask(host, result);
        // While this check runs, startWakeup reaches the recognize task.
        setWakeUpListener(recognizeTask);
        // stopTasks releases every task in this list when stop is called; contains keeps the same
        // task from being added twice.
        if(diagnoseTasks != null && !diagnoseTasks.contains(recognizeTask)){
            diagnoseTasks.add(recognizeTask);
        }
        Future<DetectStatus> future = executor.submit(recognizeTask);
        if (future != null) {
            try {
                // Waits at most 15 seconds. On timeout the check counts as failed, and the finally
                // block stops the task.
                DetectStatus status = future.get(15000, TimeUnit.MILLISECONDS);
                if (status != null) {
                    result.addStatus(status);
                }
                return status != null && status.getStatus() == DetectStatus.Availability.ENABLED;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            } finally {
                // Runs on success, timeout or failure, so the task is always stopped and
                // startWakeup no longer reaches it.
                wakeUpListener = null;
                recognizeTask.stopTest();
            }
        }
        // This is reached only after an exception, because a returned status leaves the method
        // from inside the try.
        SpeechLog.info("AsrDoctor", "no regnose result ");
        return false;
    }

    private void runBackgroundChecks() {

        HalTask halTask = new HalTask(result);
        if(diagnoseTasks != null && !diagnoseTasks.contains(halTask)){
            diagnoseTasks.add(halTask);
        }
        // The futures of these three tasks are not kept, so nothing here waits for or reads their
        // return values; the fixed sleep below is the only wait.
        executor.submit(halTask);

        FrameworkTask frameworkTask = new FrameworkTask(result);
        if(diagnoseTasks != null && !diagnoseTasks.contains(frameworkTask)){
            diagnoseTasks.add(frameworkTask);
        }
        executor.submit(frameworkTask);

        AlgorithmTask algorithmTask = new AlgorithmTask(result,host);
        if(diagnoseTasks != null && !diagnoseTasks.contains(algorithmTask)){
            diagnoseTasks.add(algorithmTask);
        }
        executor.submit(algorithmTask);
        try {
            // 等待后台检测任务执行
            Thread.sleep(30000);
        } catch (InterruptedException e) {
            SpeechLog.warnThrowable("AsrDoctor", e);
        } finally {
            // Only the HAL and framework tasks are released after the wait; the algorithm task is
            // not released here.
            halTask.release();
            frameworkTask.release();
        }
    }

    private void notifyListener(String errorInfo) {
        // Skipped after stop. A RemoteException from the listener is logged and not rethrown.
        if (!stopped.get() && listener != null) {
            try {
                listener.onDiagnose(buildReport(errorInfo));
            } catch (RemoteException e) {
                SpeechLog.warn("AsrDoctor", "diagnose remote error = " + e);
            }
        }
    }

    private String buildReport(String errorInfo) {
        // Builds {"detectInfo":[{"uploadPath":"/sdcard/Kratos/detect/"}],"errorInfo":...}. A null
        // errorInfo leaves that key out, because JSONObject.put with a null value removes the key.
        JSONObject ret = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uploadPath", "/sdcard/Kratos/detect/");
            JSONArray infoArray = new JSONArray();
            infoArray.put(0, jsonObject);
            ret.put("detectInfo", infoArray);
            ret.put("errorInfo", errorInfo);
        } catch (JSONException e) {
            SpeechLog.warnThrowable("AsrDoctor", e);
            try {
                ret.put("errorInfo", "parse json exception = " + e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return ret.toString();
    }

    private void runReportTask() {
        DiagnoseReportTask reportTask = new DiagnoseReportTask(result);
        reportTask.report();
    }

    public void stop() {
        // Acts only during a run and does nothing in INIT or DESTROY. It does not touch the thread
        // blocked in start; that thread's final notify is skipped because stopped is set.
        if(state == DoctorState.PCM_RUNNING || state == DoctorState.DIAGNOSE_RUNNING) {
            stopped.set(true);
            shutdownExecutor();
            stopTasks();
            state = DoctorState.DESTROY;
        }
    }

    private void stopTasks() {
        if (diagnoseTasks != null && diagnoseTasks.size() > 0) {
            for (DiagnoseTask task : diagnoseTasks) {
                task.release();
            }
        }
    }

    /**
     * awaitTermination returns true only once the pool has terminated. Otherwise, after 800 ms,
     * shutdownNow interrupts running tasks and drops queued ones, and an interrupt during the wait
     * goes straight to shutdownNow.
     */
    private void shutdownExecutor() {
        if (executor != null) {
            try {
                if (!executor.awaitTermination(800, TimeUnit.MILLISECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
            }
        }
    }

    /**
     * Blocks the caller for up to 60 seconds on the user-behavior task and ends in DESTROY with
     * the pool shut down. Its status goes into result, but nothing here notifies the listener.
     */
    public void startPcmDiagnose() {
        if(canStart()) {
            state = DoctorState.PCM_RUNNING;
            initExecutor();
            startBehaviorTask();
        }
    }

    /**
     * This needs a live pool, as set up by initExecutor in startPcmDiagnose; submitting to a pool
     * that is already shut down throws RejectedExecutionException.
     */
    public void startBehaviorTask(){
        behaviorFuture = executor.submit(new UserBehaviorTask(host));
        awaitFuture(behaviorFuture);
    }

    private void awaitFuture(Future<DetectStatus> behaviorFuture) {
        if(behaviorFuture != null){
            try {
                // On timeout or failure nothing is added, but the state change and shutdown below
                // run in every case.
                DetectStatus detectStatus = behaviorFuture.get(60000,TimeUnit.MILLISECONDS);
                if (detectStatus != null) {
                    result.addStatus(detectStatus);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }
        state = DoctorState.DESTROY;
        shutdownExecutor();
    }

    /**
     * This is non-null only while runRecognizeCheck is running, so startWakeup does nothing
     * outside a recognize check.
     */
    private DiagnoseListener wakeUpListener;

    public void startWakeup(){
        if(wakeUpListener != null){
            wakeUpListener.onWakeUp();
        }
    }

    public void flush() {
    }

    public void setWakeUpListener(DiagnoseListener listener){
        wakeUpListener = listener;
    }

    /**
     * RecognizeTask implements this, which lets startWakeup reach the running recognize check.
     */
    public interface DiagnoseListener{
        void onWakeUp();
    }

}

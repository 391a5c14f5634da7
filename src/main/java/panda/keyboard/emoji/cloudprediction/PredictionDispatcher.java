/*
 * Routes prediction events to listeners registered per priority, where an event's type is its
 * priority. An event of equal or lower priority is dropped while the current listener's timeout
 * has not passed since the last dispatch; an event that gets through first stops every other
 * listener. Each listener is wrapped so that stopping it also stops the report entry found in
 * CloudPredictionClient under the event's predict id. Registration, clearing and event handling
 * run on handler thread 0.
 */
package panda.keyboard.emoji.cloudprediction;

import android.util.SparseArray;

import com.telbenex.keyboard.commonutils.MainHandler;

import java.util.ArrayList;
import java.util.List;

import panda.keyboard.emoji.cloudprediction.model.PredictionEvent;
import panda.keyboard.emoji.cloudprediction.model.PredictionItem;
import panda.keyboard.emoji.cloudprediction.report.PredictionReport;
import panda.keyboard.emoji.util.ListenerHub.HubListener;

public final class PredictionDispatcher implements HubListener {

    private static PredictionDispatcher sSelf;

    private SparseArray<ListenerEntry> listeners = new SparseArray<>();
    
    /**
     * Priority of the listener that last received an event; -1 until the first dispatch.
     */
    private int currentPriority = -1;
    
    /**
     * Wall-clock time of the last dispatch, compared by isDuplicate against the current listener's
     * timeout.
     */
    private long lastDispatchTime;
    
    /**
     * First-item texts already dispatched for types 3, 4 and 5; it grows until clearSentKeys or
     * clear runs.
     */
    private List<String> sentKeys = new ArrayList<>();

    private PredictionDispatcher() {
    }

    public static PredictionDispatcher getInstance() {
        if (sSelf == null) {
            synchronized (PredictionDispatcher.class) {
                if (sSelf == null) {
                    sSelf = new PredictionDispatcher();
                }
            }
        }
        return sSelf;
    }

    /**
     * A second registration at the same priority replaces the first; minExpireMillis becomes the
     * window during which this listener, once current, blocks events of equal or lower priority.
     */
    public void register(int priority, HubListener listener, long minExpireMillis, boolean reportEnabled) {
        MainHandler.assertThread(0);
        ListenerEntry entry = new ListenerEntry(listener, minExpireMillis, reportEnabled);
        listeners.put(priority, entry);
    }

    /**
     * Stops only the current listener, and only when it was registered with reporting enabled.
     */
    @Override
    public void onStop() {
        MainHandler.assertThread(0);
        ListenerEntry entry = listeners.get(currentPriority);
        if (null == entry) {
            return;
        }
        HubListener l = entry.getListener();
        if (entry.isReportEnabled() && null != l) {
            l.onStop();
        }
    }

    @Override
    public void onEvent(PredictionEvent event) {
        MainHandler.assertThread(0);

        int priority = event.getType();
        if (priority == -1) {
            return;
        }
        // Example: listener 5 has timeout 2000 and received its event at 1000; a type 3 event at
        // 2500 is dropped since 1500 < 2000, while a type 6 event skips this check.
        if (priority <= currentPriority) {
            if (isDuplicate(currentPriority, lastDispatchTime)) {
                return;
            }
        }
        ListenerEntry entry = listeners.get(priority);
        if (null == entry) {
            return;
        }
        HubListener l = entry.getListener();
        if (null == l) {
            return;
        }
        // Every other listener is stopped before the new one receives the event, then the priority
        // and time are recorded.
        if (shouldDispatch(event)) {
            cancelOthers(priority);
            lastDispatchTime = System.currentTimeMillis();
            currentPriority = priority;
            l.onEvent(event);
        }
    }

    public void clearSentKeys() {
        MainHandler.assertThread(0);
        sentKeys.clear();
    }

    public void unregister(int priority) {
        MainHandler.assertThread(0);
        listeners.remove(priority);
    }

    public void clear() {
        MainHandler.assertThread(0);
        listeners.clear();
        sentKeys.clear(); 
    }

    private boolean isDuplicate(int priority, long checkTime) {
        boolean ret = false;
        ListenerEntry entry = listeners.get(priority);
        if (null == entry) {
            return ret;
        }
        long curTime = System.currentTimeMillis();
        // Math.abs makes a clock that moved backwards count by distance rather than pass
        // automatically.
        if (Math.abs(curTime - checkTime) < entry.getTimeout()) {
            ret = true;
        }
        return ret;
    }

    /**
     * Stops every registered listener except the protected priority, whether or not reporting is
     * enabled for it.
     */
    private void cancelOthers(int protect) {
        MainHandler.assertThread(0);

        for (int i = 0; i < listeners.size(); i++) {
            int key = listeners.keyAt(i);
            if (protect == key) {
                continue;
            }
            ListenerEntry entry = listeners.get(key);
            HubListener listener = entry.getListener();
            if (null != listener) {
                listener.onStop();
            }
        }
    }

    // Types 3, 5 and 4 are only dispatched once per distinct first item
    private boolean shouldDispatch(PredictionEvent event) {
        boolean result = true;
        int type = event.getType();
        if (type == 3 || type == 5 || type == 4) {
            if (null == event.getItems() || event.getItems().isEmpty()) {
                result = false;
            } else {
                String word = ((PredictionItem) event.getItems().get(0)).getText();
                if (sentKeys.contains(word)) {
                    result = false;
                } else {
                    sentKeys.add(word);
                }
            }
        } else if (null == event.getItems() || event.getItems().isEmpty()) {
            result = false;
        }
        return result;
    }

    /**
     * Holds the wrapped listener, so getListener hands out the ReportingListener, not the one
     * passed to register.
     */
    class ListenerEntry {

        private ReportingListener wrapper;
        private long timeout;
        private boolean reportEnabled;

        ListenerEntry(HubListener listener, long timeoutMillis, boolean reportEnabled) {
            this.wrapper = new ReportingListener(listener);
            this.timeout = timeoutMillis;
            this.reportEnabled = reportEnabled;
        }

        HubListener getListener() {
            return wrapper;
        }

        long getTimeout() {
            return timeout;
        }

        boolean isReportEnabled() {
            return reportEnabled;
        }

    }

    /**
     * Adds report tracking around a listener: onEvent keeps the report entry for the event's
     * predict id, and onStop stops that entry, when one was found, before stopping the listener.
     */
    class ReportingListener implements HubListener {

        private HubListener listener;
        private PredictionReport.PredictionListener reportEntry;

        ReportingListener(HubListener listener) {
            MainHandler.assertThread(0);
            this.listener = listener;
        }

        @Override
        public void onStop() {
            MainHandler.assertThread(0);
            if (null != reportEntry) {
                reportEntry.stop();
            }
            listener.onStop();
        }

        @Override
        public void onEvent(PredictionEvent event) {
            MainHandler.assertThread(0);
            this.reportEntry = CloudPredictionClient.getInstance().getReport(event.getPredictId());
            listener.onEvent(event);
        }

    }

}

package panda.keyboard.emoji.search.news;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Times the reading of an article on the main thread: it counts only while started, reports its
 * progress every second and completes once READ_MILLIS were counted; a start after that counts
 * again from 0.
 */
class RewardTimer implements Runnable {

    static final long READ_MILLIS = 30000;
    private static final long TICK_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressListener listener;
    private long counted;
    private long startedAt = -1;

    RewardTimer(ProgressListener listener) {
        this.listener = listener;
    }

    void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    void start() {
        if (startedAt < 0) {
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(this, Math.min(TICK_MILLIS, READ_MILLIS - counted));
        }
    }

    void stop() {
        if (startedAt >= 0) {
            counted += SystemClock.uptimeMillis() - startedAt;
            startedAt = -1;
            handler.removeCallbacks(this);
        }
    }

    void reset() {
        stop();
        counted = 0;
        if (listener != null) {
            listener.onProgress(0);
        }
    }

    @Override
    public void run() {
        stop();
        if (counted >= READ_MILLIS) {
            counted = 0;
            if (listener != null) {
                listener.onComplete();
            }
        } else {
            start();
            if (listener != null) {
                listener.onProgress((float) counted / READ_MILLIS);
            }
        }
    }

    interface ProgressListener {

        /** @param progress from 0 to 1 */
        void onProgress(float progress);

        void onComplete();
    }
}

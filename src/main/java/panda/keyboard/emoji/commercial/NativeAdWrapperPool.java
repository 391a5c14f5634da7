/*
 * Keeps native ads in a TreeSet ordered by priority and then by timestamp, capped at a fixed
 * capacity, and treats ads older than the expire time as stale. Adding past capacity evicts the
 * first element in that order. pollFirst discards expired heads until it reaches a fresh ad, and
 * clearExpireAd sweeps the whole set. isExpire judges the set by its last element.
 */
package panda.keyboard.emoji.commercial;

import android.text.TextUtils;
import android.util.Log;

import com.telbenex.keyboard.commonutils.AppGlobals;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import panda.keyboard.emoji.commercial.ad.NativeAdWrapper;

/**
 * 广告池
 */

public class NativeAdWrapperPool extends TreeSet<NativeAdWrapper> {

    private final int mCapacity;
    private final long mExpireTime;
    private static final String TAG = "pool_ad";

    /**
     * @param capacity   容量
     * @param expireTime 过期时间
     */
    public NativeAdWrapperPool(int capacity, long expireTime) {
        super(new Comparator<NativeAdWrapper>() {
            @Override
            public int compare(NativeAdWrapper lhs, NativeAdWrapper rhs) {
                // Sorts ascending by priority, then by timestamp, so the first element is the
                // lowest-priority, oldest ad. Two ads with equal priority and timestamp compare as
                // 0, and the set keeps only the one added first.
                int priorityDiff = lhs.priority - rhs.priority;
                if (priorityDiff == 0) {
                    long timeDiff = lhs.timestamp - rhs.timestamp;
                    if (timeDiff == 0) {
                        return 0;
                    } else {
                        return timeDiff > 0 ? 1 : -1;
                    }
                } else {
                    return priorityDiff > 0 ? 1 : -1;
                }
            }
        });
        this.mCapacity = capacity;
        this.mExpireTime = expireTime;
    }

    public int getCapacity() {
        return mCapacity;
    }

    @Override
    public boolean add(NativeAdWrapper adWrapper) {
        // Insertion happens before the size check. With capacity 3, a fourth add briefly holds 4
        // ads and then evicts the first element, which can be the ad just added if it sorts first.
        boolean isAdded = super.add(adWrapper);
        if (size() > mCapacity) {
            // super.pollFirst bypasses the expiry skipping in the override below, so exactly one
            // element is evicted.
            NativeAdWrapper pollFirst = super.pollFirst();
            if (AppGlobals.debug) {
                if (isAdExpire(pollFirst)) {
                    Log.e(TAG, "remove expire ad = " + pollFirst.id);
                } else {
                    Log.e(TAG, "Warning! Occur Waste! wrapper = " + pollFirst.id + " ;" + pollFirst);
                }
            }
        }
        return isAdded;
    }

    @Override
    public NativeAdWrapper pollFirst() {
        NativeAdWrapper pollFirst = super.pollFirst();
        //如果队列不为空，但是第一项已经过期
        if (pollFirst != null && isAdExpire(pollFirst)) {
            if (AppGlobals.debug) {
                Log.e(TAG, "Warning! Occur expire! ad = " + pollFirst);
            }
            // Recursion drops each expired head in turn; an empty set ends it with null.
            return pollFirst();
        }
        return pollFirst;
    }

    public void clearExpireAd() {
        if (isEmpty()) {
            return;
        }
        for (Iterator<NativeAdWrapper> iterator = iterator(); iterator.hasNext(); ) {
            NativeAdWrapper nativeAdWrapper = iterator.next();
            if (isAdExpire(nativeAdWrapper)) {
                iterator.remove();
            }
        }
    }

    private boolean isAdExpire(NativeAdWrapper nativeAdWrapper) {
        // Uses wall-clock time, so timestamp must be in System.currentTimeMillis units. For
        // example, with expireTime 60000 an ad 61 seconds old counts as expired.
        return System.currentTimeMillis() - nativeAdWrapper.timestamp > mExpireTime;
    }

    /**
     * 判断整个队列是否过期 , 只要当前队列最后一个广告过期,则当前队列过期
     *
     * @return 队列为空或最后一个广告过期时返回 true
     */
    public boolean isExpire() {
        // last() throws on an empty set, hence the isEmpty check before it.
        NativeAdWrapper last = isEmpty() ? null : last();
        if (last == null) {
            return true;
        }
        return isAdExpire(last);
    }

    /**
     * 队列是否已满
     */
    public boolean isFull() {
        return size() >= getCapacity();
    }


    /**
     * 根据ID 查到广告
     *
     * @param id 广告对象的id
     * @return 返回队列中对应的广告
     */
    public NativeAdWrapper findAdById(String id) {
        Iterator<NativeAdWrapper> iterator = iterator();
        while (iterator.hasNext()) {
            NativeAdWrapper adWrapper = iterator.next();
            if (adWrapper != null && TextUtils.equals(adWrapper.id, id)) {
                return adWrapper;
            }
        }
        return null;
    }
}

package com.cm.speech.qnet.bean;

import com.cm.speech.log.SpeechLog;

/**
 * Simple object pool mechanism implementation.<br/>
 * If a object's class extends this, then the object can be cached for reuse. By this way, the memory allocation cost
 * may be reduced.
 */
public class CacheBean {
	private static final Object lock = new Object();
	private static CacheBean head; //head of the LL list
	private static int size = 0;
	private static int maxSize = 50;

	private CacheBean next; //next node in the LL list

	/**
	 * Returns null when the pool is empty, and callers then allocate a new object. One static pool
	 * is shared by all subclasses, and the unchecked cast is checked only at the caller's
	 * assignment.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends CacheBean> T obtain() {
		synchronized (lock) {
			if (head != null) {
				CacheBean h = head;
				head = h.next;
				h.next = null;
				size--;
				return (T)h;
			}
		}
		return null;
	}

	/**
	 * Recycle the current object if needed.
	 */
	public void recycle() {
		synchronized (lock) {
			// The pool grows to maxSize + 1 objects; after that, recycled objects are left for
			// garbage collection.
			if (size > maxSize) {
				SpeechLog.warn("CacheBean", "need expand pool size, current pool size:" + size + " ;object:" + head);
				return;
			}

			next = head;
			head = this;
			size++;
		}
	}

}

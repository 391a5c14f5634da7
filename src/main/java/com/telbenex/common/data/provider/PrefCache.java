/*
 * Keeps an in-memory map of preference values as strings, backed by PrefStorage and reached
 * through a singleton created on first getInstance. The constructor posts a task to MainHandler
 * queue 3 that loads every stored entry and then registers a ContentObserver on the
 * shared_preferences URI, so reads made before it runs fall back to storage. The typed getters and
 * setters all go through getValue and putValue, which store each value's String form and parse it
 * back by the type of the default. Change URIs ending in insert, update or delete patch the map
 * from their query parameters, then each PrefChangeListener is told about each key.
 */
package com.telbenex.common.data.provider;

import android.app.Application;
import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;

import com.telbenex.common.data.provider.model.PrefEntry;
import com.telbenex.common.data.provider.storage.PrefStorage;
import com.telbenex.keyboard.commonutils.MainHandler;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class PrefCache {

    /**
     * Every read and write of mCache locks on the map itself, since callers, the posted load task
     * and observer callbacks all touch it.
     */
    private final PrefStorage mStorage;
    private final HashMap<String, String> mCache = new HashMap<>();
    /**
     * Read once in the constructor to build mStorage; if still null there, it is taken from a
     * holder's application field, and later setApplication calls don't affect the existing
     * instance.
     */
    private static Application sApplication;
    private final List<PrefChangeListener> mListeners = new ArrayList<>();

    private PrefCache() {
        if (sApplication == null) {
            sApplication = com.cm.kinfoc.userbehavior.AppHolder.application;
        }
        mStorage = new PrefStorage(sApplication);
        MainHandler.post(3, new Runnable() {
            @Override
            public void run() {
                // Loads every stored pair in one call; a null result leaves the map as it is.
                HashMap<String, String> ppCopy = mStorage.getAll();
                if (ppCopy != null) {
                    synchronized (mCache) {
                        mCache.putAll(ppCopy);
                    }
                }

                // The observer is registered only after the initial load, so notified changes are
                // applied on top of the stored values.
                registerUriObserver();
            }
        });

    }

    public static void setApplication(Application app) {
        sApplication = app;
    }

    public static PrefCache getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * The JVM creates sInstance when this holder class is first used, on the first getInstance
     * call, and class initialisation makes that creation happen once across threads.
     */
    private static class SingletonHolder {
        private static final PrefCache sInstance = new PrefCache();
    }


    /**
     * 最底层的get，所有get操作都要调到这里
     *
     * @param defaultValue 默认值typevalue的类型决定将返回对应类型的值
     *                     如：defaultValue是String返回String值
     */
    public <E> E getValue(final String key, E defaultValue) {
        // An empty or null key makes throwTypeError throw WrongTypeException with its one-argument
        // message, naming the operation from the default's class.
        if (TextUtils.isEmpty(key)) {
            throwTypeError("get " + defaultValue.getClass().getSimpleName());
        }

        String value = null;
        synchronized (mCache) {
            value = mCache.get(key);
        }

        // An empty cached string also counts as a miss, so a key cached as empty below is looked
        // up in storage again on each read.
        if (TextUtils.isEmpty(value)) {
            //去数据库查询
            value = mStorage.query(key);

            synchronized (mCache) {
                // Whatever storage returns, null included, replaces the cached entry.
                mCache.put(key, value);
            }
        }

        // Still no value, so the key is cached as an empty string and the default is returned.
        if (TextUtils.isEmpty(value)) {
            synchronized (mCache) {
                mCache.put(key, "");
            }
            return defaultValue;
        }

        // The default's runtime type picks the parse: getInt("n", 0) with stored "42" returns 42,
        // while stored "abc" throws NumberFormatException, which is caught and yields the default.
        try {
            if (defaultValue instanceof Long) {
                return (E) Long.valueOf(Long.parseLong(value));
            }
            if (defaultValue instanceof Integer) {
                return (E) Integer.valueOf(Integer.parseInt(value));
            }
            if (defaultValue instanceof String) {
                return (E) value;
            }
            if (defaultValue instanceof Boolean) {
                // A Boolean default accepts only the exact strings true and false; anything else,
                // such as "1", falls through to the default.
                if ("true".equals(value) || "false".equals(value)) {
                    return (E) Boolean.valueOf(Boolean.parseBoolean(value));
                }
            }
            if (defaultValue instanceof Float) {
                return (E) Float.valueOf(Float.parseFloat(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also reached for default types other than the five handled, such as a Double.
        return defaultValue;
    }

    public void putValue(final String key, final Object typeValue) {
        synchronized (mCache) {
            String oldValue = mCache.get(key);
            if (oldValue != null) {
                // Values are compared as String.valueOf, so putInt(k, 5) after putString(k, "5")
                // returns here and writes nothing to storage.
                if (oldValue.equals(String.valueOf(typeValue))) {
                    return;
                }
            }
            // The map is updated first, under the lock; the storage save below runs on the
            // caller's thread outside it, and a failed save is only logged.
            mCache.put(key, String.valueOf(typeValue));
        }

        final PrefEntry pe = new PrefEntry();
        pe.key = key;
        try {
            pe.value = String.valueOf(typeValue);
            mStorage.save(pe);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getValue(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return getValue(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return getValue(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return getValue(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return getValue(key, defaultValue);
    }

    public void putBoolean(String key, boolean typeValue) {
        putValue(key, typeValue);
    }

    public void putFloat(String key, float typeValue) {
        putValue(key, typeValue);
    }

    public void putInt(String key, int typeValue) {
        putValue(key, typeValue);
    }

    public void putLong(String key, long typeValue) {
        putValue(key, typeValue);
    }

    public void putString(String key, String typeValue) {
        putValue(key, typeValue);
    }

    public boolean remove(final String key) {
        // Only the map entry goes, and the method returns true whatever happens; the next getValue
        // for this key misses the map and queries storage again.
        synchronized (mCache) {
            mCache.remove(key);
        }
        MainHandler.post(3, new Runnable() {
            @Override
            public void run() {
                // 只构造条目，不写入存储
                PrefEntry pe = new PrefEntry();
                pe.key = key;
            }
        });
        return true;
    }

    public boolean containsKey(String key) {
        synchronized (mCache) {
            // Keys cached as an empty string after a miss in getValue also count as present here.
            if (mCache.containsKey(key)) {
                return true;
            }
        }
        return mStorage.contains(key);
    }

    /**
     * 抛出类型错误
     */
    private void throwTypeError(String... desc) {
        // The message depends on the argument count: none, one (an operation name, as getValue
        // passes), or two or more (a key and a type, with extra arguments ignored).
        StringBuilder sb = new StringBuilder();
        if (desc.length == 0) {//没有具体内容
            sb.append("Multi process SharedPreference error!");
        } else if (desc.length == 1) {//只有一个，是desc
            sb.append(desc[0]);
            sb.append(" error. Because the key is null");
        } else if (desc.length > 1) {
            sb.append("This key ");
            sb.append(desc[0]);//key
            sb.append(" get \"");
            sb.append(desc[1]);//类型
            sb.append("\" type failed!Cheack it!");
        }

        throw new WrongTypeException(sb.toString());
    }


    private void registerUriObserver() {
        // Without an application context no observer is registered, and the map gets no change
        // updates.
        if (sApplication == null || sApplication.getApplicationContext() == null) {
            return;
        }

        // Callbacks are delivered on MainHandler queue 3.
        ContentObserver co = new ContentObserver(MainHandler.getHandler(3)) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
            }

            @Override
            public boolean deliverSelfNotifications() {
                return false;
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // The URI form carries the operation and the keys on to onUriChanged.
                super.onChange(selfChange, uri);
                onUriChanged(uri);
            }
        };

        // Passing true also matches descendant URIs, so paths such as shared_preferences/update
        // reach this observer.
        sApplication.getApplicationContext().getContentResolver().registerContentObserver(ProviderUris.SHARED_PREFERENCES_URI, true, co);
    }

    private void onUriChanged(Uri uri) {
        // The last segment names the operation and the query parameters carry keys and values:
        // .../shared_preferences/update?volume=7 puts volume mapped to "7" into the map.
        String opt = uri.getLastPathSegment();
        if (TextUtils.isEmpty(opt)) {
            return;
        }
        Set<String> keys = null;
        if (opt.equals("insert") || opt.equals("update")) {
            keys = uri.getQueryParameterNames();
            for (String key : keys) {
                // Values arrive URL-encoded; the one-argument URLDecoder.decode uses the platform
                // default charset.
                String value = URLDecoder.decode(uri.getQueryParameter(key));
                synchronized (mCache) {
                    mCache.put(key, value);
                }
            }
        } else if (opt.equals("delete")) {
            keys = uri.getQueryParameterNames();
            for (String key : keys) {
                synchronized (mCache) {
                    mCache.remove(key);
                }
            }
        }
        // Any other operation leaves keys null, and no listener is called.
        if (keys == null) {
            return;
        }
        // Each listener gets one call per key, made while the mListeners lock is held.
        synchronized (mListeners) {
            for (PrefChangeListener listener : mListeners) {
                for (String key : keys) {
                    listener.onKeyChanged(key);
                }
            }
        }
    }

    public void addListener(PrefChangeListener listener) {
        synchronized (mListeners) {
            // Duplicates are ignored, so a listener added twice is still called once per key.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeListener(PrefChangeListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public interface PrefChangeListener {
        void onKeyChanged(String key);
    }
}

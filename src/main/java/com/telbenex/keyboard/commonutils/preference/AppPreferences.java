package com.telbenex.keyboard.commonutils.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telbenex.keyboard.commonutils.AppGlobals;

/**
 * Wraps one SharedPreferences file for the whole process. Every entry is stored under module + "_"
 * + key, and the overloads without a module use the module "default". For example, putInt("count",
 * 3) writes the entry "default_count".
 */
public final class AppPreferences {
    private SharedPreferences prefs;

    private static AppPreferences instance;

    /**
     * Gets an instance of AppPreferences.
     *
     * @return Singleton AppPreferences instance.
     */
    public static AppPreferences getInstance() {
        // The instance is created lazily under the class lock, so concurrent first calls share one
        // object. The file chosen by the constructor stays fixed for the life of the process.
        synchronized (AppPreferences.class) {
            if (instance == null) {
                instance = new AppPreferences();
            }
        }
        return instance;
    }

    private AppPreferences() {
        Context context = AppGlobals.getInstance().getContext();
        // Process type 4 keeps its own preference file
        if (AppGlobals.getInstance().getProcessType() == 4) {
            // A value written in a type 4 process is not visible to the other processes, and the
            // reverse is also true.
            prefs = context.getSharedPreferences("keyboard_theme_pref", Context.MODE_PRIVATE);
        } else {
            prefs = context.getSharedPreferences("keyboard_pref", Context.MODE_PRIVATE);
        }
    }

    /**
     * Get preference value of type String.
     *
     * @param key Key name of preference item.
     * @param def Default value.
     * @return Preference value, return default value if preference value is not existed.
     */
    public String getString(String key, String def) {
        return getString("default", key, def);
    }

    /**
     * Get preference value of type String.
     *
     * @param key Key name of preference item.
     * @param module Module name.
     * @param def Default value
     * @return Preference value, return default value if preference value is not existed.
     */
    public String getString(String module, String key, String def) {
        // The capacity is both lengths plus one for the separator. For example, module "theme" and
        // key "color" give "theme_color", which is 11 chars. Because "_" may also appear inside
        // names, module "a" with key "b_c" and module "a_b" with key "c" both read the entry
        // "a_b_c". A null module or key throws NullPointerException here. The put methods ignore
        // null instead.
        StringBuilder spaceKey = new StringBuilder(
                module.length() + key.length() + 1).append(module).append("_").append(key);
        return prefs.getString(spaceKey.toString(), def);
    }

    /**
     * Set preference value of type String.
     *
     * @param key Key name of preference item.
     * @param value Preference value.
     */
    public void putString(String key, String value) {
        putString("default", key, value);
    }

    /**
     * Set preference value of type String.
     *
     * @param value Preference value.
     * @param module Module name.
     * @param key Key name of preference item.
     */
    public void putString(String module, String key, String value) {
        putString(module, key, value, false);
    }

    public void putString(String module, String key, String value, boolean imm) {
        // A null module or key writes nothing and gives no signal to the caller.
        if (module == null || key == null) {
            return;
        }
        StringBuilder spaceKey = new StringBuilder(module.length() + key.length() + 1);
        spaceKey.append(module);
        spaceKey.append("_");
        spaceKey.append(key);
        // commit writes to disk synchronously and blocks the caller until the write finishes.
        // apply updates the in-memory map at once and writes in the background. Pass imm as true
        // only when the value must be on disk before continuing.
        if (imm) {
            prefs.edit().putString(spaceKey.toString(), value).commit();
        } else {
            prefs.edit().putString(spaceKey.toString(), value).apply();
        }
    }

    /**
     * Get preference value of type Integer.
     *
     * @param key Key name of preference item.
     * @param def Default value.
     * @return Preference value, return default value if preference value is not existed.
     */
    public int getInt(String key, int def) {
        return getInt("default", key, def);
    }

    /**
     * Get preference value of type Integer.
     *
     * @param key Key name of preference item.
     * @param module Module name.
     * @param def Default value
     * @return Preference value, return default value if preference value is not existed.
     */
    public int getInt(String module, String key, int def) {
        StringBuilder spaceKey = new StringBuilder(
                module.length() + key.length() + 1).append(module).append("_").append(key);
        // If this entry was stored with another type, SharedPreferences throws ClassCastException
        // instead of returning def.
        return prefs.getInt(spaceKey.toString(), def);
    }

    /**
     * Set preference value of type Integer.
     *
     * @param key Key name of preference item.
     * @param value Preference value.
     */
    public void putInt(String key, int value) {
        putInt("default", key, value);
    }

    /**
     * Set preference value of type Integer.
     *
     * @param key Key name of preference item.
     * @param module Module name.
     * @param value Preference value.
     */
    public void putInt(String module, String key, int value) {
        putInt(module, key, value, false);
    }

    public void putInt(String module, String key, int value, boolean imm) {
        if (module == null || key == null) {
            return;
        }
        StringBuilder spaceKey = new StringBuilder(module.length() + key.length() + 1);
        spaceKey.append(module);
        spaceKey.append("_");
        spaceKey.append(key);
        if (imm) {
            prefs.edit().putInt(spaceKey.toString(), value).commit();
        } else {
            prefs.edit().putInt(spaceKey.toString(), value).apply();
        }
    }

    /**
     * Get preference value of type Long.
     *
     * @param key Key name of preference item.
     * @param def Default value.
     * @return Preference value, return default value if preference value is not existed.
     */
    public long getLong(String key, long def) {
        return getLong("default", key, def);
    }

    /**
     * Get preference value of type Long.
     *
     * @param key Key name of preference item.
     * @param module Module name.
     * @param def Default value
     * @return Preference value, return default value if preference value is not existed.
     */
    public long getLong(String module, String key, long def) {
        StringBuilder spaceKey = new StringBuilder(
                module.length() + key.length() + 1).append(module).append("_").append(key);
        return prefs.getLong(spaceKey.toString(), def);
    }

    /**
     * Set preference value of type Long.
     *
     * @param key Key name of preference item.
     * @param value Preference value.
     */
    public void putLong(String key, long value) {
        putLong("default", key, value);
    }

    /**
     * Set preference value of type Long.
     *
     * @param key Key name of preference item.
     * @param module Module name.
     * @param value Preference value.
     */
    public void putLong(String module, String key, long value) {
        // Unlike the String, int and boolean setters, this always uses apply and has no
        // immediate-write variant.
        if (module == null || key == null) {
            return;
        }
        StringBuilder spaceKey = new StringBuilder(module.length() + key.length() + 1)
                .append(module).append("_").append(key);
        prefs.edit().putLong(spaceKey.toString(), value).apply();
    }

    /**
     * Get preference value of type Float.
     *
     * @param key Key name of preference item.
     * @param def Default value.
     * @return Preference value, return default value if preference value is not existed.
     */
    public float getFloat(String key, float def) {
        return getFloat("default", key, def);
    }

    /**
     * Get preference value of type Float.
     *
     * @param key Key name of preference item.
     * @param module Module name.
     * @param def Default value
     * @return Preference value, return default value if preference value is not existed.
     */
    public float getFloat(String module, String key, float def) {
        StringBuilder spaceKey = new StringBuilder(
                module.length() + key.length() + 1).append(module).append("_").append(key);
        return prefs.getFloat(spaceKey.toString(), def);
    }

    /**
     * Set preference value of type Float.
     *
     * @param key Key name of preference item.
     * @param value Preference value.
     */
    public void putFloat(String key, float value) {
        putFloat("default", key, value);
    }

    /**
     * Set preference value of type Float.
     *
     * @param key Key name of preference item.
     * @param module Module name.
     * @param value Preference value.
     */
    public void putFloat(String module, String key, float value) {
        if (module == null || key == null) {
            return;
        }
        StringBuilder spaceKey = new StringBuilder(module.length() + key.length() + 1)
                .append(module).append("_").append(key);
        prefs.edit().putFloat(spaceKey.toString(), value).apply();
    }

    /**
     * Get preference value of type boolean.
     *
     * @param key Key name of preference item.
     * @param def Default value.
     * @return Preference value, return default value if preference value is not existed.
     */
    public boolean getBoolean(String key, boolean def) {
        return getBoolean("default", key, def);
    }

    /**
     * Get preference value of type boolean.
     *
     * @param key Key name of preference item.
     * @param module Module name.
     * @param def Default value
     * @return Preference value, return default value if preference value is not existed.
     */
    public boolean getBoolean(String module, String key, boolean def) {
        StringBuilder spaceKey = new StringBuilder(
                module.length() + key.length() + 1).append(module).append("_").append(key);
        return prefs.getBoolean(spaceKey.toString(), def);
    }

    /**
     * check whether the key exist in the SharedPreferences of module "default"
     * @param key Key name of preference item.
     * @return True if the key exists, false if it does not or the key is empty.
     */
    public boolean contains(String key) {
        // Only entries of the "default" module are checked. A null or empty key returns false
        // without touching the file.
        if (!TextUtils.isEmpty(key)) {
            StringBuilder sb = new StringBuilder("default".length() + key
                    .length() + 1)
                    .append("default").append("_").append(key);
            return prefs.contains(sb.toString());
        }
        return false;
    }
    /**
     * Set preference value of type boolean.
     *
     * @param key Key name of preference item.
     * @param value Preference value.
     */
    public void putBoolean(String key, boolean value) {
        putBoolean("default", key, value);
    }

    /**
     * Set preference value of type boolean.
     *
     * @param key Key name of preference item.
     * @param module Module name.
     * @param value Preference value.
     */
    public void putBoolean(String module, String key, boolean value) {
        putBoolean(module, key, value, false);
    }

    public void putBoolean(String module, String key, boolean value, boolean imm) {
        if (module == null || key == null) {
            return;
        }
        StringBuilder spaceKey = new StringBuilder(module.length() + key.length() + 1);
        spaceKey.append(module);
        spaceKey.append("_");
        spaceKey.append(key);
        if (imm) {
            prefs.edit().putBoolean(spaceKey.toString(), value).commit();
        } else {
            prefs.edit().putBoolean(spaceKey.toString(), value).apply();
        }
    }

    /**
     * Get SharedPreferences.Editor instance.
     *
     * @return SharedPreferences.Editor instance.
     */
    public SharedPreferences.Editor getEditor() {
        // Keys written through this editor are not prefixed with a module, so the module-aware
        // getters cannot read them. The caller must call commit or apply itself.
        return prefs.edit();
    }
}

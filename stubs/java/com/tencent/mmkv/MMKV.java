/*
 * Stand-in for Tencent MMKV (a native-only key-value store that cannot load on this host).
 * Each store is kept in the current application's SharedPreferences file "mmkv.<id>"; every write is
 * applied at once, as MMKV writes on each put. Only the members the app calls are here.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class MMKV implements SharedPreferences, SharedPreferences.Editor {

    private static Context context;
    private final String id;

    private MMKV(String id) {
        this.id = id;
    }

    /** Binds the stores to this application; called again by every new application. */
    public static String initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV mmkvWithID(String id) {
        return new MMKV(id);
    }

    public static MMKV defaultMMKV() {
        return new MMKV("mmkv.default");
    }

    /** Looked up on every call, so a store never holds on to an old application. */
    private SharedPreferences prefs() {
        if (context == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return context.getSharedPreferences("mmkv." + id, Context.MODE_PRIVATE);
    }

    public int importFromSharedPreferences(SharedPreferences preferences) {
        Map<String, ?> all = preferences.getAll();
        for (Map.Entry<String, ?> e : all.entrySet()) {
            Object v = e.getValue();
            if (v instanceof String) putString(e.getKey(), (String) v);
            else if (v instanceof Integer) putInt(e.getKey(), (Integer) v);
            else if (v instanceof Boolean) putBoolean(e.getKey(), (Boolean) v);
            else if (v instanceof Float) putFloat(e.getKey(), (Float) v);
            else if (v instanceof Long) putLong(e.getKey(), (Long) v);
            else if (v instanceof Set) putStringSet(e.getKey(), (Set<String>) v);
        }
        return all.size();
    }

    /**
     * Each encode here always answers true, while MMKV's encode answers whether its native write
     * succeeded.
     */
    public boolean encode(String key, boolean value) { putBoolean(key, value); return true; }
    public boolean encode(String key, String value) { putString(key, value); return true; }
    public boolean encode(String key, int value) { putInt(key, value); return true; }
    public boolean encode(String key, long value) { putLong(key, value); return true; }

    public boolean decodeBool(String key) { return getBoolean(key, false); }
    public boolean decodeBool(String key, boolean def) { return getBoolean(key, def); }
    public String decodeString(String key) { return getString(key, null); }
    public String decodeString(String key, String def) { return getString(key, def); }
    public long decodeLong(String key) { return getLong(key, 0L); }
    public long decodeLong(String key, long def) { return getLong(key, def); }

    // SharedPreferences
    @Override public Map<String, ?> getAll() { return prefs().getAll(); }
    @Override public String getString(String key, String def) { return prefs().getString(key, def); }
    @Override public Set<String> getStringSet(String key, Set<String> def) { return prefs().getStringSet(key, def); }
    @Override public int getInt(String key, int def) { return prefs().getInt(key, def); }
    @Override public long getLong(String key, long def) { return prefs().getLong(key, def); }
    @Override public float getFloat(String key, float def) { return prefs().getFloat(key, def); }
    @Override public boolean getBoolean(String key, boolean def) { return prefs().getBoolean(key, def); }
    @Override public boolean contains(String key) { return prefs().contains(key); }
    @Override public Editor edit() { return this; }
    /**
     * Listener registration is forwarded to the backing SharedPreferences, while MMKV itself
     * throws UnsupportedOperationException for it.
     */
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { prefs().registerOnSharedPreferenceChangeListener(l); }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { prefs().unregisterOnSharedPreferenceChangeListener(l); }

    // Editor: each change is written at once
    @Override public Editor putString(String key, String value) { prefs().edit().putString(key, value).commit(); return this; }
    @Override public Editor putStringSet(String key, Set<String> values) { prefs().edit().putStringSet(key, values).commit(); return this; }
    @Override public Editor putInt(String key, int value) { prefs().edit().putInt(key, value).commit(); return this; }
    @Override public Editor putLong(String key, long value) { prefs().edit().putLong(key, value).commit(); return this; }
    @Override public Editor putFloat(String key, float value) { prefs().edit().putFloat(key, value).commit(); return this; }
    @Override public Editor putBoolean(String key, boolean value) { prefs().edit().putBoolean(key, value).commit(); return this; }
    @Override public Editor remove(String key) { prefs().edit().remove(key).commit(); return this; }
    @Override public Editor clear() { prefs().edit().clear().commit(); return this; }
    @Override public boolean commit() { return true; }
    @Override public void apply() { }
}

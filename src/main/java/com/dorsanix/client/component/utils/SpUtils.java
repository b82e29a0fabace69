/*
 * Wraps three MMKV stores as typed key-value storage: a main store and two H5 cache stores, with a
 * remain flag choosing between the H5 stores. Static setup opens all three and moves any data from
 * the old SharedPreferences file of the same name into the main store, then empties that file.
 * put/get and their H5 forms pick a typed accessor by the runtime type of the value or default, so
 * a value must be read back with a default of the type it was stored as. setObject, getObject,
 * getAll and getString use that SharedPreferences file instead, where objects are kept as Base64
 * text.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.tencent.mmkv.MMKV;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * SP工具类
 *
 */
public class SpUtils {

    public static final String UTILITY_CLASS = "Utility class";

    private SpUtils() {
        // Blocks instantiation, including through reflection; the class is used only through its
        // static members.
        throw new IllegalStateException(UTILITY_CLASS);
    }


    /** 文件名 */
    public static final String FILE_NAME = "DorsanixCloud";
    /**
     * 上下文
     */
    static Context CONTEXT = DorsanixCloudApplication.getApplicationsContext();
    /**
     * 首选项
     */
    private static MMKV PREFERENCES = MMKV.mmkvWithID(FILE_NAME);
    /**
     * h5缓存
     */
    private static MMKV CACHE_PREFERENCES = MMKV.mmkvWithID(FILE_NAME+"Cache");
    /**
     * h5保留缓存
     */
    private static MMKV REMAIN_CACHE_PREFERENCES = MMKV.mmkvWithID(FILE_NAME+"RemainCache");

    static {
        try {
            // 将旧的SharedPreferences数据迁移到MMKV后清空
            SharedPreferences sharedPreferences = CONTEXT.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            // Copies every entry of the old file into the main MMKV store; this runs once each
            // time the class loads.
            PREFERENCES.importFromSharedPreferences(sharedPreferences);
            // Clearing after the import means a later class load finds the file empty and cannot
            // copy old values over newer ones written to MMKV.
            sharedPreferences.edit().clear().apply();
        }catch (Exception e){
            // A failed migration is only logged, so class loading still succeeds and the stores
            // stay usable.
            Log.e(SPUtils.class.getSimpleName(),"SpUtils static error:"+e.getMessage());
        }
    }


    /**
     * 放
     * 投入
     *
     * @param key   钥匙
     * @param value 价值
     * @return boolean
     */
    public static boolean put(String key, Object value) {
        // An empty or null key or a null value returns false before the store is touched.
        if (!TextUtils.isEmpty(key)
                && value != null) {
            // MMKV's editor writes each put straight to the store, which is why no commit or apply
            // follows.
            SharedPreferences.Editor edit = PREFERENCES.edit();
            if (value instanceof String) {
                edit.putString(key, (String) value);
            } else if (value instanceof Integer) {
                edit.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                edit.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                edit.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                edit.putLong(key, (Long) value);
            } else {
                // Any other type is stored as its toString text, e.g. a Double 1.5 becomes "1.5"
                // and must be read back with a String default.
                edit.putString(key, value.toString());
            }
            // true only means the key and value passed the checks above.
            return true;
        }
        return false;
    }

    /**
     * 放
     * 放H5缓存
     *
     * @param key   钥匙
     * @param value 价值
     * @return boolean
     */
    public static boolean putH5Cache(String key, Object value, boolean remain) {
        // remain true selects the retained H5 store and false the regular one; unlike put, nothing
        // is checked, so a null value throws NullPointerException at toString.
        MMKV preferenceMMKV = remain ? REMAIN_CACHE_PREFERENCES : CACHE_PREFERENCES;
        SharedPreferences.Editor edit = preferenceMMKV.edit();
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else {
            edit.putString(key, value.toString());
        }
        return true;
    }

    /**
     * 得到
     *
     * @param key          钥匙
     * @param defaultValue 默认值
     * @return {@link Object}
     */
    public static Object get(String key, Object defaultValue) {
        // The default's runtime type picks the getter, e.g. get("k", 0) calls getInt and returns
        // an Integer; a null default or one of any other type returns null without a lookup.
        if (defaultValue instanceof String) {
            return PREFERENCES.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return PREFERENCES.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return PREFERENCES.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return PREFERENCES.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return PREFERENCES.getLong(key, (Long) defaultValue);
        }
        return null;
    }

    /**
     * 获取h5缓存
     *
     * @param key          钥匙
     * @param defaultValue 默认值
     * @return {@link Object}
     */
    public static Object getH5Cache(String key, Object defaultValue, boolean remain) {
        // Same type dispatch as get, on the store chosen by remain as in putH5Cache.
        MMKV preferenceMMKV = remain ? REMAIN_CACHE_PREFERENCES : CACHE_PREFERENCES;
        if (defaultValue instanceof String) {
            return preferenceMMKV.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferenceMMKV.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return preferenceMMKV.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return preferenceMMKV.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferenceMMKV.getLong(key, (Long) defaultValue);
        }
        return null;
    }

    /**
     * 删除
     *
     * @param key 钥匙
     */
    public static void remove(String key) {
        // The MMKV editor drops the key at once; only the main store is affected.
        SharedPreferences.Editor edit = PREFERENCES.edit();
        edit.remove(key);
    }

    /**
     * 删除h5缓存
     *
     * @param key 钥匙
     */
    public static void removeH5Cache(String key) {
        // Only the regular H5 store is touched; clearH5Cache(key, true) removes a key from the
        // retained one.
        SharedPreferences.Editor edit = CACHE_PREFERENCES.edit();
        edit.remove(key);
    }

    /**
     * 清楚
     * 清除
     */
    public static void clear() {
        SharedPreferences.Editor edit = PREFERENCES.edit();
        // Wipes every key in the main store; the H5 stores and the SharedPreferences file are left
        // as they are.
        edit.clear();
        edit.commit();
    }

    /**
     * 清除h5缓存
     */
    public static void clearH5Cache() {
        // Defaults to the regular H5 store, leaving retained entries in place.
        SpUtils.clearH5Cache(false);
    }
    /**
     * 清除h5缓存
     */
    public static void clearH5Cache(boolean remain) {
        SharedPreferences.Editor edit = remain ? REMAIN_CACHE_PREFERENCES.edit(): CACHE_PREFERENCES.edit();
        edit.clear();
        edit.commit();
    }

    /**
     * 清除h5缓存
     */
    public static void clearH5Cache(String key,boolean remain) {
        SharedPreferences.Editor edit =  remain ? REMAIN_CACHE_PREFERENCES.edit(): CACHE_PREFERENCES.edit();
        edit.remove(key);
        edit.commit();
    }

    /**
     * 设置对象
     *
     * @param key   钥匙
     * @param value 价值
     */
    public static void setObject(String key, Object value) {
        // Objects go to the SharedPreferences file, not MMKV: the value is Java-serialized,
        // Base64-encoded and stored as a String, so it must be Serializable.
        SharedPreferences preferences = CONTEXT.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            oos = new ObjectOutputStream(baos);
            // A non-serializable value throws an IOException here, which is caught and logged, so
            // nothing is saved for that key.
            oos.writeObject(value);
            // DEFAULT flags insert line breaks into the text; getObject decodes with the same
            // flags, which accept them.
            String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, objectVal);
            // commit writes synchronously, so a getObject call right after sees the value.
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 得到对象
     *
     * @param key 钥匙
     * @return 对象，不存在或读取失败时为null
     */
    public static <T> T getObject(String key) {
        // Reverses setObject by decoding the Base64 text and deserializing it; the cast to T is
        // unchecked, so a wrong T fails only where the caller uses the result.
        SharedPreferences preferences = CONTEXT.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // A missing key skips decoding and returns null.
        if (preferences.contains(key)) {
            String objectVal = preferences.getString(key, null);
            byte[] buffer = Base64.decode(objectVal, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                T t = (T) ois.readObject();
                return t;
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    bais.close();
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 得到所有
     * 获取所有
     *
     * @return {@link Map}<{@link String}, ?>
     */
    public static Map<String, ?> getAll() {
        // Returns only the SharedPreferences file's entries; nothing in the MMKV stores is
        // included.
        SharedPreferences preferences = CONTEXT.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getAll();
    }

    /**
     * Uses the given context rather than CONTEXT.
     */
    public static String getString(Context context, String key, String defaultValue) {
        // Reads the SharedPreferences file through the caller's context, so it does not depend on
        // CONTEXT; data in MMKV is not seen.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     */
    public static class SharedPreferencesCompat {
        private SharedPreferencesCompat() {
            throw new IllegalStateException(UTILITY_CLASS);
        }

        /**
         * Resolved once, when the nested class loads; null if Editor has no public apply method.
         */
        private static final Method APPLY_METHOD = findApplyMethod();

        /**
         * 反射查找apply的方法
         *
         * @return method
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                // getMethod finds only public methods, inherited ones included.
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * 如果找到则先用apply执行，最后再用commit提交
         *
         * @param editor the editor
         */
        public static boolean apply(SharedPreferences.Editor editor) {
            // When apply was found it is invoked by reflection and any failure is logged; commit
            // then runs in every case and its result is returned.
            try {
                if (APPLY_METHOD != null) {
                    APPLY_METHOD.invoke(editor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return editor.commit();
        }
    }
}

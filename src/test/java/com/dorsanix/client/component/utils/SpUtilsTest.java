/*
 * Checks that SpUtils stores and reads back each value type in the MMKV store named by FILE_NAME,
 * and that its H5 cache clearing touches only the store it is asked to clear.
 */
package com.dorsanix.client.component.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpUtilsTest {

    @Test
    public void putsAndGetsEachTypeThroughTheAppsStore() {
        assertTrue(SpUtils.put("token", "abc"));
        SpUtils.put("count", 3);
        SpUtils.put("flag", true);
        SpUtils.put("ratio", 1.5f);
        SpUtils.put("time", 42L);
        SpUtils.put("other", 2.5d);
        // An empty key is refused and put reports false.
        assertFalse(SpUtils.put("", "x"));

        assertEquals("abc", SpUtils.get("token", ""));
        assertEquals(3, SpUtils.get("count", 0));
        assertEquals(true, SpUtils.get("flag", false));
        assertEquals(1.5f, SpUtils.get("ratio", 0f));
        assertEquals(42L, SpUtils.get("time", 0L));
        // A double is read back as its string form, so it is fetched with a String default.
        assertEquals("2.5", SpUtils.get("other", ""));
        // Reading MMKV directly confirms the value sits in the instance whose id is
        // SpUtils.FILE_NAME.
        assertEquals("abc", MMKV.mmkvWithID(SpUtils.FILE_NAME).getString("token", null));

        SpUtils.remove("token");
        assertEquals("", SpUtils.get("token", ""));
    }

    @Test
    public void clearingTheH5CacheKeepsTheRemainStore() {
        // The same key goes into the plain H5 cache (false) and the remain store (true), so
        // clearH5Cache() can be seen to empty only the first.
        SpUtils.putH5Cache("page", "a", false);
        SpUtils.putH5Cache("page", "b", true);
        SpUtils.clearH5Cache();
        assertEquals("", SpUtils.getH5Cache("page", "", false));
        assertEquals("b", SpUtils.getH5Cache("page", "", true));

        // Clears just this key in the remain store.
        SpUtils.clearH5Cache("page", true);
        assertEquals("", SpUtils.getH5Cache("page", "", true));
    }
}

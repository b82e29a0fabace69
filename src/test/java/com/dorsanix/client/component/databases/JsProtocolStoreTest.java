/*
 * Checks the JS protocol record store against the database of the running application. A request
 * row is saved by sn, and the app's reply to the page is then written into that same row. Rows are
 * then marked uploaded by sn and deleted. The store's results show up only after a delay, so each
 * step polls with waitFor before asserting, and a @Before step points the singleton at this test's
 * session by reflection.
 */
package com.dorsanix.client.component.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.databases.bean.JSProtocolExecuteResultEntity;
import com.dorsanix.client.component.databases.tabutils.JsProtocolExecuteResultUtils;
import com.dorsanix.client.component.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class JsProtocolStoreTest {

    /**
     * Process-wide singleton; its session fields are replaced before each test.
     */
    private final JsProtocolExecuteResultUtils store = JsProtocolExecuteResultUtils.getInstance();

    @Before
    public void useThisApplicationsDatabase() throws Exception {
        // The store is a process-wide singleton holding the session of the first application;
        // Robolectric makes a new application (and database) for every test.
        DaoSession session = DorsanixCloudApplication.getDaoSession();
        set("daoSession", session);
        set("jsProtocolExecuteResultEntityDao", session.getJSProtocolExecuteResultEntityDao());
    }

    @Test
    public void keepsOneRowPerSnAndDeletesUploadedRows() throws Exception {
        JSProtocolExecuteResultEntity request = new JSProtocolExecuteResultEntity();
        request.setSn("sn1");
        request.setCommand("getAppInfo");
        store.save(request);
        // The saved row may not be readable yet, so the test polls for it.
        waitFor(() -> store.findBySn("sn1") != null);

        // the reply the app sends to the page for "sn1,getAppProxyData" lands in the same row
        Utils.reportDataForProtocol("sn1,getAppProxyData", "{\"opFlag\":true}");
        waitFor(() -> store.findBySn("sn1").getResultData() != null);
        JSProtocolExecuteResultEntity row = store.findBySn("sn1");
        assertEquals("getAppInfo", row.getCommand());
        assertEquals("{\"opFlag\":true}", row.getResultData());
        assertEquals(1, DorsanixCloudApplication.getDaoSession().getJSProtocolExecuteResultEntityDao().count());

        // An sn with no row yet gets a new one, so two rows are now not uploaded.
        Utils.reportDataForProtocol("sn2", "{}");
        waitFor(() -> store.queryOneThousandUnUploadData().size() == 2);
        store.updateStatusBySn("sn1", true);
        waitFor(() -> store.queryOneThousandUnUploadData().size() == 1);

        // Only the sn1 row, marked uploaded, is removed; sn2 keeps its data.
        store.deleteAllUploadSuccessedData();
        assertNull(store.findBySn("sn1"));
        assertEquals("{}", store.findBySn("sn2").getResultData());
    }

    /**
     * Writes a private field of the singleton by reflection.
     */
    private void set(String name, Object value) throws Exception {
        Field field = JsProtocolExecuteResultUtils.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(store, value);
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s, and throws AssertionError instead of returning
     * false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}

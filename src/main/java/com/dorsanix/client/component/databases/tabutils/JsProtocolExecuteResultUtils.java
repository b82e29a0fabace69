/*
 * Stores and looks up JS protocol execution results through greenDAO, keyed by their sn value and
 * tracked by an upload flag of 0 or 1. One lazily created instance holds the DAO and session. If
 * fetching them fails, they stay null, and every method then returns null or an empty list, or
 * does nothing. save and updateStatusBySn find a row with findBySn and then queue the write on an
 * async session, so the returned entity can come back before the database is written.
 */
package com.dorsanix.client.component.databases.tabutils;

import android.util.Log;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.databases.DaoSession;
import com.dorsanix.client.component.databases.JSProtocolExecuteResultEntityDao;
import com.dorsanix.client.component.databases.bean.JSProtocolExecuteResultEntity;
import com.dorsanix.client.component.utils.DateUtils;

import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.database.Database;

public class JsProtocolExecuteResultUtils {

    private JSProtocolExecuteResultEntityDao jsProtocolExecuteResultEntityDao;
    private DaoSession daoSession;
    /**
     * Caps how many rows queryOneThousandUnUploadData returns per call.
     */
    public static final int MAX_QUERY_LIMIT = 1000;


    /**
     * Runs once, during holder class initialization; an exception here is only logged and leaves
     * both fields null.
     */
    private JsProtocolExecuteResultUtils() {
        try{
            jsProtocolExecuteResultEntityDao = DorsanixCloudApplication.getDaoSession().getJSProtocolExecuteResultEntityDao();
            daoSession = DorsanixCloudApplication.getDaoSession();
        }catch (Exception e){
            Log.e(JsProtocolExecuteResultUtils.class.getSimpleName(),"JsProtocolExecuteResultUtils() error:" + e.getMessage());
        }
    }

    public static JsProtocolExecuteResultUtils getInstance() {
        return JsProtocolExecuteResultUtilsHolder.HOLDER;
    }

    /**
     * The JVM initializes this holder on first access to HOLDER, so the instance is built lazily
     * and only once, even with concurrent callers.
     */
    private static final class JsProtocolExecuteResultUtilsHolder {
        private static final JsProtocolExecuteResultUtils HOLDER = new JsProtocolExecuteResultUtils();
    }

    public JSProtocolExecuteResultEntity findBySn(String sn) {


        if (daoSession == null) {
            return null;
        }
        JSProtocolExecuteResultEntityDao dao = daoSession.getJSProtocolExecuteResultEntityDao();
        // unique() returns null when no row has this sn; more than one matching row makes greenDAO
        // throw.
        return dao.queryBuilder()
                .where(JSProtocolExecuteResultEntityDao.Properties.Sn.eq(sn))
                .unique();
    }


    public JSProtocolExecuteResultEntity save(JSProtocolExecuteResultEntity jsProtocolExecuteResult) {

        if (daoSession == null) {
            return null;
        }
        // Upsert by sn: an existing row keeps its key and other columns, and only the result data
        // and end time are copied over.
        JSProtocolExecuteResultEntity entity = findBySn(jsProtocolExecuteResult.getSn());
        if (entity != null) {
            entity.setResultData(jsProtocolExecuteResult.getResultData());
            entity.setEndTime(jsProtocolExecuteResult.getEndTime());
            daoSession.startAsyncSession().update(entity);
        }else{
            // The passed object itself is queued for insert and returned, so the caller holds the
            // same instance as the pending async write.
            daoSession.startAsyncSession().insert(jsProtocolExecuteResult);
            entity = jsProtocolExecuteResult;
        }
        return entity;
    }

    public void updateStatusBySn(String sn,boolean uploadFlag){
        if (daoSession == null) {
            return;
        }
        JSProtocolExecuteResultEntity entity = findBySn(sn);
        if(entity == null){
            return;
        }
        // Stored as an int, with true as 1 and false as 0, matching the values the two query
        // methods filter on.
        entity.setUploadFlag(uploadFlag? 1 : 0);
        daoSession.startAsyncSession().update(entity);
    }


    public List<JSProtocolExecuteResultEntity> queryOneThousandUnUploadData() {
        if(jsProtocolExecuteResultEntityDao == null){
            return Collections.emptyList();
        }
        return jsProtocolExecuteResultEntityDao.queryBuilder()
                .where(JSProtocolExecuteResultEntityDao.Properties.UploadFlag.eq(0))
                .limit(MAX_QUERY_LIMIT)
                .list();
    }

    private  List<JSProtocolExecuteResultEntity> queryAllUploadSuccessedData() {
        if(jsProtocolExecuteResultEntityDao == null){
            return Collections.emptyList();
        }

        return jsProtocolExecuteResultEntityDao.queryBuilder()
                .where(JSProtocolExecuteResultEntityDao.Properties.UploadFlag.eq(1))
                .list();
    }

    public void deleteAllUploadSuccessedData() {
        if (daoSession == null) {
            return;
        }
        List<JSProtocolExecuteResultEntity> tempList = queryAllUploadSuccessedData();

        // Removes every row with flag 1 in greenDAO's own transaction, before the raw SQL below
        // runs.
        daoSession.getJSProtocolExecuteResultEntityDao().deleteInTx(tempList);

        // Timing starts after the bulk delete, so the logged cost covers only the SQL step.
        long startTime = System.currentTimeMillis();
        Database database = null;
        try {
            database = daoSession.getDatabase();
            database.beginTransaction();
            // END_TIME is compared in epoch milliseconds against the parsed cutoff, so any row
            // ending before that moment is removed whatever its upload flag.
            daoSession.getDatabase().execSQL(
                    "DELETE FROM dorsanix_js_protocol_execute_result_table WHERE END_TIME < ?",
                    new Object[]{DateUtils.getDate("2024-04-01").getTime()}
            );
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(JsProtocolExecuteResultUtils.class.getSimpleName(), "JsProtocolExecuteResultUtils.deleteAllUploadSuccessedData() exec SQL error:" + e.getMessage());
        } finally {
            if(database != null){
                // If setTransactionSuccessful was not reached, ending the transaction rolls the
                // DELETE back, and a failure leaves those rows in place.
                database.endTransaction();
            }

        }
        Log.e(JsProtocolExecuteResultUtils.class.getSimpleName(), "JsProtocolExecuteResultUtils.deleteAllUploadSuccessedData() cost:" + (System.currentTimeMillis() - startTime));
    }

}

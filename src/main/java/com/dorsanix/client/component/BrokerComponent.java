/*
 * Runs SQL for CC component callers against one app-private SQLite file, and reads the same JSON
 * string parameter for every action. onCall dispatches by action name to one of four handlers: a
 * batch of writes in a single transaction, a query whose rows come back as JSON text, an insert
 * into a message log table, or deletion of the whole file. Every handler reaches the database
 * through the shared db field, which db() opens lazily, and all of them are synchronized on the
 * component instance, so they never interleave on that connection. Query rows pass through rows()
 * and value() into fastjson objects before toJson serializes them.
 */
package com.dorsanix.client.component;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

import java.io.File;

/**
 * CC 组件 "BrokerComponent"：H5 页面的本地 SQLite 库（databases/broker.db），参数 "sqlJsonStr"。
 * <ul>
 * <li>action_execute_modified_sql：JSON 数组，每项是一条 SQL 字符串，或 {sql, params:[…]}；在一个事务里执行，任一失败则全部回滚。</li>
 * <li>action_execute_query_sql：{queryType, sql, params?}；结果 dataMap "result" 为 JSON 字符串：
 * querySingleModel 为第一行对象（无行时 {}），queryPageModel 为 {rows, total}（分页参数 pageIndex 从 1 起、pageSize 默认 20），
 * 其他为行数组。</li>
 * <li>action_save_business_message_record：把业务消息（args JSON）存入表 business_message_record(id, record, create_time)。</li>
 * <li>action_clear_cache_data：删除整个本地库。</li>
 * </ul>
 * 结果都在 onCall 内同步发送；SQL 错误以 CCResult.error(原因) 返回。
 */
public class BrokerComponent implements IComponent {
    private static final String DB_NAME = "broker.db";
    private static final String SQL_JSON_STR = "sqlJsonStr";
    private static final String RESULT = "result";
    private static final int DEFAULT_PAGE_SIZE = 20;
    /**
     * Shared connection. db() opens it on first use and reopens it if it has been closed; clear()
     * closes it and sets it to null so the next call opens a new file.
     */
    private SQLiteDatabase db;

    @Override
    public String getName() {
        return BrokerComponent.class.getSimpleName();
    }

    @Override
    public boolean onCall(CC cc) {
        CCResult result;
        try {
            // The same parameter is read for every action. clear never uses it, and the save
            // action stores the raw string without parsing it.
            String json = (String) cc.getParamItem(SQL_JSON_STR);
            switch (cc.getActionName()) {
                case "action_execute_modified_sql":
                    executeModified(cc.getContext(), JSON.parseArray(json));
                    result = CCResult.success();
                    break;
                case "action_execute_query_sql":
                    // query already returns serialized JSON, so the "result" entry holds text, not
                    // objects.
                    result = CCResult.success(RESULT, query(cc.getContext(), JSON.parseObject(json)));
                    break;
                case "action_save_business_message_record":
                    saveBusinessMessageRecord(cc.getContext(), json);
                    result = CCResult.success();
                    break;
                case "action_clear_cache_data":
                    clear(cc.getContext());
                    result = CCResult.success();
                    break;
                default:
                    result = CCResult.error("unknown action " + cc.getActionName());
                    break;
            }
        } catch (Exception e) {
            // Some exceptions, such as NullPointerException, carry no message, so toString at
            // least supplies the class name instead of a null error text.
            result = CCResult.error(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        CC.sendCCResult(cc.getCallId(), result);
        // Returns false because the result has already been sent above; true would mark the call
        // as one that is answered later.
        return false;
    }

    /**
     * The directory is created before openOrCreateDatabase so SQLite can create the file in it.
     * The isOpen check lets a connection closed elsewhere be replaced instead of reused.
     */
    private synchronized SQLiteDatabase db(Context context) {
        if (db == null || !db.isOpen()) {
            File file = context.getDatabasePath(DB_NAME);
            file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
        }
        return db;
    }

    /**
     * setTransactionSuccessful is reached only if the loop finishes. If any execSQL throws,
     * endTransaction rolls everything back and the exception goes up to onCall. An object item
     * binds its params to ? placeholders by position; any other item is turned into text with
     * String.valueOf and run without arguments. Example: ["DELETE FROM t", {sql:"INSERT INTO t
     * VALUES(?)", params:[1]}] deletes and inserts together or not at all.
     */
    private synchronized void executeModified(Context context, JSONArray statements) {
        // A null or empty batch is rejected before the database is opened.
        if (statements == null || statements.isEmpty()) {
            throw new IllegalArgumentException("no executeSqls");
        }
        SQLiteDatabase database = db(context);
        database.beginTransaction();
        try {
            for (Object statement : statements) {
                if (statement instanceof JSONObject) {
                    JSONObject item = (JSONObject) statement;
                    JSONArray params = item.getJSONArray("params");
                    database.execSQL(item.getString("sql"), params == null ? new Object[0] : params.toArray());
                } else {
                    database.execSQL(String.valueOf(statement));
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Params are always bound as strings. Single mode runs the full query and keeps only the first
     * row. Page mode issues two statements, both built on the caller's sql wrapped as a subquery
     * and both reusing the caller's params.
     */
    private synchronized String query(Context context, JSONObject args) {
        String sql = args.getString("sql");
        String[] params = strings(args.getJSONArray("params"));
        SQLiteDatabase database = db(context);
        String queryType = args.getString("queryType");
        if ("querySingleModel".equals(queryType)) {
            JSONArray rows = rows(database, sql, params);
            return toJson(rows.isEmpty() ? new JSONObject() : rows.get(0));
        }
        if (!"queryPageModel".equals(queryType)) {
            return toJson(rows(database, sql, params));
        }
        // A pageIndex below 1, including a missing one read as 0, is clamped to 1. A non-positive
        // pageSize falls back to DEFAULT_PAGE_SIZE.
        int pageIndex = Math.max(1, args.getIntValue("pageIndex"));
        int pageSize = args.getIntValue("pageSize") > 0 ? args.getIntValue("pageSize") : DEFAULT_PAGE_SIZE;
        int total;
        // Counting over the wrapped query gives the total across all pages, whatever page was
        // asked for. The caller's sql must therefore be a statement that can be used as a
        // subquery.
        try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM (" + sql + ")", params)) {
            total = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
        // The two paging values go after the caller's params because LIMIT ? OFFSET ? come after
        // every placeholder in the wrapped sql.
        String[] pageParams = new String[params.length + 2];
        System.arraycopy(params, 0, pageParams, 0, params.length);
        pageParams[params.length] = String.valueOf(pageSize);
        // The offset is computed as a long so a large product cannot overflow int. Example:
        // pageIndex 3 with pageSize 20 binds LIMIT 20 OFFSET 40.
        pageParams[params.length + 1] = String.valueOf((long) (pageIndex - 1) * pageSize);
        JSONObject page = new JSONObject();
        page.put("rows", rows(database, "SELECT * FROM (" + sql + ") LIMIT ? OFFSET ?", pageParams));
        page.put("total", total);
        return toJson(page);
    }

    /**
     * The table is created on every call, so the first save works on a fresh or cleared database.
     * create_time is wall-clock time in milliseconds.
     */
    private synchronized void saveBusinessMessageRecord(Context context, String record) {
        SQLiteDatabase database = db(context);
        database.execSQL("CREATE TABLE IF NOT EXISTS business_message_record"
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, record TEXT, create_time INTEGER)");
        database.execSQL("INSERT INTO business_message_record (record, create_time) VALUES (?, ?)",
                new Object[]{record, System.currentTimeMillis()});
    }

    /**
     * The shared connection is closed and set to null first, so the next db() call opens a new
     * file instead of keeping a handle to the deleted one.
     */
    private synchronized void clear(Context context) {
        if (db != null) {
            db.close();
            db = null;
        }
        SQLiteDatabase.deleteDatabase(context.getDatabasePath(DB_NAME));
    }

    private static JSONArray rows(SQLiteDatabase database, String sql, String[] params) {
        JSONArray rows = new JSONArray();
        try (Cursor cursor = database.rawQuery(sql, params)) {
            while (cursor.moveToNext()) {
                // true makes the row keep the cursor's column order in the JSON. If two columns
                // share a name, only the last value is kept.
                JSONObject row = new JSONObject(true);
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), value(cursor, i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Maps SQLite storage types to JSON values: integers become Long, reals become Double, blobs
     * become single-line Base64 text, and NULL stays null. Text and any other type go through
     * getString.
     */
    private static Object value(Cursor cursor, int i) {
        switch (cursor.getType(i)) {
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(i);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(i);
            case Cursor.FIELD_TYPE_BLOB:
                return Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP);
            case Cursor.FIELD_TYPE_NULL:
                return null;
            default:
                return cursor.getString(i);
        }
    }

    /**
     * A missing params array yields an empty array, not null, so rawQuery and the page parameter
     * copy can read params.length safely.
     */
    private static String[] strings(JSONArray params) {
        String[] out = new String[params == null ? 0 : params.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = params.getString(i);
        }
        return out;
    }

    private static String toJson(Object value) {
        // WriteMapNullValue writes null columns as explicit null keys instead of leaving them out.
        return JSON.toJSONString(value, SerializerFeature.WriteMapNullValue);
    }
}

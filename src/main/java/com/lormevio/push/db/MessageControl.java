/*
 * Stores chat messages in the SQLite table msgrecord through one shared instance. getInstance
 * builds it once, with a single-thread executor and the DbOpenHelper. insertRecord writes a
 * MessageData row through runTransactionAsync, and getMsgData reads every row back into
 * MessageData objects. timeExistsInDb tells whether any row falls inside TIME_INTERVAL before a
 * given time. Column names come from the names of the MessageRecord constants, so writing and
 * reading stay in step as long as that enum does.
 */
package com.lormevio.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lormevio.push.LormevioPushManager;
import com.lormevio.push.data.MessageData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MessageControl extends DBControl {

    private static final String TAG = "MessageControl";

    private static final boolean DEBUG = LormevioPushManager.PUSH_DEBUG;

    /**
     * Set by the first getInstance call and returned to every caller after that.
     */
    private static MessageControl sInstance;

    /**
     * Window used by timeExistsInDb, in the same unit as the stored timemillis values.
     */
    private static final long TIME_INTERVAL = 300; // 300s

    protected MessageControl(Context context, Executor threadPolicy, SQLiteOpenHelper openHelper) {
        super(context, threadPolicy, openHelper);
    }

    /**
     * Only the first call builds the instance. Later calls ignore their context argument and
     * return the same object.
     */
    public static MessageControl getInstance(Context context) {
        if (DEBUG)
            Log.d(TAG, "getInstance");

        if (sInstance == null) {
            if (DEBUG)
                Log.d(TAG, "getInstance is null");

            ThreadFactory threadFactory = Executors.defaultThreadFactory();
            // The executor has one worker thread, so work given to it runs one task at a time in
            // the order it was submitted. The same executor is handed to both the open helper and
            // the base class.
            Executor threadPolicy = Executors.newSingleThreadExecutor(threadFactory);

            // The application context is kept instead of the caller's, so this long-lived
            // singleton does not keep an Activity alive.
            Context appContext = context.getApplicationContext();
            SQLiteOpenHelper openHelper = DbOpenHelper.getInstance(appContext, "LormeVioPush.db", 3, threadPolicy);
            sInstance = new MessageControl(appContext, threadPolicy, openHelper);
        }

        return sInstance;
    }


    /**
     * Copies every field except _id into ContentValues, keyed by the enum names. insertOrThrow
     * throws on a failed insert instead of returning -1, so the transaction returns true only
     * after the row is written.
     */
    public void insertRecord(final MessageData messageData) {
        if (DEBUG)
            Log.d(TAG, "insertRecord");

        runTransactionAsync(new SQLiteTransaction() {
            @Override
            protected boolean performTransaction(SQLiteDatabase db) {
                ContentValues values = new ContentValues();
                values.put(MessageRecord.appSessionId.name(), messageData.getAppSessionId());
                values.put(MessageRecord.timemillis.name(), messageData.getTimemillis());
                values.put(MessageRecord.type.name(), messageData.getType());
                values.put(MessageRecord.source.name(), messageData.getSource());
                values.put(MessageRecord.appUserId.name(), messageData.getAppUserId());
                values.put(MessageRecord.servername.name(), messageData.getServicername());
                values.put(MessageRecord.serverHeaderImg.name(), messageData.getServiceHeaderImg());
                values.put(MessageRecord.content.name(), messageData.getContent());
                values.put(MessageRecord.userSessionId.name(), messageData.getUserSessionId());
                values.put(MessageRecord.sessionId.name(), messageData.getSessionId());
                values.put(MessageRecord.viewType.name(), messageData.getViewType());

                if (DEBUG)
                    Log.d(TAG, "insert data:" + messageData.toString());

                db.insertOrThrow(MessageRecord.TABLE_NAME, null, values);
                return true;
            }
        });
    }

    /**
     * Reads every row of msgrecord with no selection or ordering clause and maps each one to a new
     * MessageData. The list comes back empty when the table has no rows or the query returns no
     * cursor.
     */
    public List<MessageData> getMsgData(String phone) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        List<MessageData> list = new ArrayList<MessageData>();

        long s = System.currentTimeMillis();

        Cursor c = db.query(MessageRecord.TABLE_NAME, null, null, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    MessageData data = new MessageData();

                    // Each getColumnIndex looks the column up by enum name. timemillis is read
                    // with getInt, so a stored value comes back unchanged only if it fits in an
                    // int.
                    data.setViewType(c.getInt(c.getColumnIndex(MessageRecord.viewType.name())));
                    data.setAppSessionId(c.getString(c.getColumnIndex(MessageRecord.appSessionId.name())));
                    data.setTimemillis(c.getInt(c.getColumnIndex(MessageRecord.timemillis.name())));
                    data.setContent(c.getString(c.getColumnIndex(MessageRecord.content.name())));
                    data.setServicername(c.getString(c.getColumnIndex(MessageRecord.servername.name())));
                    data.setServiceHeaderImg(c.getString(c.getColumnIndex(MessageRecord.serverHeaderImg.name())));
                    data.setSessionId(c.getString(c.getColumnIndex(MessageRecord.sessionId.name())));
                    data.setAppUserId(c.getString(c.getColumnIndex(MessageRecord.appUserId.name())));
                    data.setSource(c.getInt(c.getColumnIndex(MessageRecord.source.name())));
                    data.setType(c.getInt(c.getColumnIndex(MessageRecord.type.name())));
                    data.setUserSessionId(c.getString(c.getColumnIndex(MessageRecord.userSessionId.name())));

                    list.add(data);


                    if (DEBUG)
                        Log.i(TAG, data.toString());
                } while (c.moveToNext());
            } else {
                if (DEBUG)
                    Log.v(TAG, "read msg data null");
            }
            // The cursor is closed on both the rows path and the no-rows path.
            c.close();
        }

        if (DEBUG)
            Log.e(TAG, "read db msg data cost " + (System.currentTimeMillis() - s) + "ms");

        return list;
    }

    /**
     * Returns true when any row, of any viewType, has a timemillis greater than the given time
     * minus TIME_INTERVAL. For a time of 1000 the query asks for timemillis > 700, so a row stored
     * at 750 makes it true and one stored at 700 does not.
     */
    public boolean timeExistsInDb(MessageData data) {
        boolean exists = false;
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor c = db.query(MessageRecord.TABLE_NAME, null, MessageRecord.timemillis.name() + " > ?", new String[]{"" + (data.getTimemillis() - TIME_INTERVAL)}, null, null, null);
        if (c != null && c.getCount() > 0) {
            if (DEBUG)
                Log.d(TAG, "timeline count: " + c.getCount());

            exists = true;
        } else {
            Log.i(TAG, "timeline empty.");
        }

        // The cursor is closed whether or not any rows matched.
        if (c != null)
            c.close();

        return exists;
    }


    /**
     * Each constant's name() is used as a column name in msgrecord. Renaming or removing a
     * constant changes which column insertRecord and getMsgData use.
     */
    public enum MessageRecord {
        _id,
        timemillis,
        content,
        viewType, // 0:时间线  1:消息
        type,
        servername,
        serverHeaderImg,
        source,//  1:customer
        appUserId,
        appSessionId,
        userSessionId,
        sessionId;

        /**
         * Table name shared by the insert and both queries.
         */
        static final String TABLE_NAME = "msgrecord";
    }

}

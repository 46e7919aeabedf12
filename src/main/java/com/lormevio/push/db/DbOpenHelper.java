/*
 * Builds the push database schema from the MessageRecord enum, so that adding an enum value adds a
 * column. One helper is shared through getInstance, and an upgrade rebuilds the table from
 * scratch.
 */
package com.lormevio.push.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lormevio.push.db.MessageControl.MessageRecord;

import java.util.concurrent.Executor;

/**
 * The push database: the table msgrecord, with a column for each MessageRecord.
 */
public class DbOpenHelper extends SQLiteOpenHelper {
    private static DbOpenHelper sInstance;

    private DbOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /** The writes run on the executor that DBControl is given; this helper only opens the file. */
    public static synchronized DbOpenHelper getInstance(Context context, String name, int version, Executor executor) {
        if (sInstance == null) {
            sInstance = new DbOpenHelper(context, name, version);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only _id gets no leading comma, so the SQL is valid only while _id is the first value of
        // MessageRecord.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + MessageRecord.TABLE_NAME + " (");
        for (MessageRecord column : MessageRecord.values()) {
            sql.append(column == MessageRecord._id ? "" : ", ").append(column.name());
            // Four columns are INTEGER and _id is the key; any other column, including one added
            // later, falls to TEXT.
            switch (column) {
                case _id:
                    sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
                    break;
                case timemillis:
                case viewType:
                case type:
                case source:
                    sql.append(" INTEGER");
                    break;
                default:
                    sql.append(" TEXT");
            }
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored row is lost on any version change, since the table is dropped and created
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + MessageRecord.TABLE_NAME);
        onCreate(db);
    }
}

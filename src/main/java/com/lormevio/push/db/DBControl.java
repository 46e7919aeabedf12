/*
 * Runs database work off the caller's thread: each call to runTransactionAsync hands one Runnable
 * to the executor, which opens the helper's writable database, wraps the given SQLiteTransaction
 * in a transaction and commits it only on a true result.
 */
package com.lormevio.push.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.Executor;

/**
 * Runs a store's writes on its executor.
 */
public class DBControl {
    protected final SQLiteOpenHelper mOpenHelper;
    private final Executor mThreadPolicy;

    public DBControl(Context context, Executor threadPolicy, SQLiteOpenHelper openHelper) {
        mThreadPolicy = threadPolicy;
        mOpenHelper = openHelper;
    }

    /**
     * Returns at once, before the work has run. A false result or an exception rolls back at
     * endTransaction, and the exception then surfaces on the executor's thread, not in the caller.
     */
    protected void runTransactionAsync(final SQLiteTransaction transaction) {
        mThreadPolicy.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    if (transaction.performTransaction(db)) {
                        db.setTransactionSuccessful();
                    }
                } finally {
                    db.endTransaction();
                }
            }
        });
    }
}

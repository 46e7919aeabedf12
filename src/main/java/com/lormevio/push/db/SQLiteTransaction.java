package com.lormevio.push.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Work done inside one database transaction; it commits when performTransaction returns true.
 */
public abstract class SQLiteTransaction {
    protected abstract boolean performTransaction(SQLiteDatabase db);
}

/*
 * One helper on "stat.db", version 1, creates the records and actions tables the first time the
 * database opens. saveRecords and deleteRecords each run as one transaction. All three record
 * methods synchronize on the single instance, so their calls do not interleave.
 */
package com.talrabex.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Statistics records waiting for upload, kept in an SQLite database that ActionStore shares.
 * A record keeps its row id, so saving it again while it is stored adds nothing and deleting it
 * removes that row only.
 */
public class StatStorage extends SQLiteOpenHelper {
    private static StatStorage instance;

    public static synchronized StatStorage getInstance(Context context) {
        if (instance == null) {
            // The application context keeps this static instance from holding on to an activity.
            instance = new StatStorage(context.getApplicationContext());
        }
        return instance;
    }

    StatStorage(Context context) {
        super(context, "stat.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, data TEXT, time TEXT)");
        db.execSQL("CREATE TABLE actions (id INTEGER PRIMARY KEY AUTOINCREMENT, operation TEXT, operation_code TEXT, function_id INTEGER, operation_result TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void saveRecords(List<StatRecord> records) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (StatRecord rc : records) {
                ContentValues values = new ContentValues();
                // Id 0 lets AUTOINCREMENT pick a new id. A stored id is passed on, so if that row
                // exists the primary key clashes and CONFLICT_IGNORE skips the insert, returning
                // -1. Record 7 saved twice adds one row; saved again after its deletion, it comes
                // back as row 7.
                if (rc.id != 0) {
                    values.put("id", rc.id);
                }
                values.put("type", rc.type);
                values.put("data", rc.data);
                values.put("time", rc.time);
                long id = db.insertWithOnConflict("records", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (id != -1) {
                    rc.id = id;
                }
            }
            // Without this mark, endTransaction rolls back every insert of the batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized List<StatRecord> getRecords(int type) {
        List<StatRecord> records = new ArrayList<StatRecord>();
        Cursor cursor = getReadableDatabase().query("records", new String[]{"id", "type", "data", "time"},
                "type = ?", new String[]{String.valueOf(type)}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                StatRecord rc = new StatRecord();
                // Reading the id makes the returned records ready for deleteRecords and for a
                // repeat save that adds nothing.
                rc.id = cursor.getLong(0);
                rc.type = cursor.getInt(1);
                rc.data = cursor.getString(2);
                rc.time = cursor.getString(3);
                records.add(rc);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    public synchronized void deleteRecords(List<StatRecord> records) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (StatRecord rc : records) {
                // A record never saved has id 0, which matches no row because AUTOINCREMENT ids
                // start at 1, so it deletes nothing.
                db.delete("records", "id = ?", new String[]{String.valueOf(rc.id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}

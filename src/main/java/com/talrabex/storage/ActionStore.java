/*
 * A lazily created singleton over StatStorage's database: getActions reads every row of "actions"
 * in id order into ActionBeans, and clear deletes them all.
 */
package com.talrabex.storage;

import android.content.Context;
import android.database.Cursor;

import com.talrabex.bean.ActionBean;

import java.util.ArrayList;

/**
 * Pending actions, kept in the "actions" table of StatStorage's database.
 */
public class ActionStore {
    private static ActionStore instance;
    private StatStorage storage;

    public static synchronized ActionStore getInstance(Context context) {
        if (instance == null) {
            instance = new ActionStore();
            instance.storage = StatStorage.getInstance(context);
        }
        return instance;
    }

    public ArrayList<ActionBean> getActions() {
        ArrayList<ActionBean> actions = new ArrayList<ActionBean>();
        // The column order matches the indexes 0 to 3 read below; ordering by the AUTOINCREMENT id
        // gives the rows in insertion order.
        Cursor cursor = storage.getReadableDatabase().query("actions",
                new String[]{"operation", "operation_code", "function_id", "operation_result"},
                null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                actions.add(new ActionBean(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return actions;
    }

    public void clear() {
        storage.getWritableDatabase().delete("actions", null, null);
    }
}

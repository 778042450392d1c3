package com.talrabex.storage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatStorage {
    private static StatStorage instance;

    public static synchronized StatStorage getInstance(Context context) {
        if (instance == null) {
            instance = new StatStorage();
        }
        return instance;
    }

    public void saveRecords(List<StatRecord> records) {
    }

    public List<StatRecord> getRecords(int type) {
        return new ArrayList<StatRecord>();
    }

    public void deleteRecords(List<StatRecord> records) {
    }
}

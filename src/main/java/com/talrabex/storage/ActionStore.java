package com.talrabex.storage;

import android.content.Context;

import com.talrabex.bean.ActionBean;

import java.util.ArrayList;

public class ActionStore {
    private static ActionStore instance;

    public static synchronized ActionStore getInstance(Context context) {
        if (instance == null) {
            instance = new ActionStore();
        }
        return instance;
    }

    public ArrayList<ActionBean> getActions() {
        return new ArrayList<ActionBean>();
    }

    public void clear() {
    }
}

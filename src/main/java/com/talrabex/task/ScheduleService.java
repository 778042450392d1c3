package com.talrabex.task;

import android.content.Context;

public class ScheduleService {
    public static void start(Context context) {
    }
}

package com.talrabex.storage;

public class StatRecord {
    public int type;
    public String data;
    public String time;
}

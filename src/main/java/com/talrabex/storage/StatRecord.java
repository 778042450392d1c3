/*
 * One statistics row: type, data and time, plus its row id.
 */
package com.talrabex.storage;

public class StatRecord {
    public int type;
    public String data;
    public String time;
    /**
     * Row id in StatStorage; 0 until the record is stored.
     */
    long id;
}

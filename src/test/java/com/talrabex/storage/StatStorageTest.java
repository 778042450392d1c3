/*
 * Checks StatStorage with duplicate type-45 records: saving back records that were just read adds
 * none, and delete removes only the stored records it is given.
 */
package com.talrabex.storage;

import android.content.Context;

import app.galronia.acecalculator.FreshApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatStorageTest {
    private static StatRecord record(int type, String data) {
        StatRecord rc = new StatRecord();
        rc.type = type;
        rc.data = data;
        rc.time = "t";
        return rc;
    }

    @Test
    public void resavingAddsNothingAndDeleteRemovesExactlyTheGivenRecords() {
        Context ctx = RuntimeEnvironment.getApplication();
        StatStorage storage = new StatStorage(ctx);
        storage.saveRecords(Arrays.asList(record(45, "a"), record(45, "a"), record(45, "b"), record(102, "a")));
        List<StatRecord> read = storage.getRecords(45);
        storage.saveRecords(read);
        // The three type-45 records (two equal "a" and one "b") are still three after the read
        // records are saved again.
        assertEquals(3, storage.getRecords(45).size());

        // Deleting the first record read removes one of the two equal "a" records, not both.
        storage.deleteRecords(read.subList(0, 1));
        // A newly built record with the same type, data and time is not one of the stored records,
        // so this delete removes nothing and "b" stays.
        storage.deleteRecords(Arrays.asList(record(45, "b")));
        // A new StatStorage instance is used, so the check reads the stored data after both
        // deletes.
        List<StatRecord> left = new StatStorage(ctx).getRecords(45);
        assertEquals(2, left.size());
        assertEquals("a", left.get(0).data);
        assertEquals("b", left.get(1).data);
        assertEquals(1, storage.getRecords(102).size());
    }
}

/*
 * Robolectric test for the booking clean-up in AmberDataHelper. Rows are written directly into the
 * bookings table with a reference and a time in milliseconds, and tryCleanDB then runs. It must
 * delete only the booking older than a day and keep the recent and future ones.
 */
package uk.co.beldanor.lib.db;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.text.format.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AmberDataHelperTest {

    @Test
    public void cleaningDropsBookingsMoreThanADayOldAndKeepsTheRest() {
        // The times are two days ago, one hour ago and one day ahead. Only OLD is past the one-day
        // cut-off, so two rows remain.
        long now = System.currentTimeMillis();
        store("OLD", now - 2 * DateUtils.DAY_IN_MILLIS);
        store("TODAY", now - DateUtils.HOUR_IN_MILLIS);
        store("TOMORROW", now + DateUtils.DAY_IN_MILLIS);

        AmberDataHelper.tryCleanDB();

        assertEquals(2, DatabaseUtils.queryNumEntries(AmberDataHelper.getDatabase(), "bookings"));
        assertEquals(0, DatabaseUtils.queryNumEntries(AmberDataHelper.getDatabase(), "bookings", "reference = 'OLD'"));
    }

    private static void store(String reference, long time) {
        // Inserts a bare row holding only the reference and the booking time, bypassing any
        // higher-level booking code.
        ContentValues row = new ContentValues();
        row.put(AmberDataHelper.BOOKING_REFERENCE, reference);
        row.put(AmberDataHelper.BOOKING_TIME, time);
        AmberDataHelper.getDatabase().insert(AmberDataHelper.TABLE_BOOKINGS, null, row);
    }
}

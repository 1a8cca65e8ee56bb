/*
 * Checks that NoteBean splits both date strings into numeric fields and zero-padded text. It also
 * checks that sortKey is the update date's year and month for sort modes 0 and 1, and the creation
 * date's for modes 2 and 3.
 */
package app.note.model;

import static org.junit.Assert.*;

import org.junit.Test;

public class NoteBeanTest {

    @Test
    public void datesAreSplitAndTheSortKeyFollowsTheMode() {
        NoteBean note = new NoteBean(1, "text", "2014-03-05 12:30:42", "2015-11-06 09:05:07", 0, 0);
        assertEquals(2014, note.creationYear);
        assertEquals(3, note.creationMonth);
        assertEquals(5, note.creationDay);
        assertEquals("12", note.creationHourText());
        assertEquals("30", note.creationMinuteText());
        assertEquals(42, note.creationSecond);
        assertEquals("06", note.updateDayText());
        assertEquals("09", note.updateHourText());
        assertEquals("05", note.updateMinuteText());
        assertEquals(7, note.updateSecond);

        // The key is the year times 100 plus the month: 2015 and 11 give 201511.
        assertEquals(201511, note.sortKey);
        assertEquals(201511, new NoteBean(1, "text", "2014-03-05 12:30:42", "2015-11-06 09:05:07", 0, 1).sortKey);
        assertEquals(201403, new NoteBean(1, "text", "2014-03-05 12:30:42", "2015-11-06 09:05:07", 0, 2).sortKey);
        assertEquals(201403, new NoteBean(1, "text", "2014-03-05 12:30:42", "2015-11-06 09:05:07", 0, 3).sortKey);
    }
}

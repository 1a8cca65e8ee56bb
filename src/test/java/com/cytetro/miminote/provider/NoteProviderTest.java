/*
 * Tests the note content provider through ContentResolver: single-row access by item URI, refusal
 * of URIs it does not match, and the database reset that reseeds sample notes. count() queries the
 * collection URI, so it reflects every row left in the table.
 */
package com.cytetro.miminote.provider;

import static com.cytetro.miminote.Notes.*;
import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteProviderTest {

    /**
     * Counts all rows through the collection URI and closes the cursor before returning.
     */
    private static int count() {
        Cursor cursor = app().getContentResolver().query(NoteContract.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void insertQueryUpdateAndDeleteThroughTheItemUri() {
        ContentResolver resolver = app().getContentResolver();
        int id = insert("text", "2020-03-01 10:00:00", "2020-03-02 10:00:00", 1);
        Uri item = ContentUris.withAppendedId(NoteContract.CONTENT_URI, id);
        // A second note exists so each item-URI operation must touch only the addressed row.
        insert("other", "2020-03-01 10:00:00", "2020-03-02 10:00:00", 0);

        Cursor cursor = resolver.query(item, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("text", cursor.getString(cursor.getColumnIndex("text")));
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("ear")));
        cursor.close();

        ContentValues values = new ContentValues();
        values.put("text", "changed");
        // Update and delete on the item URI each report exactly one changed row, and afterwards
        // only the other note remains.
        assertEquals(1, resolver.update(item, values, null, null));
        assertEquals("changed", column(id, "text"));

        assertEquals(1, resolver.delete(item, null, null));
        assertNull(column(id, "text"));
        assertEquals(1, count());
    }

    @Test
    public void aWrongUriIsRefused() {
        ContentResolver resolver = app().getContentResolver();
        // An unknown path is refused for query, update and delete; insert is refused on an item
        // URI.
        Uri wrong = Uri.parse("content://" + NoteContract.AUTHORITY + "/other");
        Uri item = ContentUris.withAppendedId(NoteContract.CONTENT_URI, 1);
        assertThrows(IllegalArgumentException.class, () -> resolver.query(wrong, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(item, new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(wrong, new ContentValues(), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(wrong, null, null));
    }

    @Test
    public void resetDatabaseLeavesTheSampleNotes() {
        insert("mine", "2020-03-01 10:00:00", "2020-03-02 10:00:00", 0);
        // resetDatabase drops the user's note and leaves fifteen sample notes, the last stored
        // with id 15.
        new NoteDatabaseHelper(app()).resetDatabase();
        assertEquals(15, count());
        assertEquals("あとで読む2。\nhttp://www.bluebottlecoffee.com/", column(15, "text"));
    }
}

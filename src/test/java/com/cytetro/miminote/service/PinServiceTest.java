/*
 * Tests PinService, which pins notes by id and restores the pins when bound again.
 * bindPinService() from the shared helpers supplies a bound instance, and a second bind reads back
 * the state that survived.
 */
package com.cytetro.miminote.service;

import static com.cytetro.miminote.Notes.*;
import static org.junit.Assert.*;

import android.content.ContentUris;
import android.database.Cursor;

import com.cytetro.miminote.provider.NoteContract;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinServiceTest {

    @Test
    public void pinsComeBackWhenBoundAgainExceptDeletedNotes() {
        int kept = insert("kept", "2020-03-01 10:00:00", "2020-03-01 10:00:00", 0);
        int deleted = insert("deleted", "2020-03-02 10:00:00", "2020-03-02 10:00:00", 0);
        PinService service = bindPinService();
        assertTrue(service.pin(kept));
        assertTrue(service.pin(deleted));
        // Pinning an id with no stored note fails.
        assertFalse(service.pin(999));
        // The note is deleted after pinning, so the rebound service must drop its pin and keep the
        // other.
        app().getContentResolver().delete(ContentUris.withAppendedId(NoteContract.CONTENT_URI, deleted), null, null);

        PinService again = bindPinService();
        assertTrue(again.isPinned(kept));
        assertFalse(again.isPinned(deleted));
        assertEquals(1, again.getPinnedCount());
    }

    @Test
    public void eachPinClosesTheCursorOfThePinBefore() throws Exception {
        int first = insert("first", "2020-03-01 10:00:00", "2020-03-01 10:00:00", 0);
        int second = insert("second", "2020-03-02 10:00:00", "2020-03-02 10:00:00", 0);
        PinService service = bindPinService();
        // Reads the private cursor field by reflection to check that pinning a second note closes
        // the cursor held for the first.
        Field cursor = PinService.class.getDeclaredField("cursor");
        cursor.setAccessible(true);
        assertTrue(service.pin(first));
        Cursor before = (Cursor) cursor.get(service);
        assertTrue(service.pin(second));
        assertTrue(before.isClosed());
    }
}

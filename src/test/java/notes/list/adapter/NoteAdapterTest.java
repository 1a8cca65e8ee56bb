/*
 * Tests NoteAdapter's flat item list, where a YearMonthHeader stands before the notes of each
 * month and carries folded and total counts. The adapter gets key_sort through AppPreferences, so
 * adapter() commits it first. addNote appends in the order given, while insert() asks
 * findInsertPosition for the sorted slot, reusing or creating the month header.
 */
package notes.list.adapter;

import static com.cytetro.miminote.Notes.app;
import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import app.note.model.DateFormats.NoteItem;
import app.note.model.NoteBean;
import app.note.model.YearMonthHeader;
import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteAdapterTest {

    private static NoteAdapter adapter(String sort) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("key_sort", sort).commit();
        return new NoteAdapter(app(), new ArrayList<NoteItem>(), new AppPreferences(app()));
    }

    /**
     * Uses one date for both creation and update, so either sort key groups the note the same way.
     */
    private static NoteBean note(int id, String date, int ear, String sort) {
        return new NoteBean(id, "n" + id, date, date, ear, Integer.parseInt(sort));
    }

    /**
     * Headers as "2020 / 04 folded/count", notes as their text.
     */
    private static List<String> items(NoteAdapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            NoteItem item = adapter.getItem(i);
            if (item instanceof YearMonthHeader) {
                YearMonthHeader header = (YearMonthHeader) item;
                items.add(header.label() + " " + header.foldedCount + "/" + header.count);
            } else {
                items.add(((NoteBean) item).text);
            }
        }
        return items;
    }

    private static void insert(NoteAdapter adapter, NoteBean note) {
        adapter.insertNote(note, adapter.findInsertPosition(note), false);
    }

    @Test
    public void headersCountsAndPositionsFollowInsertsAndRemovals() {
        NoteAdapter adapter = adapter("0");
        NoteBean april2 = note(1, "2020-04-02 10:00:00", 1, "0");
        NoteBean april1 = note(2, "2020-04-01 10:00:00", 0, "0");
        NoteBean march5 = note(3, "2020-03-05 10:00:00", 0, "0");
        adapter.addNote(april2);
        adapter.addNote(april1);
        adapter.addNote(march5);

        NoteBean march9 = note(4, "2020-03-09 10:00:00", 1, "0");
        // March 9 ranks above March 5 in descending order and is folded, so March becomes 1/2.
        insert(adapter, march9);
        assertEquals(Arrays.asList("2020 / 04 1/2", "n1", "n2", "2020 / 03 1/2", "n4", "n3"), items(adapter));

        // With headers at 0 and 3, positions 2 and 4 are n2 and n4. Deleting both corrects the
        // counts and clears the checked count.
        adapter.toggleChecked(2, false);
        adapter.toggleChecked(4, false);
        adapter.deleteChecked();
        assertEquals(Arrays.asList("2020 / 04 1/1", "n1", "2020 / 03 0/1", "n3"), items(adapter));
        assertEquals(0, adapter.getCheckedCount());

        // The last note of a section takes its header with it; the next section moves up.
        adapter.removeNote(april2, false);
        assertEquals(Arrays.asList("2020 / 03 0/1", "n3"), items(adapter));
        // Sections are keyed as year times 100 plus month, 202003 here. The remaining header is
        // that same object, now at position 0.
        assertSame(adapter.getItem(0), adapter.getSection(202003));

        // n5 (03-01) is older than n3, so in descending order it goes below n3 under the existing
        // header.
        insert(adapter, note(5, "2020-03-01 10:00:00", 0, "0"));
        assertEquals(Arrays.asList("2020 / 03 0/2", "n3", "n5"), items(adapter));
    }

    @Test
    public void aNoteOfANewMonthGoesBetweenTheMonthsAroundIt() {
        NoteAdapter descending = adapter("0");
        descending.addNote(note(1, "2020-04-01 10:00:00", 0, "0"));
        descending.addNote(note(2, "2020-02-01 10:00:00", 0, "0"));
        // Inserting months 3, 5 and 1 must create headers in the middle, at the top and at the
        // bottom.
        insert(descending, note(3, "2020-03-01 10:00:00", 0, "0"));
        insert(descending, note(4, "2020-05-01 10:00:00", 0, "0"));
        insert(descending, note(5, "2020-01-01 10:00:00", 0, "0"));
        assertEquals(Arrays.asList("2020 / 05 0/1", "n4", "2020 / 04 0/1", "n1", "2020 / 03 0/1", "n3",
                "2020 / 02 0/1", "n2", "2020 / 01 0/1", "n5"), items(descending));

        // Sort "1" is ascending, so months run oldest first, and addNote is fed February before
        // April to match.
        NoteAdapter ascending = adapter("1");
        ascending.addNote(note(2, "2020-02-01 10:00:00", 0, "1"));
        ascending.addNote(note(1, "2020-04-01 10:00:00", 0, "1"));
        insert(ascending, note(3, "2020-03-01 10:00:00", 0, "1"));
        insert(ascending, note(5, "2020-01-01 10:00:00", 0, "1"));
        assertEquals(Arrays.asList("2020 / 01 0/1", "n5", "2020 / 02 0/1", "n2", "2020 / 03 0/1", "n3",
                "2020 / 04 0/1", "n1"), items(ascending));
    }
}

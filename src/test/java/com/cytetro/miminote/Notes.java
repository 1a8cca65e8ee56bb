/*
 * Static helpers for the Robolectric tests, all working on the application from
 * RuntimeEnvironment. Notes are written and read straight through the note provider, without the
 * UI. launch binds a fresh PinService before building MainActivity, because the activity binds it
 * in onCreate. The view helpers force a layout so RecyclerView creates holders for the rows. After
 * calls that post work to the main looper, idle runs that work so assertions see its result.
 */
package com.cytetro.miminote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cytetro.miminote.activity.MainActivity;
import com.cytetro.miminote.provider.NoteContract;
import com.cytetro.miminote.service.PinService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helpers: notes put in through the provider, MainActivity started as the launcher starts it,
 * PinService bound as a device binds it, and a user's taps on dialogs.
 */
public final class Notes {

    /**
     * The service the last launch bound.
     */
    public static PinService pinService;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static int insert(String text, String creationDate, String updateDate, int ear) {
        ContentValues values = new ContentValues();
        // The title is set because the column is NOT NULL, as MainActivity.saveNote notes.
        values.put("title", "");
        values.put("text", text);
        values.put("creation_date", creationDate);
        values.put("update_date", updateDate);
        values.put("ear", ear);
        // Returns the new row's id, read from the end of the URI the provider returns.
        return (int) ContentUris.parseId(app().getContentResolver().insert(NoteContract.CONTENT_URI, values));
    }

    /**
     * A column of one note, read from the table; null when there is no such note.
     */
    public static String column(int id, String column) {
        Cursor cursor = app().getContentResolver().query(ContentUris.withAppendedId(NoteContract.CONTENT_URI, id), null, null, null, null);
        // Every column is read as a string, so a number such as ear comes back as its text.
        String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        cursor.close();
        return value;
    }

    /**
     * Robolectric hands bindService the binder registered here, where a device would create the
     * service.
     */
    public static PinService bindPinService() {
        pinService = Robolectric.setupService(PinService.class);
        // The binder is keyed by PinService's component name, which matches the explicit intent
        // MainActivity binds with.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), PinService.class), pinService.onBind(new Intent(app(), PinService.class)));
        return pinService;
    }

    public static MainActivity launch(Intent intent) {
        // The binder is registered before the activity is built, because MainActivity.onCreate
        // calls bindService.
        bindPinService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // idle delivers the posted service connection, so any pin reset in onServiceConnected has
        // run before the test goes on.
        idle();
        return activity;
    }

    public static MainActivity launch() {
        return launch(new Intent(app(), MainActivity.class));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the positive button of the ConfirmDialogFragment shown under the tag "fragment_dialog".
     */
    public static void confirm(Activity activity) {
        // The dialog was shown through a transaction, which must run before findFragmentByTag can
        // see it.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_dialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the work that the answer posts to the main looper.
        idle();
    }

    /**
     * Waits for the toast that a background task posts.
     */
    public static void waitForToast(String expected) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds in all, and idles between tries so
        // that toasts posted from another thread are shown. If the toast never appears, the final
        // assert fails and reports the last toast seen.
        for (int i = 0; i < 500 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    public static RecyclerView list(MainActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // A fixed layout of 480 by 4000 pixels gives RecyclerView room to bind a holder for each
        // row of the tests' short lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * The row shown for an adapter position.
     */
    public static View row(MainActivity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The rows on screen: a header as "2020 / 03 [folded/count]", a note as its text.
     */
    public static List<String> rows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        // list(activity) is called on each pass, so the list is laid out again before each row
        // lookup.
        for (int i = 0; i < list(activity).getAdapter().getItemCount(); i++) {
            View row = row(activity, i);
            TextView date = (TextView) row.findViewById(R.id.date);
            // Only header rows have a date view, and that is how headers are told apart from
            // notes.
            if (date != null) {
                String left = ((TextView) row.findViewById(R.id.capsule_int_left)).getText().toString();
                String right = ((TextView) row.findViewById(R.id.capsule_int_right)).getText().toString();
                // A month with one note and nothing folded reads "2020 / 03 [0/1]".
                rows.add(date.getText() + " [" + left + "/" + right + "]");
            } else {
                rows.add(((TextView) row.findViewById(R.id.text)).getText().toString());
            }
        }
        return rows;
    }

    private Notes() {
    }
}

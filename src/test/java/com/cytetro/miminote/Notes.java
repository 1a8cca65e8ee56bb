package com.cytetro.miminote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import org.robolectric.android.controller.ActivityController;

/**
 * Test helpers: notes put in through the provider, MainActivity started as the launcher starts it,
 * and PinService bound as a device binds it.
 */
public final class Notes {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static int insert(String text, String creationDate, String updateDate, int ear) {
        ContentValues values = new ContentValues();
        values.put("title", "");
        values.put("text", text);
        values.put("creation_date", creationDate);
        values.put("update_date", updateDate);
        values.put("ear", ear);
        return (int) ContentUris.parseId(app().getContentResolver().insert(NoteContract.CONTENT_URI, values));
    }

    /**
     * A column of one note, read from the table.
     */
    public static String column(int id, String column) {
        Cursor cursor = app().getContentResolver().query(ContentUris.withAppendedId(NoteContract.CONTENT_URI, id), null, null, null, null);
        String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        cursor.close();
        return value;
    }

    /**
     * Robolectric hands bindService the binder registered here; a device would create the service.
     */
    public static PinService bindPinService() {
        PinService service = Robolectric.setupService(PinService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), PinService.class), service.onBind(new Intent(app(), PinService.class)));
        return service;
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        bindPinService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static ActivityController<MainActivity> launch() {
        return launch(new Intent(app(), MainActivity.class));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static RecyclerView list(MainActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * The rows on screen: a header as "2020 / 03 [folded/count]", a note as its text.
     */
    public static List<String> rows(MainActivity activity) {
        RecyclerView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView date = (TextView) row.findViewById(R.id.date);
            if (date != null) {
                String left = ((TextView) row.findViewById(R.id.capsule_int_left)).getText().toString();
                String right = ((TextView) row.findViewById(R.id.capsule_int_right)).getText().toString();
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

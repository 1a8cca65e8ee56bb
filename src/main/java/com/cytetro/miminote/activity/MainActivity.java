/*
 * Runs the main screen as two views swapped in place: a RecyclerView of notes under month headers
 * and a NoteEditText. Only one of the two is visible at a time, and the options menu is rebuilt
 * whenever the visible view or the checked rows change. loadNotes queries the provider in the
 * chosen order and filters by the normalized search text. saveNote and deleteChecked write through
 * the content resolver, patch the adapter in place and notify the widgets. Pinning goes to
 * PinService through a binding made in onCreate and released in onDestroy.
 */
package com.cytetro.miminote.activity;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.TextView;

import app.note.fragment.ConfirmDialogFragment;
import app.note.model.DateFormats;
import app.note.model.DateFormats.NoteItem;
import app.note.model.NoteBean;
import app.prefs.AppPreferences;
import notes.list.adapter.NoteAdapter;

import com.cytetro.miminote.R;
import com.cytetro.miminote.appwidget.NoteListWidgetProvider;
import com.cytetro.miminote.provider.NoteContract;
import com.cytetro.miminote.provider.NoteContract.NoteColumns;
import com.cytetro.miminote.service.PinService;
import com.cytetro.miminote.service.PinServiceConnection;
import com.cytetro.miminote.widget.NoteDividerDecoration;
import com.cytetro.miminote.widget.NoteEditText;
import com.cytetro.miminote.widget.ToastHelper;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The launcher screen: the notes listed by month, their actions, and the editor of one note.
 */
public class MainActivity extends AppCompatActivity implements
        NoteEditText.OnUrlClickListener,
        ConfirmDialogFragment.OnDialogResultListener {

    /**
     * Query order for each value of the sort setting, as NoteListWidgetService sorts.
     */
    private static final String[] SORT_ORDERS = {
        "update_date DESC", "update_date ASC", "creation_date DESC", "creation_date ASC"
    };

    private AppPreferences preferences;
    private NoteAdapter adapter;
    private RecyclerView list;
    private NoteEditText editor;
    /**
     * The note in the editor, or null for a new note.
     */
    private NoteBean editingNote;
    /**
     * The empty string is contained in every normalized text, so an empty query lists every note.
     */
    private String searchQuery = "";
    private ToastHelper toastHelper;
    /**
     * Bound in onCreate and unbound in onDestroy; pinning, unpinning, saving and deleting reach
     * PinService through its getService.
     */
    private PinServiceConnection pinServiceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        preferences = new AppPreferences(this);
        toastHelper = new ToastHelper(this);

        // The adapter reads its listeners when it creates a holder, so they are set first.
        adapter = new NoteAdapter(this, new ArrayList<NoteItem>(), preferences);
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getChildAdapterPosition maps the tapped row view back to its adapter position.
                int position = list.getChildAdapterPosition(view);
                // While any row is checked, a tap checks or unchecks instead of opening.
                if (adapter.getCheckedCount() > 0) {
                    adapter.toggleChecked(position, true);
                    invalidateOptionsMenu();
                } else {
                    openEditor((NoteBean) adapter.getItem(position));
                }
            }
        });
        adapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press always checks or unchecks, even when nothing is checked yet, and
                // that is how selection starts. Returning true consumes the long press, so no
                // click follows it.
                adapter.toggleChecked(list.getChildAdapterPosition(view), true);
                invalidateOptionsMenu();
                return true;
            }
        });
        adapter.setEarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = list.getChildAdapterPosition(view);
                NoteBean note = (NoteBean) adapter.getItem(position);
                // Flips between 1 and 0; any stored value other than 1 becomes 1.
                note.ear = note.ear == 1 ? 0 : 1;
                ContentValues values = new ContentValues();
                values.put(NoteColumns.EAR, note.ear);
                getContentResolver().update(itemUri(note.id), values, null, null);
                adapter.updateNoteState(note);
                adapter.notifyItemChanged(position);
                if (preferences.sound) {
                    view.playSoundEffect(SoundEffectConstants.CLICK);
                }
                NoteListWidgetProvider.notifyAllWidgets(MainActivity.this);
            }
        });
        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        list.addItemDecoration(new NoteDividerDecoration(this));

        editor = (NoteEditText) findViewById(R.id.editor);
        editor.setOnUrlClickListener(this);
        // preferences.textSize indexes the text_sizes array, and the value found there is taken in
        // sp. An index past the array's end throws ArrayIndexOutOfBoundsException.
        editor.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getIntArray(R.array.text_sizes)[preferences.textSize]);
        // With the setting off the mask is 0, so no web addresses are linked.
        editor.setAutoLinkMask(preferences.autoLink ? Linkify.WEB_URLS : 0);

        // Filling the list before the intent checks below lets findNote look the requested id up
        // in the adapter.
        loadNotes();

        // The reset waits for onServiceConnected because the binding connects asynchronously,
        // after onCreate has returned.
        pinServiceConnection = new PinServiceConnection(this) {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                super.onServiceConnected(name, binder);
                // Sent after a restore or an import: the pinned ids belong to the old notes.
                if (getIntent().getBooleanExtra("pin_reset", false)) {
                    getService().clearPins();
                }
            }
        };
        // BIND_AUTO_CREATE creates PinService if it is not running, for as long as this binding
        // lasts.
        bindService(new Intent(this, PinService.class), pinServiceConnection, BIND_AUTO_CREATE);

        // A widget row or a pinned notification opens its note; the widget's add button a new
        // one. The widget's "more" row (ACTION_VIEW) shows the list itself.
        int noteId = getIntent().getIntExtra("note_id", 0);
        // An id of 0 means no note was asked for. An id whose note no longer exists makes findNote
        // return null, and the list stays on screen.
        if (noteId != 0) {
            NoteBean note = findNote(noteId);
            if (note != null) {
                openEditor(note);
            }
        } else if ("com.example.miminote.ADD_NOTE".equals(getIntent().getAction())) {
            openEditor(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate, and the service is not reached through it
        // afterwards.
        unbindService(pinServiceConnection);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The search box is the query field inside the search item's action view. Each edit
        // rebuilds the whole list from the provider, not only the shown rows.
        TextView query = (TextView) menu.findItem(R.id.action_search).getActionView().findViewById(R.id.query);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchQuery = s.toString();
                loadNotes();
            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // There are three states. With the editor open, only save shows. With rows checked,
        // delete, pin and unpin show. Otherwise search and add show. action_settings is not
        // touched here, so it keeps the menu resource's visibility.
        boolean checked = adapter.getCheckedCount() > 0;
        boolean editorOpen = editor.getVisibility() == View.VISIBLE;
        menu.findItem(R.id.action_search).setVisible(!editorOpen && !checked);
        menu.findItem(R.id.action_add).setVisible(!editorOpen && !checked);
        menu.findItem(R.id.action_save).setVisible(editorOpen);
        menu.findItem(R.id.action_delete).setVisible(checked);
        menu.findItem(R.id.action_pin).setVisible(checked);
        menu.findItem(R.id.action_unpin).setVisible(checked);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                openEditor(null);
                return true;
            case R.id.action_save:
                if (preferences.dialogSave) {
                    // Tag 1 marks a save. The null target sends the answer to this activity's
                    // onDialogResult, which saves only on the positive button.
                    ConfirmDialogFragment.newInstance(null, 1, getString(R.string.dialog_title_save), getString(R.string.dialog_message_save), getString(R.string.action_save), getString(R.string.dialog_button_cancel), null, true).show(getFragmentManager(), "fragment_dialog");
                } else {
                    saveNote();
                }
                return true;
            case R.id.action_delete:
                if (preferences.dialogDelete) {
                    // Tag 2 marks a delete and is answered the same way.
                    ConfirmDialogFragment.newInstance(null, 2, getString(R.string.dialog_title_delete), getString(R.string.dialog_message_delete), getString(R.string.action_delete), getString(R.string.dialog_button_cancel), null, true).show(getFragmentManager(), "fragment_dialog");
                } else {
                    deleteChecked();
                }
                return true;
            case R.id.action_pin:
                // Stops at the first pin that returns false and shows a single toast. Notes
                // already pinned in this loop stay pinned, and all rows are unchecked either way.
                for (NoteBean note : checkedNotes()) {
                    if (!pinServiceConnection.getService().pin(note.id)) {
                        toastHelper.showToast(getString(R.string.pin_error_limit));
                        break;
                    }
                }
                uncheckAll();
                return true;
            case R.id.action_unpin:
                pinServiceConnection.getService().unpinAll(checkedIds());
                uncheckAll();
                return true;
            case R.id.action_settings:
                // PrefActivity starts a new MainActivity when it finishes, which reads the
                // settings again.
                startActivity(new Intent(this, PrefActivity.class));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the editor without saving, so the typed text is dropped.
        if (editor.getVisibility() == View.VISIBLE) {
            closeEditor();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDialogResult(int tag, int which) {
        // Cancel (0), the negative button (2) and the neutral button (3) do nothing; only 1 goes
        // on to act on the tag.
        if (which != 1) return;
        switch (tag) {
            case 1:
                saveNote();
                break;
            case 2:
                deleteChecked();
                break;
        }
    }

    @Override
    public void onUrlClick(TextView view, Uri uri, String text) {
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Lists the notes that hold the search query, in the sort setting's order, under their months.
     */
    private void loadNotes() {
        // The list is emptied and refilled, then redrawn once by notifyDataSetChanged at the end.
        adapter.clear(false);
        // The query is normalized once and each note's text once per row, so both sides get the
        // same folding before contains compares them.
        String query = normalize(searchQuery);
        // Filtering is done here rather than in the query because it needs the normalization
        // below. sortOrder indexes SORT_ORDERS, so only the values 0 to 3 are valid.
        Cursor cursor = getContentResolver().query(NoteContract.CONTENT_URI, null, null, null, SORT_ORDERS[preferences.sortOrder]);
        while (cursor.moveToNext()) {
            NoteBean note = NoteContract.fromCursor(cursor, preferences);
            if (normalize(note.text).contains(query)) {
                // Notes are added in cursor order, so addNote receives them already sorted.
                adapter.addNote(note);
            }
        }
        cursor.close();
        adapter.notifyDataSetChanged();
    }

    /**
     * Ignores case; with the orthographic variation setting on, also full and half width (NFKC)
     * and katakana against hiragana.
     */
    private String normalize(String text) {
        if (preferences.jpVariationSearch) {
            // NFKC folds full-width letters and digits to ASCII and half-width katakana to full
            // width. For example, a full-width A becomes plain A.
            StringBuilder builder = new StringBuilder(Normalizer.normalize(text, Normalizer.Form.NFKC));
            for (int i = 0; i < builder.length(); i++) {
                char c = builder.charAt(i);
                // U+30A1 to U+30F6 run from katakana small a to small ke, and subtracting 0x60
                // gives the hiragana in the same place. For example, U+30A2 (ア) becomes U+3042
                // (あ).
                if (c >= '\u30a1' && c <= '\u30f6') {
                    builder.setCharAt(i, (char) (c - 0x60));
                }
            }
            text = builder.toString();
        }
        // Lower-casing runs after the folding, so it also catches letters that NFKC turned from
        // full width into ASCII.
        return text.toLowerCase();
    }

    private void openEditor(NoteBean note) {
        editingNote = note;
        // A null note opens an empty editor, and saveNote later inserts that text as a new note.
        editor.setText(note == null ? "" : note.text);
        list.setVisibility(View.GONE);
        editor.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    private void closeEditor() {
        // Clearing editingNote here means that a save after opening with null inserts rather than
        // updates.
        editingNote = null;
        editor.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    /**
     * Inserts a new note or updates the one in the editor, and puts it at its place in the list.
     */
    private void saveNote() {
        String text = editor.getText().toString();
        // One timestamp string is used for every date written in this save, so a new note has
        // equal creation and update dates.
        String now = DateFormats.dateTimeFormat.format(new Date());
        ContentValues values = new ContentValues();
        values.put(NoteColumns.TEXT, text);
        values.put(NoteColumns.UPDATE_DATE, now);
        NoteBean note;
        // A null editingNote means a new row; otherwise the existing row is updated by its id.
        if (editingNote == null) {
            int ear = preferences.defaultEar ? 1 : 0;
            // The title column is NOT NULL, though nothing reads it.
            values.put(NoteColumns.TITLE, "");
            values.put(NoteColumns.CREATION_DATE, now);
            values.put(NoteColumns.EAR, ear);
            // ContentUris.parseId reads the new row's id from the last path segment of the URI the
            // provider returns.
            Uri uri = getContentResolver().insert(NoteContract.CONTENT_URI, values);
            note = new NoteBean((int) ContentUris.parseId(uri), text, now, now, ear, preferences.sortOrder);
        } else {
            getContentResolver().update(itemUri(editingNote.id), values, null, null);
            // The old entry is removed, and a new bean is inserted at the place its new update
            // date calls for, because an edit can move the note. With newest-first order, for
            // example, the note moves to the top.
            adapter.removeNote(editingNote, true);
            // The id, creation date and ear are carried over; only the text and the update date
            // change.
            note = new NoteBean(editingNote.id, text, editingNote.creationDate, now, editingNote.ear, preferences.sortOrder);
            PinService service = pinServiceConnection.getService();
            if (service.isPinned(note.id)) {
                service.pin(note.id);
            }
        }
        // findInsertPosition places the note by the current sort. The sortOrder passed to NoteBean
        // picks which date gives its sortKey, as NoteBeanTest shows.
        adapter.insertNote(note, adapter.findInsertPosition(note), true);
        NoteListWidgetProvider.notifyAllWidgets(this);
        closeEditor();
    }

    private void deleteChecked() {
        List<Integer> ids = checkedIds();
        // The ids are collected first, because adapter.deleteChecked below drops the checked rows
        // they come from.
        for (int id : ids) {
            getContentResolver().delete(itemUri(id), null, null);
        }
        pinServiceConnection.getService().unpinAll(ids);
        adapter.deleteChecked();
        invalidateOptionsMenu();
        NoteListWidgetProvider.notifyAllWidgets(this);
    }

    private void uncheckAll() {
        adapter.clearChecked(true);
        invalidateOptionsMenu();
    }

    private List<NoteBean> checkedNotes() {
        List<NoteBean> notes = new ArrayList<>();
        // Walks every adapter position and casts each checked item to NoteBean, so only note rows
        // can be checked.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.isChecked(i)) {
                notes.add((NoteBean) adapter.getItem(i));
            }
        }
        return notes;
    }

    private List<Integer> checkedIds() {
        List<Integer> ids = new ArrayList<>();
        for (NoteBean note : checkedNotes()) {
            ids.add(note.id);
        }
        return ids;
    }

    /**
     * The list's own instance of the note, which removeNote needs.
     */
    private NoteBean findNote(int id) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Matches a note by comparing the adapter's item id with its note id.
            if (adapter.getItemId(i) == id) {
                return (NoteBean) adapter.getItem(i);
            }
        }
        return null;
    }

    private static Uri itemUri(int id) {
        return ContentUris.withAppendedId(NoteContract.CONTENT_URI, id);
    }
}

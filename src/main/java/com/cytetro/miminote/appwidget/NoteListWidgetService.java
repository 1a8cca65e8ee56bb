/*
 * Supplies the rows of a note list widget from the note content provider. Each factory is tied to
 * the widget id in its intent. onDataSetChanged closes the old cursor, re-reads that widget's
 * settings, and queries at most 26 notes, filtered by ear and sorted by the chosen date and
 * direction. getViewAt builds a row from the cursor, choosing the layout by ear and attaching a
 * fill-in intent. When the result is full, the last slot becomes a "more" row. onDestroy closes
 * the cursor.
 */
package com.cytetro.miminote.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.prefs.WidgetPreferences;

import com.cytetro.miminote.R;
import com.cytetro.miminote.provider.NoteContract;

public class NoteListWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		Log.d("WIDGET_SERVICE", "onGetViewFactory");
		// The factory keeps the application context, not the service.
		return new RemoteItemsFactory(this.getApplicationContext(), intent);
	}

	private class RemoteItemsFactory implements RemoteViewsFactory {

		private Cursor cursor;
		private Context context;
		private int appWidgetId;
		private WidgetPreferences prefs;

		public RemoteItemsFactory(Context context, Intent intent) {
			this.context = context;
			// A missing id gives 0, which is INVALID_APPWIDGET_ID.
			this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			this.prefs = new WidgetPreferences(context, this.appWidgetId);
		}

		@Override
		public int getCount() {
			Log.d("WIDGET_SERVICE", "getCount");
			// The count reaches at most 26, because of the LIMIT in the query.
			return this.cursor.getCount();
		}

		@Override
		public long getItemId(int position) {
			Log.d("WIDGET_SERVICE", "getItemId: " + position);
			// Position serves as the id, which matches hasStableIds returning false.
			return position;
		}

		@Override
		public RemoteViews getLoadingView() {
			Log.d("WIDGET_SERVICE", "getLoadingView");
			// Returning null lets the host show its default loading view.
			return null;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			Log.d("WIDGET_SERVICE", "getViewAt: " + position);

			RemoteViews row = null;

			Intent intent = new Intent();

			// a full page of 26 rows ends with a "more" row instead of a note
			if (this.getCount() == 26 && position == this.getCount() - 1) {
				row = new RemoteViews(getPackageName(), R.layout.widget_list_item_more);
				intent.setAction(Intent.ACTION_VIEW);
				// The fill-in intent is merged with the provider's MainActivity template, so this
				// row opens MainActivity with ACTION_VIEW.
				intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
				row.setOnClickFillInIntent(R.id.item, intent);
			} else {
				// If the move fails, row stays null and null is returned.
				boolean moved = this.cursor.moveToPosition(position);
				if (moved) {
	
					int id = this.cursor.getInt(this.cursor.getColumnIndex("_id"));
					String text = this.cursor.getString(this.cursor.getColumnIndex("text"));
					int ear = this.cursor.getInt(this.cursor.getColumnIndex("ear"));
	
					// Only ear 1 uses the folded layout. 0, 2 and any other value use the flat
					// layout.
					if (ear == 1) {
						row = new RemoteViews(getPackageName(), R.layout.widget_list_item_note_folded);
					} else {
						row = new RemoteViews(getPackageName(), R.layout.widget_list_item_note_flat);
					}
					row.setTextViewText(R.id.text, text);
					intent.putExtra("note_id", id);
					intent.setAction("com.example.miminote.OPEN_NOTE");
					// The data URI encodes note_id, so each row's fill-in intent differs from
					// every other row's.
					intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
					row.setOnClickFillInIntent(R.id.item, intent);
				}
			}

			return row;
		}

		@Override
		public int getViewTypeCount() {
			Log.d("WIDGET_SERVICE", "getViewTypeCount");
			// Three layouts are used: "more", folded and flat.
			return 3;
		}

		@Override
		public boolean hasStableIds() {
			Log.v("WIDGET_SERVICE", "hasStableIds");
			return false;
		}

		@Override
		public void onCreate() {
			Log.d("WIDGET_SERVICE", "onCreate");
		}

		@Override
		public void onDataSetChanged() {
			Log.d("WIDGET_SERVICE", "onDataSetChanged");

			//前回のカーソルを閉じる
			if (this.cursor != null) {
				this.cursor.close();
			}

			// Read again on each reload, so settings changed after the factory was made apply.
			this.prefs = new WidgetPreferences(this.context, this.appWidgetId);

			String selection = null;

			// 1 keeps only ear 1, and 2 keeps ear 0 or 2. Any other value leaves selection null,
			// which returns all notes.
			switch (this.prefs.earFiltering) {
			case 1:
				selection = "ear == 1";
				break;
			case 2:
				selection = "ear == 0 OR ear == 2";
				break;
			default:
			}

			// The limit rides in the sort string because query takes no separate limit argument.
			// Fetching 26 lets a full result trigger the "more" row. Settings other than 1 to 3
			// keep newest-updated first.
			String sortOrder = "update_date DESC LIMIT 26";

			switch (this.prefs.sortOrder) {
			case 1:
				sortOrder = "update_date ASC LIMIT 26";
				break;
			case 2:
				sortOrder = "creation_date DESC LIMIT 26";
				break;
			case 3:
				sortOrder = "creation_date ASC LIMIT 26";
				break;
			default:
			}

			//カーソル取得
			this.cursor = context.getContentResolver().query(
				NoteContract.CONTENT_URI, null, selection, null, sortOrder);

		}

		@Override
		public void onDestroy() {
			Log.d("WIDGET_SERVICE", "onDestroy");
			if (this.cursor != null) {
				this.cursor.close();
			}
		}

	}

}

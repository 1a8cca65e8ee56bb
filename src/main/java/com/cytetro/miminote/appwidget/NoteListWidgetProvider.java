/*
 * Sets up note list widgets and refreshes their lists. onUpdate builds each widget's views,
 * binding the list to NoteListWidgetService through a per-widget intent. Row clicks go to
 * MainActivity through a shared template, and the add button has its own PendingIntent. The two
 * notify methods and the custom broadcast all call notifyAppWidgetViewDataChanged, which makes
 * each factory run onDataSetChanged. onDeleted empties each removed widget's settings file.
 */
package com.cytetro.miminote.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.cytetro.miminote.R;
import com.cytetro.miminote.activity.MainActivity;

public class NoteListWidgetProvider extends AppWidgetProvider {

	/**
	 * Covers every placed instance of this provider.
	 */
	public static void notifyAllWidgets(Context context) {
		ComponentName thisWidget = new ComponentName(context, NoteListWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(thisWidget);
		manager.notifyAppWidgetViewDataChanged(ids, R.id.list);
	}

	public static void notifyWidget(Context context, int widgetId) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.notifyAppWidgetViewDataChanged(widgetId, R.id.list);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		for (int appWidgetId : appWidgetIds) {
			Log.v("WIDGET_PROVIDER", "onDeletedID = " + appWidgetId);
			// The file name matches the one WidgetPreferences reads. clear plus commit writes the
			// emptied file synchronously, and the file itself stays.
			SharedPreferences prefs = context.getSharedPreferences("widget_note_list_" + appWidgetId , Context.MODE_PRIVATE);
			prefs.edit().clear().commit();
		}
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.d("WIDGET_PROVIDER", "onEnabled!");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super dispatches the standard widget broadcasts to onUpdate, onDeleted and onEnabled, so
		// it must run before the custom check.
		super.onReceive(context, intent);
		Log.d("WIDGET_PROVIDER", "onReceive!");
		String action = intent.getAction();
		// This custom action refreshes every list, the same as notifyAllWidgets.
		if (action.equals("com.example.miminote.UPDATE_NOTE_LIST_WIDGET")) {
			Log.d("WIDGET_PROVIDER", "com.example.miminote.UPDATE_NOTE_LIST_WIDGET");
			ComponentName thisWidget = new ComponentName(context, NoteListWidgetProvider.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			int[] ids = manager.getAppWidgetIds(thisWidget);
			manager.notifyAppWidgetViewDataChanged(ids, R.id.list);
		}
	}

	@Override
	public void onUpdate
		(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.d("WIDGET_PROVIDER", "onUpdate!");
		for (int appWidgetId : appWidgetIds) {
			Log.d("WIDGET_PROVIDER", "onUpdate! - " + appWidgetId);
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_note_list);

			Intent intent = new Intent(context, NoteListWidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Intent equality ignores extras, so using the intent's own URI as data makes each
			// widget's service intent distinct. Without it, widgets could share one factory and
			// one widget id.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			rv.setRemoteAdapter(R.id.list, intent);

			rv.setEmptyView(R.id.list, R.id.empty);

			Intent listItemIntent = new Intent(context, MainActivity.class);
			listItemIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Using the widget id as the request code keeps one PendingIntent per widget.
			// FLAG_UPDATE_CURRENT replaces the extras of an existing one.
			PendingIntent listItemPendingIntent = 
				PendingIntent.getActivity(context, appWidgetId, listItemIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Each row's fill-in intent from the service, with action, note_id and data, is merged
			// into this template on click.
			rv.setPendingIntentTemplate(R.id.list, listItemPendingIntent);

			final Intent addIntent = new Intent(context, MainActivity.class);
			addIntent.setAction("com.example.miminote.ADD_NOTE");
			addIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			addIntent.putExtra("note_id", 0);
			// The action and unique data keep this PendingIntent apart from the list template,
			// which uses the same request code.
			addIntent.setData(Uri.parse(addIntent.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent addPendingIntent =
				PendingIntent.getActivity(context, appWidgetId, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.add, addPendingIntent);

			// Replaces the widget's whole view tree with the views built above.
			appWidgetManager.updateAppWidget(appWidgetId, rv);
		}
	}

}

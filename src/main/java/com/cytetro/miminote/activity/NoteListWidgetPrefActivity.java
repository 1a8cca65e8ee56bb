/*
 * Configuration screen for a note list widget. It first sets RESULT_CANCELED, reads the widget id
 * from the launching intent, and hosts the widget settings fragment for that id. The home button,
 * shown as a check mark, refreshes that widget's list and returns RESULT_OK with the id.
 */
package com.cytetro.miminote.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import app.note.core.fragment.NoteListWidgetPrefFragment;

import com.cytetro.miminote.R;
import com.cytetro.miminote.appwidget.NoteListWidgetProvider;

public class NoteListWidgetPrefActivity
		extends AppCompatActivity {

	private int widgetId;

	/**
	 * The widget's list is notified first, so its factory reloads and re-reads the settings just
	 * edited. The result intent must carry EXTRA_APPWIDGET_ID for the host to accept the
	 * configuration.
	 */
	private void sendResult() {
		NoteListWidgetProvider.notifyWidget(this, widgetId);
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, resultValue);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//レイアウト
		setContentView(R.layout.activity_pref_widget_note_list);

		//ToolbarをActionBarとして設定
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		//ActionBarのタイトルを設定
		getSupportActionBar().setTitle(getString(R.string.widget_pref_title_settings));

		//ActionBarにホームボタンを追加
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_check);

		// Default to canceled
		setResult(RESULT_CANCELED);

		//インテントからID取得
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.widgetId = extras.getInt(
			                    AppWidgetManager.EXTRA_APPWIDGET_ID, 
			                    AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		// The field defaults to 0, which equals INVALID_APPWIDGET_ID, so missing extras also land
		// here.
		if (this.widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}

		// Display the fragment as the main content.
		if (savedInstanceState == null) {
			NoteListWidgetPrefFragment fragment = NoteListWidgetPrefFragment.newInstance(this.widgetId);
			getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		}
			
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// Home is the confirm action here. It is the only path that sends RESULT_OK.
		case android.R.id.home:
			sendResult();
			finish();
			return true;
		default:
		}

		return super.onOptionsItemSelected(item);
	}

}

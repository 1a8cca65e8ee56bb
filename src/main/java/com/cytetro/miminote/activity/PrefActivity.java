/*
 * Settings screen hosting PrefFragment. Every exit through finish, including the home button and
 * the default back handling, starts MainActivity in a fresh task before this activity closes.
 */
package com.cytetro.miminote.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import app.note.core.fragment.PrefFragment;

import com.cytetro.miminote.R;

public class PrefActivity
		extends AppCompatActivity {

	@Override
	public void finish() {
		Log.d("PREF_ACTIVITY", "finish -----------------------");
		// MainActivityへ飛ばす
		Intent intent = new Intent(PrefActivity.this, MainActivity.class);
		// NEW_TASK with CLEAR_TASK removes the activities already in the task, so MainActivity is
		// created anew rather than resumed.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		// The new activity is started before super.finish, so the task always has an activity to
		// show.
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//レイアウト
		setContentView(R.layout.activity_pref);

		// ToolbarをActionBarとして設定
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// ActionBarのタイトルを設定
		getSupportActionBar().setTitle(getString(R.string.pref_title_settings));

		// ActionBarにホームボタンを追加
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		//プリファレンス画面
		if (savedInstanceState == null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.fragment, new PrefFragment());
			ft.commit();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			return true;
		default:
		}

		return super.onOptionsItemSelected(item);
	}

}

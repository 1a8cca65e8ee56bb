/*
 * Defines the names that the note provider and its callers share: the authority and paths that
 * make up content URIs, the match codes for the whole table and for one row, and the table and
 * column names. It also has a helper that turns the current cursor row into a NoteBean.
 */
package com.cytetro.miminote.provider;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import app.note.model.NoteBean;
import app.prefs.AppPreferences;

public class NoteContract {
	
	public static final String AUTHORITY = "com.cytetro.miminote.provider.note";
	public static final String BASE_PATH = "notes";
	public static final String COUNT_PATH = BASE_PATH;
	/**
	 * The # wildcard matches one numeric path segment, so .../notes/5 matches ITEM while .../notes
	 * alone matches ITEMS.
	 */
	public static final String ITEM_PATH = BASE_PATH + "/#";
	public static final Uri	CONTENT_URI	= Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
	
	public static final int ITEMS = 1;
	public static final int ITEM = 2;
	
	public static final String TABLE			= "note_tb";
	
	public static class NoteColumns implements BaseColumns {
		public static final String TITLE		= "title";
		public static final String TEXT			= "text";
		public static final String CREATION_DATE	= "creation_date";
		public static final String UPDATE_DATE	= "update_date";
		public static final String EAR			= "ear";
	}
	
	/**
	 * Reads the row the cursor currently points at, so the caller must position it first. Every
	 * column read here must be in the cursor's projection, or getColumnIndex returns -1. The title
	 * column is not read.
	 */
	public static NoteBean fromCursor(Cursor cursor, AppPreferences pref) {
		int id = cursor.getInt(cursor.getColumnIndex(NoteColumns._ID));
		String text = cursor.getString(cursor.getColumnIndex(NoteColumns.TEXT));
		String creationDate = cursor.getString(cursor.getColumnIndex(NoteColumns.CREATION_DATE));
		String updateDate = cursor.getString(cursor.getColumnIndex(NoteColumns.UPDATE_DATE));
		int ear = cursor.getInt(cursor.getColumnIndex(NoteColumns.EAR));
		
		return new NoteBean(id, text, creationDate, updateDate, ear, pref.sortOrder);
	}
	
}

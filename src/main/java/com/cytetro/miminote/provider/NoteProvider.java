/*
 * Exposes the notes table through two content URI forms: one for the whole table and one ending in
 * a numeric row id. Each operation first matches the URI against the static UriMatcher. It then
 * works on the database from the NoteDatabaseHelper made in onCreate, and limits item URIs to one
 * row with an _id condition. Queries go through a strict SQLiteQueryBuilder whose projection map
 * lists only the table's own columns.
 */
package com.cytetro.miminote.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class NoteProvider extends ContentProvider {
	/**
	 * Maps a URI to NoteContract.ITEMS or ITEM and anything else to NO_MATCH. Every method throws
	 * IllegalArgumentException on NO_MATCH.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * Maps each allowed column name to itself. The query builder rejects any projection column
	 * that is not in this map.
	 */
	private static final HashMap<String, String> projectionMap;
	
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(NoteContract.AUTHORITY, NoteContract.COUNT_PATH, NoteContract.ITEMS);
		uriMatcher.addURI(NoteContract.AUTHORITY, NoteContract.ITEM_PATH, NoteContract.ITEM);
		
		projectionMap = new HashMap<String, String>();
		projectionMap.put(NoteContract.NoteColumns._ID, NoteContract.NoteColumns._ID);
		projectionMap.put(NoteContract.NoteColumns.TITLE, NoteContract.NoteColumns.TITLE);
		projectionMap.put(NoteContract.NoteColumns.TEXT, NoteContract.NoteColumns.TEXT);
		projectionMap.put(NoteContract.NoteColumns.CREATION_DATE, NoteContract.NoteColumns.CREATION_DATE);
		projectionMap.put(NoteContract.NoteColumns.UPDATE_DATE, NoteContract.NoteColumns.UPDATE_DATE);
		projectionMap.put(NoteContract.NoteColumns.EAR, NoteContract.NoteColumns.EAR);
	}
	
	/**
	 * Set in onCreate, which runs before the other provider methods.
	 */
	private NoteDatabaseHelper dbHelper;
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int cnt;
		switch (uriMatcher.match(uri)) {
		case NoteContract.ITEMS:
			// With a null selection this deletes every row in the table. The return value is the
			// number of rows removed.
			cnt = db.delete(NoteContract.TABLE, selection, selectionArgs);
			break;
		case NoteContract.ITEM:
			// The path segments are [notes, id], so index 1 is the id. For .../notes/7 with a
			// caller selection, the condition becomes _id=7 AND (selection).
			String id = uri.getPathSegments().get(1);
			cnt = db.delete(NoteContract.TABLE,
					NoteContract.NoteColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("WRONG URI: " + uri);
		}
		
		return cnt;
	}
	
	@Override
	public String getType(Uri uri) {
		// Only checks that the URI has one of the two forms and throws on any other.
		switch (uriMatcher.match(uri)) {
		case NoteContract.ITEMS:
			break;
		case NoteContract.ITEM:
			break;
		default:
			throw new IllegalArgumentException("WRONG URI " + uri);
		}
		
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId;
		Uri newUri = null;
		
		// Only the table URI is accepted, so inserting at an item URI throws.
		if(uriMatcher.match(uri) != NoteContract.ITEMS)
			throw new IllegalArgumentException("WRONG URI: " + uri);
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// db.insert returns -1 on failure, for example when a NOT NULL column is missing. A
		// successful AUTOINCREMENT id is 1 or more, so rowId <= 0 means failure.
		rowId = db.insert(NoteContract.TABLE, null, values);
		
		if(rowId <= 0)
			throw new SQLException("FAILED TO INSERT ROW: " + uri);
		else{
			newUri = ContentUris.withAppendedId(NoteContract.CONTENT_URI, rowId);
			Log.d("DEBUG", "insert: " + newUri);
		}
		
		return newUri;
	}
	
	@Override
	public boolean onCreate() {
		// Only builds the helper. The database itself opens on the first getWritableDatabase or
		// getReadableDatabase call.
		dbHelper = new NoteDatabaseHelper(getContext());
		return false;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		
		switch (uriMatcher.match(uri)) {
		case NoteContract.ITEMS:
			queryBuilder.setTables(NoteContract.TABLE);
			queryBuilder.setStrict(true);
			queryBuilder.setProjectionMap(projectionMap);
			break;
		case NoteContract.ITEM:
			queryBuilder.setTables(NoteContract.TABLE);
			queryBuilder.setStrict(true);
			queryBuilder.setProjectionMap(projectionMap);
			// The builder joins this _id=<id> condition to the caller's selection with AND, so the
			// selection can only narrow the result further.
			queryBuilder.appendWhere(NoteContract.NoteColumns._ID + "=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("WRONG URI " + uri);
		}
		
		// groupBy and having are null, and the caller's sortOrder is passed on unchanged.
		return queryBuilder.query(
				dbHelper.getReadableDatabase(),
				projection,
				selection,
				selectionArgs,
				null,
				null,
				sortOrder);
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int cnt;
		switch (uriMatcher.match(uri)) {
		case NoteContract.ITEMS:
			// As with delete, a null selection updates every row. The result is the number of rows
			// changed.
			cnt = db.update(NoteContract.TABLE, values, selection, selectionArgs);
			break;
		case NoteContract.ITEM:
			// Uses the same id-plus-selection condition as delete, so a caller selection can only
			// narrow the single-row update.
			String id = uri.getPathSegments().get(1);
			cnt = db.update(NoteContract.TABLE, values,
					NoteContract.NoteColumns._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("WRONG URI: " + uri);
		}
		
		return cnt;
	}
	
}

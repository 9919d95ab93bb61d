/*
 * Exposes one SQLite table of notes to other components through content URIs under a single
 * authority. A static UriMatcher sorts each URI into a whole-table case or a single-row case keyed
 * by a numeric id. Each of query, getType, insert, delete and update switches on that result and
 * rejects any other URI with IllegalArgumentException. All of them reach the database through one
 * process-wide helper obtained in onCreate, which creates and seeds the table on first open, and
 * every successful write notifies observers of the URI.
 */
package com.telnovan.goodspda.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BGContentProvider extends ContentProvider {
	private static final String TAG = "XProvider";
	public static final String AUTHORITY = "secondriver.xprovider.X_PROVIDER";
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	/**
	 * Shared by every instance and filled once in the static block, before any provider method can
	 * match a URI.
	 */
	public static UriMatcher uriMatcher;
	/**
	 * Set in onCreate; the data methods depend on it, and the platform calls onCreate before
	 * dispatching any of them.
	 */
	private XSQLiteHelper helper;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI(AUTHORITY, Note.TABLE_NAME + "/#", Note.NOTE_ITEM);
		uriMatcher.addURI(AUTHORITY, Note.TABLE_NAME, Note.NOTE_DIR);
	}

	@Override
	public boolean onCreate() {
		// Takes the shared helper instead of building a new one, so every provider call in the
		// process uses the same helper instance.
		helper = XSQLiteHelper.getXsqLiteHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri)) {
		case Note.NOTE_ITEM:
			// Segment 0 is the table name and segment 1 the row id, so note/5 gives "5" and the
			// fixed clause _id=5, which the builder ANDs with any caller selection.
			String nodeId = uri.getPathSegments().get(1);
			sqLiteQueryBuilder.appendWhere(Note.ID_COLUMN + "=" + nodeId);
			break;

		case Note.NOTE_DIR:
			break;

		default:
			throw new IllegalArgumentException("Unsupported URI :" + uri);
		}

		sqLiteQueryBuilder.setTables(Note.TABLE_NAME);

		SQLiteDatabase db = helper.getReadableDatabase();

		// Group-by and having are passed as null, so callers control only the columns, filter,
		// arguments and order.
		Cursor cursor = sqLiteQueryBuilder.query(db,
				projection, selection, selectionArgs, null, null, sortOrder);

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String output;

		switch (uriMatcher.match(uri)) {
		case Note.NOTE_ITEM:
			output = Note.CONTENT_ITEM_TYPE;
			break;

		case Note.NOTE_DIR:
			output = Note.CONTENT_DIR_TYPE;
			break;

		default:
			throw new IllegalArgumentException("Unsupported URI :" + uri);
		}

		return output;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Uri output = null;

		switch (uriMatcher.match(uri)) {
		case Note.NOTE_DIR:
            // insert returns -1 on failure, so only a real row id builds the returned URI;
            // otherwise the method returns null and notifies nobody. After the 50 seed rows, a new
            // row gets id 51 and the method returns .../note/51.
            long id = db.insert(Note.TABLE_NAME, null, values);
            if (id > 0) {
            	output = ContentUris.withAppendedId(uri, id);
				getContext().getContentResolver().notifyChange(output, null);
			}
            break;

		// An item URI is rejected here because the row id is assigned by SQLite.
		default:
			throw new IllegalArgumentException("Unsupported URI :" + uri);
		}

		return output;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int effectRows;

		switch (uriMatcher.match(uri)) {
		case Note.NOTE_ITEM:
			long id = ContentUris.parseId(uri);
			// The URI id always constrains the delete; a caller selection such as FLAG=? narrows
			// it to _id=5 AND FLAG=?, and selectionArgs bind only the placeholders in the caller's
			// part.
			String where = Note.ID_COLUMN + "=" + String.valueOf(id);

			if (!TextUtils.isEmpty(selection)) {
				where += " AND " + selection;
			}

			effectRows = db.delete(Note.TABLE_NAME, where, selectionArgs);

			break;

		case Note.NOTE_DIR:
            // A null selection deletes every row in the table.
            effectRows = db.delete(Note.TABLE_NAME, selection, selectionArgs);
            break;

		default:
			throw new IllegalArgumentException("Unsupported URI :" + uri);
		}

		// Notifies even when no row matched, so observers of this URI are woken after every
		// delete.
		getContext().getContentResolver().notifyChange(uri, null);

		return effectRows;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		SQLiteDatabase db = helper.getWritableDatabase();
		int effectRows;

		switch (uriMatcher.match(uri)) {
		case Note.NOTE_ITEM:
			long id = ContentUris.parseId(uri);
			// Builds the same id-plus-selection clause as delete, so an item update touches at
			// most that one row.
			String where = Note.ID_COLUMN + "=" + String.valueOf(id);

			if (!TextUtils.isEmpty(selection)) {
				where += " AND " + selection;
			}

			effectRows = db.update(Note.TABLE_NAME, values, where,
					selectionArgs);

			break;

		case Note.NOTE_DIR:
            // Without a selection this writes the given values into every row.
            effectRows = db.update(Note.TABLE_NAME, values, selection, selectionArgs);
            break;

		default:
			throw new IllegalArgumentException("Unsupported URI :" + uri);
		}

		// As in delete, observers are notified whatever the affected row count.
		getContext().getContentResolver().notifyChange(uri, null);

		return effectRows;
	}

	/**
	 * Names and URIs for the note table; the enclosing provider builds its matcher and its schema
	 * from these constants.
	 */
	public static final class Note implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "note");
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.secondriver.xprovider.note";
		public static final String CONTENT_DIR_TYPE = "vnd.android.cursor.dir/vnd.secondriver.xprovider.note";

		public final static String TABLE_NAME = "note";

		public static final String ID_COLUMN = "_id";
		public static final String CONTENT_COLUMN = "CONTENT";
		public static final String CREATED_COLUMN = "CREATED";
		public static final String FLAG_COLUMN = "FLAG";
		public static final String STATUS_COLUMN = "STATUS";

		/**
		 * Matcher codes; private, yet readable by the enclosing provider because an outer class
		 * may access a nested class's private members.
		 */
		private static final int NOTE_ITEM = 33;
		private static final int NOTE_DIR = 34;
	}

	public static class XSQLiteHelper extends SQLiteOpenHelper {
		public static final int DATA_BASE_VERSION = 1;
		public static final String DATA_BASE_NAME = "xprovider.sqlite";

		/**
		 * Volatile, so the double-checked locking in getXsqLiteHelper publishes a fully
		 * constructed helper to other threads.
		 */
		public static volatile XSQLiteHelper xsqLiteHelper;

		/**
		 * Returns one helper per process, keeping the Context of the first caller and ignoring
		 * later ones. The unlocked check skips synchronization once the helper exists, and the
		 * second check inside the lock stops two racing threads from each creating one.
		 */
		public static XSQLiteHelper getXsqLiteHelper(Context context) {
			if (xsqLiteHelper == null) {
				synchronized (XSQLiteHelper.class) {
					if (xsqLiteHelper == null) {
						xsqLiteHelper = new XSQLiteHelper(context, DATA_BASE_NAME, null, DATA_BASE_VERSION);
					}
				}
			}
			return xsqLiteHelper;
		}

		public XSQLiteHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created. Table creation and seeding share
			// one transaction, so an SQLiteException rolls everything back because
			// setTransactionSuccessful is skipped before endTransaction.
			db.beginTransaction();
			try {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("create table if not exists ");
				stringBuilder.append(Note.TABLE_NAME);
				stringBuilder.append("(");
				stringBuilder.append(Note.ID_COLUMN);
				stringBuilder.append(" integer primary key autoincrement, ");
				stringBuilder.append(Note.CONTENT_COLUMN);
				stringBuilder.append(" varchar, ");
				stringBuilder.append(Note.CREATED_COLUMN);
				stringBuilder.append(" varchar,");
				stringBuilder.append(Note.FLAG_COLUMN);
				stringBuilder.append(" varchar,");
				stringBuilder.append(Note.STATUS_COLUMN);
				stringBuilder.append(" varchar");
				stringBuilder.append(")");

				db.execSQL(stringBuilder.toString());

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				// Seeds 50 rows for i = 0 to 49, with FLAG and STATUS both equal to i and CREATED
				// set to the current time. Row i = 7 gets FLAG 7 and STATUS 7, and a fresh table
				// assigns _id values 1 to 50.
				for (int i=0; i<50; i++) {
					ContentValues values = new ContentValues();
					values.put(Note.CONTENT_COLUMN, "Note 内容 " + i);
					values.put(Note.CREATED_COLUMN, sdf.format(new Date()));
					values.put(Note.FLAG_COLUMN, i);
					values.put(Note.STATUS_COLUMN, i);

					db.insert(Note.TABLE_NAME, null, values);
				}

				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				Log.e(TAG, e.getMessage());
			} finally {
				db.endTransaction();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	}

}

/*
 * Stores the alarms in one SQLite table and serves it through a content provider. UriMatcher tells
 * the table URI from a row URI; for a row URI, query, update and delete add the id to the caller's
 * selection. Each change notifies a URI, and cursors from query watch theirs, so lists built on
 * them see inserts, updates and deletes.
 */
package zte.com.cn.alarmclock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The alarms table behind Alarms.AlarmColumns.CONTENT_URI: .../alarm for all rows, .../alarm/#
 * for one.
 */
public class AlarmProvider extends ContentProvider {
	private static final int ALARMS = 1;
	private static final int ALARMS_ID = 2;
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sURLMatcher.addURI("zte.com.cn.alarmclock", "alarm", ALARMS);
		sURLMatcher.addURI("zte.com.cn.alarmclock", "alarm/#", ALARMS_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			// Database file alarms.db at schema version 1; onCreate builds the table the first
			// time the database is opened.
			super(context, "alarms.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Columns in the order of Alarms.QUERY_COLUMNS; what an insert leaves out gets these defaults.
			db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY, hour INTEGER DEFAULT 0, minutes INTEGER DEFAULT 0, "
					+ "daysofweek INTEGER DEFAULT 0, alarmtime INTEGER DEFAULT 0, enabled INTEGER DEFAULT 0, "
					+ "vibrate INTEGER DEFAULT 1, message TEXT DEFAULT '', alert TEXT DEFAULT '', snooze INTEGER DEFAULT 5, "
					+ "snooze_time INTEGER DEFAULT 3, duration INTEGER DEFAULT 1, delay INTEGER DEFAULT 0, "
					+ "vibrate_only INTEGER DEFAULT 0, volume INTEGER DEFAULT 100, crescendo INTEGER DEFAULT 0, "
					+ "silent_mode_alarm INTEGER DEFAULT 1, name TEXT DEFAULT '', filepath TEXT DEFAULT '')");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database is opened or created lazily on the first
		// get*Database call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String where, String[] whereArgs, String sort) {
		if (sURLMatcher.match(url) == ALARMS_ID) {
			// .../alarm/# adds the row's id to the where clause.
			where = DatabaseUtils.concatenateWhere(where, "_id=?");
			// The id goes after the caller's args, matching the _id=? that concatenateWhere ANDed
			// last: where "enabled=1" on .../alarm/3 becomes "(enabled=1) AND (_id=?)" with args
			// ["3"].
			whereArgs = DatabaseUtils.appendSelectionArgs(whereArgs, new String[] { url.getLastPathSegment() });
		}
		Cursor ret = mOpenHelper.getReadableDatabase().query("alarms", projection, where, whereArgs, null,
				null, sort);
		// The cursor hears changes to this URI and its descendants, so a row change notified by
		// update re-queries a list built on .../alarm.
		ret.setNotificationUri(getContext().getContentResolver(), url);
		return ret;
	}

	@Override
	public String getType(Uri url) {
		return null;
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		// Columns left out take the table defaults; Alarms.addAlarm sets only hour, minutes and
		// alert, so a new row is disabled, with volume 100, snooze 5 and duration 1.
		long rowId = mOpenHelper.getWritableDatabase().insert("alarms", null, initialValues);
		Uri newUrl = ContentUris.withAppendedId(Alarms.AlarmColumns.CONTENT_URI, rowId);
		// Notifies the new row's URI; cursors watching .../alarm hear it too, as they watch
		// descendants.
		getContext().getContentResolver().notifyChange(newUrl, null);
		return newUrl;
	}

	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		if (sURLMatcher.match(url) == ALARMS_ID) {
			where = DatabaseUtils.concatenateWhere(where, "_id=?");
			// Same id filter as query, so .../alarm/# updates at most that one row.
			whereArgs = DatabaseUtils.appendSelectionArgs(whereArgs, new String[] { url.getLastPathSegment() });
		}
		int count = mOpenHelper.getWritableDatabase().update("alarms", values, where, whereArgs);
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		if (sURLMatcher.match(url) == ALARMS_ID) {
			where = DatabaseUtils.concatenateWhere(where, "_id=?");
			whereArgs = DatabaseUtils.appendSelectionArgs(whereArgs, new String[] { url.getLastPathSegment() });
		}
		int count = mOpenHelper.getWritableDatabase().delete("alarms", where, whereArgs);
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
}

package jt.jtstudio.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Stand-in for the device's contacts provider: phone rows that a test inserts, kept in an
 * in-memory SQLite table and queried in the sort order asked. A test registers it with
 * Robolectric.setupContentProvider for ContactsContract.AUTHORITY.
 */
public class ContactsProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE phones (" + Phone.CONTACT_ID + " TEXT, " + Phone.DISPLAY_NAME + " TEXT, "
				+ Phone.NUMBER + " TEXT)");
		return true;
	}

	/**
	 * Unlike the real contacts provider, this stub ignores the Uri, keeping all rows in one table,
	 * and its delete and update change nothing.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("phones", null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

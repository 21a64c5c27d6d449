/*
 * Stand-in for the home screen apps whose shortcuts BetterCut edits: the stock launcher
 * (com.android.launcher), Open Home Lite (com.rennolix.openhome) and Open Home Full
 * (com.rennolix.openhome2). They are other apps; here each is its settings provider over a SQLite
 * favorites table and a receiver of its INSTALL_SHORTCUT broadcast, put into Robolectric's Android
 * host by install().
 */
package home;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;

import static org.robolectric.Shadows.shadowOf;

public final class HomeStandIn {

	/**
	 * Installs the home with that package name: the package itself, its provider under
	 * PACKAGE.settings and its receiver of PACKAGE.action.INSTALL_SHORTCUT.
	 */
	public static Uri install(Context context, String pname) {
		installPackage(context, pname);
		Robolectric.buildContentProvider(Favorites.class).create(pname + ".settings");
		final Uri favorites = Uri.parse("content://" + pname + ".settings/favorites");
		context.registerReceiver(new InstallShortcut(favorites), new IntentFilter(pname + ".action.INSTALL_SHORTCUT"), Context.RECEIVER_EXPORTED);
		return favorites;
	}

	/**
	 * Only the package, for a home whose provider does not answer.
	 */
	public static void installPackage(Context context, String pname) {
		final PackageInfo info = new PackageInfo();
		info.packageName = pname;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	public static class Favorites extends ContentProvider {

		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, itemType INTEGER, iconType INTEGER, icon BLOB, isShortcut INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			final Cursor c = db.query("favorites", projection, selection, selectionArgs, null, null, sortOrder);
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			final Uri row = ContentUris.withAppendedId(uri, db.insert("favorites", null, values));
			getContext().getContentResolver().notifyChange(uri, null);
			return row;
		}

		/**
		 * Deletes the one row that content://AUTHORITY/favorites/ID names.
		 */
		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return db.delete("favorites", "_id=?", new String[] { uri.getPathSegments().get(1) });
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/**
	 * Adds the broadcast shortcut to the favorites table as itemType 1, its icon as a PNG blob.
	 */
	static class InstallShortcut extends BroadcastReceiver {

		private final Uri favorites;

		InstallShortcut(Uri favorites) {
			this.favorites = favorites;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final ContentValues values = new ContentValues();
			values.put("title", intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			values.put("intent", ((Intent) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).toUri(0));
			values.put("itemType", 1);
			final Bitmap icon = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
			values.put("iconType", icon == null ? 0 : 1);
			if (icon != null) {
				final ByteArrayOutputStream png = new ByteArrayOutputStream();
				icon.compress(Bitmap.CompressFormat.PNG, 100, png);
				values.put("icon", png.toByteArray());
			}
			context.getContentResolver().insert(favorites, values);
		}
	}
}

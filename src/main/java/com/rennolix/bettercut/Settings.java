package com.rennolix.bettercut;

import android.net.Uri;

/**
 * The stock launcher's settings provider, whose favorites table holds the home screen's
 * shortcuts.
 */
class Settings {

	static final class Favorites {

		static final Uri CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");

		static Uri getContentUri(long id, boolean notify) {
			return getContentUri(CONTENT_URI, id, notify);
		}

		/**
		 * The row with that id in the favorites table that contentUri names, e.g.
		 * content://AUTHORITY/favorites/7?notify=false.
		 */
		static Uri getContentUri(Uri contentUri, long id, boolean notify) {
			// Only the authority is taken from contentUri; its path and query are dropped, so
			// notify comes from the argument alone.
			return Uri.parse("content://" + contentUri.getAuthority() + "/favorites/" + id + "?notify=" + notify);
		}
	}
}

package com.rennolix.bettercut;

import android.net.Uri;

/**
 * Open Home Full's settings provider, laid out like the stock launcher's.
 */
class OpenHome2Settings {

	static final class Favorites {

		/**
		 * getContentUri keeps only this Uri's authority and rebuilds the path and query.
		 */
		static final Uri CONTENT_URI = Uri.parse("content://com.rennolix.openhome2.settings/favorites?notify=true");

		static Uri getContentUri(long id, boolean notify) {
			return Settings.Favorites.getContentUri(CONTENT_URI, id, notify);
		}
	}
}

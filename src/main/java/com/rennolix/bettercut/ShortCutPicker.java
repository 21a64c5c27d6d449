/*
 * Lists the home screen's favorite entries of item type 0 or 1, sorted by title, with an icon and
 * a shadowed name on each row and letter-based fast scrolling. The entries come from whichever
 * favorites provider matches OpenHomeUtils.currentHome. onCreate builds mAlphabet first, then
 * queries the provider and hands the one cursor to both an AlphabetIndexer and a
 * SimpleCursorAdapter subclass whose getSections returns that same array. Tapping a row rebuilds a
 * shortcut intent (target, name and, when available, a bitmap icon) from the row and opens
 * ShortcutEditor in edit mode with the row's _id, so the editor can replace that entry.
 */
package com.rennolix.bettercut;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.net.URISyntaxException;

import com.rennolix.bettercut.view.AlphabetIndexer;
import com.rennolix.bettercut.view.FastScrollView;

public class ShortCutPicker extends ListActivity {

	/**
	 * Set in onCreate before the adapter exists; getIcon uses it to resolve each row's icon.
	 */
	private PackageManager mPackageManager;

	/**
	 * Built over the same cursor and title column the adapter shows, so section lookups refer to
	 * list positions.
	 */
	private AlphabetIndexer mIndexer;
	/**
	 * One single-character string per character of R.string.alphabet, used both as section labels
	 * and as the indexer's input.
	 */
	private String[] mAlphabet;

	/**
	 * Handed to startManagingCursor, so the activity takes over its lifecycle.
	 */
	private Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any setup failure lands in the catch below, which shows a dialog instead of a list. A
		// missing provider, a null cursor or a missing column all throw here.
		try {
			// Must run before setContentView, because window features cannot be requested once
			// content is set.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

			setContentView(R.layout.list);
			getListView().setTextFilterEnabled(true);

			mPackageManager = getPackageManager();

			// Fills mAlphabet, which the AlphabetIndexer constructor below needs.
			getAlphabet(this);

			Uri contentUri;

			// Any home value other than the two checked falls back to Settings.Favorites.
			if (OpenHomeUtils.currentHome == OpenHomeUtils.Home.OPENHOME_LITE) {
				contentUri = OpenHomeSettings.Favorites.CONTENT_URI;
			} else if (OpenHomeUtils.currentHome == OpenHomeUtils.Home.OPENHOME_FULL) {
				contentUri = OpenHome2Settings.Favorites.CONTENT_URI;
			} else {
				contentUri = Settings.Favorites.CONTENT_URI;
			}

			final ContentResolver cr = getContentResolver();
			// The projection holds every column that bindView and onListItemClick read. The
			// arguments "0" and "1" restrict itemType, and ordering by title keeps rows
			// alphabetical for the indexer.
			cursor = cr.query(contentUri, new String[] { "_id", "intent", "title", "iconType", "icon", "isShortcut" }, "itemType=? or itemType= ?", new String[] { String.valueOf(0), String.valueOf(1) }, "title");
			startManagingCursor(cursor);

			mIndexer = new AlphabetIndexer(cursor, cursor.getColumnIndexOrThrow("title"), mAlphabet);

			// bindView below fills both mapped views itself, so the from/to mapping only matters
			// to the base class.
			ListAdapter la = new MyAdapter(this, R.layout.activity_row, // Use the row layout
					cursor, // Give the cursor to the list adapter
					new String[] { "title", "icon" }, // Map the name field
					new int[] { R.id.activity_name, R.id.app_icon }) { // From the
																		// cursor to
																		// the name
																		// View

				public void bindView(View view, Context context, Cursor c) {

					final int intentIndex = c.getColumnIndexOrThrow("intent");
					final int nameIndex = c.getColumnIndexOrThrow("title");
					final int iconTypeIndex = c.getColumnIndexOrThrow("iconType");
					final int iconIndex = c.getColumnIndexOrThrow("icon");

					// The icon is resolved or decoded again each time a row binds.
					Drawable icon = getIcon(c, iconTypeIndex, iconIndex, intentIndex);

					ImageView iconView = (ImageView) view.findViewById(R.id.app_icon);
					iconView.setBackgroundDrawable(icon);

					TextView name = (TextView) view.findViewById(R.id.activity_name);
					name.setShadowLayer(2.75f, 0, 0, Color.parseColor("#BB000000"));
					name.setText(c.getString(nameIndex));
				}
			};
			setListAdapter(la);

		} catch (Exception e) {
			new AlertDialog.Builder(this).setMessage("Unable to edit shortcuts for " + OpenHomeUtils.currentHome.name + ", if you are editing Open Home, you MUST install Open Home first. The easy solution is just uninstall BetterCut and then reinstall it (without uninstalling Open Home)").create().show();
		}

	}

	/**
	 * Picks the icon by iconType. With 0, it parses the stored intent URI and takes the first
	 * matching activity's icon; a parse failure or an empty match list (get(0) throws) gives the
	 * default activity icon. With 1, it decodes the icon blob and scales it through
	 * Utilities.createBitmapThumbnail. Any other value gives the default icon.
	 */
	private Drawable getIcon(Cursor c, int iconTypeIndex, int iconIndex, int intentIndex) {
		Drawable icon;
		final int iconType = c.getInt(iconTypeIndex);
		switch (iconType) {
		case 0: // icon resolved from the shortcut's target activity

			try {
				final Intent i = Intent.getIntent(c.getString(intentIndex));
				final ResolveInfo ri = mPackageManager.queryIntentActivities(i, 0).get(0);
				icon = ri.loadIcon(mPackageManager);
			} catch (Exception e) {
				icon = mPackageManager.getDefaultActivityIcon();
			}

			break;
		case 1: // icon stored as a bitmap blob
			final byte[] data = c.getBlob(iconIndex);
			final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			icon = new BitmapDrawable(Utilities.createBitmapThumbnail(bitmap, this));

			break;
		default:
			icon = mPackageManager.getDefaultActivityIcon();
			break;
		}
		return icon;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Cursor c = (Cursor) getListAdapter().getItem(position);

		final int intentIndex = c.getColumnIndexOrThrow("intent");
		final int nameIndex = c.getColumnIndexOrThrow("title");
		final int iconTypeIndex = c.getColumnIndexOrThrow("iconType");
		final int iconIndex = c.getColumnIndexOrThrow("icon");
		final int idIndex = c.getColumnIndexOrThrow("_id");

		Intent result = new Intent();
		try {
			// The intent column holds a URI string, which is parsed back into an Intent here.
			result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent.getIntent(c.getString(intentIndex)));
		} catch (URISyntaxException e) {
			// A stored intent that fails to parse opens nothing, so the row is not edited.
			return;
		}
		result.putExtra(Intent.EXTRA_SHORTCUT_NAME, c.getString(nameIndex));

		// Only a BitmapDrawable can supply a bitmap extra. A resolved activity icon of another
		// drawable type reaches the editor with no EXTRA_SHORTCUT_ICON.
		Drawable icon = getIcon(c, iconTypeIndex, iconIndex, intentIndex);
		if (icon instanceof BitmapDrawable) {
			final BitmapDrawable bd = (BitmapDrawable) icon;
			result.putExtra(Intent.EXTRA_SHORTCUT_ICON, bd.getBitmap());
		}

		// ShortcutEditor reads EDIT_MODE, ID and INTENT. In edit mode it deletes row ID before
		// installing the edited shortcut.
		Intent i = new Intent(this, ShortcutEditor.class);
		i.putExtra("EDIT_MODE", true);
		i.putExtra("ID", c.getLong(idIndex));
		i.putExtra("INTENT", result);

		startActivity(i);
	}

	/**
	 * Splits the alphabet resource into single characters; for example, "ABC" gives {"A", "B",
	 * "C"}, and an empty string gives an empty array.
	 */
	private void getAlphabet(Context context) {
		String alphabetString = context.getResources().getString(R.string.alphabet);
		mAlphabet = new String[alphabetString.length()];
		for (int i = 0; i < mAlphabet.length; i++) {
			mAlphabet[i] = String.valueOf(alphabetString.charAt(i));
		}
	}

	private class MyAdapter extends SimpleCursorAdapter implements FastScrollView.SectionIndexer {

		public MyAdapter(ShortCutPicker context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
		}

		public int getPositionForSection(int section) {
			// Delegates to mIndexer, built over the same title-sorted cursor.
			return mIndexer.indexOf(section);
		}

		public int getSectionForPosition(int position) {
			// Every position reports section 0.
			return 0;
		}

		public Object[] getSections() {
			// Returns the same array the indexer was built with, so section numbers agree between
			// the two.
			return mAlphabet;
		}
	}

}

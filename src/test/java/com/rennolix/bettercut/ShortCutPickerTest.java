/*
 * Drives the home picker and shortcut list end to end under Robolectric. Each test installs homes
 * through HomeStandIn and fills a favorites provider through addRow, then reaches ShortCutPicker
 * only through pick, which starts HomePicker and clicks the home's name as a person would. The
 * assertions pin down which homes are listed, how rows are sorted and given icons, the dialog for
 * a home whose provider gives no answer, the fast scroll sections, and the extras handed to
 * ShortcutEditor on a tap. pick, addRow and target are package-level so the editor tests reuse the
 * same setup.
 */
package com.rennolix.bettercut;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import home.HomeStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortCutPickerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Starts the app at its launcher activity and picks that home, as a person would.
	 */
	static ShortCutPicker pick(OpenHomeUtils.Home home) {
		// setup() runs create, start and resume, so the list adapter is filled by the time it is
		// read.
		final HomePicker homes = Robolectric.buildActivity(HomePicker.class).setup().get();
		final ListAdapter names = homes.getListAdapter();
		for (int i = 0; i < names.getCount(); i++) {
			// Matches by display name; if the home's name is not listed, nothing is clicked and no
			// activity is started.
			if (names.getItem(i).equals(home.name)) {
				homes.getListView().performItemClick(null, i, i);
			}
		}
		// HomePicker records the choice in the static OpenHomeUtils.currentHome before starting
		// the picker, and the picker is built from the very intent HomePicker sent.
		return Robolectric.buildActivity(ShortCutPicker.class, shadowOf(homes).getNextStartedActivity()).setup().get();
	}

	/**
	 * Returns the new row's id, taken from the last path segment of the inserted Uri: for example,
	 * .../favorites/2 gives 2. iconType is 1 with the icon stored as PNG bytes, or 0 with no icon
	 * column when icon is null.
	 */
	static long addRow(Context context, Uri favorites, String title, int itemType, Intent target, Bitmap icon) {
		final ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("itemType", itemType);
		// The target is stored in its toUri(0) string form, the same form
		// okReplacesTheShortcutInEachHome compares against.
		values.put("intent", target.toUri(0));
		values.put("iconType", icon == null ? 0 : 1);
		if (icon != null) {
			final ByteArrayOutputStream png = new ByteArrayOutputStream();
			icon.compress(Bitmap.CompressFormat.PNG, 100, png);
			values.put("icon", png.toByteArray());
		}
		return Long.parseLong(context.getContentResolver().insert(favorites, values).getLastPathSegment());
	}

	/**
	 * Tests rebuild the same target from its name, to register a resolution for it or to compare
	 * stored intents.
	 */
	static Intent target(String name) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/" + name));
	}

	/**
	 * Builds a fresh row view with no convertView on each call, so the returned view reflects only
	 * the adapter's binding for that position.
	 */
	private static View row(ShortCutPicker picker, int position) {
		return picker.getListAdapter().getView(position, null, picker.getListView());
	}

	@Test
	public void listsOnlyInstalledHomes() {
		// Only two homes get packages, and the third must not be listed.
		HomeStandIn.installPackage(context, OpenHomeUtils.Home.ANDROID.pname);
		HomeStandIn.installPackage(context, OpenHomeUtils.Home.OPENHOME_FULL.pname);
		final ListAdapter names = Robolectric.buildActivity(HomePicker.class).setup().get().getListAdapter();
		final List<Object> listed = new ArrayList<Object>();
		for (int i = 0; i < names.getCount(); i++) {
			listed.add(names.getItem(i));
		}
		// Only the installed homes are listed, by name, in this order.
		assertEquals(Arrays.asList("Android Home", "Open Home - Full"), listed);
	}

	@Test
	public void showsShortcutsByTitleWithTheirIcons() {
		final Uri favorites = HomeStandIn.install(context, OpenHomeUtils.Home.OPENHOME_LITE.pname);
		// Four rows: Folder has itemType 2 and is expected to be left out, which is why the count
		// below is 3. Notes gets a 200 x 100 picture, Mail has no icon but a resolvable target,
		// and Clock has neither.
		addRow(context, favorites, "Notes", 1, target("notes"), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		addRow(context, favorites, "Mail", 0, target("mail"), null);
		addRow(context, favorites, "Folder", 2, target("folder"), null);
		addRow(context, favorites, "Clock", 1, target("clock"), null);
		// Mail's target resolves to an activity whose icon resource 7 is registered with the
		// shadow PackageManager, so a row without a stored icon can show the target app's icon.
		final ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "org.example.mail";
		mail.activityInfo.name = "org.example.mail.Inbox";
		mail.activityInfo.icon = 7;
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(target("mail"), mail);
		final Drawable mailIcon = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888));
		shadowOf(context.getPackageManager()).addDrawableResolution("org.example.mail", 7, mailIcon);

		final ShortCutPicker picker = pick(OpenHomeUtils.Home.OPENHOME_LITE);

		// Rows are expected sorted by title, not in insertion order.
		assertEquals(3, picker.getListAdapter().getCount());
		final String[] titles = { "Clock", "Mail", "Notes" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) row(picker, i).findViewById(R.id.activity_name)).getText().toString());
		}
		final Drawable clock = row(picker, 0).findViewById(R.id.app_icon).getBackground();
		// Clock has no stored icon and its target resolves to nothing, so the row falls back to
		// the default activity icon, compared here by width.
		assertEquals(context.getPackageManager().getDefaultActivityIcon().getIntrinsicWidth(), clock.getIntrinsicWidth());
		// assertSame: the resolved drawable itself is shown.
		assertSame(mailIcon, row(picker, 1).findViewById(R.id.app_icon).getBackground());
		final Bitmap notes = ((BitmapDrawable) row(picker, 2).findViewById(R.id.app_icon).getBackground()).getBitmap();
		// The 200 x 100 picture is scaled to fit app_icon_size while keeping its aspect. With a
		// size of 48 the ratio is min(48/200, 48/100) = 0.24, giving 48 x 24.
		final int size = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
		assertEquals(size, notes.getWidth());
		assertEquals(size / 2, notes.getHeight());
	}

	@Test
	public void homeWhoseProviderDoesNotAnswerShowsTheDialog() {
		// The package is installed but HomeStandIn.install is not called, so no provider answers
		// for this home.
		HomeStandIn.installPackage(context, OpenHomeUtils.Home.ANDROID.pname);
		pick(OpenHomeUtils.Home.ANDROID);
		final CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
		// Only the start of the message is checked.
		assertTrue(message.toString().startsWith("Unable to edit shortcuts for Android Home"));
	}

	@Test
	public void fastScrollSectionsLandOnTheirFirstRow() {
		final Uri favorites = HomeStandIn.install(context, OpenHomeUtils.Home.ANDROID.pname);
		// Inserted out of order; sorted, they are Apple, Mail, Maps and Zoo at positions 0 to 3.
		for (String title : new String[] { "Zoo", "Maps", "Apple", "Mail" }) {
			addRow(context, favorites, title, 1, target(title), null);
		}
		final ShortCutPicker picker = pick(OpenHomeUtils.Home.ANDROID);
		final SectionIndexer indexer = (SectionIndexer) picker.getListAdapter();
		// list.xml turns on the list's own fast scroller, which reads its sections from the adapter.
		assertNotNull(ReflectionHelpers.getField(picker.getListView(), "mFastScroll"));
		final List<Object> sections = Arrays.asList(indexer.getSections());
		// B has no rows, so it lands on the next section that has rows, M, at position 1. A, M and
		// Z each give their own first row: 0, 1 and 3.
		assertEquals(0, indexer.getPositionForSection(sections.indexOf("A")));
		assertEquals(1, indexer.getPositionForSection(sections.indexOf("B")));
		assertEquals(1, indexer.getPositionForSection(sections.indexOf("M")));
		assertEquals(3, indexer.getPositionForSection(sections.indexOf("Z")));
	}

	@Test
	public void tappingARowOpensTheEditorWithThatShortcut() {
		final Uri favorites = HomeStandIn.install(context, OpenHomeUtils.Home.OPENHOME_FULL.pname);
		addRow(context, favorites, "Alpha", 1, target("alpha"), null);
		// The row's id is kept because the tap passes it as the item id, and the editor intent
		// must carry it back.
		final long id = addRow(context, favorites, "Maps", 1, target("maps"), Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
		final ShortCutPicker picker = pick(OpenHomeUtils.Home.OPENHOME_FULL);

		// Position 1 is Maps, since Alpha sorts first.
		picker.getListView().performItemClick(row(picker, 1), 1, id);

		final Intent editor = shadowOf(picker).getNextStartedActivity();
		assertEquals(ShortcutEditor.class.getName(), editor.getComponent().getClassName());
		assertTrue(editor.getBooleanExtra("EDIT_MODE", false));
		assertEquals(id, editor.getLongExtra("ID", -1));
		// The editor receives a shortcut intent rebuilt from the row: its name, its inner target
		// intent and its decoded icon, 20 pixels wide.
		final Intent shortcut = editor.getParcelableExtra("INTENT");
		assertEquals("Maps", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertTrue(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT) instanceof Intent);
		assertEquals(20, ((Bitmap) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
	}
}

/*
 * Checks how ShortcutEditor's icon is chosen and framed, with real graphics so that pixels can be
 * read back. It covers a picked picture, crop and icon pack results, a cancel, missing picker
 * apps, the border, label and action overlays, and the icon saved to the home's provider. Most
 * tests start from openFromPicker, which goes through HomePicker and ShortCutPicker as a person
 * would. They then drive the editor's dialogs with pickIcon, openOverlayPreferences and confirm,
 * idling the main looper after each step so posted work runs before the asserts.
 */
package com.rennolix.bettercut;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import home.HomeStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes bitmap pixels, scaling and drawing real, which the getPixel and size
 * checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortcutEditorIconTest {

	private static final int RED = Color.RED;
	/**
	 * The colour expected at the border's corner pixel, compared exactly.
	 */
	private static final int GOLD = Color.rgb(230, 180, 30);

	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * The app icon size in whole pixels, the size framed icons are expected to have.
	 */
	private final int size = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);

	private static Bitmap solid(int width, int height, int color) {
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/**
	 * Opens the editor on a red "Maps" shortcut from the app's start, as the picker does.
	 */
	private ShortcutEditor openFromPicker() {
		final Uri favorites = HomeStandIn.install(context, OpenHomeUtils.Home.ANDROID.pname);
		ShortCutPickerTest.addRow(context, favorites, "Maps", 1, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0")), solid(40, 40, RED));
		final ShortCutPicker picker = ShortCutPickerTest.pick(OpenHomeUtils.Home.ANDROID);
		// Item id 1 is the id this single row is expected to get in a freshly installed provider.
		picker.getListView().performItemClick(null, 0, 1);
		return Robolectric.buildActivity(ShortcutEditor.class, shadowOf(picker).getNextStartedActivity()).setup().get();
	}

	private static Bitmap icon(ShortcutEditor editor) {
		// Reads the bitmap the editor currently shows; aSavedShortcutCarriesTheIconShown expects
		// the same pixels to be saved.
		return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.shortcutIcon)).getDrawable()).getBitmap();
	}

	/**
	 * Taps the icon, picks that choice and answers the picker it starts with the result.
	 */
	private static void pickIcon(ShortcutEditor editor, int choice, int resultCode, Intent result) {
		editor.findViewById(R.id.iconView).performClick();
		// The item index picks the source as the tests below use it: 0 a picture, 1 a crop, 2 an
		// icon pack.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		// Dialog clicks post their work, and idling runs it so that any started activity is
		// recorded.
		shadowOf(Looper.getMainLooper()).idle();
		final ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		// When nothing was started, for example because no app can handle the request, there is no
		// result to deliver.
		if (started != null) {
			shadowOf(editor).receiveResult(started.intent, resultCode, result);
		}
	}

	private static CheckBox[] openOverlayPreferences(ShortcutEditor editor) {
		// Fires the options item whose id is R.layout.overlay_editor; the editor is expected to
		// answer with a dialog holding three check boxes.
		editor.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.layout.overlay_editor, 0);
		shadowOf(Looper.getMainLooper()).idle();
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Box order matters: index 0 is the border, 1 the label overlay and 2 the action overlay,
		// as the tests index them.
		return new CheckBox[] { dialog.findViewById(R.id.border), dialog.findViewById(R.id.overlay), dialog.findViewById(R.id.action) };
	}

	private static void confirm(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Idling lets the dialog's button handler finish redrawing the icon before it is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPickedPictureBecomesTheIconAtMost96Pixels() throws Exception {
		final ShortcutEditor editor = openFromPicker();
		final File picture = File.createTempFile("picture", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// Expected back at 96 x 48: the longer side of 300 is scaled to 96, a ratio of 0.32,
			// and 150 x 0.32 is 48.
			solid(300, 150, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		editor.findViewById(R.id.iconView).performClick();
		// The choice dialog lists R.array.pickaction in order.
		assertArrayEquals(context.getResources().getTextArray(R.array.pickaction), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());

		// The picture comes back as a file Uri, which is read through the ContentResolver.
		pickIcon(editor, 0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		assertEquals(96, icon(editor).getWidth());
		assertEquals(48, icon(editor).getHeight());
		assertEquals(Color.BLUE, icon(editor).getPixel(10, 10));
	}

	@Test
	public void cropAndIconPackResultsBecomeTheIconAndACancelKeepsIt() {
		final ShortcutEditor editor = openFromPicker();
		final Bitmap cropped = solid(96, 96, Color.GREEN);
		pickIcon(editor, 1, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// assertSame: the returned bitmap itself becomes the icon, unscaled.
		assertSame(cropped, icon(editor));
		final Bitmap packed = solid(64, 64, Color.CYAN);
		pickIcon(editor, 2, Activity.RESULT_OK, new Intent().putExtra("data", packed));
		assertSame(packed, icon(editor));
		// A cancelled result with no data leaves the last icon in place.
		pickIcon(editor, 0, Activity.RESULT_CANCELED, null);
		assertSame(packed, icon(editor));
	}

	@Test
	public void withoutPickerAppsTheyAreReported() {
		final ShortcutEditor editor = openFromPicker();
		// Makes startActivity fail for intents that no installed activity handles, so both pickers
		// are missing.
		shadowOf(context).checkActivities(true);
		// A missing picture picker is expected to show an error dialog; a missing icon pack shows
		// a toast instead.
		pickIcon(editor, 0, Activity.RESULT_OK, null);
		assertEquals(context.getText(R.string.errorDialogTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(context.getText(R.string.photoPickerNotFoundText), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		pickIcon(editor, 2, Activity.RESULT_OK, null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No icon pack found"));
	}

	@Test
	public void overlayPreferencesFrameTheIconAndCancelChangesNothing() {
		final ShortcutEditor editor = openFromPicker();
		CheckBox[] boxes = openOverlayPreferences(editor);
		// A plain shortcut opens with every box unchecked.
		assertFalse(boxes[0].isChecked() || boxes[1].isChecked() || boxes[2].isChecked());
		boxes[0].performClick();
		confirm(AlertDialog.BUTTON_POSITIVE);
		// With the border on, the icon is redrawn at app icon size: the corner shows the border's
		// gold, and the centre shows the red picture, drawn inset by an eighth of the size.
		assertEquals(size, icon(editor).getWidth());
		assertEquals(GOLD, icon(editor).getPixel(1, 1));
		assertEquals(RED, icon(editor).getPixel(size / 2, size / 2));

		boxes = openOverlayPreferences(editor);
		assertTrue(boxes[0].isChecked());
		// Unchecking and then cancelling must leave both the icon and the saved box state as they
		// were.
		boxes[0].performClick();
		confirm(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(GOLD, icon(editor).getPixel(1, 1));
	}

	/**
	 * Looks for pure white in the bottom quarter, where the phone type label is written.
	 */
	private static boolean hasLabel(Bitmap icon) {
		for (int x = 0; x < icon.getWidth(); x++) {
			for (int y = icon.getHeight() * 3 / 4; y < icon.getHeight(); y++) {
				if (icon.getPixel(x, y) == Color.WHITE) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aContactShortcutStartsWithEveryOverlayAndEachBoxRemovesItsPart() {
		final Intent shortcut = new Intent();
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mum");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_CALL, Uri.parse("tel:123")));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, solid(40, 40, RED));
		// These extras mark a phone shortcut: the type chooses the label text, and the resource id
		// chooses the action drawable.
		shortcut.putExtra("BETTERCUT_CONTACT_TYPE", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		shortcut.putExtra("BETTERCUT_CONTACT_RESID", R.drawable.ic_menu_preferences);
		final ShortcutEditor editor = Robolectric.buildActivity(ShortcutEditor.class, new Intent(context, ShortcutEditor.class).putExtra("INTENT", shortcut)).setup().get();
		// A sample pixel of the action drawable, expected at the centre of the icon's top right
		// quarter, (size*3/4, size/4).
		final int grey = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_menu_preferences).getPixel(16, 16);

		// A contact shortcut starts with all three overlays on.
		assertEquals(GOLD, icon(editor).getPixel(1, 1));
		assertTrue(hasLabel(icon(editor)));
		assertEquals(grey, icon(editor).getPixel(size * 3 / 4, size / 4));

		// Each box is unchecked in its own dialog and confirmed, removing one overlay at a time.
		for (int box = 0; box < 3; box++) {
			openOverlayPreferences(editor)[box].performClick();
			confirm(AlertDialog.BUTTON_POSITIVE);
		}
		// With every overlay off, only the plain red picture is left, at the corner and at the top
		// right.
		assertEquals(RED, icon(editor).getPixel(1, 1));
		assertFalse(hasLabel(icon(editor)));
		assertEquals(RED, icon(editor).getPixel(size * 3 / 4, size / 4));
	}

	@Test
	public void aSavedShortcutCarriesTheIconShown() {
		final ShortcutEditor editor = openFromPicker();
		openOverlayPreferences(editor)[0].performClick();
		confirm(AlertDialog.BUTTON_POSITIVE);
		// OK writes the row back; its icon blob is then read from the stock launcher's favorites
		// Uri.
		editor.findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		final Cursor row = context.getContentResolver().query(Uri.parse("content://com.android.launcher.settings/favorites"), new String[] { "icon" }, null, null, null);
		row.moveToFirst();
		final byte[] png = row.getBlob(0);
		row.close();
		// sameAs compares size and every pixel, so the saved PNG must decode to exactly the
		// bordered icon shown.
		assertTrue(icon(editor).sameAs(BitmapFactory.decodeByteArray(png, 0, png.length)));
	}
}

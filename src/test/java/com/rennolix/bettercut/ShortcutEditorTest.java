/*
 * Exercises ShortcutEditor's own on-screen keyboard, its name field and its save path. open
 * installs a home with one Maps row, goes through HomePicker and ShortCutPicker, taps the row, and
 * returns the controller so a test can still change the configuration. Keys are pressed through
 * click, which idles the main looper so posted handlers run. panel treats a view that is absent or
 * not shown as null, so visibility asserts read as present or absent. The last test saves in every
 * home and reads each one's provider and picker back.
 */
package com.rennolix.bettercut;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import home.HomeStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortcutEditorTest {

	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * Installs the home with one "Maps" shortcut, picks it from the app's start and taps the row.
	 */
	private ActivityController<ShortcutEditor> open(OpenHomeUtils.Home home) {
		final Uri favorites = HomeStandIn.install(context, home.pname);
		ShortCutPickerTest.addRow(context, favorites, "Maps", 1, ShortCutPickerTest.target("maps"), Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
		final ShortCutPicker picker = ShortCutPickerTest.pick(home);
		picker.getListView().performItemClick(null, 0, 1);
		// Returns the set-up controller rather than the activity, so a test can apply a
		// configuration change to the same instance.
		return Robolectric.buildActivity(ShortcutEditor.class, shadowOf(picker).getNextStartedActivity()).setup();
	}

	private static View panel(ShortcutEditor editor, int id) {
		final View panel = editor.findViewById(id);
		// isShown also checks every ancestor, so a panel inside a hidden parent counts as absent.
		return panel == null || !panel.isShown() ? null : panel;
	}

	private static void click(ShortcutEditor editor, int id) {
		editor.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String name(ShortcutEditor editor) {
		return ((EditText) editor.findViewById(R.id.shortcutName)).getText().toString();
	}

	@Test
	public void opensWithTheRowsNameIconAndLetters() {
		final ShortcutEditor editor = open(OpenHomeUtils.Home.ANDROID).get();
		assertEquals("Maps", name(editor));
		assertEquals(30, ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.shortcutIcon)).getDrawable()).getBitmap().getWidth());
		// Letters show first, and the numbers and symbols panel is hidden.
		assertNotNull(panel(editor, R.id.keyboard_letters));
		assertNull(panel(editor, R.id.keyboard_numbers_symbols));
	}

	@Test
	public void letterKeysTypeIntoTheName() {
		final ShortcutEditor editor = open(OpenHomeUtils.Home.ANDROID).get();
		((EditText) editor.findViewById(R.id.shortcutName)).setSelection(4);
		click(editor, R.id.space_1);
		click(editor, R.id.u);
		click(editor, R.id.k);
		// space, u and k go in at the cursor; del then removes the character before it.
		assertEquals("Maps uk", name(editor));
		click(editor, R.id.del);
		assertEquals("Maps u", name(editor));
	}

	@Test
	public void shiftCapitalisesTheKeysAndChecksBothToggles() {
		final ShortcutEditor editor = open(OpenHomeUtils.Home.ANDROID).get();
		assertEquals("q", ((Button) editor.findViewById(R.id.q)).getText().toString());
		click(editor, R.id.shift_left);
		assertEquals("Q", ((Button) editor.findViewById(R.id.q)).getText().toString());
		// Shift is shared between panels: the numbers panel's shift toggle is already checked, and
		// unchecking it there also clears shift on the letters.
		assertTrue(((ToggleButton) editor.findViewById(R.id.shift_left)).isChecked());
		click(editor, R.id.toggle_view_1);
		assertTrue(((ToggleButton) editor.findViewById(R.id.shift_left_2)).isChecked());
		click(editor, R.id.shift_left_2);
		assertFalse(((ToggleButton) editor.findViewById(R.id.shift_left_2)).isChecked());
		click(editor, R.id.toggle_view_2);
		assertEquals("q", ((Button) editor.findViewById(R.id.q)).getText().toString());
		assertFalse(((ToggleButton) editor.findViewById(R.id.shift_left)).isChecked());
	}

	@Test
	public void toggleViewSwitchesPanelsAndSwapGravityMovesThem() {
		final ShortcutEditor editor = open(OpenHomeUtils.Home.ANDROID).get();
		click(editor, R.id.toggle_view_1);
		assertNull(panel(editor, R.id.keyboard_letters));
		assertNotNull(panel(editor, R.id.keyboard_numbers_symbols));
		click(editor, R.id.swap_gravity_3);
		final View numbers = panel(editor, R.id.keyboard_numbers_symbols);
		// swap_gravity_3 moves the numbers panel to the top, setting both its own layout gravity
		// and its parent's vertical gravity to TOP.
		assertEquals(Gravity.TOP, ((LinearLayout.LayoutParams) numbers.getLayoutParams()).gravity);
		assertEquals(Gravity.TOP, ((LinearLayout) numbers.getParent()).getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
		click(editor, R.id.toggle_view_2);
		click(editor, R.id.swap_gravity_1);
		// Back on letters, swap_gravity_1 is expected to leave that panel at the bottom.
		assertEquals(Gravity.BOTTOM, ((LinearLayout.LayoutParams) panel(editor, R.id.keyboard_letters).getLayoutParams()).gravity);
	}

	@Test
	public void hideKeysMenuItemAndLandscapeHideTheKeyboard() {
		final ActivityController<ShortcutEditor> controller = open(OpenHomeUtils.Home.ANDROID);
		final ShortcutEditor editor = controller.get();
		click(editor, R.id.hide_1);
		assertNull(panel(editor, R.id.keyboard_letters));
		final Window window = editor.getWindow();
		// The options item with id menu_item_keyboard_title toggles the keyboard: shown, hidden,
		// then shown again before the switch to landscape.
		window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.string.menu_item_keyboard_title, 0);
		assertNotNull(panel(editor, R.id.keyboard_letters));
		window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.string.menu_item_keyboard_title, 0);
		assertNull(panel(editor, R.id.keyboard_letters));
		window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.string.menu_item_keyboard_title, 0);

		RuntimeEnvironment.setQualifiers("+land");
		// The activity is not recreated, as the next line asserts. In landscape the keyboard is
		// hidden even though it was shown, and the menu item brings it back.
		controller.configurationChange(new Configuration(context.getResources().getConfiguration()));
		assertEquals(editor, controller.get());
		assertNull(panel(editor, R.id.keyboard_letters));
		window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.string.menu_item_keyboard_title, 0);
		assertNotNull(panel(editor, R.id.keyboard_letters));
	}

	@Test
	public void anEmptyNameIsRefused() {
		final ShortcutEditor editor = open(OpenHomeUtils.Home.ANDROID).get();
		// clear empties the name.
		click(editor, R.id.clear);
		assertEquals("", name(editor));
		click(editor, R.id.ok);
		assertEquals(context.getText(R.string.errorEmptyName), ((TextView) editor.findViewById(R.id.shortcutName)).getError().toString());
		// An empty name sets an error on the field, sends no broadcast and keeps the editor open.
		assertTrue(shadowOf(context).getBroadcastIntents().isEmpty());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void okReplacesTheShortcutInEachHome() throws Exception {
		// Runs the whole open, rename and save path once per home, so each home's provider is
		// covered.
		for (OpenHomeUtils.Home home : OpenHomeUtils.Home.values()) {
			final ShortcutEditor editor = open(home).get();
			((EditText) editor.findViewById(R.id.shortcutName)).setText("Atlas");
			click(editor, R.id.ok);
			assertTrue(editor.isFinishing());

			// Each home's provider is reached by its package name plus ".settings".
			final Cursor rows = context.getContentResolver().query(Uri.parse("content://" + home.pname + ".settings/favorites"), null, null, null, null);
			// One row, not two: OK replaces the original rather than adding a copy, and keeps its
			// intent and stored icon.
			assertEquals(1, rows.getCount());
			rows.moveToFirst();
			assertEquals("Atlas", rows.getString(rows.getColumnIndexOrThrow("title")));
			assertEquals(ShortCutPickerTest.target("maps").toUri(0), rows.getString(rows.getColumnIndexOrThrow("intent")));
			assertEquals(1, rows.getInt(rows.getColumnIndexOrThrow("iconType")));
			rows.close();
			// Picking the home again lists the new title.
			final ShortCutPicker picker = ShortCutPickerTest.pick(home);
			assertEquals(1, picker.getListAdapter().getCount());
			final Cursor listed = (Cursor) picker.getListAdapter().getItem(0);
			assertEquals("Atlas", listed.getString(listed.getColumnIndexOrThrow("title")));
		}
	}
}

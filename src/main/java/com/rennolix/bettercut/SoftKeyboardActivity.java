/*
 * An Activity base class that lays an on-screen keyboard over its own content and turns button
 * presses into key events sent to itself. getKeyboardRootView inflates the keyboard layout once,
 * wires every button, then detaches its two panels (letters, and numbers/symbols) so that
 * showKeyboard can add back only the current one. The panel list, the current index, the gravity
 * and the shift state are shared fields that the listeners, showKeyboard and hideKeyboard all read
 * and change. initKeyboard or the menu item attaches the root to the content, and openKeyboard and
 * closeKeyboard then add or remove the panel and pass an edited Configuration through
 * onConfigurationChanged. Each key button holds its key code as a numeric tag, and shift switches
 * the meta state and relabels the character keys.
 */
package com.rennolix.bettercut;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ToggleButton;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SoftKeyboardActivity extends Activity {

	/**
	 * Log tag used for every debug and error message in this class.
	 */
	private final static String TAG = "KEYBOARD";

	/**
	 * Inflated once by getKeyboardRootView; after setup its children are removed, so it holds only
	 * the panel that showKeyboard adds.
	 */
	private LinearLayout mViewKeyboardRoot;
	/**
	 * Index 0 is the letters panel and index 1 the numbers/symbols panel, in the order built in
	 * getKeyboardRootView; ToggleViewClickListener steps through this order.
	 */
	private View[] mKeyboardViews;
	/**
	 * Index into mKeyboardViews; -1 until getKeyboardRootView points it at the letters panel.
	 */
	private int mKeyboardCurrentView;
	/**
	 * Step direction for ToggleViewClickListener; it only matters for a panel between the two
	 * ends, since reaching either end sets it.
	 */
	private boolean mKeyboardTogglingUp;
	/**
	 * Applied to the panel's layout params when showKeyboard adds it, and to the root by
	 * SwapGravityClickListener; starts at BOTTOM.
	 */
	private int mKeyboardGravity;
	/**
	 * Either 0 or KeyEvent.META_SHIFT_ON; it decides which character setKeysText shows on each
	 * key.
	 */
	private int mKeyboardMetaState;
	/**
	 * Cache of character key buttons by view id, filled on the first call to getKeyboardViewMap.
	 */
	private Map<Integer, Button> mKeyboardViewMap;

	/**
	 * Only sets defaults; no views exist until getKeyboardRootView runs.
	 */
	public SoftKeyboardActivity() {
		mViewKeyboardRoot = null;
		mKeyboardViews = null;
		mKeyboardCurrentView = -1;
		mKeyboardTogglingUp = true;
		mKeyboardGravity = Gravity.BOTTOM;
		mKeyboardMetaState = 0;
		mKeyboardViewMap = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The hidden flag that closeKeyboard and openKeyboard pass decides; without one, landscape
		// hides the soft keyboard and portrait shows it, other orientations leave it as it is.
		if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES)
			hideKeyboard();
		else if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO)
			showKeyboard();
		else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			hideKeyboard();
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			showKeyboard();

		// The panel is updated before the framework handler runs, so it sees the same
		// Configuration object that openKeyboard or closeKeyboard edited.
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Fills the map from the given layout on the first call only; later calls ignore the argument,
	 * which is why setKeysText can pass null. It holds 45 keys: 26 letters, 10 digits and 9
	 * symbols.
	 */
	private Map<Integer, Button> getKeyboardViewMap(LinearLayout viewKeyboard) {
		if (mKeyboardViewMap == null) {
			mKeyboardViewMap = new HashMap<Integer, Button>();
			mKeyboardViewMap.put(R.id.q,
					(Button) viewKeyboard.findViewById(R.id.q));
			mKeyboardViewMap.put(R.id.w,
					(Button) viewKeyboard.findViewById(R.id.w));
			mKeyboardViewMap.put(R.id.e,
					(Button) viewKeyboard.findViewById(R.id.e));
			mKeyboardViewMap.put(R.id.r,
					(Button) viewKeyboard.findViewById(R.id.r));
			mKeyboardViewMap.put(R.id.t,
					(Button) viewKeyboard.findViewById(R.id.t));
			mKeyboardViewMap.put(R.id.y,
					(Button) viewKeyboard.findViewById(R.id.y));
			mKeyboardViewMap.put(R.id.u,
					(Button) viewKeyboard.findViewById(R.id.u));
			mKeyboardViewMap.put(R.id.i,
					(Button) viewKeyboard.findViewById(R.id.i));
			mKeyboardViewMap.put(R.id.o,
					(Button) viewKeyboard.findViewById(R.id.o));
			mKeyboardViewMap.put(R.id.p,
					(Button) viewKeyboard.findViewById(R.id.p));
			mKeyboardViewMap.put(R.id.a,
					(Button) viewKeyboard.findViewById(R.id.a));
			mKeyboardViewMap.put(R.id.s,
					(Button) viewKeyboard.findViewById(R.id.s));
			mKeyboardViewMap.put(R.id.d,
					(Button) viewKeyboard.findViewById(R.id.d));
			mKeyboardViewMap.put(R.id.f,
					(Button) viewKeyboard.findViewById(R.id.f));
			mKeyboardViewMap.put(R.id.g,
					(Button) viewKeyboard.findViewById(R.id.g));
			mKeyboardViewMap.put(R.id.h,
					(Button) viewKeyboard.findViewById(R.id.h));
			mKeyboardViewMap.put(R.id.j,
					(Button) viewKeyboard.findViewById(R.id.j));
			mKeyboardViewMap.put(R.id.k,
					(Button) viewKeyboard.findViewById(R.id.k));
			mKeyboardViewMap.put(R.id.l,
					(Button) viewKeyboard.findViewById(R.id.l));
			mKeyboardViewMap.put(R.id.z,
					(Button) viewKeyboard.findViewById(R.id.z));
			mKeyboardViewMap.put(R.id.x,
					(Button) viewKeyboard.findViewById(R.id.x));
			mKeyboardViewMap.put(R.id.c,
					(Button) viewKeyboard.findViewById(R.id.c));
			mKeyboardViewMap.put(R.id.v,
					(Button) viewKeyboard.findViewById(R.id.v));
			mKeyboardViewMap.put(R.id.b,
					(Button) viewKeyboard.findViewById(R.id.b));
			mKeyboardViewMap.put(R.id.n,
					(Button) viewKeyboard.findViewById(R.id.n));
			mKeyboardViewMap.put(R.id.m,
					(Button) viewKeyboard.findViewById(R.id.m));
			mKeyboardViewMap.put(R.id.num_1,
					(Button) viewKeyboard.findViewById(R.id.num_1));
			mKeyboardViewMap.put(R.id.num_2,
					(Button) viewKeyboard.findViewById(R.id.num_2));
			mKeyboardViewMap.put(R.id.num_3,
					(Button) viewKeyboard.findViewById(R.id.num_3));
			mKeyboardViewMap.put(R.id.num_4,
					(Button) viewKeyboard.findViewById(R.id.num_4));
			mKeyboardViewMap.put(R.id.num_5,
					(Button) viewKeyboard.findViewById(R.id.num_5));
			mKeyboardViewMap.put(R.id.num_6,
					(Button) viewKeyboard.findViewById(R.id.num_6));
			mKeyboardViewMap.put(R.id.num_7,
					(Button) viewKeyboard.findViewById(R.id.num_7));
			mKeyboardViewMap.put(R.id.num_8,
					(Button) viewKeyboard.findViewById(R.id.num_8));
			mKeyboardViewMap.put(R.id.num_9,
					(Button) viewKeyboard.findViewById(R.id.num_9));
			mKeyboardViewMap.put(R.id.num_0,
					(Button) viewKeyboard.findViewById(R.id.num_0));
			mKeyboardViewMap.put(R.id.backslash,
					(Button) viewKeyboard.findViewById(R.id.backslash));
			mKeyboardViewMap.put(R.id.apostrophe,
					(Button) viewKeyboard.findViewById(R.id.apostrophe));
			mKeyboardViewMap.put(R.id.star,
					(Button) viewKeyboard.findViewById(R.id.star));
			mKeyboardViewMap.put(R.id.comma,
					(Button) viewKeyboard.findViewById(R.id.comma));
			mKeyboardViewMap.put(R.id.period,
					(Button) viewKeyboard.findViewById(R.id.period));
			mKeyboardViewMap.put(R.id.minus,
					(Button) viewKeyboard.findViewById(R.id.minus));
			mKeyboardViewMap.put(R.id.plus,
					(Button) viewKeyboard.findViewById(R.id.plus));
			mKeyboardViewMap.put(R.id.left_bracket,
					(Button) viewKeyboard.findViewById(R.id.left_bracket));
			mKeyboardViewMap.put(R.id.right_bracket,
					(Button) viewKeyboard.findViewById(R.id.right_bracket));
		}
		// The same map instance is returned on every call.
		return mKeyboardViewMap;
	}

	/**
	 * Relabels each mapped key with the character its tag's key code yields under the given meta
	 * state; for example, a key tagged with KEYCODE_A's code shows "a" with state 0 and "A" with
	 * META_SHIFT_ON.
	 */
	private void setKeysText(int currentMetaState) {
		// The map has already been built from the inflated layout by getKeyboardRootView().
		Collection<Button> values = getKeyboardViewMap(null).values();
		for (Button keyButton : values) {
			// Every mapped button must carry an integer tag; a missing or non-numeric tag fails
			// here, since nothing in this method catches the exception.
			int keyCode = Integer.parseInt(keyButton.getTag().toString());
			// A one-character string is built from the code unit that getUnicodeChar returns for a
			// plain key-down event.
			String keyText = new String(new char[] { (char) new KeyEvent(
					KeyEvent.ACTION_DOWN, keyCode)
					.getUnicodeChar(currentMetaState) });
			keyButton.setText(keyText);
		}
	}

	/**
	 * Returns the single root, building and wiring it on the first call; every other method
	 * reaches the root only through here.
	 */
	private LinearLayout getKeyboardRootView() {
		if (mViewKeyboardRoot == null) {
			Log.d(TAG,
					"getKeyboardRootView() mViewKeyboardRoot is null. Creating view...");
			mViewKeyboardRoot = (LinearLayout) View.inflate(this,
					R.layout.keyboard, null);

			// References to both panels are taken before the removeAllViews call below detaches
			// them from the root.
			LinearLayout viewKeyboardLetters = (LinearLayout) mViewKeyboardRoot
					.findViewById(R.id.keyboard_letters);
			LinearLayout viewKeyboardNumberSymbols = (LinearLayout) mViewKeyboardRoot
					.findViewById(R.id.keyboard_numbers_symbols);
			mKeyboardViews = new View[] { viewKeyboardLetters,
					viewKeyboardNumberSymbols };

			// One listener instance serves all three swap-gravity buttons, because it keeps no
			// state of its own.
			SwapGravityClickListener swapGravityClickListener = new SwapGravityClickListener();
			mViewKeyboardRoot.findViewById(R.id.swap_gravity_1)
					.setOnClickListener(swapGravityClickListener);
			mViewKeyboardRoot.findViewById(R.id.swap_gravity_2)
					.setOnClickListener(swapGravityClickListener);
			mViewKeyboardRoot.findViewById(R.id.swap_gravity_3)
					.setOnClickListener(swapGravityClickListener);

			ToggleViewClickListener toggleViewClickListener = new ToggleViewClickListener();
			mViewKeyboardRoot.findViewById(R.id.toggle_view_1)
					.setOnClickListener(toggleViewClickListener);
			mViewKeyboardRoot.findViewById(R.id.toggle_view_2)
					.setOnClickListener(toggleViewClickListener);
			mViewKeyboardRoot.findViewById(R.id.toggle_view_3)
					.setOnClickListener(toggleViewClickListener);

			// Hide buttons go through closeKeyboard, so the configuration is updated too, not only
			// the views removed.
			OnClickListener hideClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					closeKeyboard();
				}
			};
			mViewKeyboardRoot.findViewById(R.id.hide_1).setOnClickListener(
					hideClickListener);
			mViewKeyboardRoot.findViewById(R.id.hide_2).setOnClickListener(
					hideClickListener);
			mViewKeyboardRoot.findViewById(R.id.hide_3).setOnClickListener(
					hideClickListener);

			// These control keys share the tag-based listener with the character keys; the two
			// shift buttons end up in the shift branch of clickKeyWithKeyCode.
			StandartKeyClickListener charKeyClickListener = new StandartKeyClickListener();
			mViewKeyboardRoot.findViewById(R.id.shift_left).setOnClickListener(
					charKeyClickListener);
			mViewKeyboardRoot.findViewById(R.id.shift_left_2)
					.setOnClickListener(charKeyClickListener);
			mViewKeyboardRoot.findViewById(R.id.del).setOnClickListener(
					charKeyClickListener);
			mViewKeyboardRoot.findViewById(R.id.del_2).setOnClickListener(
					charKeyClickListener);
			mViewKeyboardRoot.findViewById(R.id.space_1).setOnClickListener(
					charKeyClickListener);
			mViewKeyboardRoot.findViewById(R.id.space_2).setOnClickListener(
					charKeyClickListener);
			mViewKeyboardRoot.findViewById(R.id.enter_1).setOnClickListener(
					charKeyClickListener);
			mViewKeyboardRoot.findViewById(R.id.enter_2).setOnClickListener(
					charKeyClickListener);
			mViewKeyboardRoot.findViewById(R.id.home).setOnClickListener(
					charKeyClickListener);
			mViewKeyboardRoot.findViewById(R.id.back).setOnClickListener(
					charKeyClickListener);
			mViewKeyboardRoot.findViewById(R.id.call).setOnClickListener(
					charKeyClickListener);
			mViewKeyboardRoot.findViewById(R.id.endcall).setOnClickListener(
					charKeyClickListener);
			mViewKeyboardRoot.findViewById(R.id.vol_down).setOnClickListener(
					charKeyClickListener);
			mViewKeyboardRoot.findViewById(R.id.vol_up).setOnClickListener(
					charKeyClickListener);
			mViewKeyboardRoot.findViewById(R.id.dpad_up).setOnClickListener(
					charKeyClickListener);
			mViewKeyboardRoot.findViewById(R.id.dpad_down).setOnClickListener(
					charKeyClickListener);
			mViewKeyboardRoot.findViewById(R.id.dpad_left).setOnClickListener(
					charKeyClickListener);
			mViewKeyboardRoot
					.findViewById(R.id.dpad_right)
					.setOnClickListener(charKeyClickListener);
			mViewKeyboardRoot.findViewById(R.id.dpad_center)
					.setOnClickListener(charKeyClickListener);
			mViewKeyboardRoot.findViewById(R.id.clear).setOnClickListener(
					charKeyClickListener);

			// The map is built here with the real root, before setKeysText needs it with a null
			// argument.
			Collection<Button> values = getKeyboardViewMap(mViewKeyboardRoot)
					.values();
			for (Button keyView : values) {
				keyView.setOnClickListener(charKeyClickListener);
			}
			// The meta state is still 0 here, so keys first show their unshifted characters.
			setKeysText(mKeyboardMetaState);

			// The letters panel (index 0) becomes the current one.
			setKeyboardCurrentView(viewKeyboardLetters);
			// Both panels are detached so nothing shows until showKeyboard adds one; they keep the
			// layout params from inflation, which showKeyboard reuses.
			mViewKeyboardRoot.removeAllViews();
		}
		return mViewKeyboardRoot;
	}

	/**
	 * No bounds check; the index must already have been set by getKeyboardRootView.
	 */
	private View getKeyboardCurrentView() {
		return mKeyboardViews[mKeyboardCurrentView];
	}

	/**
	 * Stores -1 if the view is not one of the panels.
	 */
	private void setKeyboardCurrentView(View currentView) {
		this.mKeyboardCurrentView = Arrays.asList(mKeyboardViews).indexOf(
				currentView);
	}

	/**
	 * On the first show after a hide, adds the current panel with the current gravity; if the
	 * panel is still attached, it only makes it visible. Gravity therefore changes only when the
	 * panel is added again.
	 */
	private void showKeyboard() {
		if (getKeyboardCurrentView().getParent() == null) {
			Log.d(TAG,
					"showKeyboard() mKeyboardCurrentView view parent is null. Adding keyboard view");
			LayoutParams layoutParams = (LayoutParams) getKeyboardCurrentView()
					.getLayoutParams();
			// The gravity goes on the panel's LinearLayout params, so it positions the panel
			// inside the root.
			layoutParams.gravity = mKeyboardGravity;
			getKeyboardRootView().addView(getKeyboardCurrentView(),
					layoutParams);
			Log.d(TAG, "showKeyboard() added keyboard view");
		} else {
			getKeyboardCurrentView().setVisibility(View.VISIBLE);
			Log.d(TAG,
					"showKeyboard() keyboard visibility set to View.VISIBLE");
		}
	}

	/**
	 * Removes the panels instead of hiding them, so the next showKeyboard takes the add branch;
	 * the root itself stays attached to the content.
	 */
	private void hideKeyboard() {
		getKeyboardRootView().removeAllViews();
		Log.d(TAG, "hideKeyboard() removed all views from keyboardRootView");
	}

	/**
	 * Shows the panel, then marks the resources' configuration as QWERTY with the keyboard not
	 * hidden, and feeds it back through onConfigurationChanged.
	 */
	protected void openKeyboard() {
		showKeyboard();
		Configuration configuration = getResources().getConfiguration();
		configuration.keyboard = Configuration.KEYBOARD_QWERTY;
		configuration.keyboardHidden = Configuration.KEYBOARDHIDDEN_NO;

		Log.d(TAG,
				"openKeyboard() calling onConfigurationChanged(...) with KEYBOARDHIDDEN_NO");

		// Also re-enters this class's onConfigurationChanged, which sees KEYBOARDHIDDEN_NO and keeps
		// the panel shown in any orientation.
		onConfigurationChanged(configuration);
	}

	/**
	 * Used by the hide buttons and the menu item; the mirror of openKeyboard with
	 * KEYBOARDHIDDEN_YES.
	 */
	private void closeKeyboard() {
		hideKeyboard();
		Configuration configuration = getResources().getConfiguration();
		configuration.keyboard = Configuration.KEYBOARD_QWERTY;
		configuration.keyboardHidden = Configuration.KEYBOARDHIDDEN_YES;

		Log.d(TAG,
				"closeKeyboard() calling onConfigurationChanged(...) with KEYBOARDHIDDEN_YES");
		// The override above sees KEYBOARDHIDDEN_YES and keeps the panel hidden in any
		// orientation.
		onConfigurationChanged(configuration);
	}

	/**
	 * Searches each panel's own view tree in order and returns the first match, or null; this
	 * works even while the panels are detached from the root.
	 */
	private ToggleButton getToggleButton(int buttonID) {
		ToggleButton buttonWithId = null;
		for (View view : mKeyboardViews) {
			buttonWithId = (ToggleButton) view.findViewById(buttonID);
			if (buttonWithId != null)
				break;
		}
		return buttonWithId;
	}

	/**
	 * Shift only switches the shift state and the labels; every other code is sent as a down/up
	 * pair to this activity's dispatchKeyEvent.
	 */
	private void clickKeyWithKeyCode(int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
			// When shift is on, it is turned off and a full press is sent; when off, only a
			// key-down with repeat count 1 is sent and no key-up, so shift is left pressed.
			if (mKeyboardMetaState == KeyEvent.META_SHIFT_ON) {
				mKeyboardMetaState = 0;
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
			} else {
				mKeyboardMetaState = KeyEvent.META_SHIFT_ON;
				dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN,
						keyCode, 1));
				Log.d(TAG,
						"clickKeyWithKeyCode(KEYCODE_SHIFT_LEFT) counts as a double click");
			}
			// Relabels the keys and sets both shift toggle buttons to the new state, so they agree
			// whichever panel is showing.
			setKeysText(mKeyboardMetaState);
			getToggleButton(R.id.shift_left).setChecked(
					mKeyboardMetaState == KeyEvent.META_SHIFT_ON);
			getToggleButton(R.id.shift_left_2).setChecked(
					mKeyboardMetaState == KeyEvent.META_SHIFT_ON);
		} else {
			// Both events use repeat 0 and no meta state; mKeyboardMetaState changes labels only,
			// not the events sent.
			KeyEvent keyEventDown = new KeyEvent(SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, keyCode,
					0);
			dispatchKeyEvent(keyEventDown);

			KeyEvent keyEventUp = new KeyEvent(SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0);
			dispatchKeyEvent(keyEventUp);
		}
	}

	/**
	 * Moves back and forth across the panels; with two panels, 0 goes to 1 (direction up) and 1
	 * goes back to 0 (direction down). The middle branch is only reached with more than two
	 * panels.
	 */
	class ToggleViewClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Hiding first makes showKeyboard add the new panel rather than only make it visible.
			hideKeyboard();
			if (mKeyboardCurrentView == 0) {
				mKeyboardCurrentView++;
				mKeyboardTogglingUp = true;
			} else if (mKeyboardCurrentView == mKeyboardViews.length - 1) {
				mKeyboardCurrentView--;
				mKeyboardTogglingUp = false;
			} else {
				if (mKeyboardTogglingUp)
					mKeyboardCurrentView++;
				else
					mKeyboardCurrentView--;
			}
			Log.d(TAG,
					"ToggleViewClickListener.onClick() mKeyboardCurrentView="
							+ getKeyboardCurrentView());
			showKeyboard();
		}
	}

	/**
	 * Flips the gravity between TOP and BOTTOM; any value other than TOP becomes TOP.
	 */
	class SwapGravityClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "SwapGravityClickListener.onClick() ");
			// The panel is removed so showKeyboard re-adds it with params carrying the new
			// gravity.
			hideKeyboard();
			if (mKeyboardGravity == Gravity.TOP) {
				mKeyboardGravity = Gravity.BOTTOM;
				Log.d(TAG,
						"SwapGravityClickListener.onClick() mKeyboardGravity=Gravity.BOTTOM");
			} else {
				mKeyboardGravity = Gravity.TOP;
				Log.d(TAG,
						"SwapGravityClickListener.onClick() mKeyboardGravity=Gravity.TOP");
			}
			// The root's own gravity is set too, along with the panel's layout params.
			getKeyboardRootView().setGravity(mKeyboardGravity);
			showKeyboard();
		}
	}

	/**
	 * Casts the clicked view to Button, which the ToggleButton shift keys also are, and sends the
	 * key code held in its tag.
	 */
	class StandartKeyClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Button buttonView = (Button) v;
			Log.d(TAG, "StandartKeyClickListener.onClick(" + v.getId()
					+ ") tag is " + v.getTag() + ", text is "
					+ buttonView.getText());
			if (v.getTag() != null) {
				try {
					int keyCode = Integer.parseInt(v.getTag().toString());
					Log.d(TAG, "StandartKeyClickListener.onClick("
							+ v.getId() + ") clicking key with keyCode "
							+ keyCode);
					clickKeyWithKeyCode(keyCode);
				} catch (NumberFormatException e) {
					// A non-numeric tag is logged and the click is dropped instead of crashing.
					Log.e(TAG, e.getMessage(), e);
				}
			} else {
				Log.e(TAG,
						"StandartKeyClickListener.onClick(" + v.getId()
								+ ") No tag associated with this view.");
			}
		}
	}

	/**
	 * Attaches the root if needed, then switches the panel: it opens when detached, closes when
	 * attached and shown, and opens when attached but GONE or INVISIBLE.
	 */
	class KeyboardMenuItemClickListener implements OnMenuItemClickListener {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			Log.d(TAG,
					"KeyboardMenuItemClickListener.onMenuItemClick("
							+ item.getTitle() + ") Changing keyboard visitility...");

			// The root fills the content area on top of the existing layout; the parent check
			// stops it being added twice.
			if (getKeyboardRootView().getParent() == null) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				addContentView(getKeyboardRootView(), lp);
				Log.d(TAG,
						"KeyboardMenuItemClickListener.onMenuItemClick("
								+ item.getTitle() + ") Added keyboard root view.");
			}
			if (getKeyboardCurrentView().getParent() == null) {
				Log.d(TAG,
						"KeyboardMenuItemClickListener.onMenuItemClick("
								+ item.getTitle() + ") keyboard view parent is null. Calling openKeyboard()");
				openKeyboard();
			} else {

				if (getKeyboardCurrentView().getVisibility() != View.GONE && getKeyboardCurrentView().getVisibility() != View.INVISIBLE) {
					closeKeyboard();
				} else {
					openKeyboard();
				}
			}
			// Returning false reports the click as not consumed, so the menu's normal handling
			// still runs.
			return false;
		}
	}

	/**
	 * Adds the keyboard menu item before the panel is prepared.
	 */
	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		// The title's string id is reused as the menu item id so the item is only added once per
		// menu.
		if (menu.findItem(R.string.menu_item_keyboard_title) == null) {
			menu.add(Menu.NONE, R.string.menu_item_keyboard_title, Menu.NONE, R.string.menu_item_keyboard_title)
					.setOnMenuItemClickListener(new KeyboardMenuItemClickListener());
		}
		return super.onPreparePanel(featureId, view, menu);
	}

	/**
	 * Attaches the keyboard root without showing a panel; the same parent check as the menu
	 * listener stops it being added twice.
	 */
	protected void initKeyboard() {
		if (getKeyboardRootView().getParent() == null) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			addContentView(getKeyboardRootView(), lp);
		}
	}

}

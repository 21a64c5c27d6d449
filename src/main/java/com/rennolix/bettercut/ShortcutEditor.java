/*
 * Edits a shortcut's name and icon, then installs it by broadcasting the intent received in the
 * INTENT extra, with an action chosen from OpenHomeUtils.currentHome. onCreate wires the views,
 * and loadIntent then reads the contact extras, presets the overlay flags and shows the incoming
 * icon and name. Every icon change goes through setIcon, which keeps the unmodified bitmap in
 * iconOriginal and derives iconBitmap by adding a border and contact overlays. New pictures come
 * from a chooser that starts a picker activity and returns in onActivityResult, while the overlay
 * dialog changes the three flags and re-runs setIcon on iconOriginal. In edit mode, OK deletes the
 * existing favorites row before broadcasting.
 */
package com.rennolix.bettercut;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennolix.bettercut.camera.ImageManager;

public class ShortcutEditor extends SoftKeyboardActivity implements TextWatcher, View.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	/**
	 * These three request codes tell onActivityResult which kind of picker returned.
	 */
	private static final int ICON_PICKED_WITH_DATA = 3023;
	private static final int PHOTO_PICKED = 3022;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Decoded once in onCreate and passed to getBorderizedIcon as the border image.
	 */
	private Bitmap borderBm;
	/**
	 * showDialog uses this id, and both dialog callbacks use it to dismiss the OverlayEditor.
	 */
	private static final int DIALOG_SHORTCUT_EDITOR = 1;

	private EditText mNameView;
	private ImageView mIconView;
	/**
	 * The decorated version that is displayed and sent as EXTRA_SHORTCUT_ICON.
	 */
	private Bitmap iconBitmap;
	/**
	 * The undecorated source, so a flag change rebuilds from a clean bitmap instead of stacking a
	 * second border or overlay.
	 */
	private Bitmap iconOriginal;
	private View iconView;

	private Intent mIntent;

	private boolean editMode = false;
	/**
	 * Stays -1 when the caller passes no ID; it is only used when editMode is true.
	 */
	private long id = -1;

	/**
	 * loadIntent sets all three flags for contact shortcuts, the overlay dialog changes them, and
	 * setIcon reads them.
	 */
	private boolean addBorder = false;
	private boolean addOverlay = false;
	private boolean addActionOverlay = false;

	static final String STATE_INTENT = "intent";
	/**
	 * -1 means the intent carried no contact extras; overlays need both type and actionResId to be
	 * set.
	 */
	private int type = -1;
	private int actionResId = -1;

	public void onCancel(DialogInterface dialog) {
		dismissDialog(DIALOG_SHORTCUT_EDITOR);
	}

	/**
	 * Only the positive button copies the checkbox state, but every button dismisses. Rebuilding
	 * from iconOriginal means that clearing a flag actually removes that decoration.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			OverlayEditor editor = (OverlayEditor) dialog;
			addBorder = editor.isAddBorder();
			addActionOverlay = editor.isAddAction();
			addOverlay = editor.isAddOverlay();
			setIcon(iconOriginal);
		}
		dismissDialog(DIALOG_SHORTCUT_EDITOR);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_SHORTCUT_EDITOR:
			// Created once and then reused, so onPrepareDialog resyncs the checkboxes with the
			// current flags each time the dialog is shown.
			dialog = new OverlayEditor(this, this, this, addBorder, addOverlay, addActionOverlay);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_SHORTCUT_EDITOR:
			OverlayEditor editor = (OverlayEditor) dialog;
			editor.setAddAction(addActionOverlay);
			editor.setAddBorder(addBorder);
			editor.setAddOverlay(addOverlay);
			break;
		default:
			break;
		}
	}

	/**
	 * Deletes row id from the favorites provider of the current home, then notifies that
	 * provider's base URI so observers of the whole list reload.
	 */
	private void uninstallShortCut(long id) {
		final ContentResolver cr = getContentResolver();
		if (OpenHomeUtils.currentHome == OpenHomeUtils.Home.OPENHOME_LITE) {
			cr.delete(OpenHomeSettings.Favorites.getContentUri(id, false), null, null);
			cr.notifyChange(OpenHomeSettings.Favorites.CONTENT_URI, null);
		} else if (OpenHomeUtils.currentHome == OpenHomeUtils.Home.OPENHOME_FULL) {
			cr.delete(OpenHome2Settings.Favorites.getContentUri(id, false), null, null);
			cr.notifyChange(OpenHome2Settings.Favorites.CONTENT_URI, null);
		} else {
			cr.delete(Settings.Favorites.getContentUri(id, false), null, null);
			cr.notifyChange(Settings.Favorites.CONTENT_URI, null);
		}
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.shortcut_editor);

		initKeyboard();
		openKeyboard();

		setTitle(R.string.shortcutEditorTitle);

		mIconView = (ImageView) findViewById(R.id.shortcutIcon);
		mNameView = (EditText) findViewById(R.id.shortcutName);

		iconView = findViewById(R.id.iconView);
		iconView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doPickPhotoAction();
			}
		});

		Button ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty name blocks installation and shows an error on the field.
				if (mNameView.getText() != null && mNameView.getText().length() != 0) {

					// Removing the old row first makes saving replace the entry instead of adding
					// a duplicate.
					if (editMode)
						uninstallShortCut(id);

					mIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mNameView.getText().toString());
					mIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);

					// Each home listens for its own install action. If currentHome matches none of
					// the three, the intent keeps whatever action it already had.
					if (OpenHomeUtils.currentHome == OpenHomeUtils.Home.ANDROID) {
						mIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
					} else if (OpenHomeUtils.currentHome == OpenHomeUtils.Home.OPENHOME_FULL) {
						mIntent.setAction("com.rennolix.openhome2.action.INSTALL_SHORTCUT");
					} else if (OpenHomeUtils.currentHome == OpenHomeUtils.Home.OPENHOME_LITE) {
						mIntent.setAction("com.rennolix.openhome.action.INSTALL_SHORTCUT");
					}

					sendBroadcast(mIntent);
					finish();
				} else {
					mNameView.setError(getText(R.string.errorEmptyName));
				}
			}
		});
		ok.setShadowLayer(2.75f, 0, 0, Color.parseColor("#BB000000"));

		Button clear = (Button) findViewById(R.id.clear);
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mNameView.setText("");
			}
		});
		clear.setShadowLayer(2.75f, 0, 0, Color.parseColor("#BB000000"));

		TextView text = (TextView) findViewById(R.id.text);
		text.setShadowLayer(2.75f, 0, 0, Color.parseColor("#BB000000"));

		borderBm = BitmapFactory.decodeResource(getResources(), R.drawable.bd);

		// Read parameters from the caller.
		mIntent = (Intent) getIntent().getExtras().get("INTENT");
		// Must come after mIconView, mNameView and borderBm are set, because setIcon uses them.
		// editMode and id are only needed when OK is pressed.
		loadIntent(mIntent);
		editMode = getIntent().getBooleanExtra("EDIT_MODE", false);
		id = getIntent().getLongExtra("ID", -1);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick leaves the icon unchanged.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		// The icon-pack and cropping pickers both return the bitmap under the "data" extra; null
		// extras leave the icon as it was.
		case ICON_PICKED_WITH_DATA: {
			final Bundle extras = data.getExtras();
			if (extras != null) {
				setIcon((Bitmap) extras.getParcelable("data"));
			}
			break;
		}
		case PHOTO_PICKED_WITH_DATA: {
			final Bundle extras = data.getExtras();
			if (extras != null) {
				setIcon((Bitmap) extras.getParcelable("data"));
			}
			break;
		}
		case PHOTO_PICKED: {

			// A failure to resolve or decode the picked URI is logged and reported in a toast, and
			// the icon is left as it was.
			try {

				final Uri uri = data.getData();
				// 1 = include images only
				final ImageManager.IImageList il = ImageManager.makeImageList(uri, this, 1);
				setIcon(il.getImageForUri(uri).fullSizeBitmap(96));

			} catch (Exception e) {
				Log.e(this.getClass().toString(), e.getMessage(), e);
				Toast.makeText(this, "The picked picture could not be loaded", Toast.LENGTH_LONG).show();
			}

			break;
		}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The chosen item's index selects the picker. 0 is a plain pick that returns a URI
	 * (PHOTO_PICKED), and 1 is a get-content request cropped 1:1 to 96x96 that returns a bitmap.
	 * Any other index starts the icon-pack action.
	 */
	private void doPickPhotoAction() {
		final Intent intent = new Intent();
		intent.setType("image/*");

		new AlertDialog.Builder(this).setTitle("Choose icon pick action").setItems(R.array.pickaction, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					intent.setAction(Intent.ACTION_PICK);
					pick(intent, PHOTO_PICKED);
				} else if (which == 1) {

					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 96);
					intent.putExtra("outputY", 96);
					pick(intent, PHOTO_PICKED_WITH_DATA);

				} else {

					Intent i = new Intent("com.rennolix.launcher2.icons.PICK_ICON_ACTION");
					try {
						// With no icon-pack activity installed, starting it throws and a toast is
						// shown instead.
						startActivityForResult(i, ICON_PICKED_WITH_DATA);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ShortcutEditor.this, "No icon pack found, look for icon packs by Better Android in the market", Toast.LENGTH_LONG).show();
					}
				}

			}
		}).setNegativeButton("Cancel", null).create().show();

	}

	private void pick(Intent intent, int requestCode) {
		try {

			// Asks the picker to put the bitmap in the result extras, which the *_WITH_DATA cases
			// read.
			intent.putExtra("return-data", true);
			startActivityForResult(intent, requestCode);

		} catch (ActivityNotFoundException e) {
			new AlertDialog.Builder(this).setTitle(R.string.errorDialogTitle).setMessage(R.string.photoPickerNotFoundText).setPositiveButton(R.string.okButtonText, null).show();
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Shows the error whenever the field becomes empty. Because loadIntent registers this watcher
	 * before setText, an absent initial name gets flagged straight away.
	 */
	public void afterTextChanged(Editable s) {
		if (s.length() == 0) {
			mNameView.setError(getText(R.string.errorEmptyName));
		} else {
			mNameView.setError(null);
		}
	}

	/**
	 * Applies the border first, then overlays the contact icon on the bordered result, both at the
	 * platform app_icon_size. Overlays need known type and actionResId plus at least one overlay
	 * flag; for example, type 2 with only addBorder set gives a bordered icon without overlays.
	 */
	private void setIcon(Bitmap icon) {
		iconOriginal = icon;
		iconBitmap = icon;

		int sizeForIcon = (int) getResources().getDimension(android.R.dimen.app_icon_size);

		if (addBorder) {
			iconBitmap = BitmapUtils.getBorderizedIcon(icon, borderBm, sizeForIcon);
		}
		if (type != -1 && actionResId != -1 && (addActionOverlay || addOverlay)) {
			iconBitmap = BitmapUtils.generatePhoneNumberIcon(getResources(), iconBitmap, type, actionResId, sizeForIcon, addOverlay, addActionOverlay);
		}

		mIconView.setImageBitmap(iconBitmap);
	}

	private void loadIntent(Intent intent) {
		type = intent.getIntExtra("BETTERCUT_CONTACT_TYPE", -1);
		actionResId = intent.getIntExtra("BETTERCUT_CONTACT_RESID", -1);
		// Contact shortcuts start with the border and both overlays switched on.
		if (type != -1) {
			addBorder = true;
			addActionOverlay = true;
			addOverlay = true;
		}
		setIcon((Bitmap) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
		mNameView.addTextChangedListener(this);
		mNameView.setText(intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// This is the same object that OK later broadcasts, so the flag travels with the install
		// request.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/**
	 * Runs the same empty-name check as OK, but only stores the name in mIntent and never
	 * broadcasts.
	 */
	public void onClick(View v) {
		String name = mNameView.getText().toString();
		if (TextUtils.isEmpty(name)) {
			mNameView.setError(getText(R.string.errorEmptyName));
		} else {
			mIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		}
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		// Uses R.layout.overlay_editor as the item id, so the lookup finds the item on later calls
		// and it is added only once.
		MenuItem menuItemOverPreference = menu.findItem(R.layout.overlay_editor);
		if (menuItemOverPreference == null) {
			menuItemOverPreference = menu.add(Menu.NONE, R.layout.overlay_editor, Menu.NONE, "Overlay Preferences");
			menuItemOverPreference.setIcon(R.drawable.ic_menu_preferences);
			menuItemOverPreference.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(final MenuItem item) {
					showDialog(DIALOG_SHORTCUT_EDITOR);
					return true;
				}
			});
		}
		return super.onPreparePanel(featureId, view, menu);
	}

}

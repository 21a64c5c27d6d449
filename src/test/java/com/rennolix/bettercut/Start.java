/*
 * Prints the two screens a person would see, for a look by eye rather than an assertion: the homes
 * HomePicker lists, then the rows the picked home's shortcut list shows, or the dialog shown in
 * their place. Both activities are found by class name at run time. The first comes from the
 * package's launch intent and the second from the intent the first one starts, so the walk follows
 * the manifest rather than a hard-coded class.
 */
package com.rennolix.bettercut;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import home.HomeStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, the Android host here, as a person would, and prints what each
 * screen shows:
 * mvn -q test -Dtest=Start -Dhome=ANDROID -Dshortcuts="Mail,Maps,Notes"
 * It installs the stand-in home named by -Dhome (ANDROID, OPENHOME_LITE or OPENHOME_FULL), sends
 * it an INSTALL_SHORTCUT broadcast for each title in -Dshortcuts, starts the launcher activity and
 * picks that home.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		// valueOf throws for a name that is not a Home constant.
		final OpenHomeUtils.Home home = OpenHomeUtils.Home.valueOf(System.getProperty("home", "ANDROID"));
		HomeStandIn.install(context, home.pname);
		// An empty -Dshortcuts splits into one empty string, which the check below skips.
		for (String title : System.getProperty("shortcuts", "").split(",")) {
			if (!title.isEmpty()) {
				final Intent install = new Intent(home.pname + ".action.INSTALL_SHORTCUT");
				install.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
				install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/" + title)));
				context.sendBroadcast(install);
			}
		}
		// Broadcasts are delivered on the main looper, so it is idled before the app starts and
		// the provider already holds the rows.
		shadowOf(Looper.getMainLooper()).idle();

		final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher activity is loaded by the class name in the launch intent.
		final Activity homes = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("== " + homes.getTitle() + ": pick a home screen");
		final ListView homeList = ((ListActivity) homes).getListView();
		int picked = -1;
		for (int i = 0; i < homeList.getAdapter().getCount(); i++) {
			final String name = ((TextView) homeList.getAdapter().getView(i, null, homeList)).getText().toString();
			System.out.println("  " + name);
			if (name.equals(home.name)) {
				picked = i;
			}
		}
		homeList.performItemClick(null, picked, picked);

		final Intent next = shadowOf(homes).getNextStartedActivity();
		final ListActivity picker = (ListActivity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("== picked " + home.name + ": its shortcuts");
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A provider that does not answer shows a dialog, printed here; the list may then have no
		// adapter, which the loop's null check allows.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog: " + shadowOf(dialog).getMessage());
		}
		final ListAdapter rows = picker.getListAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			final View row = rows.getView(i, null, picker.getListView());
			final Drawable icon = row.findViewById(R.id.app_icon).getBackground();
			// Each row prints its title and the size of its icon drawable.
			System.out.println("  " + ((TextView) row.findViewById(R.id.activity_name)).getText() + "  [icon " + icon.getIntrinsicWidth() + "x" + icon.getIntrinsicHeight() + "]");
		}
	}
}

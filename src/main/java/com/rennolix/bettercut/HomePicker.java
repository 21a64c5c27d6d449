package com.rennolix.bettercut;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: lists the installed home screens by name; the one picked becomes the current
 * home and its shortcuts are shown.
 */
public class HomePicker extends ListActivity {

	/**
	 * Kept in the same order as the list rows, so a clicked position indexes it directly.
	 */
	private List<OpenHomeUtils.Home> homes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homes = OpenHomeUtils.getInstalledHomes(this);
		List<String> names = new ArrayList<String>();
		for (OpenHomeUtils.Home h : homes) {
			names.add(h.name);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The Intent carries no extra; the choice is held only in OpenHomeUtils.currentHome, which
		// is set before the next screen starts.
		OpenHomeUtils.currentHome = homes.get(position);
		startActivity(new Intent(this, ShortCutPicker.class));
	}
}

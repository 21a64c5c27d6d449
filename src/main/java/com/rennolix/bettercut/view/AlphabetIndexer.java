package com.rennolix.bettercut.view;

import android.database.Cursor;
import android.text.TextUtils;

/**
 * Finds where each section of the alphabet starts in a cursor sorted by its title column.
 */
public class AlphabetIndexer extends android.widget.AlphabetIndexer {

	public AlphabetIndexer(Cursor cursor, int sortedColumnIndex, String[] alphabet) {
		// The framework takes the alphabet as one string, one section per character, so {"A","B"}
		// becomes "AB" and longer entries split into several sections.
		super(cursor, sortedColumnIndex, TextUtils.join("", alphabet));
	}

	/**
	 * The first row of that section, or of the next section that has rows.
	 */
	public int indexOf(int section) {
		return getPositionForSection(section);
	}
}

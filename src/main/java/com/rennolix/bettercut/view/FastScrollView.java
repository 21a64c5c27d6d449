package com.rennolix.bettercut.view;

/**
 * The list's fast scroller is the framework's, turned on in list.xml; it asks an adapter that
 * implements SectionIndexer where each section starts.
 */
public class FastScrollView {

	/**
	 * Adds nothing to the framework interface, so the list's own fast scroller accepts any
	 * implementor.
	 */
	public interface SectionIndexer extends android.widget.SectionIndexer {
	}
}

package com.rennolix.bettercut;

import android.content.Context;
import android.graphics.Bitmap;

class Utilities {

	/**
	 * Scales the bitmap down to the app icon size, keeping its aspect; a bitmap that already fits
	 * is returned as it is.
	 */
	static Bitmap createBitmapThumbnail(Bitmap bitmap, Context context) {
		final int size = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		if (width <= size && height <= size) {
			return bitmap;
		}
		final float ratio = Math.min((float) size / width, (float) size / height);
		// Size 48 and 200 by 100 give ratio 0.24 and 48 by 24; Math.max keeps a very thin side
		// from rounding to 0.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)), true);
	}
}

package com.rennolix.bettercut;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;

class BitmapUtils {

	/**
	 * A size x size bitmap of the border, with the icon drawn inside it an eighth of the size in
	 * from each edge.
	 */
	static Bitmap getBorderizedIcon(Bitmap icon, Bitmap border, int size) {
		final Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(result);
		final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// The border is drawn first so the icon lands on top of it; a null source rectangle
		// stretches the whole border to size.
		canvas.drawBitmap(border, null, new Rect(0, 0, size, size), paint);
		if (icon != null) {
			// Integer eighth: size 48 gives inset 6 and a 36 by 36 icon, while any size below 8
			// gives inset 0.
			final int inset = size / 8;
			canvas.drawBitmap(icon, null, new Rect(inset, inset, size - inset, size - inset), paint);
		}
		return result;
	}

	/**
	 * A size x size bitmap of the icon; addOverlay writes the phone number type's label along its
	 * bottom, addActionOverlay draws the action drawable in its top right quarter.
	 */
	static Bitmap generatePhoneNumberIcon(Resources res, Bitmap icon, int type, int actionResId, int size, boolean addOverlay, boolean addActionOverlay) {
		final Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(result);
		if (icon != null) {
			canvas.drawBitmap(icon, null, new Rect(0, 0, size, size), new Paint(Paint.FILTER_BITMAP_FLAG));
		}
		if (addOverlay) {
			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// A quarter of the size, 12 for 48; the baseline sits the descent plus 2 pixels above
			// the bottom, so descenders stay inside.
			paint.setTextSize(size / 4f);
			paint.setColor(res.getColor(R.color.textColorIconOverlay));
			paint.setShadowLayer(2f, 1f, 1f, res.getColor(R.color.textColorIconOverlayShadow));
			final CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(res, type, null);
			canvas.drawText(label.toString(), 2, size - paint.descent() - 2, paint);
		}
		if (addActionOverlay) {
			final Drawable action = res.getDrawable(actionResId);
			// Size 48 gives bounds 24,0 to 48,24; drawn last, so it covers both icon and label
			// there.
			action.setBounds(size / 2, 0, size, size / 2);
			action.draw(canvas);
		}
		return result;
	}
}

package com.rennolix.bettercut.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads pictures that a picker hands back as content Uris, through the ContentResolver.
 */
public class ImageManager {

	public interface IImageList {
		IImage getImageForUri(Uri uri);
	}

	public interface IImage {
		Bitmap fullSizeBitmap(int maxSide) throws IOException;
	}

	/**
	 * The list of pictures around the Uri; inclusion 1 means images only, the only kind loaded
	 * here.
	 */
	public static IImageList makeImageList(Uri uri, final Context context, int inclusion) {
		return new IImageList() {
			public IImage getImageForUri(final Uri uri) {
				return new IImage() {
					/**
					 * Decodes the picture, scaled so that its longer side is maxSide.
					 */
					public Bitmap fullSizeBitmap(int maxSide) throws IOException {
						final Bitmap bitmap;
						final InputStream in = context.getContentResolver().openInputStream(uri);
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							// The finally block closes the stream even when decoding throws.
							in.close();
						}
						// The ratio may exceed 1, so small pictures are scaled up as well: maxSide
						// 96 and 300 by 150 give 0.32, then 96 by 48.
						final float ratio = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
						return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)), Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
					}
				};
			}
		};
	}
}

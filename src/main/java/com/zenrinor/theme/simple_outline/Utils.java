/*
 * Bitmap sampling and dp-to-pixel helpers.
 */
package com.zenrinor.theme.simple_outline;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Utils {

	/**
	 * Decodes a drawable, halved as often as it stays at least the requested size.
	 */
	public static Bitmap decodeSampledBitmap(Resources res, int resId,
			int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeResource(res, resId, options);
		int inSampleSize = 1;
		// Example: a 2000x1200 image requested at 500x300 goes from 1 to 2 to 4, then stops
		// because 2000/8=250 is below 500.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 6 dp at density 1.5 gives 9.5,
		// which truncates to 9.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

package com.brivoro.phototimer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Bitmap helpers for PhotoHandler and LastPhotoFragment.
 */
public class ImageTools {
	/**
	 * Decodes JPEG bytes into a mutable bitmap, so that PhotoHandler can draw the time stamp on it
	 * even when rotate hands the same bitmap back.
	 */
	public static Bitmap toBitmap(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Turns the bitmap clockwise by the given degrees.
	 */
	public static Bitmap rotate(Bitmap source, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
}

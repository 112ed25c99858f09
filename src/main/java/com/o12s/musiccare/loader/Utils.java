/*
 * Helpers for copying streams and loading bitmaps. The bitmap load decodes the file twice: the
 * first pass reads only the image bounds, calculateInSampleSize turns those bounds into a
 * power-of-two reduction factor, and the second pass decodes the reduced bitmap.
 */
package com.o12s.musiccare.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
		
	/**
	 * Copies in 1024-byte chunks until read returns -1, and wraps any exception in a
	 * RuntimeException. Neither stream is closed here, so the caller keeps ownership of both.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
	{
	    try {
			final int bufferSize = 1024;
			
			byte[] bytes = new byte[bufferSize];
			
			for (;;)
			{
			  int count = is.read(bytes, 0, bufferSize);
			  if (count == -1) {
			    break;
			  }
			  os.write(bytes, 0, count);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Example: a 2000x1500 image requested at 400x300 has halves of 750 and 1000. Factor 1 passes
	 * (750>300, 1000>400), 2 passes (375>300, 500>400) and 4 fails (187), so 4 is returned and the
	 * decode is 500x375. Images that already fit return 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)  {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// boucle tant que la taille voulue n'est pas atteinte ( /2 /4 /8...) 
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
    }
	
	public static Bitmap decodeSampledBitmapFromResource(String path, 
	        int reqWidth, int reqHeight) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
	    // no pixels, so its return value is not needed.
	    BitmapFactory.decodeFile(path, options);

	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    // This must run after inJustDecodeBounds is cleared, otherwise no pixels would be decoded.
	    return BitmapFactory.decodeFile(path, options);
	}
}

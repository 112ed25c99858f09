/*
 * Bitmap and view helpers. getRoundedCornerBitmap makes a square ARGB_8888 canvas as wide as the
 * source's shorter side and paints a rounded mask on it. It then draws the source through a SRC_IN
 * transfer mode, so only the pixels inside the mask remain. setAlpha dims a view using whichever
 * alpha mechanism the API level offers, and disables clicks on it.
 */
package com.o12s.musiccare.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class ImageHelper {
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = null;
        
        Paint paint = new Paint();

        if (bitmap.getWidth() == bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            int minimun = bitmap.getWidth();

            if (bitmap.getWidth() > bitmap.getHeight()) {
                minimun = bitmap.getHeight();
            }

            // Example: a 300x200 source gives a 200x200 output.
            output = Bitmap.createBitmap(minimun, minimun, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);

        /* **********************************************************************
         * pour avoir le format souhaité, il a fallu carré l'image/bitmap
         * *********************************************************************/
        int finalWidth = 0, finalHeight = 0;
        if (bitmap.getWidth() == bitmap.getHeight()) {
            finalWidth = bitmap.getWidth();
            finalHeight = bitmap.getHeight();
          
        } else {
            finalWidth = bitmap.getWidth();
            finalHeight = bitmap.getHeight();

            if (finalWidth > finalHeight) {
                finalWidth = finalHeight;
            } else {
                finalHeight = finalWidth;
            }
        }

        /* **********************************************************************
         * dessin de l'image arrondi 
         * pour le "paint" il faut le définir comme cela : 
         * paint.setAntiAlias(true); puis canvas.drawARGB(0, 0, 0, 0);
         * *********************************************************************/
        int color = 0xFF424242; // gris foncé : 0xFF424242
        // Using the same rect as both source and destination keeps the top-left square of the
        // source rather than a centred one: for 300x200, columns 0 to 199 are kept.
        Rect rect = new Rect(0, 0, finalWidth, finalHeight);  
        RectF rectF = new RectF(rect);
        // The corner radius equals the full side length, which rounds the square into a circle.
        float roundPx = finalWidth;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only this color's alpha matters: with SRC_IN, the later draw keeps source pixels
        // wherever the mask is opaque.
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        /* ******************************* RENDU ******************************* 
         * appliquer la nouveau bitmap avec l'image ronde dans le canvas 
         ******************************************************************** */
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public static void setAlpha(final View view, final float value) {

        // View.setAlpha does not exist below API 11, so a zero-length AlphaAnimation with
        // fillAfter holds the value instead.
        if(Build.VERSION.SDK_INT < 11) {
            final AlphaAnimation alpha = new AlphaAnimation(value, value);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            view.startAnimation(alpha);
        } else {
            view.setAlpha(value);
        }
        
        // Every call disables clicks, whatever the alpha value, and nothing here enables them
        // again.
        view.setClickable(false);
        
    }
}

/*
 * Returns a Bitmap for any Drawable: a BitmapDrawable's own non-null bitmap is returned directly,
 * and any other drawable is rendered onto a new ARGB_8888 bitmap.
 */
package com.brilavex.syncmylights;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtilities {
    public static Bitmap drawableToBitmap (Drawable drawable) {
    	if(drawable instanceof BitmapDrawable) {
    		BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
    		// A BitmapDrawable with no bitmap falls through and is rendered like any other
    		// drawable.
    		if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
    		}
    	}
    	Bitmap bitmap;
		// Drawables such as plain colours report no intrinsic size (-1), so either dimension at
		// zero or below falls back to 1x1.
		if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(bitmap);
		// Bounds are set to the full canvas so the drawable fills the whole bitmap instead of
		// drawing at its previous bounds.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
    	return bitmap;
    }
    
}

/*
 * Contract for objects that can hand out a Bitmap.
 */
package emilsjolander.graphics;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
	public Bitmap getBitmap();
}

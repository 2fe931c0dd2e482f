package emilsjolander;

import android.content.Context;

/**
 * The imagezoom library's zoomable image view, under the name this app uses.
 */
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

    public ImageViewTouch(Context context) {
        super(context, null);
    }

    /**
     * Zooms to scale, animated over durationMs milliseconds.
     */
    public void zoomTo(float scale, float durationMs) {
        zoomTo(scale, (long) durationMs);
    }
}

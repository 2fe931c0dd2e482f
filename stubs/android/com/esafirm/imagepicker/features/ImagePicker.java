// Stand-in for the ImagePicker library (com.esafirm.imagepicker), which no package registry serves:
// only the members this app calls. Asks the system's image chooser (file:// results give the paths).
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    private final Activity mActivity;
    private boolean mReturnAfterFirst = true;

    private ImagePicker(Activity activity) {
        mActivity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    /** The system chooser keeps its own theme. */
    public ImagePicker theme(int theme) {
        return this;
    }

    /** The system chooser offers no camera. */
    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker returnAfterFirst(boolean returnAfterFirst) {
        mReturnAfterFirst = returnAfterFirst;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !mReturnAfterFirst);
        mActivity.startActivityForResult(intent, requestCode);
    }

    public static List<Image> getImages(Intent data) {
        List<Image> images = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                images.add(new Image(clip.getItemAt(i).getUri().getPath()));
            }
        } else if (data.getData() != null) {
            images.add(new Image(data.getData().getPath()));
        }
        return images;
    }
}

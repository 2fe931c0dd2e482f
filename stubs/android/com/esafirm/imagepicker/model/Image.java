// Stand-in for the ImagePicker library (com.esafirm.imagepicker), which no package registry serves:
// only the members this app calls. One picked image file.
package com.esafirm.imagepicker.model;

public class Image {

    private final String mPath;

    public Image(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}

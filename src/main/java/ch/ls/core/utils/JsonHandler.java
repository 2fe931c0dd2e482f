package ch.ls.core.utils;

import android.content.res.AssetManager;

import ch.ls.si.utilities.AssetHandler;

public class JsonHandler {

    /**
     * The asset's JSON text, or null when it can't be read.
     */
    public static String readFromFile(AssetManager assets, String fileName) {
        return AssetHandler.readAssets(assets, fileName);
    }
}

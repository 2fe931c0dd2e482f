package ch.ls.core.utils;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class JsonHandler {

    private static final String TAG = JsonHandler.class.getSimpleName();

    /**
     * The whole asset as UTF-8 text, or null when it can't be read.
     */
    public static String readFromFile(AssetManager assets, String fileName) {
        try (InputStream in = assets.open(fileName); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            Log.e(TAG, "Unable to read " + fileName + ": " + e.getMessage());
            return null;
        }
    }
}

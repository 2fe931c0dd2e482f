/*
 * Reads a whole asset file into one String, or returns null if opening or reading fails.
 */
package ch.ls.si.utilities;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetHandler
{
    public static String readAssets(AssetManager am, String filename)
    {
        String aux = null;
        try (InputStream is = am.open(filename);
             InputStreamReader inputStreamReader = new InputStreamReader(is);
             BufferedReader reader = new BufferedReader(inputStreamReader))
        {
            StringBuilder builder = new StringBuilder();
            // readLine strips line breaks, so the lines are joined with no separator between them.
            for (String line; (line = reader.readLine()) != null; builder.append(line));
            aux = builder.toString();
        }
        catch (IOException e) {}
        return aux;
    }
}

package ch.ls.si.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import ch.ls.ProjectConfiguration;
import ch.ls.core.utils.VersionComparator;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Asks the app store for the published version and tells whether the installed VERSION_NAME is
 * outdated by a major or minor step, so that the user must update. A failed request counts as up
 * to date.
 */
public class VersionRequesterAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = VersionRequesterAsyncTask.class.getSimpleName();

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // The store answers the published version as plain text, e.g. "1.2.0"; its stand-in
            // listens on the host that BASE_URL names.
            URL url = new URL("https://" + ProjectConfiguration.get("BASE_URL") + "/store/version");
            String published = IOUtils.toString(url, "UTF-8").trim();
            return VersionComparator.isMinorChange(published, (String) ProjectConfiguration.get("VERSION_NAME"));
        } catch (IOException e) {
            Log.w(TAG, "version request failed", e);
            return false;
        }
    }
}

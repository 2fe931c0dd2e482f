/*
 * Turns a local PDF file into a content URI from the app's FileProvider. It then grants read
 * access on that URI to apps that handle send intents, so the URI can be attached to a share.
 */
package ch.ls.si.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import ch.ls.ProjectConfiguration;
import ch.ls.core.content_providers.PdfContentProvider;

import java.io.File;
import java.util.List;

public class SIPdfContentProvider extends PdfContentProvider {

    private static String TAG = SIPdfContentProvider.class.getSimpleName();

    public static Uri preparePdfAttachment(final Context ctx, File file) {
        Log.i(TAG, "package name is " + ctx.getPackageName());
        // grant read access to the file to every app that can handle a send intent
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        // The authority is the configured application id plus ".file_provider" and must match the
        // provider declared for the app. getUriForFile rejects files outside that provider's
        // configured paths.
        final Uri pdfURI = FileProvider.getUriForFile(ctx, (String) ProjectConfiguration.get("APPLICATION_ID") + ".file_provider", file);

        final List<ResolveInfo> resInfoList = ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            ctx.grantUriPermission(packageName, pdfURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return pdfURI;
    }

}

package ch.ls.core.content_providers;

import android.support.v4.content.FileProvider;

/**
 * Shares the app's PDF files with other apps through content URIs. The manifest declares the
 * authority and the file paths.
 */
public class PdfContentProvider extends FileProvider {
}

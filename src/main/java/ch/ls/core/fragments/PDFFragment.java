/*
 * Shows a PDF that is downloaded to a fixed file in the app's external pictures directory, with a
 * page marker that has one dot per page. On a fresh start any earlier file is deleted and a
 * background download starts from the subclass's link. When saved state exists and the file is
 * still there, it is displayed at once. The download task writes the file, then either displays it
 * or shows an error toast, switching the progress display on before the work and off after it. The
 * floating action button hands sending the PDF to the subclass.
 */
package ch.ls.core.fragments;

import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorroria.basecore.R;
import ch.ls.core.activities.EventRecieverFragment;
import ch.ls.core.api.exceptions.EnvironmentNotSetException;
import ch.ls.core.config.AppEnvironment;
import ch.ls.core.widgets.PageMarker;
import ch.ls.si.config.Analytics;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a PDF document and shows it in a PDFView.
 */
public abstract class PDFFragment extends EventRecieverFragment implements View.OnClickListener {

    private final static String TAG = PDFFragment.class.getSimpleName();
    private PDFView pdfView;
    private PageMarker pageIndicator;
    /**
     * Shared by the download and the viewer, which both use this single location.
     */
    private File mPdfFile;
    private String mPdfFilePath;

    @Override
    public final String getActionBarTitle() {
        return getString(R.string.pdf);
    }

    /**
     * Built once on first use; later calls return the same File.
     */
    protected File getPDFFile() {
        if (this.mPdfFile == null) {
            this.mPdfFile = new File(getFilePath());
        }
        return this.mPdfFile;
    }

    private String getFilePath() {
        if (this.mPdfFilePath == null) {
            ContextWrapper cw = new ContextWrapper(getActivity());
            File directory = cw.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The file name is fixed, so each new download replaces the previous file.
            this.mPdfFilePath = directory + File.separator + "pdf.pdf";
            d("file path = " + this.mPdfFilePath);
        }
        return this.mPdfFilePath;
    }

    private void displayPDF() {
        File file = getPDFFile();
        // Does nothing when the file is missing, e.g. after a failed download removed it.
        if (file.exists()) {
            // Opens on the first page with horizontal swiping. The load listener sizes the page
            // marker, and the page listener moves its active dot.
            PDFView.Configurator configurator =
                    pdfView.fromFile(file)
                            .defaultPage(0)
                            .spacing(10)
                            .swipeHorizontal(true)
                            .onLoad(new LoadCompleteHandler())
                            .onPageChange(new PageChangehandler())
                            .enableSwipe(true);
            configurator.load();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the PDF action button is handled; other clicks are ignored.
        if (id == R.id.floatingActionButtonPdf) {
            onSendPdfActionButtonClicked();
        }
    }

    protected abstract void onSendPdfActionButtonClicked();

    @SuppressWarnings("UnusedDeclaration")
    protected abstract boolean hasPermission();

    protected abstract void setupFloatingActionButtonForPermission(View view, @IdRes int btfloatingid);

    protected abstract boolean hasFeature();

    protected void initUI(View view) {
        pdfView = (PDFView) view.findViewById(R.id.pdfView);
        pageIndicator = (PageMarker) view.findViewById(R.id.pageIndicator);
        setupFloatingActionButtonForPermission(view, R.id.floatingActionButtonPdf);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_pdf_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        initPdf(savedInstanceState);
    }

    private void initPdf(Bundle savedInstanceState) {
        File file = getPDFFile();
        if (savedInstanceState == null && file.exists()) {
            // fresh start: discard a previously downloaded file
            file.delete();
        }
        // A restored fragment whose file still exists shows it without downloading again.
        // Otherwise a download starts.
        if (!file.exists()) {
            startTaskrequestPDF();
        } else {
            displayPDF();
        }
    }

    private void startTaskrequestPDF() {
        try {
            String link = getPDFLink();
            DownloadTask task = new DownloadTask();
            task.execute(link);
        } catch (EnvironmentNotSetException | AppEnvironment.AppEnvironmentException e) {
            Analytics.reportException(e);
        }
    }

    protected abstract String getPDFLink() throws EnvironmentNotSetException, AppEnvironment.AppEnvironmentException;

    private class LoadCompleteHandler implements OnLoadCompleteListener {

        @Override
        public void loadComplete(int pages) {
            // Takes the count from the view, not from the callback argument.
            int count = pdfView.getPageCount();
            pageIndicator.setDotCount(count);
        }
    }

    private class PageChangehandler implements OnPageChangeListener {

        @Override
        public void onPageChanged(int page, int pageCount) {
            pageIndicator.setActiveDot(page);
        }
    }

    private class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            d("progress=" + progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // doInBackground returns null on success and an error text otherwise.
            if (result != null) {
                showToast("Download error: " + result);
            } else {
                displayPDF();
            }
            showProgress(false);
        }

        @Override
        protected String doInBackground(String... sUrl) {

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // Can be -1 when the server sends no length; progress is then not published.
                int fileLength = connection.getContentLength();

                input = connection.getInputStream();
                output = new FileOutputStream(getFilePath());

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Copies in 4096-byte chunks. With fileLength 10000, the first chunk makes total
                // 4096 and progress 4096 * 100 / 10000 = 40.
                while ((count = input.read(data)) != -1) {
                    // AsyncTask calls onCancelled instead of onPostExecute for a cancelled task.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    if (fileLength > 0) //noinspection RedundantCast
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure deletes the partial file so a later initPdf does not display it, and
                // the exception text becomes the message shown in the toast.
                new File(getFilePath()).delete();
                return e.toString();
            } finally {
                // Runs on success, error and cancel. Close errors are ignored, and the connection
                // is released last.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignore) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }
    }
}

/*
 * Collects camera photos into a growing PDF and hands it to the PickerActivity base through the
 * inherited mPDFFile and displayPDF. Each capture goes to a cache file named by its page index.
 * When the camera returns OK, the path is appended to mPhotos and the whole PDF is rebuilt from
 * every photo; a failed rebuild rolls back both the photo and the previous PDF. mPhotos survives
 * recreation through the saved state, and the camera opens by itself only on a fresh start without
 * a PDF.
 */
package ch.ls.si.module.costdraft.picker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds the PDF from camera photos, one page each. The camera writes every photo into a file of
 * the cache dir; addPage takes one more photo, choosing different starts over.
 */
public class CameraPickerActivity extends PickerActivity {

    private static final String KEY_PHOTOS = "photos";
    private static final int REQUEST_CAPTURE = 912;

    /**
     * Paths of the photos taken so far, in page order.
     */
    private ArrayList<String> mPhotos = new ArrayList<>();

    public static Intent newIntent(Context context){
        return new Intent(context, CameraPickerActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the list comes back from the saved state, so the next photo index stays in
        // step with the files already written.
        if(savedInstanceState != null){
            mPhotos = savedInstanceState.getStringArrayList(KEY_PHOTOS);
        }
        // A restored activity, or one that already has a PDF, must not open the camera again; only
        // a fresh start does.
        if(savedInstanceState == null && mPDFFile == null) {
            takePhoto();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList(KEY_PHOTOS, mPhotos);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onAddPageAction() {
        takePhoto();
    }

    @Override
    protected void onActionChooseDifferentImage() {
        // Clearing the list also resets the file index, so the next capture writes photo0.jpg
        // again.
        mPhotos.clear();
        mPDFFile = null;
        takePhoto();
    }

    /**
     * The next photo's file is named after its page index, so it is known again after recreation.
     */
    private File getNextPhotoFile() {
        // With two photos taken, the next file is photo2.jpg. onActivityResult calls this again
        // before adding to mPhotos, so it gets the same file the camera wrote.
        return new File(getCacheDir(), "photo" + mPhotos.size() + ".jpg");
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // FileProvider.getUriForFile needs a provider registered under this authority, which is
        // the application id plus ".file_provider"; the write grant lets the camera app save into
        // the cache file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, (String) ProjectConfiguration.get("APPLICATION_ID") + ".file_provider", getNextPhotoFile()));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CAPTURE) {
            // A cancel before any PDF exists closes the screen, as in ImagePickerActivity.
            if(resultCode == RESULT_OK) {
                // Kept so that a failed rebuild can restore the PDF that was shown before.
                File previousPDF = mPDFFile;
                mPhotos.add(getNextPhotoFile().getPath());
                try {
                    createPdf();
                    displayPDF(mPhotos.size());
                }catch (Exception e){
                    e.printStackTrace();
                    // Undoes the append so mPhotos matches the last good PDF again; with no
                    // earlier PDF there is nothing to show, so the screen closes.
                    mPhotos.remove(mPhotos.size() - 1);
                    mPDFFile = previousPDF;
                    Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    if(mPDFFile == null) {
                        finish();
                    }
                }
            }else if(mPDFFile == null) {
                finish();
            }
        }
    }

    private void createPdf() throws DocumentException, IOException {
        // Each rebuild gets a fresh timestamped name, so the previous PDF file is not written over
        // while the rollback may still need it.
        mPDFFile = new File(getCacheDir(), "pdf"+System.currentTimeMillis()+".pdf");
        Document document = new Document();
        FileOutputStream out = new FileOutputStream(mPDFFile);
        try {
            PdfWriter.getInstance(document, out);
            document.open();
            // Every photo is re-added in order, so the document is rebuilt from scratch on each
            // capture.
            for (String photo : mPhotos) {
                Image capturedImage = Image.getInstance(photo);
                capturedImage.setAlignment(Image.ALIGN_CENTER | Image.TEXTWRAP);
                // Keeps the aspect ratio within the A4 page inside its margins.
                capturedImage.scaleToFit(PageSize.A4.getWidth() - document.leftMargin() - document.rightMargin(),
                        PageSize.A4.getHeight() - document.topMargin() - document.bottomMargin());
                document.add(capturedImage);
            }
            // Closing the document finishes the PDF before the finally block closes the stream;
            // the stream is also closed when an image fails to load.
            document.close();
        } finally {
            out.close();
        }
    }
}

/*
 * Lets the user pick several gallery images, then builds one A4 PDF in the cache directory with
 * one image per page and hands it to the base class's preview and send flow. onCreate starts the
 * picker with request code 911, onActivityResult routes that code to onImagePickerActivityResult,
 * and that calls onImagesPicked, which sets mPDFFile through createPdf and then calls displayPDF.
 * If building fails or the picker is cancelled, the previous mPDFFile is kept, and the screen
 * closes only when there is no PDF at all.
 */
package ch.ls.si.module.costdraft.picker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import ch.dorroria.basecore.R;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ImagePickerActivity extends PickerActivity {

    private static final String TAG = ImagePickerActivity.class.getSimpleName();

    @Nullable
    private ImagePicker mImagePicker;

    public static Intent newIntent(Context context){
        return new Intent(context, ImagePickerActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker is started only on first creation. After recreation it is either still open
        // or super.onCreate has restored mPDFFile, so the current PDF stays.
        if(savedInstanceState == null && mPDFFile == null) {
            // The camera is hidden and returnAfterFirst(false) allows several images to be
            // selected; 911 must match the check in onActivityResult.
            ImagePicker.create(this)
                    .theme(R.style.Theme_ImagePicker)
                    .showCamera(false)
                    .returnAfterFirst(false)
                    .start(911);
        }
    }

    @Override
    protected void onAddPageAction() {
        //Not used.
    }

    @Override
    protected void onActionChooseDifferentImage() {
        // Choosing a different image closes this screen through onBackPressed instead of reopening
        // the picker.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 911) {
            onImagePickerActivityResult(resultCode, data);
        }
    }

    private void onImagesPicked(List<Image> images) throws Exception {
        // An empty selection leaves mPDFFile and the preview untouched.
        if(images.size() > 0){
            createPdf(images);
            displayPDF(images.size());
        }
    }

    public void createPdf(List<Image> images) throws DocumentException, IOException {
        // The timestamp gives each build a new file name, so a failed build never overwrites the
        // earlier PDF that the caller restores.
        mPDFFile = new File(getCacheDir(), "pdf"+System.currentTimeMillis()+".pdf");
        Document document = new Document();
        FileOutputStream out = new FileOutputStream(mPDFFile);
        try {
            PdfWriter.getInstance(document, out);
            document.open();
            for (Image nextImage : images) {
                File photoFile = new File((nextImage.getPath()));
                // Each image is read fully into memory and decoded by iText; one unreadable file
                // throws and aborts the whole PDF.
                com.itextpdf.text.Image capturedImage=com.itextpdf.text.Image.getInstance(FileUtils.readFileToByteArray(photoFile));
                capturedImage.setAlignment(com.itextpdf.text.Image.ALIGN_CENTER | com.itextpdf.text.Image.TEXTWRAP);
                float pageWidth = PageSize.A4.getWidth();
                float pageHeight = PageSize.A4.getHeight();
                // Keeps the aspect ratio within the A4 page inside its margins. For example, a
                // 1190x1684 image becomes 523x740.
                capturedImage.scaleToFit(pageWidth - document.leftMargin() - document.rightMargin(),
                        pageHeight - document.topMargin() - document.bottomMargin());
                document.add(capturedImage);
            }
            document.close();
        } finally {
            // Closing in finally releases the file handle even when an image fails, in which case
            // document.close is skipped.
            out.close();
        }
    }

    private void onImagePickerActivityResult(int resultCode, Intent data) {
        if(resultCode == RESULT_OK && data != null) {
            List<Image> images = ImagePicker.getImages(data);
            // Kept because createPdf assigns mPDFFile before writing, so a failed build must put
            // the earlier PDF back.
            File previousPDF = mPDFFile;
            try {
                onImagesPicked(images);
            }catch (Exception e){
                e.printStackTrace();
                mPDFFile = previousPDF;
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                if(mPDFFile == null) {
                    finish();
                }
            }
        }else{
            if(mPDFFile == null) {
                finish();
            }
        }
    }



}

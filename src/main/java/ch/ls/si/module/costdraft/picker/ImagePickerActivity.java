package ch.ls.si.module.costdraft.picker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import ch.dorroria.basecore.R;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.IOUtils;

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
        // super.onCreate has already restored mPDFFile from saved state, so after recreation the
        // picker is not started again and the current PDF stays.
        if(mPDFFile == null) {
            // Allows several images and no camera. Request code 911 must match the check in
            // onActivityResult.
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
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored and not passed to super.
        if(requestCode == 911) {
            onImagePickerActivityResult(resultCode, data);
        }
    }

    private void onImagesPicked(List<Image> images) throws Exception {
        // An empty selection leaves any earlier PDF and preview unchanged.
        if(images.size() > 0){
            createPdf(images);
            displayPDF(images.size());
        }
    }

    public void createPdf(List<Image> images) throws DocumentException, IOException {
        // The timestamp gives every build its own file in the cache dir. mPDFFile is reassigned
        // before writing begins.
        mPDFFile = new File(getCacheDir(), "pdf"+System.currentTimeMillis()+".pdf");
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(mPDFFile));
        document.open();
        for (Image nextImage : images) {
            File photoFile = new File((nextImage.getPath()));
            com.itextpdf.text.Image capturedImage=com.itextpdf.text.Image.getInstance(IOUtils.toByteArray(new FileInputStream(photoFile)));
            capturedImage.setAlignment(com.itextpdf.text.Image.ALIGN_CENTER | com.itextpdf.text.Image.TEXTWRAP);
            float pageWidth = PageSize.A4.getWidth();
            float pageHeight = PageSize.A4.getHeight();
            // Keeps the aspect ratio within the A4 size. For example, a 1190x1684 image becomes
            // 595x842.
            capturedImage.scaleToFit(pageWidth, pageHeight);
            document.add(capturedImage);
        }
        document.close();
    }

    private void onImagePickerActivityResult(int resultCode, Intent data) {
        // A cancel before any PDF exists closes the screen. With a PDF already built, the user
        // stays on its preview.
        if(resultCode == RESULT_OK && data != null) {
            List<Image> images = ImagePicker.getImages(data);
            try {
                onImagesPicked(images);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            if(mPDFFile == null) {
                finish();
            }
        }
    }



}

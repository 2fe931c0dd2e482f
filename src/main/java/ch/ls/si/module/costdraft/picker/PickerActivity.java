/*
 * Base screen that previews a PDF built by a subclass and uploads it. Subclasses set mPDFFile and
 * call displayPDF; the three buttons go through onClick to the abstract
 * onActionChooseDifferentImage and onAddPageAction or to the send path. Sending starts a thread
 * that builds a multipart request and subscribes to CostDraftService.upload, and the reply arrives
 * on the main thread as either an error toast or a dialog showing the returned number. mPDFFile is
 * the shared state: it is saved across recreation, cleared by upload next, and while it is null
 * the send button does nothing.
 */
package ch.ls.si.module.costdraft.picker;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.widgets.PageMarker;
import ch.ls.si.module.costdraft.model.CostDraftService;
import ch.ls.si.module.costdraft.model.upload.CostDraftNumberResponse;
import ch.ls.si.module.costdraft.model.upload.ItemNumber;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.ErrorUtils;
import ch.ls.si.utilities.retrofit.RetrofitError;
import ch.ls.si.utilities.retrofit.RetrofitServiceFactory;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public  abstract class PickerActivity extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = PickerActivity.class.getSimpleName();
    private static final String KEY_IMAGE = "image";

    @Nullable
    private MaterialDialog mDialog;
    @Nullable
    protected  File mPDFFile;
    protected PDFView pdfView;
    protected PageMarker pageIndicator;
    protected Button addPage;
    /**
     * Filled in onCreate with the resolved bottomTabsColor theme attribute.
     */
    TypedValue typedValue = new TypedValue();
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // File is Serializable, so the current PDF path survives recreation; onCreate reads it
        // back under the same key.
        outState.putSerializable(KEY_IMAGE, mPDFFile);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_image_picker);
        getTheme().resolveAttribute(R.attr.bottomTabsColor, typedValue, true);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        pageIndicator = (PageMarker) findViewById(R.id.pageIndicator);
        findViewById(R.id.buttonChooseDifferent).setOnClickListener(this);
        findViewById(R.id.buttonSend).setOnClickListener(this);
        addPage = (Button)findViewById(R.id.addPage);
        addPage.setOnClickListener(this);
        if(savedInstanceState != null){
            // Only the path is restored here; this method does not reload the preview.
            mPDFFile = (File)savedInstanceState.getSerializable(KEY_IMAGE);
        }
    }

    /**
     * Shows a single modal progress dialog when called with true and none exists; any other call
     * dismisses and clears an existing one, so calling with true while a dialog is already showing
     * also dismisses it.
     */
    protected void showProgress(boolean show){
        if(show && mDialog == null){
                mDialog = new MaterialDialog.Builder(this)
                        .title(R.string.progress_dialog_title_please_wait)
                        .content(R.string.progress_dialog_content_loading)
                        .widgetColor(Color.BLACK)
                        .progress(true, 100)
                        .cancelable(false)
                        .show();
        }else if(mDialog != null){
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every menu item, including the home arrow, is handled as back.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The result is RESULT_OK whether or not an upload happened.
        setResult(RESULT_OK);
        finish();
    }



    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.buttonChooseDifferent){
            onActionChooseDifferentImage();
        }else if(id == R.id.buttonSend){
            onButtonSendClicked();
        }else if(id == R.id.addPage){
            onAddPageAction();
        }
    }

    private void onButtonSendClicked() {
        if(mPDFFile != null) {

            // The upload thread only builds the request and subscribes; the dialog shown next is
            // dismissed by the response or error callback on the main thread.
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    startUploadPDF();
                }
            });
            mThread.start();

            showProgress(true);
        }
    }

    /**
     * size is used both as the page opened first and as the active dot until loading finishes,
     * after which LoadCompleteHandler resets the dots from the real page count.
     */
    protected  void displayPDF(int size){
        if(mPDFFile != null && mPDFFile.exists()) {
            pdfView.setVisibility(View.VISIBLE);
            pdfView.fromFile(mPDFFile)
                    .defaultPage(size)
                    .spacing(10)
                    .swipeHorizontal(true)
                    .onLoad(new LoadCompleteHandler())
                    .onPageChange(new PageChangehandler())
                    .enableSwipe(true)
                    .load();
            pageIndicator.setActiveDot(size);
        }
    }

    private class LoadCompleteHandler implements OnLoadCompleteListener{

        @Override
        public void loadComplete(int nbPages) {
            // The dot count comes from pdfView rather than nbPages, and the last page is marked
            // active; for a 3 page PDF there are 3 dots with index 2 active.
            int newActiveIndex = pdfView.getPageCount();
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setDotCount(newActiveIndex);
            pageIndicator.setActiveDot(newActiveIndex - 1);
        }
    }

    private class PageChangehandler implements OnPageChangeListener{

        @Override
        public void onPageChanged(int page, int pageCount) {
            // Viewer page indexes are used directly as dot indexes.
            pageIndicator.setActiveDot(page);
        }
    }


    private void startUploadPDF() {

        try{
        if(mPDFFile != null) {
            // The whole file is sent as the part named file, under its cache file name.
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), mPDFFile);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", mPDFFile.getName(), requestFile);
            CostDraftService service = RetrofitServiceFactory.create(CostDraftService.class);

            // The override path value comes from the project configuration key SALT, the token
            // from the session and the language from the device locale, such as de; observeOn the
            // main thread lets both callbacks touch views and dialogs.
            service.upload((String) ProjectConfiguration.get("SALT"), UserProfileManager.getToken(), Locale.getDefault().getLanguage(), body).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CostDraftNumberResponse>() {
                                   @Override
                                   public void call(CostDraftNumberResponse result) {
                                       PickerActivity.this.onResponsePDFUploaded(result);
                                   }
                               }, new Action1<Throwable>() {
                                   @Override
                                   public void call(Throwable throwable) {
                                       // Failures are only logged and toasted; mPDFFile stays set
                                       // so the user can send again.
                                       RetrofitError error = ErrorUtils.toRetrofitError(throwable);
                                       Log.e(TAG, "Request failed with response=" + error);
                                       showProgress(false);
                                       Toast.makeText(PickerActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                                   }
                               }
                    );
        }
        }catch (Exception e){
            // An exception while building the request dismisses the progress dialog; this catch
            // runs on the upload thread.
            showProgress(false);
        }

    }


    private void onResponsePDFUploaded(@Nullable CostDraftNumberResponse result) {
        Log.i(TAG, "result="+result);
        showProgress(false);
        // A null reply or a missing item puts an empty number in the title instead of failing.
        ItemNumber itemNumber = result != null ? result.getItem() : null;
        new MaterialDialog.Builder(PickerActivity.this)
                .title(getString(R.string.number_prefix,itemNumber != null ? itemNumber.getNumber() : ""))
                .positiveText(R.string.ok)
                .positiveColor(Color.BLACK)
                .negativeText(R.string.upload_next)
                .negativeColor(Color.BLACK)
                .content(R.string.your_draft_has_been_uploaded)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Upload next drops the sent PDF and hides the preview before handing
                        // control to the subclass's choose-different action.
                        mPDFFile = null;
                        pageIndicator.setVisibility(View.INVISIBLE);
                        pdfView.setVisibility(View.INVISIBLE);
                        onActionChooseDifferentImage();
                    }
                })
                .build()
                .show();
    }

    /**
     * Called for the choose-different button and after upload next; each subclass decides whether
     * to reopen a picker or leave.
     */
    protected abstract void onActionChooseDifferentImage();

    /**
     * Called for the addPage button; a subclass may leave it empty.
     */
    protected abstract void onAddPageAction();
}

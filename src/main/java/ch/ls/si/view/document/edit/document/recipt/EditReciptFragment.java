/*
 * Holds the receipt being edited for all receipt screens and connects it to a lazily created
 * ReceiptService whose callbacks land on this fragment. On first creation the receipt is read from
 * the fragment arguments, and on later creations from the saved state, both under "KEY_DOCUMENT".
 * setDocument or setInvoice can replace it. Save, client taps and most service callbacks are empty
 * here and are filled in by subclasses.
 */
package ch.ls.si.view.document.edit.document.recipt;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.model.Layout;
import ch.ls.core.model.response.ResponseList;
import ch.ls.si.model.Receipt;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.service.DocumentService;
import ch.ls.si.model.service.ReceiptService;
import ch.ls.si.view.document.edit.document.EditDocumentFragment;

public abstract class EditReciptFragment extends EditDocumentFragment implements DocumentService.DocumentServicable {

    private Receipt mRecipt;

    @Override
    public void onClick(View v) {
        // While a request is running, every click only shows a toast, so the form cannot be acted
        // on before default values arrive; otherwise each click goes to the parent handler.
        if (isRunning()) showToast(R.string.edit_document_downloading_default_values);
        else switch (v.getId()) {
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onClientClicked() { /* to be implemented */ }

    @Override
    protected void startRequestSave() {
        // to be implemented
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The cast throws ClassCastException if the stored value is not a Receipt.
            mRecipt = (Receipt) getArguments().getSerializable("KEY_DOCUMENT");
        } else {
            mRecipt = (Receipt) savedInstanceState.getSerializable("KEY_DOCUMENT");
        }
    }

    public ReceiptService getDocumentService() {
        // The service is created on first use with this fragment as delegate, so later calls share
        // the same instance.
        if (mReceiptService == null) mReceiptService = ReceiptService.createForDelegate(this);
        return mReceiptService;
    }

    @Override
    protected void setDocument(SIDocument doc) { mRecipt = (Receipt) doc; }

    @Override
    public @NonNull
    Receipt getDocument() {
        return mRecipt;
    }

    public void setInvoice(Receipt invoice) { mRecipt = invoice; }

    /*  =   =
    DOCUMENT SERVICE
     =   =   */
    private ReceiptService mReceiptService;

    @Override public void onDocumentLayoutUpdated(Layout layout) {/* unused */}
    @Override public void onDocumentCreatedResponse(SIDocument doc) {/* to be implemented */}
    @Override public void onDocumentUpdatedToComplete(SIDocument document) {}
    @Override public void onNewDocumentListFetched(ResponseList<? extends SIDocument> documents) {/* unused */}
    @Override public void onNextDocumentListBatchFetched(ResponseList<? extends SIDocument> documents) {/* unused */}
    @Override public void onDefaultDocumentFetched(SIDocument document) { /* to be implemented */ }
}

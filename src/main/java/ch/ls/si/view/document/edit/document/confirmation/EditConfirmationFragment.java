/*
 * Base for confirmation edit screens. It holds the Confirmation being edited, read from the
 * arguments on first creation or from the saved state after a restore, and supplies a
 * ConfirmationService created on first use with this fragment as delegate. While the running flag
 * is set, onClick blocks clicks and shows the subclass's wait message. The DocumentService
 * callbacks are empty here and overridden by the subclasses that need them.
 */
package ch.ls.si.view.document.edit.document.confirmation;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;

import ch.ls.core.model.Layout;
import ch.ls.core.model.response.ResponseList;
import ch.ls.si.model.Confirmation;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.service.ConfirmationService;
import ch.ls.si.model.service.DocumentService;
import ch.ls.si.view.document.edit.document.EditDocumentFragment;

public abstract class EditConfirmationFragment extends EditDocumentFragment implements DocumentService.DocumentServicable {

    private Confirmation mConfirmation;

    @StringRes
    abstract protected int getWaitForResponseString();

    @Override
    public void onClick(View view) {

        // Every click is blocked while a request runs; the switch has only a default case, so any
        // view id otherwise goes to EditDocumentFragment.
        if (isRunning())
            showToast(getWaitForResponseString());
        else {
            switch (view.getId()) {
                default:
                    super.onClick(view);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh creation sets the running flag, which subclasses clear when their first
        // requests finish; after a restore the flag is not set here and the document is read from
        // the saved state under the same key.
        if (savedInstanceState == null) {
            isRunning(true);
            mConfirmation = (Confirmation) getArguments().getSerializable("KEY_DOCUMENT");
        }else
            mConfirmation = (Confirmation) savedInstanceState.getSerializable("KEY_DOCUMENT");
    }

    // Boilerplate
    private ConfirmationService mConfirmationService;

    public ConfirmationService getDocumentService() {
        if (mConfirmationService == null)
            mConfirmationService = ConfirmationService.createForDelegate(this);

        return mConfirmationService;
    }
    // Boilerplate

    @Override
    protected void setDocument(SIDocument doc) {
        // Callers must pass a Confirmation; any other SIDocument fails the cast.
        mConfirmation = (Confirmation) doc;
    }

    @NonNull
    @Override
    public Confirmation getDocument() {
        return mConfirmation;
    }

    /**
     * Replaces the whole document, as CreateNewConfirmationFragment does with a fetched default.
     */
    public void setConfirmation(Confirmation confirmation) {
        mConfirmation = confirmation;
    }

    // Not Interested methods
    @Override
    public void onNewDocumentListFetched(ResponseList<? extends SIDocument> response) {
    }

    @Override
    public void onNextDocumentListBatchFetched(ResponseList<? extends SIDocument> response) {
    }

    @Override
    public void onDefaultDocumentFetched(SIDocument resp) {
    }

    @Override
    public void onDocumentCreatedResponse(SIDocument doc) {
    }

    @Override
    public void onDocumentLayoutUpdated(Layout layout) {
    }

    @Override
    public void onDocumentUpdatedToComplete(SIDocument doc) {
    }

}

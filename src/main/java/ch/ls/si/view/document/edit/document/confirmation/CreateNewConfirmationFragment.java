/*
 * Creates a confirmation from the passed document, which is handed to the arguments without
 * cloning. When the view is created, an incomplete document starts a default-document request and
 * shows progress; a complete one is used as is and the running flag set in onCreate is cleared at
 * once. While the default is downloading, clicks only show the downloading-values toast.
 */
package ch.ls.si.view.document.edit.document.confirmation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.si.model.Confirmation;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class CreateNewConfirmationFragment extends CreateConfirmationFragment {

    public static CreateNewConfirmationFragment newInstance(Confirmation document, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        final CreateNewConfirmationFragment fragment = new CreateNewConfirmationFragment();
        setupArgs(document, flowId, fragment);
        return fragment;
    }

    /**
     * If the document isn't complete, we would have to display an empty document.
     * To avoid this, we request fetching a new default document.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!getDocument().isComplete()) {
            getDocumentService().startRequestDefaultDocument();
            showProgress(true);
        } else {
            isRunning(false);
        }
    }

    @Override
    public void onDefaultDocumentFetched(SIDocument doc) {

        // keep the positions (products) of the current document
        doc.setPositions(getDocument().getPositions());
        setConfirmation((Confirmation) doc);

        refreshUI();
        // Ends the running state begun in onCreate, so clicks reach the base handler again.
        isRunning(false);

        showProgress(false);
    }

    @Override
    protected int getWaitForResponseString() {
        return R.string.edit_document_downloading_default_values;
    }
}

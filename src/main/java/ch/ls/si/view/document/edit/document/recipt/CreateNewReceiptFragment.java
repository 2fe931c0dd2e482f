/*
 * Sets up a screen for creating a brand-new receipt from the given Receipt. If that receipt is not
 * complete, the view setup asks the receipt service for a default document and shows progress.
 * onDefaultDocumentFetched then swaps the default document in as the held receipt.
 */
package ch.ls.si.view.document.edit.document.recipt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.ls.si.model.Receipt;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class CreateNewReceiptFragment extends CreateReciptFragment {

    public static CreateNewReceiptFragment newInstance(Receipt invoice, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        CreateNewReceiptFragment fragment = new CreateNewReceiptFragment();
        setupArgs(invoice, flowId, fragment);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // if the invoice is anything but complete
        if (!getDocument().isComplete()) {
            getDocumentService().startRequestDefaultDocument();
            showProgress(true);
        }
    }

    @Override
    public void onDefaultDocumentFetched(SIDocument document){

        // The fetched default replaces the held receipt, so the positions already entered are
        // copied onto it first; otherwise they would be lost.
        document.setPositions(getDocument().getPositions());
        setInvoice((Receipt) document);
        refreshUI();

        showProgress(false);
    }
}

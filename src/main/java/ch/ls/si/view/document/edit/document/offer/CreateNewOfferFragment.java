/*
 * Starts creating an offer from the given offer. When that offer is incomplete, a default document
 * is requested and replaces the held offer, keeping the offer's positions. A complete offer is
 * used as it is. Saving uses the create request inherited from CreateOfferFragment.
 */
package ch.ls.si.view.document.edit.document.offer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.si.model.Offer;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class CreateNewOfferFragment extends CreateOfferFragment {

    public CreateNewOfferFragment() {
    }

    public static CreateNewOfferFragment newInstance(Offer offer, int flowId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        CreateNewOfferFragment fragment = new CreateNewOfferFragment();
        setupArgs(offer, flowId, fragment);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only an incomplete offer triggers the default request; isRunning is not set here.
        if (!getDocument().isComplete()) {
            getDocumentService().startRequestDefaultDocument();
            showProgress(true);
        }
    }

    @Override
    public void onDefaultDocumentFetched(SIDocument document) {
        // Positions are moved from the current offer onto the fetched default before the default
        // becomes this fragment's offer. The cast requires the service to deliver an Offer.
        document.setPositions(getDocument().getPositions());
        setOffer((Offer) document);
        refreshUI();
        showProgress(false);
    }

    @StringRes
    protected int getWaitForResponseString() {
        return R.string.edit_document_downloading_default_values;
    }
}

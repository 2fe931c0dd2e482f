/*
 * Base edit screen for offers. It holds the offer read from the arguments or saved state under
 * "KEY_DOCUMENT", and creates an OfferService lazily with itself as delegate. It adds the
 * accept-online row to the generic document view. While a request runs, clicks only show a toast;
 * otherwise they switch to edit mode and open the accept-online option or the content screen,
 * passing other views to the parent. An inner bus receiver refreshes the view when the
 * accept-online choice changes in the same flow. The service callbacks are empty here for
 * subclasses to override.
 */
package ch.ls.si.view.document.edit.document.offer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.model.Layout;
import ch.ls.core.model.response.ResponseList;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Offer;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.service.DocumentService;
import ch.ls.si.model.service.OfferService;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.accept_online.EDAcceptOnlineOptionFragment;
import ch.ls.si.view.document.edit.document.EditDocumentFragment;

import com.squareup.otto.Subscribe;

public abstract class EditOfferFragment extends EditDocumentFragment implements DocumentService.DocumentServicable {
    private TextView txtAcceptOnline;
    @Nullable
    private Offer mOffer;
    @Nullable
    private OfferService mOfferService;

    @Override
    public void onClick(View v) {
        // While a request is running, no click is handled; the subclass-specific wait message is
        // shown instead.
        if (isRunning()) {
            showToast(getWaitForResponseString());
        } else {
            // Edit mode is switched on before dispatch, so it also applies to clicks handled by
            // the parent.
            isInEditMode(true);
            int viewId = v.getId();
            if (viewId == R.id.llAcceptOnlineWrapper) {
                try {
                    addFragment(EDAcceptOnlineOptionFragment.newInstance(getDocument(), getFlowId()));
                } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                    Analytics.reportException(e);
                }
            } else if (viewId == R.id.llContentWrapper) {
                try {
                    addFragment(EditOfferContentFragment.newInstance(getDocument(), getFlowId()));
                } catch (WrongFragmentArgumentsException | FlowIdNotSetException e) {
                    Analytics.reportException(e);
                }
            } else {
                super.onClick(v);
            }
        }
    }

    /**
     * Ignores client taps by default; CreateOfferFragment and UpdateOfferFragment override it to
     * open a client screen.
     */
    protected void onClientClicked() {
        //Do nothing
    }

    @StringRes
    protected abstract int getWaitForResponseString();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the offer comes from the fragment arguments; after recreation it comes
        // from the saved state. Both are read under "KEY_DOCUMENT" and cast to Offer, so any other
        // type stored there throws ClassCastException.
        if (savedInstanceState == null) {
            mOffer = (Offer) getArguments().getSerializable("KEY_DOCUMENT");
        } else {
            mOffer = (Offer) savedInstanceState.getSerializable("KEY_DOCUMENT");
        }
        // Registers the receiver defined at the end of this class for bus events.
        addEventReciever(new EditOfferFragmentEventReciever());
    }

    public OfferService getDocumentService() {
        // Created on first call; later calls return the same instance, whose callbacks arrive at
        // this fragment.
        if (mOfferService == null) {
            mOfferService = OfferService.createForDelegate(this);
        }
        return mOfferService;
    }

    @Override
    protected void setDocument(SIDocument document) {
        // Cast to Offer, so passing any other SIDocument throws ClassCastException.
        mOffer = (Offer) document;
    }

    @Override
    protected void setupUI(View view) {
        View llAcceptOnlineWrapper = view.findViewById(R.id.llAcceptOnlineWrapper);
        // Clicks on the row are routed to onClick above, which opens EDAcceptOnlineOptionFragment.
        llAcceptOnlineWrapper.setOnClickListener(this);
        llAcceptOnlineWrapper.setVisibility(View.VISIBLE);
        view.findViewById(R.id.spacerAcceptOnline).setVisibility(View.VISIBLE);
        txtAcceptOnline = (TextView) view.findViewById(R.id.txtAcceptOnlineValue);
        super.setupUI(view);
    }

    @Override
    protected void startRequestSave() {
        //Noop
    }

    @Override
    protected void refreshUI() {
        super.refreshUI();
        // The label is null until setupUI has run, so an earlier refresh skips it.
        if (txtAcceptOnline != null)
            txtAcceptOnline.setText(getDocument().getAcceptOnline().getTitle(getActivity()));
    }

    @Override
    public Offer getDocument() {
        return mOffer;
    }

    public void setOffer(Offer invoice) {
        mOffer = invoice;
    }

    @Override
    public void onDocumentUpdatedToComplete(SIDocument document) {
        //Noop
    }

    @Override
    public void onDefaultDocumentFetched(SIDocument document) {
        //Noop
    }

    @Override
    public void onDocumentCreatedResponse(SIDocument document) {
        //Noop
    }

    @Override
    public void onDocumentLayoutUpdated(Layout layout) {
        //Noop
    }

    @Override
    public void onNewDocumentListFetched(ResponseList<? extends SIDocument> def) {
        //Noop
    }

    @Override
    public void onNextDocumentListBatchFetched(ResponseList<? extends SIDocument> def) {
        //Noop
    }

    protected class EditOfferFragmentEventReciever {
        @Subscribe
        public void onEventDocumentAcceptOnlineChanged(EDAcceptOnlineOptionFragment.EventDocumentAcceptOnlineChanged event) {
            // Events carrying another flow id are ignored, so only the screen of the same flow
            // refreshes.
            if (event.getFlowId() == getFlowId()) {
                refreshUI(event.getOffer());
            }
        }
    }
}

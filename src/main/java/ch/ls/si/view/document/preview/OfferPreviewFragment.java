/*
 * Shows a single offer in the shared document preview, supplying the offer-specific parts that
 * DocumentPreviewFragment asks for: the status set, the title, the user's OFFER access permissions
 * and the "offer" API endpoint. The edit and duplicate actions push UpdateOfferFragment or
 * CreateDuplicatedOfferFragment with the current offer and this fragment's flow id. If either
 * factory throws, the exception is reported to Analytics and no screen opens. A listener
 * registered in onCreate watches for offer updates and, when the updated offer equals the one
 * shown, marks the preview for reload and resets the pager.
 */
package ch.ls.si.view.document.preview;

import android.os.Bundle;

import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.User;
import ch.ls.core.model.helpers.DocumentStatus;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.Offer;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.document.offer.CreateDuplicatedOfferFragment;
import ch.ls.si.view.document.edit.document.offer.UpdateOfferFragment;

import com.squareup.otto.Subscribe;

public final class OfferPreviewFragment extends DocumentPreviewFragment {

    @Override
    protected DocumentStatus[] getPossibleStatuses() {
        return Offer.Status.values();
    }

    /**
     * setupArgs stores the offer in the fragment's arguments and may throw
     * WrongFragmentArgumentsException, which passes straight to the caller.
     */
    public static OfferPreviewFragment newInstance(Offer offer) throws WrongFragmentArgumentsException {
        OfferPreviewFragment fragment = new OfferPreviewFragment();
        setupArgs(offer, fragment);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, so it is registered again whenever the fragment is re-created,
        // and updates from an editor opened here reach this preview.
        addEventReciever(new OfferPreviewFragmentEventListener());
    }

    @Override
    protected String getDocumentTitle() {
        return getString(SIDocument.Type.OFFER.getTitle());
    }

    @Override
    protected void onActionDuplicateClicked() {
        try {
            addFragment(CreateDuplicatedOfferFragment.newInstance((Offer) getDocument(), getFlowId()));
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    protected AccessPermissions getPermissions() {
        User user = UserProfileManager.getInstance().getCurrent();
        return user.getPermissions().getAccessPermissionByType(PermissionType.OFFER);
    }

    @Override
    protected void onEditActionClicked() {
        try {
            addFragment(UpdateOfferFragment.newInstance((Offer) getDocument(), getFlowId()));
        } catch (FlowIdNotSetException | WrongFragmentArgumentsException e) {
            Analytics.reportException(e);
        }
    }

    @Override
    public String getApiEndpoint() {
        return "offer";
    }


    private class OfferPreviewFragmentEventListener {
        @Subscribe
        public void onEvent(UpdateOfferFragment.EventOfferUpdated event) {
            SIDocument document = getDocument();
            // Matched with equals, so an update to a different offer leaves this preview
            // untouched.
            if (document.equals(event.getOffer())) {
                mShouldReloadPreview = true;
                doResetPager();
            }
        }
    }
}

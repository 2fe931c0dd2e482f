/*
 * Content editing screen for an offer. It reuses the generic document content screen and only
 * replaces the due-date title text with the offer wording. newInstance stores the offer and flow
 * id through setupBundle.
 */
package ch.ls.si.view.document.edit.document.offer;

import android.view.View;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.document.edit.document.EditDocumentContentFragment;

public class EditOfferContentFragment extends EditDocumentContentFragment {

    @Override
    protected void setupUI(View v) {
        super.setupUI(v);
        TextView txtDueTitle = (TextView) v.findViewById(R.id.txtDueTitle);
        // findViewById returns null when the inflated layout has no such id, so the relabel is
        // skipped for layouts without that title.
        if (txtDueTitle != null) {
            txtDueTitle.setText(R.string.edit_offer_screen_due_date_title);
        }
    }

    public EditOfferContentFragment() {
    }

    /**
     * Either exception from setupBundle propagates to the caller, as in EditOfferFragment.onClick,
     * which reports it.
     */
    public static EditOfferContentFragment newInstance(SIDocument offer, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        EditOfferContentFragment fragment = new EditOfferContentFragment();
        setupBundle(offer, flowId, fragment);
        return fragment;
    }


}

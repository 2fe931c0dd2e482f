/*
 * Client editor for creating a document: when no client is chosen, the name row asks the user to
 * select a customer.
 */
package ch.ls.si.view.document.edit.client;

import ch.dorroria.basecore.R;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class EditDocumentCreateClientFragment extends EditDocumentClientFragment {

    /**
     * Null and zero are checked here with their own messages before setupBundle runs the same
     * checks again.
     */
    public static EditDocumentCreateClientFragment newInstance(SIDocument document, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (document == null)
            throw new WrongFragmentArgumentsException("must pass document");
        if (flowId == 0)
            throw new FlowIdNotSetException("must pass flow id");

        EditDocumentCreateClientFragment fragment = new EditDocumentCreateClientFragment();
        EditDocumentClientFragment.setupBundle(document, flowId, fragment);
        return fragment;
    }

    @Override
    protected String getPlaceholderMessage() {
        return getString(R.string.edit_document_screen_select_a_customer);
    }
}

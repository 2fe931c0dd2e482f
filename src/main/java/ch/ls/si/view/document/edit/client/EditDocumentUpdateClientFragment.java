/*
 * Client editor for an existing document: when the document has no client, the name row shows the
 * deleted-customer message instead of a selection prompt.
 */
package ch.ls.si.view.document.edit.client;

import ch.dorroria.basecore.R;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class EditDocumentUpdateClientFragment extends EditDocumentClientFragment {
    /**
     * floatId is passed as the flow id, and setupBundle rejects a null document or a zero value.
     */
    public static EditDocumentUpdateClientFragment newInstance(SIDocument document, int floatId) throws FlowIdNotSetException, WrongFragmentArgumentsException {
        EditDocumentUpdateClientFragment fragment = new EditDocumentUpdateClientFragment();
        EditDocumentClientFragment.setupBundle(document, floatId, fragment);
        return fragment;
    }

    @Override
    protected String getPlaceholderMessage() {
        return getString(R.string.edit_document_edit_customer_screen_user_is_deleted);
    }
}

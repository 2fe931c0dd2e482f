/*
 * Works the same as the parent inline editor but reports a finished edit differently. Its
 * notifyChange merges the text into the document and posts an EventDocumentTextChanged that
 * carries the flow id and the document, in place of the parent's EventNestedDataChanged. The
 * inherited save, back and checkbox logic drive it unchanged.
 */
package ch.ls.si.view.document.edit.texts.content;

import ch.ls.core.events.EventBase;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.DocumentText;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class EditDocumentDocumentTextSimpleInlineEditFragment extends EditDocumentDocumentTextInlineEditFragment {

    private static final String TAG = EditDocumentDocumentTextSimpleInlineEditFragment.class.getSimpleName();



    /**
     * Same checks as the parent factory; setupArgs uses the parent's keys, so the inherited
     * onCreate restores this fragment as well.
     */
    public static EditDocumentDocumentTextSimpleInlineEditFragment newInstance(SIDocument document, DocumentText documentText, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (document == null || documentText == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }

        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id must not be zero");
        }

        EditDocumentDocumentTextSimpleInlineEditFragment fragment = new EditDocumentDocumentTextSimpleInlineEditFragment();

        setupArgs(document, documentText, fragment, flowId);
        return fragment;
    }

    @Override
    protected void notifyChange(DocumentText docText, SIDocument document) {
        // Merges the text even when updateDocument returned early because the fields were missing.
        document.updateOrAddText(docText);
        SimpleBus.getBus().post(new EventDocumentTextChanged());
    }

    /**
     * An inner class, so its constructor reads the fragment's mFlowId and mSIDocument at the
     * moment the event is created.
     */
    public class EventDocumentTextChanged extends EventBase {


        private final int flowId;
        private final SIDocument document;

        public EventDocumentTextChanged() {
            super(EditDocumentDocumentTextSimpleInlineEditFragment.this);
            this.flowId = mFlowId;
            this.document = mSIDocument;
        }

        public int getFlowId() {
            return flowId;
        }

        public SIDocument getDocument() {
            return document;
        }
    }
}

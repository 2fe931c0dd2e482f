/*
 * Lets the user edit the title, introduction and conditions of one DocumentText of an SIDocument
 * on a single screen, with a checkbox for using default texts. The document, the text and a
 * non-zero flow id come in as arguments and are carried through saved state. On save and on back,
 * updateDocument copies the three fields into the DocumentText and merges it into the document
 * with updateOrAddText. Back then calls notifyChange, which posts an EventNestedDataChanged and
 * which subclasses can replace. refreshUi ties the checkbox and the fields' visibility to the
 * text's status and its default-text flag.
 */
package ch.ls.si.view.document.edit.texts.content;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventNestedDataChanged;
import ch.ls.si.model.DocumentText;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;
import ch.ls.si.view.base.DocumentTextInlineEditFragment;

public class EditDocumentDocumentTextInlineEditFragment extends DocumentTextInlineEditFragment {

    private static final String TAG = EditDocumentDocumentTextInlineEditFragment.class.getSimpleName();

    private static final String KEY_DOCUMENT = "KEY_DOCUMENT";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";
    private static final String KEY_DOCUMENT_TEXT = "KEY_DOCUMENT_TEXT";

    /**
     * Protected, like mFlowId, so subclasses and their inner event classes can read it.
     */
    protected SIDocument mSIDocument;
    private DocumentText mDocumentText;

    protected int mFlowId;

    /**
     * Both objects must be non-null and flowId must be non-zero; a zero id throws
     * FlowIdNotSetException before any fragment is built.
     */
    public static EditDocumentDocumentTextInlineEditFragment newInstance(SIDocument document, DocumentText documentText, int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (document == null || documentText == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }

        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id must be set");
        }

        EditDocumentDocumentTextInlineEditFragment fragment = new EditDocumentDocumentTextInlineEditFragment();

        setupArgs(document, documentText, fragment, flowId);
        return fragment;
    }

    protected SIDocument getDocument() {
        return mSIDocument;
    }

    protected DocumentText getDocumentText() {
        return mDocumentText;
    }

    /**
     * Shared with subclasses so their factories store the arguments under the same keys that the
     * inherited onCreate reads.
     */
    protected static void setupArgs(SIDocument document, DocumentText documentText, EditDocumentDocumentTextInlineEditFragment fragment, int flowId) {
        Bundle b = new Bundle();
        b.putSerializable(KEY_DOCUMENT, document);
        b.putSerializable(KEY_DOCUMENT_TEXT, documentText);
        b.putSerializable(KEY_FLOW_ID, flowId);
        fragment.setArguments(b);
    }

    @Override
    public boolean isInEditMode() {
        return false;
    }

    @Override
    public String getActionBarTitle() {
        // The status's getTitle() is used as a string resource id, so the heading depends on the
        // text's status.
        return getString(getDocumentText().status.getTitle());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the edit fields into the model first, so the serialised document and text include
        // what was typed but not yet applied.
        updateDocument();
        outState.putSerializable(KEY_DOCUMENT, mSIDocument);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        outState.putSerializable(KEY_DOCUMENT_TEXT, mDocumentText);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so edits flushed in onSaveInstanceState
        // are restored rather than the objects first passed in.
        if (savedInstanceState != null) {
            mSIDocument = (SIDocument) savedInstanceState.getSerializable(KEY_DOCUMENT);
            mDocumentText = (DocumentText) savedInstanceState.getSerializable(KEY_DOCUMENT_TEXT);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mSIDocument = (SIDocument) getArguments().getSerializable(KEY_DOCUMENT);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
            mDocumentText = (DocumentText) getArguments().getSerializable(KEY_DOCUMENT_TEXT);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Order matters: the fields go into the model before notifyChange so listeners get the
        // edited values, and both happen before the base class handles back.
        updateDocument();
        notifyChange(getDocumentText(), getDocument());
        return super.onBackPressed();
    }

    private void updateDocument() {
        // Leaves the model untouched when any field is missing, for example before initUI has run,
        // so no partial update is written.
        if (etTitle == null || etIntro == null || etConditions == null) {
            return;
        }
        DocumentText docText = getDocumentText();
        docText.title = etTitle.getText().toString();
        docText.introduction = etIntro.getText().toString();
        docText.conditions = etConditions.getText().toString();
        SIDocument document = getDocument();
        document.updateOrAddText(docText);
    }

    protected void notifyChange(DocumentText docText, SIDocument document) {
        SimpleBus.getBus().post(new EventNestedDataChanged(EditDocumentDocumentTextInlineEditFragment.this, document, docText));
    }

    @Override
    protected void initUI(View view) {
        super.initUI(view);
        // Runs after the base initUI, which has to have created etTitle, etIntro, etConditions and
        // checkbox before they are filled from the model here.
        DocumentText docTxt = getDocumentText();
        etTitle.setText(docTxt.getTitle());
        etIntro.setText(docTxt.getIntroduction());
        etConditions.setText(docTxt.getConditions());
        boolean using = docTxt.isUsingDefaultTexts();
        refreshUi(using);
    }

    private void refreshUi(boolean using) {
        DocumentText docTxt = getDocumentText();
        // STANDARD texts always show the fields and hide the checkbox. Example: STANDARD with
        // using true gives checkbox GONE and fields VISIBLE; any other status with using true
        // gives checkbox VISIBLE and fields GONE; with using false the fields are VISIBLE.
        boolean isDefault = false;
        if (docTxt.status == DocumentText.Status.STANDARD) {
            isDefault = true;
        }
        checkbox.setChecked(using);
        checkbox.setVisibility(isDefault ? View.GONE : View.VISIBLE);
        refreshVisibility((using && !isDefault) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void checkChanged(CompoundButton cb, boolean checked) {
        // Stores the flag on the model before redrawing, so refreshUi and later saves see the same
        // value.
        getDocumentText().isUsingDefaultTexts(checked);
        refreshUi(checked);
    }
}

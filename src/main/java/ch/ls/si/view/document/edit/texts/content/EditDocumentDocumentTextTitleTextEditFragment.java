/*
 * Edits the title of one DocumentText in a single text field supplied by the base
 * EditTextFragment. The DocumentText comes in as a serializable argument, is held in mDocumentText
 * and is written to saved state so it survives recreation. The overridden hooks read the current
 * title, store a new value on the model, and post an EventDocumentDocumentTextChanged carrying
 * that same object on the shared bus.
 */
package ch.ls.si.view.document.edit.texts.content;

import android.os.Bundle;
import android.widget.EditText;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.EditTextFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventDocumentDocumentTextChanged;
import ch.ls.si.model.DocumentText;

public final class EditDocumentDocumentTextTitleTextEditFragment extends EditTextFragment {

    private static final String TAG = EditDocumentDocumentTextTitleTextEditFragment.class.getSimpleName();

    private DocumentText mDocumentText;

    protected DocumentText getDocumentText() {
        return mDocumentText;
    }

    /**
     * Rejects null so onCreate can always cast and use the argument; the class simple name is the
     * single key for both the arguments and the saved state.
     */
    public static EditDocumentDocumentTextTitleTextEditFragment newInstance(DocumentText documentText) {
        if (documentText == null) {
            throw new IllegalArgumentException("must pass bundle");
        }
        Bundle b = new Bundle();
        b.putSerializable(DocumentText.class.getSimpleName(), documentText);
        EditDocumentDocumentTextTitleTextEditFragment fragment = new EditDocumentDocumentTextTitleTextEditFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(DocumentText.class.getSimpleName(), mDocumentText);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred because it holds the object as last saved, including an edited
        // title, while the arguments keep the value given to newInstance.
        if (savedInstanceState != null) {
            mDocumentText = (DocumentText) savedInstanceState.getSerializable(DocumentText.class.getSimpleName());
        } else {
            mDocumentText = (DocumentText) getArguments().getSerializable(DocumentText.class.getSimpleName());
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title);
    }

    @Override
    protected boolean setNewValue(String text) {
        // Changes the DocumentText in place; listeners hear of it only through notifyItemUpdated.
        getDocumentText().title = text;
        return true;
    }

    @Override
    protected String getCurrentValueAsText() {
        DocumentText dt = getDocumentText();
        return dt.getTitle();
    }

    @Override
    protected void onEditTextCreated(EditText et) {

    }

    @Override
    protected void notifyItemUpdated() {
        SimpleBus.getBus().post(new EventDocumentDocumentTextChanged(this, getDocumentText()));
    }
}

/*
 * Edits a position's free-text description in a multi-line text area. The Position and a non-zero
 * flow id are passed through newInstance and restored in onCreate, from saved state when present.
 * The overrides getCurrentValueAsText, setNewValue and notifyItemUpdated supply the current text,
 * store the edited text into the position and post EventPositionDescriptionChanged on the
 * SimpleBus.
 */
package ch.ls.si.view.document.edit.position.empty_position.content;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ch.dorroria.basecore.R;
import ch.ls.core.events.EventBase;
import ch.ls.core.fragments.EditTextFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.model.Position;
import ch.ls.si.utilities.exceptions.FlowIdNotSetException;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class EditDocumentPositionDescriptionTextEditFragment extends EditTextFragment {

    private static final String KEY_POSITION = "KEY_POSITION";
    private static final String KEY_FLOW_ID = "KEY_FLOW_ID";

    private static final String TAG = EditDocumentPositionDescriptionTextEditFragment.class
            .getSimpleName();

    private int mFlowId;
    private Position mPosition;

    protected Position getPosition() {
        return mPosition;
    }

    public static EditDocumentPositionDescriptionTextEditFragment newInstance(Position position,
            int flowId) throws WrongFragmentArgumentsException, FlowIdNotSetException {
        if (position == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }
        // Zero is refused because Bundle.getInt yields 0 for an absent key, so it could not be
        // distinguished from a flow id that was never stored.
        if (flowId == 0) {
            throw new FlowIdNotSetException("flow id must be set");
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_POSITION, position);
        bundle.putInt(KEY_FLOW_ID, flowId);
        EditDocumentPositionDescriptionTextEditFragment fragment = new EditDocumentPositionDescriptionTextEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_POSITION, mPosition);
        outState.putInt(KEY_FLOW_ID, mFlowId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so a recreated fragment resumes with
        // the position as it was at the last save.
        if (savedInstanceState != null) {
            mPosition = (Position) savedInstanceState.getSerializable(KEY_POSITION);
            mFlowId = savedInstanceState.getInt(KEY_FLOW_ID);
        } else {
            mPosition = (Position) getArguments().getSerializable(KEY_POSITION);
            mFlowId = getArguments().getInt(KEY_FLOW_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container (false), because the
        // returned view is attached by the fragment framework itself.
        View v = inflater.inflate(R.layout.f_text_area, container, false);
        return v;
    }


    @Override
    public String getActionBarTitle() {
        return getString(R.string.description);
    }

    @Override
    protected boolean setNewValue(String text) {
        // Stores the text unchanged, empty text included, and always reports success, so no input
        // is rejected here.
        getPosition().description = text;
        return true;
    }

    @Override
    protected String getCurrentValueAsText() {
        Position pos = getPosition();
        return pos.getDescription();
    }

    @Override
    protected void onEditTextCreated(EditText et) {
        // Plain text that may contain line breaks, with the keyboard capitalizing the first letter
        // of each sentence.
        et.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    @Override
    protected void notifyItemUpdated() {
        SimpleBus.getBus().post(new EventPositionDescriptionChanged());
    }

    public int getFlowId() {
        return mFlowId;
    }

    /**
     * Captures the flow id and the position through the outer fragment's getters when constructed.
     * The position is the same object the fragment edited, so subscribers see the new description
     * on it.
     */
    public class EventPositionDescriptionChanged extends EventBase {

        private final int flowId;

        private final Position position;

        public EventPositionDescriptionChanged() {
            super(EditDocumentPositionDescriptionTextEditFragment.this);
            flowId = EditDocumentPositionDescriptionTextEditFragment.this.getFlowId();
            position = EditDocumentPositionDescriptionTextEditFragment.this.getPosition();
        }

        public int getFlowId() {
            return flowId;
        }

        public Position getPosition() {
            return position;
        }
    }
}

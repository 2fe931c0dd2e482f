/*
 * Edits a client's free-text notes on top of EditTextFragment. getCurrentValueAsText supplies the
 * client's notes, setNewValue writes text into the client, and notifyItemUpdated posts an
 * EventClientChanged on the shared bus. The client and a process id come from newInstance's
 * bundle. They are saved again in onSaveInstanceState so that onCreate can restore them after
 * recreation.
 */
package ch.ls.si.view.client.edit.content;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.EditTextFragment;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventClientChanged;
import ch.ls.si.model.Client;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class EditNotesTextEditFragment extends EditTextFragment {

    private static final String TAG = EditNotesTextEditFragment.class.getSimpleName();
    private Client mClient;
    private int mProcessId;

    protected Client getClient() {
        return mClient;
    }

    public static EditNotesTextEditFragment newInstance(Client client, int processId) throws WrongFragmentArgumentsException {

        if (client == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }

        Bundle b = new Bundle();
        b.putSerializable(Client.class.getSimpleName(), client);
        b.putInt(Integer.class.getSimpleName(), processId);

        EditNotesTextEditFragment fragment = new EditNotesTextEditFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(Client.class.getSimpleName(), mClient);
        outState.putSerializable(Integer.class.getSimpleName(), mProcessId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Saved state takes priority, so a client whose notes were already set through setNewValue
        // keeps them after recreation instead of reverting to the client first passed in.
        if (savedInstanceState != null) {
            mClient = (Client) savedInstanceState.getSerializable(Client.class.getSimpleName());
            mProcessId = savedInstanceState.getInt(Integer.class.getSimpleName());
        } else {
            mClient = (Client) getArguments().getSerializable(Client.class.getSimpleName());
            mProcessId = getArguments().getInt(Integer.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Replaces the base layout with a text-area layout. attachToRoot is false because the
        // fragment manager adds the returned view to the container itself.
        View view = inflater.inflate(R.layout.f_text_area, container, false);

        return view;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.notes);
    }

    @Override
    protected boolean setNewValue(String text) {

        // Any text is accepted, the empty string included, and the result is always true.
        getClient().notes = text;
        return true;
    }

    @Override
    protected String getCurrentValueAsText() {
        return getClient().getNotes();
    }

    @Override
    protected void onEditTextCreated(EditText et) {
    }

    @Override
    protected void notifyItemUpdated() {
        SimpleBus.getBus().post(new EventClientChanged(this, getClient(), mProcessId));
    }
}

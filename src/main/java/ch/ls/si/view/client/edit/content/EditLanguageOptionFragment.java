/*
 * Edits a client's language by listing every Language value as a checkable row, with the client's
 * current language marked. The client and a process id come from the bundle made by newInstance.
 * They are stored back into the saved state under the same keys, so onCreate can restore them from
 * either source. Every tap, even on the row already checked, redraws the rows and posts an
 * EventClientChanged on the shared bus.
 */
package ch.ls.si.view.client.edit.content;

import android.os.Bundle;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.fragments.EnumOptionsFragment;
import ch.ls.core.model.Language;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.controller.events.EventClientChanged;
import ch.ls.si.model.Client;
import ch.ls.si.utilities.exceptions.WrongFragmentArgumentsException;

public final class EditLanguageOptionFragment extends EnumOptionsFragment {
    private static final String TAG = EditLanguageOptionFragment.class.getSimpleName();
    private Client mClient;
    private int mProcessId;

    protected Client getClient() {
        return mClient;
    }

    /**
     * A null client fails here with WrongFragmentArgumentsException rather than later in onCreate.
     */
    public static EditLanguageOptionFragment newInstance(Client client, int processId) throws WrongFragmentArgumentsException {

        if (client == null) {
            throw new WrongFragmentArgumentsException("must pass bundle");
        }

        Bundle b = new Bundle();
        b.putSerializable(Client.class.getSimpleName(), client);
        b.putInt(Integer.class.getSimpleName(), processId);

        EditLanguageOptionFragment fragment = new EditLanguageOptionFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(Client.class.getSimpleName(), mClient);
        outState.putInt(Integer.class.getSimpleName(), mProcessId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When there is no saved state, the arguments must have come from newInstance. A missing
        // process id reads as 0, the Bundle default for getInt.
        if (savedInstanceState != null) {
            mClient = (Client) savedInstanceState.getSerializable(Client.class.getSimpleName());
            mProcessId = savedInstanceState.getInt(Integer.class.getSimpleName());
        } else {
            mClient = (Client) getArguments().getSerializable(Client.class.getSimpleName());
            mProcessId = getArguments().getInt(Integer.class.getSimpleName());
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.language);
    }

    @Override
    protected void setupAdapterRow(Object item, OptionsViewHolder viewHolder) {

        Language option = (Language) item;

        String txt = option.getTitle(getActivity());
        viewHolder.label.setText(txt);

        // Enum identity decides the check mark, and with no language set on the client no row is
        // checked.
        if (option == getClient().getLanguage()) {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
        } else {
            viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
        }
    }

    @Override
    protected void onRowSelected(int position) {
        Log.v(TAG, "onRowSelected");
        Language option = (Language) listView.getItemAtPosition(position);
        Client client = getClient();

        if (client.language != option) {
            client.language = option;
        }
        // This redraw and the post below run on every tap, so re-selecting the current language
        // still notifies listeners with the unchanged client.
        mAdapter.notifyDataSetChanged();

        SimpleBus.getBus().post(new EventClientChanged(this, getClient(), mProcessId));
    }

    @Override
    protected Enum<?>[] getEnumValues() {
        return Language.values();
    }
}

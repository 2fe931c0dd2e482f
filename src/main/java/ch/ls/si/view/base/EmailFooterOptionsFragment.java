/*
 * Options list of email recipients built from the client of the document the subclass supplies:
 * the client's contacts, then the client itself when it has an email. A footer is appended below
 * the rows. It holds a "free entering" header and an email input field. initUI attaches this
 * footer before setting the adapter, and row taps are debounced and then passed to onRowSelected.
 * The footer is built once and cached in mFooter, and the adapter can show or hide it.
 */
package ch.ls.si.view.base;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.fragments.OptionsFragment;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.model.Client;
import ch.ls.si.model.SIDocument;
import ch.ls.si.view.helpers.Recipientable;

import java.util.ArrayList;
import java.util.List;

public abstract class EmailFooterOptionsFragment extends OptionsFragment {

    private static final String TAG = EmailFooterOptionsFragment.class.getSimpleName();

    protected boolean mIsFreeText;
    private LinearLayout mFooter;
    protected EditText mFooterEditText;
    /**
     * Starts empty. The adapter constructor replaces it with the list the client returns and may
     * append the client to that list.
     */
    protected List<Recipientable> mContacts = new ArrayList<>();

    public EmailFooterOptionsFragment() {
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.email);
    }

    protected void setupFooterText(String freeTextEmail) {
        mFooterEditText.setText(freeTextEmail);
        mFooterEditText.setSelection(mFooterEditText.getText().toString().length());
    }

    @Override
    protected void initUI(View view) {
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        listView = (ListView) view.findViewById(R.id.listView);
        // The footer goes inside a fresh FrameLayout wrapper rather than being added directly.
        listView.addFooterView(getFooterWrapper());
        // Important: set the adapter after the footer was added!
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(getListener());
    }

    /**
     * The cached footer may still sit in the wrapper from an earlier view. Android refuses to add
     * a view that already has a parent, so the footer is detached before it is wrapped again.
     */
    private View getFooterWrapper() {
        LinearLayout footer = getFooter();
        if (footer.getParent() instanceof ViewGroup) {
            ((ViewGroup) footer.getParent()).removeView(footer);
        }
        FrameLayout fl = new FrameLayout(getActivity());
        fl.addView(footer);
        return fl;
    }

    @Override
    protected AdapterView.OnItemClickListener getListener() {
        return new EmailFooterOptionsFragment.OnOptionsSelectedListener();
    }

    /**
     * Counts rows of the plain adapter, so the footer is not included. With three recipients,
     * position 2 is the last item.
     */
    protected boolean isLastItem(int position) {
        BaseAdapter adapter = getAdapter();
        int count = adapter.getCount();
        return position == count - 1;
    }

    /**
     * Built lazily on the first call only. Later calls return the same instance, so the text typed
     * into mFooterEditText survives a rebuilt list.
     */
    private LinearLayout getFooter() {
        if (mFooter == null) {

            mFooter = new LinearLayout(getActivity());
            mFooter.setOrientation(LinearLayout.VERTICAL);

            View h = LayoutInflater.from(getActivity()).inflate(R.layout.row_header, mFooter, false);
            mFooter.addView(h);
            TextView htv = (TextView) h.findViewById(R.id.txtLeftTitle);
            htv.setText(R.string.free_entering);

            // email footer
            View sh = LayoutInflater.from(getActivity()).inflate(R.layout.f_edit_field, mFooter, false);
            mFooter.addView(sh);

            mFooterEditText = (EditText) sh.findViewById(R.id.etInput);
            mFooterEditText.setText("");
            mFooterEditText.setHint(R.string.email);
            // The flags combine the text class, the email-address variation and no suggestions.
            mFooterEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        }
        return mFooter;
    }

    protected abstract SIDocument getDocument();

    private class OnOptionsSelectedListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapter, View row, int position, long id) {

            // Taps that UIHandler reports as double clicks are dropped, so a row is handled once.
            if (UIHandler.isDoubleClick())
                return;

            onRowSelected(position);
        }
    }

    public class EmailsFooterOptionAdapter extends OptionsFragment.OptionsAdapter {

        /**
         * getDocument() must return a document here. If its client is null, mContacts keeps its
         * current list. The client is appended after its contacts, and only when its email is
         * non-empty.
         */
        public EmailsFooterOptionAdapter() {
            super(getActivity());
            Client client = getDocument().client_id;
            if (client != null) {
                mContacts = client.getContactsAsRecipientable();
                if (!StringHandler.isEmptyString(client.getEmail())) {
                    mContacts.add(client);
                }
            }
        }

        @Override
        public int getCount() {
            return mContacts.size();
        }

        @Override
        public Recipientable getItem(int position) {
            return mContacts.get(position);
        }

        @Override
        protected void setupRow(int position, Object item, OptionsViewHolder viewHolder) {
            viewHolder.label.setText(((Recipientable) item).getName());
        }

        /**
         * Needs the footer to have been built. The cursor is moved to the end of the current text
         * again after the toggle.
         */
        protected void showFooter(boolean showFooter) {
            mFooter.setVisibility(showFooter ? View.VISIBLE : View.GONE);
            mFooterEditText.setSelection(mFooterEditText.getText().toString().length());
        }
    }
}

/*
 * Lets the user pick email recipients for a document from a list of contacts whose last row is a
 * free-text entry. The document and EmailConfig come from the fragment arguments on first
 * creation, or from saved state after recreation. Tapping a row toggles that contact in the
 * config. Tapping the last row switches free-text mode and attaches the typed address. saveEmail
 * writes the free-text address into the config, or removes it, and then posts
 * EventEmailConfigChanged on the SimpleBus. It runs on back press and before state is saved. The
 * adapter appends the free-entry contact to the inherited mContacts list, so that entry is always
 * last.
 */
package ch.ls.si.view.document.send.email;

import android.os.Bundle;
import android.util.Log;
import android.widget.BaseAdapter;

import ch.dorroria.basecore.R;
import ch.ls.core.adapters.holders.OptionsViewHolder;
import ch.ls.core.utils.SimpleBus;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.controller.events.EventEmailConfigChanged;
import ch.ls.si.model.EmailConfig;
import ch.ls.si.model.SIContact;
import ch.ls.si.model.SIDocument;
import ch.ls.si.view.base.EmailFooterOptionsFragment;
import ch.ls.si.view.helpers.Recipientable;

public final class SendViaEmailRecipientsOptionFragment extends EmailFooterOptionsFragment {
    private static final String TAG = SendViaEmailRecipientsOptionFragment.class
            .getSimpleName();
    private SIDocument mSIDocument;
    private EmailConfig mEmailConfig;
    private BaseAdapter mAdapter;

    /**
     * Both values are required and are stored under their class simple names, the same keys
     * onCreate and onSaveInstanceState use.
     */
    public static SendViaEmailRecipientsOptionFragment newInstance(final SIDocument documentData,
                                                                   final EmailConfig emailConfig) {
        if (documentData == null || emailConfig == null)
            throw new IllegalArgumentException("must pass bundle");

        final Bundle b = new Bundle();
        b.putSerializable(SIDocument.class.getSimpleName(), documentData);
        b.putSerializable(EmailConfig.class.getSimpleName(), emailConfig);
        final SendViaEmailRecipientsOptionFragment fragment = new SendViaEmailRecipientsOptionFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saving first puts the typed free-text address into the config before it is serialized,
        // so the address survives recreation.
        saveEmail();
        outState.putSerializable(SIDocument.class.getSimpleName(), mSIDocument);
        outState.putSerializable(EmailConfig.class.getSimpleName(), mEmailConfig);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over arguments, so recipient changes made before recreation
        // are not replaced by the original config.
        if (savedInstanceState != null) {
            mSIDocument = (SIDocument) savedInstanceState
                    .getSerializable(SIDocument.class.getSimpleName());
            mEmailConfig = (EmailConfig) savedInstanceState
                    .getSerializable(EmailConfig.class.getSimpleName());

        } else {
            mSIDocument = (SIDocument) getArguments().getSerializable(
                    SIDocument.class.getSimpleName());
            mEmailConfig = (EmailConfig) getArguments().getSerializable(
                    EmailConfig.class.getSimpleName());
        }
    }

    public EmailConfig getSendViaEmailConfig() {
        return mEmailConfig;
    }

    @Override
    public boolean onBackPressed() {
        // The config is saved and the change event posted before the base class handles
        // navigation.
        saveEmail();
        return super.onBackPressed();
    }

    @Override
    protected BaseAdapter getAdapter() {
        // The adapter is created once, which keeps its constructor from appending the free-entry
        // contact to mContacts more than once.
        if (mAdapter == null)
            mAdapter = new SendViaEmailEmailsOptionAdapter();
        return mAdapter;
    }

    /**
     * Requires the adapter to exist already, because the last element of mContacts is taken to be
     * the free-entry contact.
     */
    private void saveEmail() {
        EmailConfig conf = getSendViaEmailConfig();
        if (conf != null) {
            String freeTextEmail = mFooterEditText.getText().toString();
            // The free-text address is kept only when free-text mode is on and the field is not
            // empty. Otherwise any free-text address is dropped from the config.
            if (mIsFreeText && !StringHandler.isEmptyString(freeTextEmail)) {

                Recipientable ct = mContacts.get(mContacts.size() - 1);
                ct.setEmail(freeTextEmail);
                conf.addEmail(mContacts, ct);

            } else {
                conf.removeFreeTextEmail(mContacts);
            }
            SimpleBus.getBus().post(
                    new EventEmailConfigChanged(this, getSendViaEmailConfig()));
        }
    }

    @Override
    protected SIDocument getDocument() {
        return mSIDocument;
    }

    @Override
    protected void onRowSelected(final int position) {
        Log.v(TAG, "onRowSelected");

        EmailConfig conf = getSendViaEmailConfig();
        if (conf != null) {

            // The last row is the free-entry row, so it flips free-text mode instead of toggling a
            // listed contact.
            if (isLastItem(position)) {
                //toggle mIsFreeText if last item
                mIsFreeText = !mIsFreeText;
                //set text
                Recipientable recipient = mContacts.get(mContacts.size() - 1);
                // The field's current text is copied even when mode is switched off, and the flag
                // tells the config whether to select or deselect it.
                recipient.setEmail(mFooterEditText.getText().toString());
                //attach the text email to the config
                conf.toggleEmailSelection(recipient, mIsFreeText);
            } else {
                Recipientable recipient = (Recipientable) listView.getItemAtPosition(position);
                conf.toggleEmailSelection(recipient);
            }

            BaseAdapter adapter = getAdapter();
            // The list is redrawn so each row's checkbox reflects the config after the toggle.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Renders each recipient row with a checkbox that follows the shared EmailConfig.
     */
    private class SendViaEmailEmailsOptionAdapter extends EmailsFooterOptionAdapter {
        private EmailConfig _sveConf;

        private SendViaEmailEmailsOptionAdapter() {
            super();

            _sveConf = getSendViaEmailConfig();

            if (_sveConf != null) {
                // Reusing the config's stored free contact restores a previously typed address.
                // Without one, a placeholder named by the free_entering string is used.
                Recipientable freeContact = _sveConf.getFreecontact();
                if (freeContact == null)
                    freeContact = SIContact.fromName(getString(R.string.free_entering), true);
                mContacts.add(freeContact);
                setupFooterText(freeContact.getEmail());
                // Free-text mode starts enabled only when the free contact already carries an
                // address.
                mIsFreeText = !StringHandler.isEmptyString(freeContact.getEmail());
            }

        }

        @Override
        protected void setupRow(final int position, final Object item,
                                final OptionsViewHolder viewHolder) {
            super.setupRow(position, item, viewHolder);
            boolean checked;

            boolean lastItem = isLastItem(position);
            if (lastItem) {
                // The free-text input footer is shown only while the last row is bound and
                // free-text mode is on.
                showFooter(mIsFreeText);
            }
            //check only if the recipient table contains the email from the Recipientable object
            boolean selectedOption = _sveConf.isSelected((Recipientable) item);
            //check free option if it's the last item and free text is enabled
            boolean selectedFreeText = lastItem && mIsFreeText;

            // A row is checked when the config selects its contact, or when it is the free-entry
            // row with free-text mode on.
            checked = selectedOption || selectedFreeText;

            if (checked) {
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_checked);
            } else {
                viewHolder.iv.setImageResource(R.drawable.ic_checkbox_unchecked);
            }
        }

    }

}

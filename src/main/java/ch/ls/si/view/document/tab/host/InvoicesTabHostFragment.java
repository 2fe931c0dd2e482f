/*
 * Hosts the non-recurring invoice list tabs, one for each nested Status constant, with each page
 * shown by NonrecurringInvoicesTabPageFragment. The nested enum groups the model's invoice
 * statuses into tabs. Most map one to one, while REMINDER stands for the three numbered reminder
 * statuses plus the general one when the path filter is built. The summary-based factory stores
 * the summary's model status under its class name, and onCreate reads it on first creation only.
 * onViewCreated then opens the tab whose corresponding status is that same constant.
 */
package ch.ls.si.view.document.tab.host;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.tabs.TabHostFragment;
import ch.ls.core.tabs.TabListPageFragment;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.summary.InvoiceSummary;
import ch.ls.si.utilities.WrapperStatus;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.view.document.tab.page.NonrecurringInvoicesTabPageFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class InvoicesTabHostFragment extends TabHostFragment {

    private static final String TAG = InvoicesTabHostFragment.class.getSimpleName();

    /**
     * Model status whose tab should open. It is filled only from the arguments on first creation;
     * null leaves the tab choice untouched.
     */
    private NonrecurringInvoice.Status mSelectedStatus;

    @Override
    public Analytics.Screen getScreen() {
        return Analytics.Screen.INVOICES;
    }

    @Override
    protected Class<? extends TabListPageFragment> getListFragmentClass() {
        return NonrecurringInvoicesTabPageFragment.class;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.invoices);
    }

    @Override
    protected Status[] getTabItems() {
        // Tabs are the wrapper constants, not model statuses, in declaration order. The selected
        // model status is therefore matched through getCorrespondingStatus.
        return Status.values();
    }

    @Override
    protected Object getEventReciever() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore from saved state the arguments are skipped, so no tab is forced again.
        if (savedInstanceState != null) return;
        final Bundle savedState = getArguments();
        if (savedState == null) return;
        Serializable status = savedState.getSerializable(NonrecurringInvoice.Status.class.getName());
        if (status == null) return;
        // The cast assumes a NonrecurringInvoice.Status is stored under this class-name key; any
        // other type throws ClassCastException.
        mSelectedStatus = (NonrecurringInvoice.Status) status;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mSelectedStatus == null) {
            return;
        }

        final Status[] tabItems = getTabItems();
        for (int i = 0; i < tabItems.length; i++) {
            // Compares by corresponding status. A selected FIRST_REMINDER opens the REMINDER tab,
            // while SECOND_REMINDER, THIRD_REMINDER or REMINDER match no tab and leave the current
            // one.
            if (tabItems[i].getCorrespondingStatus() == mSelectedStatus) {
                mTabHost.setCurrentTab(i);
                break;
            }
        }

    }

    public enum Status implements WrapperStatus, TabEnabled {
        DRAFT, SENT, REMINDER, PARTIALLY_PAID, PAID, CANCELLED, DELETED;

        @Override
        public int getId() {
            final NonrecurringInvoice.Status correspondingStatus = this.getCorrespondingStatus();
            return correspondingStatus == null ? 0 : correspondingStatus.getId();
        }

        @Override
        public int getTitle() {
            // REMINDER and SENT use their own titles instead of the model titles of FIRST_REMINDER
            // and SENT_OPEN. Every other constant falls through to its model title, or to blank if
            // unmapped.
            switch (this) {
                case REMINDER:
                    return R.string.reminder;
                case SENT:
                    return R.string.sent;
            }
            final NonrecurringInvoice.Status correspondingStatus = getCorrespondingStatus();
            return correspondingStatus == null ? R.string.blank : correspondingStatus.getTitle();
        }

        @Override
        public NonrecurringInvoice.Status getCorrespondingStatus() {
            final NonrecurringInvoice.Status status;
            switch (this) {
                case REMINDER:
                    // REMINDER maps to FIRST_REMINDER only, so id, title fallback and reload flag
                    // all use that model constant. The full reminder set appears only in
                    // getStatusesForPathParam.
                    status = NonrecurringInvoice.Status.FIRST_REMINDER;
                    break;
                case SENT:
                    status = NonrecurringInvoice.Status.SENT_OPEN;
                    break;
                case DRAFT:
                    status = NonrecurringInvoice.Status.DRAFT;
                    break;
                case PARTIALLY_PAID:
                    status = NonrecurringInvoice.Status.PARTIALLY_PAID;
                    break;
                case PAID:
                    status = NonrecurringInvoice.Status.PAID;
                    break;
                case CANCELLED:
                    status = NonrecurringInvoice.Status.CANCELLED;
                    break;
                case DELETED:
                    status = NonrecurringInvoice.Status.DELETED;
                    break;
                default:
                    status = null;
            }
            return status;
        }

        @Override
        public String filterAsPathParam(HashMap<String, String> mAdditionalFilter) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int status :getStatusesForPathParam()) {
                // Ids are comma-separated. The first id gets no leading comma because the builder
                // is still empty. For example, ids 5 and 6 with {q=x} give "5,6;q:x". Extra
                // entries follow in unspecified HashMap order, and a null map adds nothing.
                stringBuilder.append(stringBuilder.length() > 0 ? "," : "").append(String.valueOf(status));
            }
            if (mAdditionalFilter != null)
                for (Map.Entry<String, String> stringStringEntry : mAdditionalFilter.entrySet()) {
                    stringBuilder.append(";").append(stringStringEntry.getKey()).append(":").append(stringStringEntry.getValue());
                }
            return stringBuilder.toString();
        }

        public int[] getStatusesForPathParam() {
            switch (this) {
                case REMINDER:
                    // REMINDER requests all four reminder ids so its tab lists every reminder
                    // stage. Other constants use the ids of their model status, or an empty array
                    // when unmapped.
                    return new int[]{
                            NonrecurringInvoice.Status.FIRST_REMINDER.getId(),
                            NonrecurringInvoice.Status.SECOND_REMINDER.getId(),
                            NonrecurringInvoice.Status.THIRD_REMINDER.getId(),
                            NonrecurringInvoice.Status.REMINDER.getId()
                    };
            }

            final NonrecurringInvoice.Status correspondingStatus = this.getCorrespondingStatus();
            return correspondingStatus == null ? new int[0] : correspondingStatus.getStatusesForPathParam();
        }

        @Override
        public boolean shouldReloadList() {
            final NonrecurringInvoice.Status correspondingStatus = getCorrespondingStatus();
            // The reload flag is held by the model constant, so this wrapper keeps no state of its
            // own. For REMINDER it reads and writes the FIRST_REMINDER flag.
            return correspondingStatus != null && correspondingStatus.shouldReloadList();
        }

        @Override
        public void shouldReloadList(boolean shouldReloadList) {
            final NonrecurringInvoice.Status correspondingStatus = getCorrespondingStatus();
            if (correspondingStatus != null) correspondingStatus.shouldReloadList(shouldReloadList);
        }

        public static TabEnabled fromKey(int key) {
            // Returns the first constant whose getId equals key, else null. Since REMINDER reports
            // the FIRST_REMINDER id, only that id is matched for REMINDER.
            for (Status Status : Status.values())
                if (Status.getId() == key) return Status;
            return null;
        }

    }

    public static UIBaseFragment newInstance(InvoiceSummary summary, RequestFilterArguments args) throws InvoiceSummary.InvoiceSummaryException, InvoicesTabHostFragmentException {
        if (summary == null) throw new InvoicesTabHostFragmentException("summary is null");
        // Both inputs must be non-null; otherwise the nested exception is thrown and no fragment
        // is created.
        if (args == null) throw new InvoicesTabHostFragmentException("arguments is null");
        InvoicesTabHostFragment fragment = new InvoicesTabHostFragment();
        Bundle arguments = new Bundle();
        Serializable correspondingStatus = summary.getStatus().getCorrespondingStatus();
        // The bundle key is the runtime class name of the model status. Only when it equals the
        // NonrecurringInvoice.Status class name does onCreate pick it up and preselect a tab.
        arguments.putSerializable(correspondingStatus.getClass().getName(), correspondingStatus);
        arguments.putSerializable("KEY_FILTER_ARGUMENTS", args);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static InvoicesTabHostFragment newInstance(RequestFilterArguments args) {
        InvoicesTabHostFragment invoicesTabFragment = new InvoicesTabHostFragment();
        // The arguments go in through setupArgs alone and no status is stored here, so onCreate
        // finds no selection under the status key.
        setupArgs(args, invoicesTabFragment);
        return invoicesTabFragment;
    }

    public static class InvoicesTabHostFragmentException extends BaseException {
        public InvoicesTabHostFragmentException(String message) {
            super(message);
        }
    }
}

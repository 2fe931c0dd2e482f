/*
 * Builds the recurring invoices tab screen with one tab per nested Status constant, ACTIVE then
 * INACTIVE, and each page shown by RecurringInvoicesTabPageFragment. On a fresh start onCreate
 * reads a preselected RecurringInvoice.Status from the arguments. onViewCreated then selects the
 * first tab whose mapped model status is identical to it. The nested Status enum maps INACTIVE to
 * RecurringInvoice.Status.INACTIVE and every other constant to ACTIVE, and forwards id, title,
 * path parameters and the reload flag to that model status.
 */
package ch.ls.si.view.document.tab.host;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.tabs.TabHostFragment;
import ch.ls.core.tabs.TabListPageFragment;
import ch.ls.si.config.Analytics;
import ch.ls.si.model.RecurringInvoice;
import ch.ls.si.utilities.WrapperStatus;
import ch.ls.si.view.document.tab.page.RecurringInvoicesTabPageFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class RecurringInvoicesTabHostFragment extends TabHostFragment {
    private static final String TAG = RecurringInvoicesTabHostFragment.class.getSimpleName();

    /**
     * Preselected model status from the arguments; it is null when none was passed or after
     * recreation from saved state, and no tab is then forced.
     */
    private RecurringInvoice.Status mSelectedStatus;

    @Override
    public Analytics.Screen getScreen() {
        return Analytics.Screen.RECURRING_INVOICES;
    }

    @Override
    protected Class<? extends TabListPageFragment> getListFragmentClass() {
        return RecurringInvoicesTabPageFragment.class;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.recurring_invoices_tab_host_screen_actionbar_title);
    }

    @Override
    protected Status[] getTabItems() {
        // Tab items are the nested wrapper constants, so the selection in onViewCreated has to
        // compare through getCorrespondingStatus().
        return Status.values();
    }

    @Override
    protected Object getEventReciever() {
        return null;
    }

    /**
     * This factory adds no status to the bundle itself; a tab is preselected only when the
     * arguments carry one under RecurringInvoice.Status's class name.
     */
    public static RecurringInvoicesTabHostFragment newInstance(RequestFilterArguments filterArguments) {
        RecurringInvoicesTabHostFragment fragment = new RecurringInvoicesTabHostFragment();
        setupArgs(filterArguments, fragment);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                Serializable status = args.getSerializable(RecurringInvoice.Status.class.getName());

                if (status != null) {
                    mSelectedStatus = (RecurringInvoice.Status) status;
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mSelectedStatus != null) {
            Status[] tabItems = getTabItems();
            for (int i = 0; i < tabItems.length; i++) {
                // The loop index is used as the tab index. For example, a stored
                // RecurringInvoice.Status.INACTIVE matches item 1, INACTIVE, and selects tab 1.
                if (mSelectedStatus == tabItems[i].getCorrespondingStatus()) {
                    mTabHost.setCurrentTab(i);
                    return;
                }
            }
        }
    }

    public enum Status implements WrapperStatus, TabEnabled {
        ACTIVE, INACTIVE;

        /**
         * No null check is needed here because getCorrespondingStatus() returns a value for every
         * constant.
         */
        public int getId() {
            return getCorrespondingStatus().getId();
        }

        @StringRes
        public int getTitle() {
            return getCorrespondingStatus().getTitle();
        }

        /**
         * Function that can be used to extract the corresponding real model status from TabHostFragments
         *
         * @return Corresponding status
         */
        @NonNull
        public RecurringInvoice.Status getCorrespondingStatus() {
            RecurringInvoice.Status status;
            // Only INACTIVE has its own case; ACTIVE and any constant added later fall to the
            // default and map to ACTIVE.
            switch (this) {
                case INACTIVE:
                    status = RecurringInvoice.Status.INACTIVE;
                    break;
                default:
                    //Not current state or another state is always active
                    status = RecurringInvoice.Status.ACTIVE;
                    break;
            }
            return status;
        }

        @NonNull
        public String filterAsPathParam(HashMap<String, String> linkFilterArguments) {
            StringBuilder sb = new StringBuilder();

            int[] statusesForPathParam = getStatusesForPathParam();
            for (int s : statusesForPathParam) {
                sb.append(String.valueOf(s));
            }

            if (linkFilterArguments != null) {
                for (Map.Entry<String, String> entry : linkFilterArguments.entrySet()) {
                    sb.append(";").append(entry.getKey()).append(":").append(entry.getValue());
                }
            }
            return sb.toString();
        }


        public int[] getStatusesForPathParam() {
            // The switch has only a default branch, so every constant takes its path parameters
            // from its mapped model status.
            switch (this) {
                default:
                    //Not current state or another state is always active
                    RecurringInvoice.Status correspondingStatus = getCorrespondingStatus();
                    return correspondingStatus.getStatusesForPathParam();
            }
        }

        @Override
        public boolean shouldReloadList() {
            RecurringInvoice.Status correspondingStatus = getCorrespondingStatus();
            return correspondingStatus.shouldReloadList();
        }

        @Override
        public void shouldReloadList(boolean shouldReloadList) {
            RecurringInvoice.Status correspondingStatus = getCorrespondingStatus();
            // Forwards to the mapped model status, so ACTIVE and any constant mapped to it set the
            // flag on the same RecurringInvoice.Status.
            correspondingStatus.shouldReloadList(shouldReloadList);
        }

        @Nullable
        public static TabEnabled fromKey(int key) {
            Status statusToUse = null;
            Status[] known_status = Status.values();
            for (Status confirmationStatus : known_status) {
                if (confirmationStatus.getId() == key) {
                    statusToUse = confirmationStatus;
                    break;
                }
            }

            return statusToUse;
        }
    }
}

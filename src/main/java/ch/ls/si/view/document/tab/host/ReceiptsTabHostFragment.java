/*
 * Builds the receipts tab screen, with one tab per Receipt.Status value and each page shown by
 * DeliveryNotesTabPageFragment. The summary-based factory stores the summary's status in the
 * arguments bundle together with the filter arguments. On a fresh start onCreate reads that status
 * back, and onViewCreated switches the tab host to the matching tab. The nested Status enum maps
 * its three constants to the same-named Receipt.Status values and forwards id, title, path
 * parameters and the reload flag to them. When no mapping exists it answers 0, a blank title, an
 * empty array or false.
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
import ch.ls.si.model.Receipt;
import ch.ls.si.model.summary.ReciptSummary;
import ch.ls.si.utilities.WrapperStatus;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.view.document.tab.page.DeliveryNotesTabPageFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains all functionality concerning the delivery notes screen tab list view
 *
 */
public final class ReceiptsTabHostFragment extends TabHostFragment {
    private static final String TAG = ReceiptsTabHostFragment.class.getSimpleName();

    /**
     * Status to preselect, taken from the arguments in onCreate. It stays null when none was
     * passed or when the fragment is recreated from saved state, and onViewCreated then leaves the
     * current tab as it is.
     */
    private Receipt.Status mSelectedStatus;

    @Override
    public Analytics.Screen getScreen() {
        return Analytics.Screen.RECIPT;
    }

    public static UIBaseFragment newInstance(ReciptSummary summary, RequestFilterArguments filterArguments)
            throws ReceiptsTabHostFragmentException, ReciptSummary.ReciptSummaryException {
        // Both arguments are required; a missing one raises ReceiptsTabHostFragmentException
        // before any fragment is built.
        if (summary == null) {
            throw new ReceiptsTabHostFragmentException("summary is not set");
        }
        if (filterArguments == null) {
            throw new ReceiptsTabHostFragmentException("arguments is not set");
        }

        ReceiptsTabHostFragment fragment = new ReceiptsTabHostFragment();
        Bundle bundle = new Bundle();
        // The bundle key is the runtime class name of the status object, while onCreate looks it
        // up under Receipt.Status's class name, so the tab is preselected only when these two
        // names match.
        Serializable selectedStatus = summary.getStatus().getCorrespondingStatus();
        bundle.putSerializable(selectedStatus.getClass().getName(), selectedStatus);
        bundle.putSerializable("KEY_FILTER_ARGUMENTS", filterArguments);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected Class<? extends TabListPageFragment> getListFragmentClass() {
        return DeliveryNotesTabPageFragment.class;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.delivery_notes);
    }

    @Override
    protected TabEnabled[] getTabItems() {
        // Tabs come from Receipt.Status directly, not from the nested Status enum, so
        // onViewCreated can compare tab items with mSelectedStatus by identity.
        return Receipt.Status.values();
    }

    @Override
    protected Object getEventReciever() {
        return null;
    }

    /**
     * Unlike the summary-based factory, this one hands the filter to setupArgs and puts no status
     * into the bundle itself.
     */
    public static ReceiptsTabHostFragment newInstance(RequestFilterArguments filterArguments) {
        ReceiptsTabHostFragment fragment = new ReceiptsTabHostFragment();
        setupArgs(filterArguments, fragment);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                Serializable status = args.getSerializable(Receipt.Status.class.getName());

                if (status != null) {
                    mSelectedStatus = (Receipt.Status) status;
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mSelectedStatus != null) {
            TabEnabled[] tabItems = getTabItems();
            // The loop index is passed as the tab index, which relies on the tabs being built in
            // getTabItems() order; the first identical item wins and the method returns.
            for (int i = 0; i < tabItems.length; i++) {
                if (tabItems[i] == mSelectedStatus) {
                    mTabHost.setCurrentTab(i);
                    return;
                }
            }
        }
    }

    public static class ReceiptsTabHostFragmentException extends BaseException {
        public ReceiptsTabHostFragmentException(String message) {
            super(message);
        }
    }

    public enum Status implements TabEnabled, Serializable, WrapperStatus {
        SENT_OPEN, DRAFT, BILLED;

        /**
         * Forwards to the mapped Receipt.Status and falls back to 0 when there is none; fromKey
         * matches keys against this value.
         */
        public int getId() {
            Receipt.Status correspondingStatus = getCorrespondingStatus();
            return correspondingStatus == null ? 0 : correspondingStatus.getId();
        }

        public int getTitle() {
            Receipt.Status correspondingStatus = getCorrespondingStatus();
            return correspondingStatus == null ? R.string.blank : correspondingStatus.getTitle();
        }

        /**
         * Function that can be used to extract the corresponding real model status from TabHostFragments
         *
         * @return Corresponding status
         */
        @Nullable
        public Receipt.Status getCorrespondingStatus() {
            Receipt.Status status;
            // Each of the three constants has its own case, so the null branch is reached only by
            // a constant added without one.
            switch (this) {
                case SENT_OPEN:
                    status = Receipt.Status.SENT_OPEN;
                    break;
                case DRAFT:
                    status = Receipt.Status.DRAFT;
                    break;
                case BILLED:
                    status = Receipt.Status.BILLED;
                    break;
                default:
                    status = null;
            }

            return status;
        }

        /**
         * Concatenates the mapped status ids with no separator, then appends ";key:value" for each
         * map entry in HashMap iteration order. For example, ids {1, 2} and the map {q=x} give
         * "12;q:x". A null map adds nothing.
         */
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
            Receipt.Status correspondingStatus = getCorrespondingStatus();
            // An unmapped constant yields an empty array, so filterAsPathParam then starts with no
            // status digits.
            return correspondingStatus == null ? new int[]{} : correspondingStatus.getStatusesForPathParam();
        }

        @Override
        public boolean shouldReloadList() {
            Receipt.Status correspondingStatus = getCorrespondingStatus();
            return correspondingStatus != null && correspondingStatus.shouldReloadList();
        }

        public void shouldReloadList(boolean shouldReloadList) {
            Receipt.Status correspondingStatus = getCorrespondingStatus();
            if (correspondingStatus != null) {
                correspondingStatus.shouldReloadList(shouldReloadList);
            }
        }

        /**
         * Linear search comparing each constant's getId() with key; the first match in declaration
         * order is returned, and null when none matches.
         */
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

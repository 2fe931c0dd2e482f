/*
 * Hosts the confirmation list tabs, one tab for each Confirmation.Status value, with each page
 * shown by ConfirmationsTabPageFragment. The summary-based factory stores the summary's model
 * status in the arguments under that status's class name. onCreate reads it back, but only on
 * first creation, and onViewCreated then switches the tab host to the tab holding that same
 * status. The nested Status enum wraps Confirmation.Status and forwards id, title, path-parameter
 * ids and the reload flag to the model constant of the same name.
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
import ch.ls.si.model.Confirmation;
import ch.ls.si.model.summary.ConfirmationSummary;
import ch.ls.si.utilities.WrapperStatus;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.view.document.tab.page.ConfirmationsTabPageFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class ConfirmationsTabHostFragment extends TabHostFragment {

    private static final String TAG = ConfirmationsTabHostFragment.class.getSimpleName();

    /**
     * Tab to open once the view exists. It is set only from the arguments on first creation; null
     * means onViewCreated switches no tab.
     */
    private Confirmation.Status mSelectedStatus;

    @Override
    public Analytics.Screen getScreen() {
        return Analytics.Screen.CONFIRMATIONS;
    }

    @Override
    protected Class<? extends TabListPageFragment> getListFragmentClass() {
        return ConfirmationsTabPageFragment.class;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.confirmations);
    }

    @Override
    protected TabEnabled[] getTabItems() {
        // Tabs come straight from the model enum, not from the nested Status wrapper, which is why
        // onViewCreated can compare each item with mSelectedStatus by identity.
        return Confirmation.Status.values();
    }

    @Override
    protected Object getEventReciever() {
        return null;
    }

    //region ENUM

    public enum Status implements TabEnabled, Serializable, WrapperStatus {
        /**
         * Each constant maps to the model constant of the same name. getId, getTitle, the path ids
         * and the reload flag fall back to 0, blank, an empty array and false when that mapping
         * gives null.
         */
        SENT_OPEN, DRAFT, BILLED;

        @Override
        public int getId() {
            final Confirmation.Status correspondingStatus = this.getCorrespondingStatus();
            return correspondingStatus == null ? 0 : correspondingStatus.getId();
        }

        @Override
        public int getTitle() {
            final Confirmation.Status correspondingStatus = getCorrespondingStatus();
            return correspondingStatus == null ? R.string.blank : correspondingStatus.getTitle();
        }

        @Override
        public Confirmation.Status getCorrespondingStatus() {
            final Confirmation.Status status;
            // Every declared constant has its own case, so the default null branch is not reached
            // by the listed values.
            switch (this) {
                case SENT_OPEN:
                    status = Confirmation.Status.SENT_OPEN;
                    break;
                case DRAFT:
                    status = Confirmation.Status.DRAFT;
                    break;
                case BILLED:
                    status =  Confirmation.Status.BILLED;
                    break;
                default:
                    status = null;
            }
            return status;
        }

        @Override
        public String filterAsPathParam(HashMap<String, String> mAdditionalFilter) {
            StringBuilder stringBuilder = new StringBuilder();
            // Ids are appended with no separator between them. Each extra filter entry is then
            // added as ";key:value" in HashMap iteration order, which is unspecified. For example,
            // id 4 with {type=x} gives "4;type:x", and a null map adds nothing.
            for (int status :getStatusesForPathParam()) {
                stringBuilder.append(String.valueOf(status));
            }
            if (mAdditionalFilter != null)
                for (Map.Entry<String, String> stringStringEntry : mAdditionalFilter.entrySet()) {
                    stringBuilder.append(";").append(stringStringEntry.getKey()).append(":").append(stringStringEntry.getValue());
                }
            return stringBuilder.toString();
        }

        public int[] getStatusesForPathParam() {
            final Confirmation.Status correspondingStatus = this.getCorrespondingStatus();
            return correspondingStatus == null ? new int[0] : correspondingStatus.getStatusesForPathParam();
        }

        @Override
        public boolean shouldReloadList() {
            final Confirmation.Status correspondingStatus = getCorrespondingStatus();
            // The reload flag lives on the model constant, so reading or writing it here touches
            // the same state as any code using that Confirmation.Status directly.
            return correspondingStatus != null && correspondingStatus.shouldReloadList();
        }

        @Override
        public void shouldReloadList(boolean shouldReloadList) {
            final Confirmation.Status correspondingStatus = getCorrespondingStatus();
            if (correspondingStatus != null) correspondingStatus.shouldReloadList(shouldReloadList);
        }

        public static TabEnabled fromKey(int key) {
            // Linear search returning the first constant whose getId equals key, or null when none
            // does.
            for (Status status : Status.values())
                if (status.getId() == key) return status;
            return null;
        }
    }

    public static ConfirmationsTabHostFragment newInstance(RequestFilterArguments args) {
        ConfirmationsTabHostFragment confirmationsTabFragment = new ConfirmationsTabHostFragment();
        setupArgs(args, confirmationsTabFragment);
        return confirmationsTabFragment;
    }

    public static UIBaseFragment newInstance(ConfirmationSummary summary, RequestFilterArguments args) throws ConfirmationSummary.ConfirmationSummaryException, ConfirmationsTabHostFragmentException {
        if (summary == null) throw new ConfirmationsTabHostFragmentException("summary is null");
        // Both inputs are checked before any fragment is built, and a null in either raises the
        // nested exception.
        if (args == null) throw new ConfirmationsTabHostFragmentException("arguments is null");
        ConfirmationsTabHostFragment fragment = new ConfirmationsTabHostFragment();
        Bundle arguments = new Bundle();
        Serializable correspondingStatus = summary.getStatus().getCorrespondingStatus();
        // The key is the runtime class name of the model status. The tab is preselected only when
        // that name equals the Confirmation.Status class name read in onCreate.
        arguments.putSerializable(correspondingStatus.getClass().getName(), correspondingStatus);
        arguments.putSerializable("KEY_FILTER_ARGUMENTS", args);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation from saved state the arguments are not read again, so mSelectedStatus
        // stays null and onViewCreated leaves the tab as it is.
        if (savedInstanceState != null) return;
        final Bundle savedState = getArguments();
        if (savedState == null) return;
        Serializable status = savedState.getSerializable(Confirmation.Status.class.getName());
        if (status == null) return;
        // The cast assumes the value under this key is a Confirmation.Status; any other stored
        // type throws ClassCastException here.
        mSelectedStatus = (Confirmation.Status) status;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mSelectedStatus == null) {
            return;
        }

        final TabEnabled[] tabItems = getTabItems();
        // The array position is used as the tab index. The first identical item wins, and if none
        // matches, the current tab is kept.
        for (int i = 0; i < tabItems.length; i++) {
            if (tabItems[i] == mSelectedStatus) {
                mTabHost.setCurrentTab(i);
                break;
            }
        }

    }

    public static class ConfirmationsTabHostFragmentException extends BaseException {
        public ConfirmationsTabHostFragmentException(String message) {
            super(message);
        }
    }
}

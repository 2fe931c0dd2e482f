/*
 * Hosts the offer list tabs, one for each nested Status constant, with each page shown by
 * OffersTabPageFragment. Each wrapper constant forwards id, title, path-parameter ids and the
 * reload flag to the Offer.Status constant of the same name. The summary-based factory puts the
 * summary's model status in the arguments under its class name. onCreate reads it only on first
 * creation, and onViewCreated then opens the tab whose corresponding status matches.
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
import ch.ls.si.model.Offer;
import ch.ls.si.model.summary.OfferSummary;
import ch.ls.si.utilities.WrapperStatus;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.view.document.tab.page.OffersTabPageFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class OffersTabHostFragment extends TabHostFragment {

    private static final String TAG = OffersTabHostFragment.class.getSimpleName();

    /**
     * Offer status to preselect, taken from the arguments on first creation; null means no tab is
     * switched.
     */
    private Offer.Status mSelectedStatus;

    @Override
    public Analytics.Screen getScreen() {
        return Analytics.Screen.OFFERS;
    }

    @Override
    protected Class<? extends TabListPageFragment> getListFragmentClass() {
        return OffersTabPageFragment.class;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.offers);
    }

    @Override
    protected Status[] getTabItems() {
        // The tab order is the declaration order of the nested enum, and onViewCreated uses the
        // same array to find the tab index.
        return Status.values();
    }

    @Override
    protected Object getEventReciever() {
        return null;
    }

    public static UIBaseFragment newInstance(OfferSummary singleSum, RequestFilterArguments args) throws OfferSummary.OfferSummaryException, OffersTabHostFragmentException {
        if (singleSum == null) throw new OffersTabHostFragmentException("summary is null");
        if (args == null) throw new OffersTabHostFragmentException("arguments is null");
        OffersTabHostFragment fragment = new OffersTabHostFragment();
        // The status is read through the WrapperStatus interface. Any wrapper works if its
        // corresponding status has the class name onCreate looks up.
        final WrapperStatus status = singleSum.getStatus();
        Bundle arguments = new Bundle();
        Serializable correspondingStatus = status.getCorrespondingStatus();
        // A null corresponding status would fail here, before any arguments are set. The
        // class-name key must equal Offer.Status's name for the preselection to happen.
        arguments.putSerializable(correspondingStatus.getClass().getName(), correspondingStatus);
        arguments.putSerializable("KEY_FILTER_ARGUMENTS", args);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restoring from saved state the arguments are ignored, so mSelectedStatus stays
        // null.
        if (savedInstanceState != null) return;
        final Bundle savedState = getArguments();

        if (savedState == null) return;
        Serializable status = savedState.getSerializable(Offer.Status.class.getName());

        if (status == null) return;
        // The cast expects an Offer.Status under this key; a different stored type throws
        // ClassCastException.
        mSelectedStatus = (Offer.Status) status;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mSelectedStatus == null) {
            return;
        }
        final Status[] tabItems = getTabItems();
        for (int i = 0; i < tabItems.length; i++) {
            // Matches by corresponding status and uses the array position as the tab index. The
            // first match wins, and no match keeps the current tab.
            if (tabItems[i].getCorrespondingStatus() == mSelectedStatus) {
                mTabHost.setCurrentTab(i);
                break;
            }
        }
    }

    //region ENUM

    public enum Status implements TabEnabled, Serializable, WrapperStatus {
        /**
         * Every constant has a same-named Offer.Status counterpart. The fallbacks to 0, blank, an
         * empty array and false apply only if getCorrespondingStatus returns null.
         */
        SENT_OPEN, DRAFT, DECLINED, ACCEPTED, BILLED;

        @Override
        public int getId() {
            final Offer.Status correspondingStatus = this.getCorrespondingStatus();
            return correspondingStatus == null ? 0 : correspondingStatus.getId();
        }

        @Override
        public int getTitle() {
            final Offer.Status correspondingStatus = getCorrespondingStatus();
            return correspondingStatus == null ? R.string.blank : correspondingStatus.getTitle();
        }

        @Override
        public Offer.Status getCorrespondingStatus() {
            final Offer.Status status;
            switch (this) {
                case SENT_OPEN:
                    status = Offer.Status.SENT_OPEN;
                    break;
                case DRAFT:
                    status = Offer.Status.DRAFT;
                    break;
                case DECLINED:
                    status = Offer.Status.DECLINED;
                    break;
                case ACCEPTED:
                    status = Offer.Status.ACCEPTED;
                    break;
                case BILLED:
                    status =  Offer.Status.BILLED;
                    break;
                default:
                    status = null;
            }
            return status;
        }

        @Override
        public String filterAsPathParam(HashMap<String, String> mAdditionalFilter) {
            StringBuilder stringBuilder = new StringBuilder();
            // Ids are appended with no separator, then each extra entry as ";key:value" in
            // unspecified HashMap order. For example, id 2 with {a=b} gives "2;a:b", and a null
            // map adds nothing.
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
            final Offer.Status correspondingStatus = this.getCorrespondingStatus();
            return correspondingStatus == null ? new int[0] : correspondingStatus.getStatusesForPathParam();
        }

        @Override
        public boolean shouldReloadList() {
            final Offer.Status correspondingStatus = getCorrespondingStatus();
            // Delegates the flag to the model constant, so the wrapper and Offer.Status share one
            // reload flag; an unmapped constant reads false and ignores writes.
            return correspondingStatus != null && correspondingStatus.shouldReloadList();
        }

        @Override
        public void shouldReloadList(boolean shouldReloadList) {
            final Offer.Status correspondingStatus = getCorrespondingStatus();
            if (correspondingStatus != null) correspondingStatus.shouldReloadList(shouldReloadList);
        }

        public static TabEnabled fromKey(int key) {
            // First constant whose getId equals key, or null when none matches.
            for (Status Status : Status.values())
                if (Status.getId() == key) return Status;
            return null;
        }
    }

    public static OffersTabHostFragment newInstance(RequestFilterArguments args) {
        OffersTabHostFragment offersTabFragment = new OffersTabHostFragment();
        setupArgs(args, offersTabFragment);
        return offersTabFragment;
    }

    /**
     * Thrown by the summary factory when the summary or arguments are null.
     */
    public static class OffersTabHostFragmentException extends BaseException {
        public OffersTabHostFragmentException(String message) {
            super(message);
        }
    }

}

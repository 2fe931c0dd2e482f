/*
 * Shows an account summary split into four document types, each with a row of currency chips above
 * a list of per-document summaries and amounts. An AccountSummary is fetched through
 * AccountService, which reports back to this fragment as its delegate, or restored from saved
 * state; it is then held in one field that every inner class reads. Each document-type button is
 * tied to an enum constant that pulls its summaries out of that field. When a button is refreshed
 * as pressed it installs a currency adapter in the horizontal strip and points the shared vertical
 * adapter at its type and currency. Tapping a row opens a tab host fragment for that summary, and
 * document-creation events trigger a new fetch.
 */
package ch.ls.si.view.account_overview;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.tabs.TabHostFragment;
import ch.ls.core.utils.StringHandler;
import ch.ls.core.utils.UIHandler;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.events.EventConfirmationCreated;
import ch.ls.si.controller.events.EventInvoiceCreated;
import ch.ls.si.controller.events.EventOfferCreated;
import ch.ls.si.controller.events.EventReceiptCreated;
import ch.ls.si.model.SingleCurrencyTotal;
import ch.ls.si.model.Total;
import ch.ls.si.model.service.AccountService;
import ch.ls.si.model.summary.AccountSummary;
import ch.ls.si.model.summary.ConfirmationSummary;
import ch.ls.si.model.summary.InvoiceSummary;
import ch.ls.si.model.summary.OfferSummary;
import ch.ls.si.model.summary.ReciptSummary;
import ch.ls.si.model.summary.Summary;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.view.document.tab.host.ConfirmationsTabHostFragment;
import ch.ls.si.view.document.tab.host.InvoicesTabHostFragment;
import ch.ls.si.view.document.tab.host.OffersTabHostFragment;
import ch.ls.si.view.document.tab.host.ReceiptsTabHostFragment;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Abstract base: subclasses can override getAdditionalArguments and onTotalHeightObtained to
 * change what a row opens and how the main list is sized.
 */
public abstract class AccountOverviewFragment extends ButtonTabFragment implements AccountService.AccountServiceDelegate {



    /**
     * Bundle key for the summary, which is stored with putSerializable and so must be
     * Serializable.
     */
    private static final String KEY_SUMMARY = "KEY_SUMMARY";

    /**
     * Null until restored in onCreate or delivered by onAccountSummaryFetched. The button and
     * adapter classes read this field directly each time they extract, so replacing it makes the
     * next getHorizontalAdapter call rebuild its cache.
     */
    @Nullable
    private AccountSummary mAccountSummary;

    /**
     * Hidden in onViewCreated and shown in refreshAccountSummaryFragment, so the content appears
     * only once a summary has been applied or a refresh has run.
     */
    @Nullable
    protected LinearLayout containerAccountOverview;

    @Nullable
    private RecyclerView horizontalRecyclerView;

    /**
     * Created on first use by getAccountService; one service per fragment instance.
     */
    @Nullable
    private AccountService mAccountService;


    /**
     * One adapter shared by all four buttons; showForDocumentType swaps what it shows.
     */
    @Nullable
    private SummaryVerticalAdapter mSummaryVerticalAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring the summary here, before the view exists, lets onCreateTabButtons refresh from
        // it instead of starting a network fetch.
        if (savedInstanceState != null) {
            mAccountSummary = (AccountSummary) savedInstanceState.getSerializable(KEY_SUMMARY);
        }
        // The receiver's handlers each start a fresh fetch when a document of any of the four
        // types is created.
        addEventReciever(new AccountOverviewFragmentEventReceiver());
    }

    /**
     * -1 means no row has been measured yet, 0 means a measurement is posted but pending, and a
     * positive value is the measured row height in pixels.
     */
    private int mRowHeight = -1;
    /**
     * Sizes the main list from the row height and the summary's getMax; does nothing until both
     * the summary and the main list exist.
     */
    private void onRowHeightObtained() {
        if(mAccountSummary != null && mMainRecyclerView != null) {
            int max = mAccountSummary.getMax();
            // Example: a measured row of 120 px and getMax of 4 give 480, and 580 is passed on.
            int totalHeight = mRowHeight * max;

            // extra space below the rows
            onTotalHeightObtained(totalHeight+100);
        }
    }

    /**
     * Fixes the main list's height to the given pixel value by rewriting its layout params.
     */
    protected void onTotalHeightObtained(int totalHeight) {
        if(mMainRecyclerView != null) {
            ViewGroup.LayoutParams layoutParams = mMainRecyclerView.getLayoutParams();
            layoutParams.height = totalHeight;
            mMainRecyclerView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null summary is stored as null, so after recreation onCreate leaves the field null and
        // the buttons trigger a new fetch.
        outState.putSerializable(KEY_SUMMARY, mAccountSummary);
        super.onSaveInstanceState(outState);
    }


    /**
     * The views are looked up before super.onViewCreated, so they are already set if the
     * superclass creates the tab buttons during that call; the button constructors read
     * horizontalRecyclerView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        containerAccountOverview = (LinearLayout) view.findViewById(R.id.containerAccountOverview);
        if(containerAccountOverview != null) {
            // INVISIBLE keeps the container's layout space while it waits for data, unlike GONE.
            containerAccountOverview.setVisibility(View.INVISIBLE);
        }

        horizontalRecyclerView = (RecyclerView) view.findViewById(R.id.horizontalRecyclerView);
        if(horizontalRecyclerView != null) {
            horizontalRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Only re-applies a summary that is already present; it never starts a fetch.
     */
    protected void setupMainAdapter() {
        if (mAccountSummary != null) {
            refreshAccountSummaryFragment();
        }
    }

    /**
     * Each button is created in its own try block, so a layout that lacks one of the ids only
     * loses that button and reports the exception to Analytics. The buttons sit in a HashSet, so
     * their iteration order is not defined; code that needs a particular button searches by type.
     */
    @Override
    protected void onCreateTabButtons(View view) {
        mDocumentTypeButtons = new HashSet<>();
        try {
            mDocumentTypeButtons.add(createButton(view.findViewById(R.id.btnInvoices), TabStyleButtonType.INVOICES));
        } catch (NewAccountOverviewFragmentException e) {
            Analytics.reportException(e);
        }

        try {
            mDocumentTypeButtons.add(createButton(view.findViewById(R.id.btnOffers), TabStyleButtonType.OFFERS));
        } catch (NewAccountOverviewFragmentException e) {
            Analytics.reportException(e);
        }

        try {
            mDocumentTypeButtons.add(createButton(view.findViewById(R.id.btnConfirmation), TabStyleButtonType.CONFIRMATION));
        } catch (NewAccountOverviewFragmentException e) {
            Analytics.reportException(e);
        }

        try {
            mDocumentTypeButtons.add(createButton(view.findViewById(R.id.btnDeliveryNotes), TabStyleButtonType.DELIVERY_NOTES));
        } catch (NewAccountOverviewFragmentException e) {
            Analytics.reportException(e);
        }

        // Fetch only when no summary is held; a restored one is applied straight away.
        if(mAccountSummary == null) {
            startRequestFetchAccountInfo();
        } else {
            refreshAccountSummaryFragment();
        }
    }


    protected void startRequestFetchAccountInfo() {
        // The progress indicator shown here is hidden again in refreshAccountSummaryFragment,
        // which runs when the fetch delivers a summary.
        showProgress(true);
        getAccountService().startRequestFetchAccountInfo();
    }

    /**
     * Lazily creates the service with this fragment as delegate and reuses it for later fetches.
     */
    @NonNull
    protected AccountService getAccountService() {
        if (mAccountService == null) {
            mAccountService = AccountService.createForDelegate(this);
        }
        return mAccountService;
    }

    /**
     * Delegate callback: stores the new summary, refreshes every button, then presses the INVOICES
     * button so that type becomes the one on display after each fetch.
     */
    @Override
    public void onAccountSummaryFetched(AccountSummary accountSummary) {
        mAccountSummary = accountSummary;
        refreshAccountSummaryFragment();

        if(mDocumentTypeButtons != null) {
            for (TabStyleButton but : mDocumentTypeButtons) {
                if(but.getType() == TabStyleButtonType.INVOICES) {
                    but.setPressed();
                    break;
                }
            }
        }
    }


    /**
     * Applies the held summary: refreshes each button, hides progress, sizes the main list if a
     * row height is already known and reveals the container.
     */
    protected void refreshAccountSummaryFragment() {
        if(mDocumentTypeButtons != null) {
            for (TabStyleButton but : mDocumentTypeButtons) {
                but.refresh();
            }
        }

        showProgress(false);

        // At -1 or 0 the sizing is done later, from the measurement posted by the first row
        // holder.
        if(mRowHeight > 0) {
            onRowHeightObtained();
        }

        if(containerAccountOverview != null) {
            containerAccountOverview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Throws when the view is null, as findViewById gives when the layout has no view with that
     * id, or when the type is null; onCreateTabButtons catches and reports both.
     */
    @NonNull
    public DocumentTypeButton createButton(View button, TabStyleButtonType type) throws NewAccountOverviewFragmentException {
        if(button == null) { throw new NewAccountOverviewFragmentException("button is not set"); }
        if(type == null) { throw new NewAccountOverviewFragmentException("type is not set"); }

        return new DocumentTypeButton(button, type);
    }

    @NonNull
    public SummaryVerticalAdapter getAdapter() {
        if (mSummaryVerticalAdapter == null) {
            mSummaryVerticalAdapter = new SummaryVerticalAdapter();
        }
        return mSummaryVerticalAdapter;
    }

    /**
     * One constant per document type, carrying its normal and pressed drawables, the id of its
     * image view and a name string, plus the mapping from an AccountSummary to that type's summary
     * list.
     */
    private enum TabStyleButtonType implements TabStyleButtonSpecs {
        INVOICES(R.drawable.ic_invoices, R.drawable.ic_invoices, R.id.imageViewInvoices, R.string.invoices),
        OFFERS(R.drawable.ic_offers, R.drawable.ic_offers, R.id.imageViewOffers, R.string.invoices),
        CONFIRMATION(R.drawable.ic_checkbox_checked, R.drawable.ic_checkbox_checked, R.id.imageViewConfirmation, R.string.invoices),
        DELIVERY_NOTES(R.drawable.ic_delivery_notes, R.drawable.ic_delivery_notes, R.id.imageViewDeliveryNotes, R.string.invoices),
        ;

        @Override
        public int getReadableNameRes() {
            return nameRes;
        }

        @IdRes
        private final int imageViewId;
        @DrawableRes
        private final int pressedState;
        @DrawableRes
        private final int normalState;
        @StringRes
        private final int nameRes;


        TabStyleButtonType(@DrawableRes int normalState, @DrawableRes int pressedState, @IdRes int imageViewId, @StringRes int nameRes){
            this.normalState = normalState;
            this.pressedState = pressedState;
            this.imageViewId = imageViewId;
            this.nameRes = nameRes;
        }


        @IdRes
        public int getImageViewId() {
            return imageViewId;
        }

        @DrawableRes
        public int getImagePressed() {
            return pressedState;
        }

        @DrawableRes
        public int getImageNormal() {
            return normalState;
        }

        @Override
        public boolean hasFooter() {
            return false;
        }

        /**
         * Throws when no summary has been fetched yet; callers catch this and leave their lists
         * unchanged or empty. DELIVERY_NOTES maps to the receipt list.
         */
        @NonNull
        public List<? extends Summary> extract(AccountSummary summary) throws NewAccountOverviewFragmentException {
            if(summary == null) { throw new NewAccountOverviewFragmentException("no such type"); }
            switch (this) {
                case INVOICES:
                    return summary.getInvoice();
                case OFFERS:
                    return summary.getOffer();
                case CONFIRMATION:
                    return summary.getConfirmation();
                case DELIVERY_NOTES:
                    return summary.getReceipt();
            }
            // Reached only if the switch matches no case, which none of the four constants do.
            return new ArrayList<>();
        }
    }


    /**
     * Button for one document type that caches the currency adapter built from its summary list.
     * Its constructor calls refresh(true) only for INVOICES, so that type starts as the pressed
     * one.
     */
    private class DocumentTypeButton extends TabStyleButton {

        private HorizontalAdapter horizontalAdapter;
        /**
         * The summary instance the cached adapter was built from; compared by reference, not by
         * content.
         */
        private AccountSummary horizontalAdapterSummary;

        public DocumentTypeButton( @NonNull View button, @NonNull TabStyleButtonSpecs type){
            super(button, type);
            refresh(type == TabStyleButtonType.INVOICES);
        }

        public HorizontalAdapter getHorizontalAdapter() throws NewAccountOverviewFragmentException {
            // Built from the summary present at first use, and again from each summary fetched
            // later. If extract throws, nothing is cached, and the next call tries again.
            if(horizontalAdapter == null || horizontalAdapterSummary != mAccountSummary) {
                horizontalAdapter = new HorizontalAdapter(((TabStyleButtonType) type).extract(mAccountSummary));
                horizontalAdapterSummary = mAccountSummary;
            }

            return horizontalAdapter;
        }


        /**
         * Hides the currency strip when the built adapter has zero or one currency, since there is
         * nothing to choose; e.g. summaries totalled only in CHF give a list of size 1 and the
         * strip is GONE. Before an adapter exists the strip stays visible.
         */
        @Override
        public void setPressed() {
            super.setPressed();

            if(horizontalRecyclerView != null){
                if(horizontalAdapter != null && horizontalAdapter.getCurrencies().size() <= 1) {
                    horizontalRecyclerView.setVisibility(View.GONE);
                } else {
                    horizontalRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Only a pressed button installs adapters; an unpressed one just runs the base refresh. A
         * missing summary makes getHorizontalAdapter throw, and that is ignored, so before a fetch
         * both lists keep whatever they already showed.
         */
        @Override
        public void refresh(boolean pressed) {
            super.refresh(pressed);
            if(horizontalRecyclerView != null && pressed) {
                try {
                    // The horizontal adapter is built first because its selected currency is fed
                    // into the vertical adapter below.
                    HorizontalAdapter horAdapter = getHorizontalAdapter();
                    horizontalRecyclerView.setAdapter(horAdapter);

                    if(mMainRecyclerView != null){
                        SummaryVerticalAdapter verAdapter = getAdapter();
                        // showForDocumentType picks a currency through resetCurrency, and
                        // setCurrency then sets the horizontal adapter's selection. When no
                        // summary has any totals, getCurrency gives an empty string and every
                        // amount cell is left blank.
                        verAdapter.showForDocumentType((TabStyleButtonType) this.type);
                        verAdapter.setCurrency(horAdapter.getCurrency());
                        mMainRecyclerView.setAdapter(verAdapter);

                        // Posted so the jump to the top happens after the new adapter's layout
                        // pass rather than before it.
                        if(scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, 0);
                                }
                            });
                        }
                    }
                } catch (NewAccountOverviewFragmentException ignore) {
                }
            }
        }

        /**
         * Item 0 is a spacer header; items 1 to n are the distinct currencies. mSelected marks the
         * currency whose amounts the vertical list shows.
         */
        private class HorizontalAdapter extends RecyclerView.Adapter{
            @Nullable
            private final ArrayList<String> mCurrencies = new ArrayList<>();
            @Nullable
            private String mSelected;

            /**
             * Collects each currency once, in the order met across all summaries and their totals,
             * and selects the first one met. After each summary EUR and then CHF are moved to the
             * front, so CHF ends up first and EUR second. Example: totals in USD, EUR and CHF give
             * [CHF, EUR, USD] with USD still selected. A null list leaves only the header.
             */
            public HorizontalAdapter(List<? extends Summary> summaries) {
                if(summaries != null) {
                    for (Summary summary : summaries) {
                        for (SingleCurrencyTotal total : summary.getTotal().getTotals()) {
                            if(!mCurrencies.contains(total.getCurrency())) {
                                if(mSelected == null) {
                                    mSelected = total.getCurrency();
                                }
                                mCurrencies.add(total.getCurrency());
                            }
                        }

                        // Order matters: CHF is moved last, so it lands at index 0 ahead of EUR.
                        moveToStart("EUR");
                        moveToStart("CHF");
                    }
                }
            }

            /**
             * Does nothing when the symbol is absent; the list holds no duplicates, so removing
             * one occurrence removes it entirely.
             */
            protected void moveToStart(String symbol) {
                if(mCurrencies != null && mCurrencies.contains(symbol)) {
                    mCurrencies.remove(symbol);
                    mCurrencies.add(0, symbol);
                }
            }

            private static final int TYPE_HEADER = 1;
            private static final int TYPE_ITEM = 2;
            private LayoutInflater mInflater;

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The header gets a bare View whose size is set when it is bound, in
                // VHHeader.refresh.
                return viewType == TYPE_ITEM ?
                        new HorizontalItemHolder(getInflater().inflate(R.layout.row_horizontal_list, parent, false)) :
                        new VHHeader (new View(getActivity()));
            }

            @Override
            public int getItemViewType(int position) {
                return position == 0 ? TYPE_HEADER : TYPE_ITEM;
            }

            @NonNull
            public String getCurrency() {
                // Empty string rather than null when no currency was found.
                return mSelected == null ? "" : mSelected;
            }

            @NonNull
            public ArrayList<String> getCurrencies(){
                return mCurrencies == null ? new ArrayList<String>() : mCurrencies;
            }

            @NonNull
            public LayoutInflater getInflater() {
                if(mInflater == null) {
                    mInflater = LayoutInflater.from(getActivity());
                }
                return mInflater;
            }

            @Override
            public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
                if(holder instanceof HorizontalItemHolder) {
                    try {
                        HorizontalItemHolder item = (HorizontalItemHolder) holder;
                        item.refresh(position);
                    } catch (HorizontalItemHolder.HorizontalItemHolderException e) {
                        Analytics.reportException(e);
                    }
                } else if (holder instanceof VHHeader) {
                    VHHeader header = (VHHeader) holder;
                    header.refresh();
                }
            }

            @Override
            public int getItemCount() {
                // Currencies plus the header: three currencies give 4 items, no currencies give 1,
                // the header alone.
                return mCurrencies != null ? mCurrencies.size() +1 : 0;
            }


            /**
             * One currency chip; its text view carries the currency as its tag, which onClick
             * reads.
             */
            private class HorizontalItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                @Nullable
                private final TextView txtCurrency;

                public HorizontalItemHolder(View view) {
                    super(view);
                    txtCurrency = (TextView) view.findViewById(R.id.txtCurrency);
                    if(txtCurrency != null) {
                        txtCurrency.setOnClickListener(this);
                    }
                }

                /**
                 * Highlights the chip matching mSelected with the grey rounded background and
                 * clears the background on the rest, which matters because holders are recycled
                 * between positions.
                 */
                public void refresh(int position) throws HorizontalItemHolderException {
                    if (txtCurrency != null && HorizontalAdapter.this.mCurrencies != null) {
                        String currency = getItem(position);

                        if(mSelected != null && mSelected.equals(currency)) {
                            txtCurrency.setBackgroundResource(R.drawable.bg_rounded_grey_selected );
                        } else {
                            txtCurrency.setBackgroundResource(0);
                        }
                        txtCurrency.setText(currency);
                        txtCurrency.setTag(currency);
                    } else if (txtCurrency != null) {
                        txtCurrency.setText("");
                        txtCurrency.setBackgroundResource(0);
                    }
                }

                /**
                 * Only called for item positions, which start at 1, since position 0 always gets
                 * the header holder.
                 */
                private String getItem(int position) throws HorizontalItemHolderException {
                    if (HorizontalAdapter.this.mCurrencies == null) {
                        throw new HorizontalItemHolderException("currency is not set");
                    }
                    // position 0 is the header
                    return HorizontalAdapter.this.mCurrencies.get(position-1);
                }

                /**
                 * Makes the tapped currency the selection, pushes it into the shared vertical
                 * adapter so the amounts rebind, then rebinds every chip so the highlight moves.
                 * The instanceof check also rejects a null tag.
                 */
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();

                    if(tag != null && tag instanceof String) {
                        mSelected = (String) tag;
                        getAdapter().setCurrency(mSelected);
                        notifyDataSetChanged();
                    }
                }

                private class HorizontalItemHolderException extends BaseException {
                    public HorizontalItemHolderException(String message) {
                        super(message);
                    }
                }

            }


            /**
             * Spacer that leaves a gap before the first currency chip.
             */
            private class VHHeader extends RecyclerView.ViewHolder  {
                @NonNull
                private final View view;

                public VHHeader (@NonNull View itemView) {
                    super(itemView);
                    view = itemView;
                }

                public void refresh() {
                    // 15 dp converted to pixels for the current screen density, at full parent
                    // height.
                    view.setLayoutParams(new ViewGroup.LayoutParams((int) UIHandler.convertDpToPixel(15, getActivity()), ViewGroup.LayoutParams.MATCH_PARENT));
                }


            }
        }
    }

    /**
     * Lists the summaries of the chosen document type, one row each, with an amount shown only for
     * the currency held in this adapter.
     */
    private class SummaryVerticalAdapter extends RecyclerView.Adapter{

        /**
         * Decides which tab host a row tap opens; null until showForDocumentType runs.
         */
        @Nullable
        private TabStyleButtonType buttonType;

        @Nullable
        private List<? extends Summary> documentSummary;

        @Nullable
        private String currency;

        @Nullable
        private LayoutInflater mInflater;


        /**
         * Clears the type's list and currency before extracting, so a failed extract leaves an
         * empty list instead of the previous type's rows. Notifies once at the end for either
         * outcome.
         */
        public void showForDocumentType(TabStyleButtonType buttonType) {
            this.buttonType = buttonType;
            this.currency = null;
            documentSummary = null;
            try {
                documentSummary = buttonType.extract(mAccountSummary);
                resetCurrency();
            } catch (NewAccountOverviewFragmentException e) {
                documentSummary = null;
            }
            this.notifyDataSetChanged();
        }


        /**
         * A null or unmatched currency leaves every amount cell blank, since no total's currency
         * equals it.
         */
        public void setCurrency(@Nullable String currency) {
            this.currency = currency;
            this.notifyDataSetChanged();
        }

        /**
         * Picks the first currency of the first summary that has any totals. Example: a summary
         * with no totals followed by one with [EUR, CHF] gives EUR. Does not notify;
         * showForDocumentType does that afterwards.
         */
        public void resetCurrency() {
            this.currency = null;

            if(documentSummary != null) {
                for (Summary sum : documentSummary) {
                    ArrayList<SingleCurrencyTotal> totals = sum.getTotal().getTotals();
                    if(totals.size() > 0) {
                        currency = totals.get(0).getCurrency();
                        break;
                    }
                }
            }
        }

        /**
         * Every row uses the same layout, so there is a single view type.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SummaryVerticalAdapterHolder(getInflater().inflate(R.layout.row_invoiceing_and_offering_list, parent, false));
        }

        @NonNull
        public LayoutInflater getInflater() {
            if(mInflater == null) {
                mInflater = LayoutInflater.from(getActivity());
            }
            return mInflater;
        }

        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates this holder type.
            final SummaryVerticalAdapterHolder h = (SummaryVerticalAdapterHolder)holder;
            h.refresh(position);
        }

        @Override
        public int getItemCount() {
            return documentSummary != null ? documentSummary.size() : 0;
        }


        /**
         * Row for one summary; singleSum keeps the summary last bound so onClick knows what to
         * open.
         */
        private class SummaryVerticalAdapterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            @Nullable
            private Summary singleSum;
            @Nullable
            private final TextView textViewTitle;
            @Nullable
            private final TextView textViewAmount;
            @Nullable
            private final ImageView imageViewIcon;
            public SummaryVerticalAdapterHolder(View view) {
                super(view);
                // The whole row is clickable, not only its text.
                view.setOnClickListener(this);
                // measure the first row once to size the main list
                if(mRowHeight == -1) {
                    // Setting 0 before posting means only the first holder created schedules a
                    // measurement; later holders see 0 and skip it. The post runs after layout,
                    // when the row's measured height is known.
                    mRowHeight = 0;
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            mRowHeight = itemView.getMeasuredHeight();
                            onRowHeightObtained();
                        }
                    });

                }
                textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
                textViewAmount = (TextView) view.findViewById(R.id.textViewAmount);
                imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
            }


            /**
             * Title is the count, a space, then the display name, e.g. a count of 3 gives "3 "
             * followed by the name. The amount is taken from the total whose currency matches the
             * adapter's currency, formatted by StringHandler and followed by the code, such as the
             * formatted value then " CHF".
             */
            public void refresh(int position) {
                if(documentSummary != null && documentSummary.size() > 0) {
                    singleSum = documentSummary.get(position);

                    if(imageViewIcon != null) {
                        imageViewIcon.setImageDrawable(singleSum.getIcon(getContext()));
                    }


                    if(textViewTitle != null) {
                        String txt = String.valueOf(singleSum.getCount());
                        txt += " ";
                        txt += singleSum.getDisplayName(getActivity());
                        textViewTitle.setText(txt);
                    }


                    if(textViewAmount != null) {
                        Total total = singleSum.getTotal();

                        boolean isSet = false;
                        for(SingleCurrencyTotal totals: total.getTotals()){
                            if (totals.getCurrency().equals(currency)) {
                                isSet = true;
                                String txt = StringHandler.getInPrettyFormat(totals.getValue());
                                txt += " ";
                                txt += currency;

                                textViewAmount.setText(txt);
                            }
                        }

                        // Blanking is needed because recycled rows would otherwise keep another
                        // row's amount.
                        if(!isSet) {
                            textViewAmount.setText("");
                        }

                    }
                }

            }

            @Override
            public void onClick(View v) {
                // Ignores taps while the double-click guard reports one. The cast of singleSum
                // follows the button type, so each type's list is expected to hold that type's
                // summary class; exceptions from building the tab host are reported to Analytics
                // and no fragment is added.
                if(buttonType != null && !UIHandler.isDoubleClick()) {
                    switch (buttonType) {
                        case INVOICES:
                            try {
                                addFragment(InvoicesTabHostFragment.newInstance((InvoiceSummary) singleSum, getAdditionalArguments()));
                            } catch (InvoiceSummary.InvoiceSummaryException|InvoicesTabHostFragment.InvoicesTabHostFragmentException e) {
                                Analytics.reportException(e);
                            }
                            break;
                        case OFFERS:
                            try {
                                addFragment(OffersTabHostFragment.newInstance((OfferSummary) singleSum, getAdditionalArguments()));
                            } catch (OfferSummary.OfferSummaryException |OffersTabHostFragment.OffersTabHostFragmentException e) {
                                Analytics.reportException(e);
                            }
                            break;
                        case CONFIRMATION:
                            try {
                                addFragment(ConfirmationsTabHostFragment.newInstance((ConfirmationSummary) singleSum, getAdditionalArguments()));
                            } catch (ConfirmationsTabHostFragment.ConfirmationsTabHostFragmentException|ConfirmationSummary.ConfirmationSummaryException e) {
                                Analytics.reportException(e);
                            }
                            break;
                        case DELIVERY_NOTES:
                            try {
                                addFragment(ReceiptsTabHostFragment.newInstance((ReciptSummary) singleSum, getAdditionalArguments()));
                            } catch (ReciptSummary.ReciptSummaryException | ReceiptsTabHostFragment.ReceiptsTabHostFragmentException e) {
                                Analytics.reportException(e);
                            }
                            break;
                    }
                }
            }
        }


    }

    /**
     * Default is a fresh, empty argument object passed to every tab host opened from a row;
     * subclasses can override it to pass other arguments.
     */
    protected TabHostFragment.RequestFilterArguments getAdditionalArguments() {
        return new TabHostFragment.RequestFilterArguments();
    }


    /**
     * Thrown for a missing button view or type and for extracting before a summary exists; always
     * caught within this class.
     */
    private static class NewAccountOverviewFragmentException extends BaseException {
        public NewAccountOverviewFragmentException(String message) {
            super(message);
        }
    }

    /**
     * Otto subscriber registered in onCreate. Each creation event starts a fetch with progress
     * shown, and the resulting callback presses INVOICES again.
     */
    private class AccountOverviewFragmentEventReceiver {

        @Subscribe
        public void onEventInvoiceCreated(EventInvoiceCreated event) {
            startRequestFetchAccountInfo();
        }

        @Subscribe
        public void onEventOfferCreated(EventOfferCreated event) {
            startRequestFetchAccountInfo();
        }

        @Subscribe
        public void onEventConfirmationCreated(EventConfirmationCreated event) {
            startRequestFetchAccountInfo();
        }

        @Subscribe
        public void onEventReceiptCreated(EventReceiptCreated event) {
            startRequestFetchAccountInfo();
        }

    }

}

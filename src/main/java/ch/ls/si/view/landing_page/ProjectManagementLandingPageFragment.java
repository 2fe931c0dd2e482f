/*
 * Shows the project management landing page as four tab buttons (projects, customers, time
 * reporting, cost units) that share one list. onCreateTabButtons builds the buttons, and when no
 * summary is held it shows progress, posts to "overview/projectmanagement" and fills every
 * button's adapter from the deserialized summary. Each button keeps its own adapter, fed by its
 * enum constant's extract of the summary, and puts it on the shared list when selected. The first
 * normal row that is created is measured once after posting, and the list height is then set to
 * the summary's getMax() rows plus one. The summary is saved in the instance-state bundle, so a
 * restored fragment fills the buttons without sending the request.
 */
package ch.ls.si.view.landing_page;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.core.utils.DialogMaker;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.config.Analytics;
import ch.ls.si.controller.ClientsInvoicingStickyListFragment;
import ch.ls.si.model.Project;
import ch.ls.si.model.ResponseProjectManagement;
import ch.ls.si.utilities.SIDialogMaker;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.view.account_overview.ButtonTabFragment;
import ch.ls.si.view.account_overview.TabStyleButtonSpecs;
import ch.ls.si.view.cost_group.costunit.CostUnitPagerFragment;
import ch.ls.si.view.cost_group.panel.client.ClientEndlessTabHostFragment;
import ch.ls.si.view.landing_page.project_management.ProjectManagementSummary;
import ch.ls.si.view.landing_page.project_management.ProjectManagementTabData;
import ch.ls.si.view.no_swipe.CostUnitsTabHostFragment;
import ch.ls.si.view.no_swipe.ProjectsTabHostFragment;
import ch.ls.si.view.time_reporting.TimeReportingEndlessTabHostFragment;

import java.util.HashSet;

public class ProjectManagementLandingPageFragment extends ButtonTabFragment {
    /**
     * Tag for the verbose log of the raw response body.
     */
    private final static String TAG = ProjectManagementLandingPageFragment.class.getSimpleName();

    /**
     * Bundle key under which onSaveInstanceState stores the summary and onCreate reads it back.
     */
    private static final String KEY_SUMMARY = "KEY_SUMMARY";

    /**
     * Null until the request succeeds or a saved state restores it; whether it is null decides if
     * onCreateTabButtons sends the request.
     */
    @Nullable
    public ProjectManagementSummary mSummary;

    public static UIBaseFragment newInstance() {
        return new  ProjectManagementLandingPageFragment();
    }

    /**
     * Set in onViewCreated; setRootViewVisibility does nothing while it is null.
     */
    private View mRootView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRootView = view.findViewById(R.id.rootView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null summary is saved as null, so after recreation the request runs again.
        outState.putSerializable(KEY_SUMMARY, mSummary);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            // The stored value must be a ProjectManagementSummary for this cast; an absent key
            // leaves the field null.
            mSummary = (ProjectManagementSummary) savedInstanceState.getSerializable(KEY_SUMMARY);
        }
    }

    /**
     * -1 means not measured yet, 0 means a measurement has been posted and is pending, and a
     * positive value is the measured row height in pixels.
     */
    private int mRowHeight = -1;

    // Sizes the list so that the largest tab plus its footer fits without scrolling
    private void onRowHeightObtained() {
        // Only the measuring runnable calls this, so a summary that arrives after the measurement
        // does not resize the list here.
        if (mSummary != null && mMainRecyclerView != null) {
            final int maxRows = mSummary.getMax();

            // One extra row leaves room for a footer; for example getMax() of 5 and a row height
            // of 120 px give 720 px.
            final int height = mRowHeight * (maxRows+1);

            ViewGroup.LayoutParams params = mMainRecyclerView.getLayoutParams();
            params.height = height;
            mMainRecyclerView.setLayoutParams(params);
        }
    }

    @Nullable
    @Override
    @SuppressWarnings("UnnecessaryLocalVariable")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v;

        // A new view builds a new list, so its row height is measured again
        mRowHeight = -1;

        v = inflater.inflate(R.layout.f_project_management_new, container, false);

        return v;
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();

        showProgress(false);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.project_management);
    }

    @Override
    protected void onCreateTabButtons(View view) {
        // A new set is built for each view; a button whose view is missing is skipped, so the set
        // may hold fewer than four buttons.
        mDocumentTypeButtons = new HashSet<>();

        try {
            mDocumentTypeButtons.add(createButton(view.findViewById(R.id.btnProjects), ProjectManagementTabStyleButton.PROJECTS));
        } catch (NewProjectManagementLandingPageFragmentException e) {
            Analytics.reportException(e);
        }

        try {
            mDocumentTypeButtons.add(createButton(view.findViewById(R.id.btnCustomers), ProjectManagementTabStyleButton.CUSTOMERS));
        } catch (NewProjectManagementLandingPageFragmentException e) {
            Analytics.reportException(e);
        }

        try {
            mDocumentTypeButtons.add(createButton(view.findViewById(R.id.btnTimeReporting), ProjectManagementTabStyleButton.TIME_REPORTING));
        } catch (NewProjectManagementLandingPageFragmentException e) {
            Analytics.reportException(e);
        }

        try {
            mDocumentTypeButtons.add(createButton(view.findViewById(R.id.btnCostUnit), ProjectManagementTabStyleButton.COST_UNITS));
        } catch (NewProjectManagementLandingPageFragmentException e) {
            Analytics.reportException(e);
        }

        // A restored summary fills every adapter at once and no request is sent.
        if (mSummary != null) {
            for (TabStyleButton b : mDocumentTypeButtons) {
                ((ProjectManagementTypeButton) b).setData(mSummary);
            }
        } else {
            // Until data is retrieved...
            showProgress(true);

            // Retrieve summary
            final SIRequestBuilder builder = SIRequestBuilder.create();
            // The summary is fetched with a POST; until a callback runs, the progress indicator
            // stays on.
            builder.setMethod(RequestMethod.POST);
            builder.setEndpoint("overview/projectmanagement");

            builder.addCallback(new Responsable() {
                @Override
                public void onResult(ResponseInfo resApi, String result) {
                    Log.v(TAG, "result=" + result);

                    // The response items replace the summary; null items still give empty lists,
                    // since extract returns an empty array for a null summary and the adapter
                    // turns null data into an empty array.
                    final ResponseProjectManagement rpm = ResponseProjectManagement.deserialize(result);
                    mSummary = rpm.getItems();

                    for (TabStyleButton b : mDocumentTypeButtons) {
                        ((ProjectManagementTypeButton) b).setData(mSummary);
                    }

                    // Data retrieved, UI is no longer busy...
                    showProgress(false);
                    // The root view is made visible on success, error and cancel alike, so the
                    // page is never left hidden once the request finishes.
                    setRootViewVisibility(true);
                }

                // On error or cancel the summary stays null, so the next time the tab buttons are
                // built the request is sent again.
                @Override
                public void onError(ResponseInfo resApi, @Nullable String caption) {
                    // Request finished, UI is no longer busy...
                    showProgress(false);
                    setRootViewVisibility(true);
                }

                @Override
                public void onCancelled(ResponseInfo resApi) {
                    // Request finished, UI is no longer busy...
                    showProgress(false);
                    setRootViewVisibility(true);
                }
            });

            builder.build().execute();
        }
    }

    protected void setRootViewVisibility(boolean bvisible) {
        if (mRootView != null) {
            mRootView.setVisibility(bvisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @SuppressWarnings("unchecked")
    public TabStyleButton createButton(View button, ProjectManagementTabStyleButton type) throws NewProjectManagementLandingPageFragmentException {
        // findViewById returns null when the layout lacks the id; the thrown exception is reported
        // and only this button is skipped.
        if (button == null) throw new NewProjectManagementLandingPageFragmentException("button is not set");
        if (type == null) throw new NewProjectManagementLandingPageFragmentException("type is not set");

        // The constructor selects only the PROJECTS button, so the projects adapter is the first
        // one placed on the list.
        return new ProjectManagementTypeButton(button, type);
    }

    @Override
    protected final Dialog getDialog() throws DialogMaker.DialogMakerException {
        return SIDialogMaker.cretate().getDialog(getActivity());
    }

    /**
     * Thrown only by createButton and caught by onCreateTabButtons, which reports it to analytics.
     */
    private static class NewProjectManagementLandingPageFragmentException extends BaseException {
        public NewProjectManagementLandingPageFragmentException(String message) {
            super(message);
        }
    }

    // Project Management Type Button
    private class ProjectManagementTypeButton extends TabStyleButton {
        /**
         * Created on first use and then reused, so setData and refresh always act on the same
         * adapter for this button.
         */
        @Nullable
        private ProjectManagementAdapter _adapter;

        public ProjectManagementTypeButton(@NonNull View button, @NonNull ProjectManagementTabStyleButton type) {
            super(button, type);

            // PROJECTS starts selected, which puts its adapter on the shared list if the list
            // already exists.
            refresh(type == ProjectManagementTabStyleButton.PROJECTS);
        }

        public void setData(ProjectManagementSummary summary) {
            ProjectManagementAdapter adapter = getAdapter();
            // The enum constant picks this tab's slice of the summary, and notifyDataSetChanged
            // redraws the list if this adapter is the one showing.
            adapter.setData(((ProjectManagementTabStyleButton)type).extract(summary));
            adapter.notifyDataSetChanged();
        }

        public ProjectManagementAdapter getAdapter() {
            if (_adapter == null) _adapter = new ProjectManagementAdapter();
            return _adapter;
        }

        @Override
        public void refresh(boolean bselected) {
            super.refresh(bselected);

            // Only the selected button's adapter goes on the list; the others keep their data
            // ready for when they are selected.
            if (mMainRecyclerView != null && bselected) {
                ProjectManagementAdapter adapter = getAdapter();
                mMainRecyclerView.setAdapter(adapter);
            }
        }

        // Project Management Adapter
        private class ProjectManagementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            /**
             * Normal rows show one data item; the footer row opens the full list for its tab.
             */
            private static final int ITEM_TYPE_NORMAL = 1;
            private static final int ITEM_TYPE_FOOTER = 2;

            // Private member variable
            @Nullable
            ProjectManagementTabData[] _summary;

            // Create
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Any view type other than the footer gets a normal row.
                RecyclerView.ViewHolder ret;

                switch (viewType) {
                    case ITEM_TYPE_FOOTER:
                        ret = new VHFooter(LayoutInflater.from(getActivity()).inflate(R.layout.row_project_management_show_all, parent, false));
                        break;
                    case ITEM_TYPE_NORMAL:
                    default:
                        ret = new VHolder(LayoutInflater.from(getActivity()).inflate(R.layout.row_project_management, parent, false));
                        break;
                }

                return ret;
            }

            // View type
            @Override
            public int getItemViewType(int position) {
                // Positions past the data are the footer; with 3 items, positions 0 to 2 are
                // normal and position 3 is the footer.
                return position < getItems().length ? ITEM_TYPE_NORMAL : ITEM_TYPE_FOOTER;
            }

            // Populate
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (holder instanceof VHolder) {
                    ((VHolder) holder).refresh(getItem(position));
                }
                else if (holder instanceof VHFooter) {
                    ((VHFooter) holder).refresh();
                }
            }

            private ProjectManagementTabData getItem(int position) {
                // Out-of-range positions give null instead of an index error.
                return (_summary != null && _summary.length > position) ? _summary[position] : null;
            }

            // Size
            @Override
            public int getItemCount() {
                // With 4 items, CUSTOMERS and COST_UNITS report 5 rows because of the footer,
                // while PROJECTS and TIME_REPORTING report 4.
                int c = getItems().length;

                if (type.hasFooter()) {
                    c++;
                }

                return c;
            }

            // Data
            public void setData(ProjectManagementTabData[] data) {
                // A null array becomes an empty array, so getItems never returns null after this
                // call.
                _summary = (data != null) ? data : new ProjectManagementTabData[0];
            }

            public ProjectManagementTabData[] getItems() {
                // An adapter that has not been given data yet counts as empty, with only the
                // footer if its tab has one.
                if (_summary == null) {
                    _summary = new ProjectManagementTabData[0];
                }

                return _summary;
            }

            // View holder Normal
            private class VHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                @Nullable
                private final ImageView imageViewIcon;
                @Nullable
                private final TextView textViewTitle;
                @Nullable
                private final TextView textViewDescription;
                @Nullable
                private ProjectManagementTabData _data;

                // Ctr
                public VHolder(View item) {
                    super(item);

                    // Measure the first row once to size the list
                    if (mRowHeight == -1) {
                        // Setting 0 before posting stops other rows from posting again, and
                        // because the field belongs to the fragment the first row of any tab
                        // measures for all of them; the height is read in a posted runnable, after
                        // the row has been measured, and not in the constructor.
                        mRowHeight = 0;
                        item.post(new Runnable() {
                            @Override
                            public void run() {
                                mRowHeight = itemView.getMeasuredHeight();
                                onRowHeightObtained();
                            }
                        });
                    }

                    // The whole row is clickable and routes to onClick below.
                    itemView.setOnClickListener(this);

                    // Missing views stay null, and refresh skips them.
                    imageViewIcon = (ImageView) item.findViewById(R.id.imageViewIcon);
                    textViewTitle = (TextView) item.findViewById(R.id.textViewTitle);
                    textViewDescription = (TextView) item.findViewById(R.id.textViewDescription);
                }

                // Data
                public void refresh(@Nullable ProjectManagementTabData data) {
                    _data = data;

                    // With null data the views are left unchanged.
                    if (_data != null) {
                        if (imageViewIcon != null) {
                            imageViewIcon.setImageResource(_data.getIconResource());
                        }

                        if (textViewTitle != null) {
                            textViewTitle.setText(_data.getTitleReadableText(getActivity()));
                        }

                        if (textViewDescription != null) {
                            textViewDescription.setText(_data.getDescriptionReadableText(getActivity()));
                        }
                    }
                }

                // Action
                @Override
                public void onClick(View view) {
                    // The destination depends on the tab type and then on the row's runtime data
                    // type; a row whose data does not match its tab does nothing.
                    if (ProjectManagementTypeButton.this.type == ProjectManagementTabStyleButton.PROJECTS) {

                        if (_data != null && _data instanceof ProjectManagementSummary.ProjectSummary) {
                            Project.Status status = ((ProjectManagementSummary.ProjectSummary) _data).getStatus();
                            // A project row without a status opens nothing.
                            if (status != null) {
                                addFragment(ProjectsTabHostFragment.newInstance(status));
                            }
                        }

                    } else if (ProjectManagementTypeButton.this.type == ProjectManagementTabStyleButton.CUSTOMERS) {

                        if (_data != null && _data instanceof ProjectManagementSummary.ClientsSummary) {
                            addFragment(ClientEndlessTabHostFragment.newInstance(((ProjectManagementSummary.ClientsSummary)_data).getClient()));
                        }

                    } else if (ProjectManagementTypeButton.this.type == ProjectManagementTabStyleButton.COST_UNITS) {

                        if (_data != null && _data instanceof ProjectManagementSummary.CostUnitsSummary) {
                            addFragment(CostUnitPagerFragment.newInstance(((ProjectManagementSummary.CostUnitsSummary)_data).toCostUnit()));
                        }

                    } else if (ProjectManagementTypeButton.this.type == ProjectManagementTabStyleButton.TIME_REPORTING) {

                        if (_data != null && _data instanceof ProjectManagementSummary.TimesSummary) {
                            final ProjectManagementSummary.TimesSummary tsum = (ProjectManagementSummary.TimesSummary) _data;
                            try {
                                // A failure to build the time reporting screen is reported instead
                                // of thrown, and nothing is opened.
                                addFragment(TimeReportingEndlessTabHostFragment.newInstance(tsum.getDate()));
                            } catch (TimeReportingEndlessTabHostFragment.TimeReportingEndlessTabHostFragmentException e) {
                                Analytics.reportException(e);
                            }
                        }

                    }
                }
            }

            // View Holder Footer
            private class VHFooter extends RecyclerView.ViewHolder implements View.OnClickListener {

                // Private member variable(s)
                private final TextView textViewLabel;

                // Ctr
                public VHFooter(View item) {
                    super(item);

                    // The whole footer row is clickable.
                    itemView.setOnClickListener(this);

                    // Label
                    textViewLabel = (TextView) item.findViewById(R.id.textViewLabel);
                }

                // Data
                public void refresh() {
                    // The label is filled with the tab's readable name, such as the name string
                    // for customers or cost units.
                    textViewLabel.setText(String.format(getString(R.string.project_management_show_more_label), getString(type.getReadableNameRes())));
                }

                // Action
                @Override
                public void onClick(View view) {
                    // Only CUSTOMERS and COST_UNITS report a footer in hasFooter, and they are the
                    // two tabs handled here.
                    if (ProjectManagementTypeButton.this.type == ProjectManagementTabStyleButton.CUSTOMERS) {
                        // open clients list
                        addFragment(new ClientsInvoicingStickyListFragment());
                    } else if (ProjectManagementTypeButton.this.type == ProjectManagementTabStyleButton.COST_UNITS) {
                        // open cost units
                        addFragment(new CostUnitsTabHostFragment());
                    }
                }
            }
        }
    }

    /**
     * Each constant supplies its normal and pressed images (the same drawable for both), its image
     * view id, its readable name, and which part of the summary its list shows.
     */
    private enum ProjectManagementTabStyleButton implements TabStyleButtonSpecs {

        PROJECTS(R.drawable.ic_dashboard, R.drawable.ic_dashboard, R.id.imageViewProjects, R.string.project_management_show_more_projects_title),
        CUSTOMERS(R.drawable.ic_customers, R.drawable.ic_customers, R.id.imageViewCustomers, R.string.project_management_show_more_time_customers_title),
        TIME_REPORTING(R.drawable.ic_time_report, R.drawable.ic_time_report, R.id.imageViewTimeReporting, R.string.project_management_show_more_time_management_title),
        COST_UNITS(R.drawable.ic_cost_units, R.drawable.ic_cost_units, R.id.imageViewCostUnit, R.string.project_management_show_more_cost_units_title)
        ;

        @DrawableRes
        private final int imgNorm;
        @DrawableRes
        private final int imgPressed;
        @IdRes
        private final int idRes;
        @StringRes
        private final int nameRes;

        ProjectManagementTabStyleButton(@DrawableRes int imgNorm, @DrawableRes int imgPressed, @IdRes int idRes, @StringRes int nameRes) {
            this.imgNorm = imgNorm;
            this.imgPressed = imgPressed;
            this.idRes = idRes;
            this.nameRes = nameRes;
        }

        @Override
        @StringRes
        public int getReadableNameRes() {
            return this.nameRes;
        }

        /**
         * Only the customers and cost units tabs get a "show more" footer row; all other constants
         * fall through to false.
         */
        @Override
        public boolean hasFooter() {
            switch (this) {
                case CUSTOMERS:
                case COST_UNITS:
                    return true;
            }

            return false;
        }

        @Override
        public int getImageViewId() {
            return idRes;
        }

        @Override
        public int getImageNormal() {
            return imgNorm;
        }

        @Override
        public int getImagePressed() {
            return imgPressed;
        }

        public ProjectManagementTabData[] extract(ProjectManagementSummary summary) {
            // A null summary gives an empty array, so adapters of tabs without data show no normal
            // rows.
            if (summary != null) {

                switch (this) {
                    case CUSTOMERS:
                        return summary.getClients();
                    case COST_UNITS:
                        return summary.getCost_units();
                    case PROJECTS:
                        return summary.getProjects();
                    case TIME_REPORTING:
                        return summary.getTimes();
                }

            }

            return new ProjectManagementTabData[0];
        }
    }
}

package ch.ls.si.view.no_swipe;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.tabs.TabHostFragment;
import ch.ls.core.tabs.TabListPageFragment;
import ch.ls.si.model.Project;

/**
 * Tab host fragment implementing all the projects tabs.
 */
public final class ProjectsTabHostFragment extends TabHostFragment {
    private static final String KEY_STARTUP_SELECTED_STATUS = "KEY_STARTUP_SELECTED_STATUS";

    /**
     * The tag of the object.
     */
    private static final String TAG = ProjectsTabHostFragment.class.getSimpleName();

    /**
     * Set only on first creation and never saved. After recreation it stays null, and the tab
     * selection is left alone.
     */
    @Nullable
    private Project.Status mStartupStatus;

    /**
     * Returns the list fragment class of the corresponding fragment page
     *
     * @return the class of the fragment page responsible for this list.
     */
    @Override
    protected Class<? extends TabListPageFragment> getListFragmentClass() {
        return ProjectsTabPageFragment.class;
    }

    /**
     * @return the screen title.
     */
    @Override
    public String getActionBarTitle() {
        return getString(R.string.projects);
    }

    /**
     * @return all the project status values.
     */
    @Override
    protected Project.Status[] getTabItems() {
        return Project.Status.values();
    }

    @Override
    protected Object getEventReciever() {
        // This host subscribes to no events.
        return null;
    }

    /**
     * Create a new instance of the projects tab host fragment.
     *
     * @param startupStatus the status of the opening tab if any.
     * @return the fragment
     */
    public static ProjectsTabHostFragment newInstance(final Project.Status startupStatus) {
        final ProjectsTabHostFragment fragment = new ProjectsTabHostFragment();
        // With no status, no arguments are set, and onCreate selects no startup tab.
        if (startupStatus != null) {
            final Bundle args = new Bundle();
            args.putInt(KEY_STARTUP_SELECTED_STATUS, startupStatus.getId());
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when restoring, so a recreated screen does not jump back to the startup tab.
        if (savedInstanceState == null) {
            final Bundle args = getArguments();
            if (args != null) {
                final int selectedCode = args.getInt(KEY_STARTUP_SELECTED_STATUS);
                // getInt yields 0 for a missing key, so only positive status ids count as a
                // startup choice.
                if (selectedCode > 0) {
                    this.mStartupStatus = Project.Status.fromKey(selectedCode);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mStartupStatus == null) {
            return;
        }

        // The tab index is assumed to match the order of getTabItems, which is the enum
        // declaration order. If nothing matches, the current tab is kept.
        final Project.Status[] values = getTabItems();
        for (int i = 0; i < values.length; i++) {
            final Project.Status value = values[i];
            if (value == mStartupStatus) {
                this.mTabHost.setCurrentTab(i);
                break;

            }
        }
    }
}

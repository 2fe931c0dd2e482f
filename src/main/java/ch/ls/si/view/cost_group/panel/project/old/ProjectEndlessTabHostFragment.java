/*
 * Hosts the efforts and expenses pagers of one project as tabs. The project comes in through
 * newInstance's arguments and is read back in onCreate. setupTabHost gives each tab its own bundle
 * with that project, under the Project class's simple name. ProjectPagerFragment reads the project
 * under that same key. The action bar shows the project's title.
 */
package ch.ls.si.view.cost_group.panel.project.old;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentTabHost;
import android.widget.TabHost;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.si.model.Project;
import ch.ls.si.view.base.EndlessTabHostFragmentNew;

import java.io.Serializable;

public final class ProjectEndlessTabHostFragment extends EndlessTabHostFragmentNew {
    private static final String TAG = ProjectEndlessTabHostFragment.class.getSimpleName();

    /**
     * The order of the constants sets the order of the tabs. Each constant pairs a string resource
     * for the indicator with the fragment class the tab creates.
     */
    public enum PagerTab implements Serializable {
        EFFORTS(R.string.efforts, EffortsProjectPagerFragment.class),
        EXPENSES(R.string.expenses, ExpensesProjectPagerFragment.class);

        private final int title;
        private final Class<? extends UIBaseFragment> fragmentClass;

        PagerTab(@StringRes int title, Class<? extends UIBaseFragment> fragmentClass) {
            this.title = title;
            this.fragmentClass = fragmentClass;
        }


        public int getTitle() {
            return title;
        }


        public Class<?> getFragmentClass() {
            return fragmentClass;
        }
    }

    private Project mProject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same key as newInstance. A fragment built without arguments throws
        // NullPointerException here.
        mProject = (Project) getArguments().getSerializable(Project.class.getSimpleName());
    }

    @Override
    protected void setupTabHost(FragmentTabHost tabHost) {
        for (PagerTab tab : PagerTab.values()) {
            String indicator = getString(tab.getTitle());
            // The constant's name serves as the tab tag, so each tab gets a distinct tag.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tab.toString()).setIndicator(indicator);
            // A new bundle for each tab, so every pager gets its own arguments object.
            Bundle bundle = new Bundle();
            bundle.putSerializable(Project.class.getSimpleName(), mProject);
            tabHost.addTab(tabSpec, tab.getFragmentClass(), bundle);
        }
    }


    public static ProjectEndlessTabHostFragment newInstance(Project itm) {

        ProjectEndlessTabHostFragment projectEndlessTabHostFragment = new ProjectEndlessTabHostFragment();

        Bundle bundle = new Bundle();

        bundle.putSerializable(Project.class.getSimpleName(), itm);
        projectEndlessTabHostFragment.setArguments(bundle);

        return projectEndlessTabHostFragment;
    }

    @Override
    public String getActionBarTitle() {

        // Relies on onCreate having set mProject, and throws if it has not.
        return mProject.getTitle();
    }
}

/*
 * Base for one tab page of a tabbed list screen. It restores its tab and filter arguments from the
 * saved state or the fragment arguments. When its view is created, it shows cached items or starts
 * a refresh, and it routes search text to the list adapter. List data lives in a static two-level
 * cache shared by every instance: keyed first by subclass name plus filter arguments, then by tab.
 * A page recreated for the same tab and filters therefore reuses the same wrapper, while
 * subclasses supply the tab lookup, the requests, the adapter binding and the wrapper itself.
 */
package ch.ls.core.tabs;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.helpers.Filterable;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.utils.SearchHandler;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TabListPageFragment extends ListEnabledFragment implements ContextEnabled, Filterable
{
	private static final String TAG = TabListPageFragment.class.getSimpleName();
	@Nullable
	private TabEnabled mTab;

	/**
	 * Shared by all instances and kept across fragment recreation; getLists builds it lazily and
	 * only reset drops it.
	 */
	@Nullable
	private static HashMap<String, Map<TabEnabled, ListEnabledFragment.ListWrapper>> mLists;
	@Nullable
	protected TabHostFragment.RequestFilterArguments mAdditionalServiceArguments;

	/**
	 * Starts refreshing the items of the current tab
	 */
	protected void startRefreshItems()
	{
		// Uses the tab and filter arguments set in onCreate, so it must not run before onCreate.
		startRefreshItems(getTab(), mAdditionalServiceArguments);
	}

	/**
	 * Starts refreshing the items of the given tab
	 * @param filters the filter arguments for the request
	 */
	protected abstract void startRefreshItems(TabEnabled tab, TabHostFragment.RequestFilterArguments filters);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Saved state wins over the creation arguments, so after recreation the tab and filters
		// come back exactly as onSaveInstanceState wrote them.
		if (savedInstanceState != null)
		{
			mAdditionalServiceArguments = (TabHostFragment.RequestFilterArguments)savedInstanceState.getSerializable("KEY_FILTER_ARGUMENTS");
			mTab = fromKey(savedInstanceState.getInt(TabEnabled.class.getSimpleName()));
		} else
		{
			mAdditionalServiceArguments = (TabHostFragment.RequestFilterArguments)getArguments().getSerializable("KEY_FILTER_ARGUMENTS");
			mTab = fromKey(getArguments().getInt(TabEnabled.class.getSimpleName()));
		}

	}

	@Override
	public void onMenuCollapsed(MenuItem menuItem)
	{
		supressProgressBarVisibility();
	}

	/**
	 * Subclasses turn the int read in onCreate back into their own tab type.
	 */
	protected abstract TabEnabled fromKey(int key);

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putSerializable("KEY_FILTER_ARGUMENTS", mAdditionalServiceArguments);
		// The tab is stored by its id so onCreate can rebuild it through fromKey; a missing tab is
		// written as 0.
		outState.putInt(TabEnabled.class.getSimpleName(), mTab != null ? mTab.getId() : 0);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{ menu.clear();
		SearchHandler.setupSearchView(this, menu, inflater);
	}

	@Override
	public boolean handlesTitle()
	{
		return false;
	}

	@Override
	public SearchManager getSearchManager()
	{
		return (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);
	}

	@Override
	public ComponentName getComponentName()
	{
		return getActivity().getComponentName();
	}

	@Override
	public boolean filter(String query)
	{
		Log.d(TAG, "filtering by constraint: " + query);
		ListFragmentAdapter adapter = getAdapter();
		// Always reports the query as handled; the adapter does the matching.
		adapter.filter(query);
		return true;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initUI(view);
		List<? extends Listable> listables = getItems();
		// A null list means nothing is cached for this tab yet, so a refresh starts and a pending
		// message shows; an empty list still counts as loaded and gets the size-based message.
		if (listables == null)
		{
			startRefreshItems();
			setBackgroundMessage(ch.dorroria.basecore.R.string.pending);
		} else
			setBackgroundMessageForSize(listables.size());
		ListFragmentAdapter adapter = getAdapter();
		setAdapterToListView();
		// Applies an empty query once the adapter is bound, so the page starts with no search
		// text.
		adapter.filter("");
		setupFloatingButtons(view);
	}

	protected void setupFloatingButtons(@NonNull View view)
	{
		setupFloatingActionButtonForPermission(view, ch.dorroria.basecore.R.id.addFloatingActionButton);
	}

	protected abstract void setupFloatingActionButtonForPermission(View view, @IdRes int resId);

	/**
	 * Drops the whole cache for every subclass; the next getLists call starts from an empty map.
	 */
	public static void reset()
	{
		mLists = null;
	}

	protected abstract void setAdapterToListView();

	@NonNull
	public HashMap<String, Map<TabEnabled, ListEnabledFragment.ListWrapper>> getLists()
	{
		if (mLists == null)
			mLists = new HashMap<>();
		return mLists;
	}

	@Override
	public boolean isNullContext()
	{
		return getActivity() == null;
	}

	@Nullable
	public TabEnabled getTab()
	{
		return mTab;
	}

	@Override
	@NonNull
	protected ListEnabledFragment.ListWrapper getWrapper()
	{
		return getWrapper(getTab());
	}

	@Nullable
	private Map<TabEnabled, ListEnabledFragment.ListWrapper> getContainerList()
	{
		return getLists().get(getWrapperListKey());
	}

	@NonNull
	protected ListEnabledFragment.ListWrapper getWrapper(TabEnabled configurationType)
	{
		Map<TabEnabled, ListEnabledFragment.ListWrapper> container = getContainerList();
		// Missing levels are created and the method calls itself again, so it recurses at most
		// twice. For a new key it first adds the inner map, then the wrapper from
		// createListWrapper, then returns the stored wrapper.
		if (container == null)
		{
			getLists().put(getWrapperListKey(), new HashMap<TabEnabled, ListEnabledFragment.ListWrapper>());
			return getWrapper(configurationType);
		} else
		{
			ListEnabledFragment.ListWrapper wrapper = container.get(configurationType);
			if (wrapper == null)
			{
				container.put(configurationType, createListWrapper());
				return getWrapper(configurationType);
			} else
				return wrapper;
		}
	}

	/**
	 * @return the key of the list of items in the HashMap of lists
	 */
	@NonNull
	private String getWrapperListKey()
	{
		// Filter arguments are part of the key so different filters keep separate lists; with no
		// filter arguments the key is only the subclass's simple name.
		return getClass().getSimpleName() + (mAdditionalServiceArguments != null ? mAdditionalServiceArguments.toString() : "");
	}

	/**
	 * @return a ListWrapper for this fragment
	 */
	protected abstract ListEnabledFragment.ListWrapper createListWrapper();

	@Override
	protected void startRequestMoreItems(int nextPageNumber)
	{
		startRequestMoreItems(mTab, nextPageNumber, mAdditionalServiceArguments);
	}

	protected abstract void startRequestMoreItems(TabEnabled tab, int nextPageNumber, TabHostFragment.RequestFilterArguments additionalServiceArguments);

	@Override
	@NonNull
	public String getTransactionTag()
	{
		// Appending the tab keeps the tags of same-class pages apart when they show different
		// tabs.
		return super.getTransactionTag() + (getTab() != null ? getTab().toString() : "");
	}

	@Override
	public boolean isChildFragment()
	{
		return true;
	}

	/**
	 * Swipe listener base for subclasses: front clicks are only logged and back clicks ignored
	 * unless overridden.
	 */
	public abstract class TabSwipeListViewListener extends BaseSwipeListViewListener
	{
		protected TabSwipeListViewListener() {}

		@Override
		public void onClickFrontView(int position)
		{
			Log.v(TAG, "clicked front view at position " + position);
		}

		@Override
		public void onClickBackView(int position) {}
	}

	protected abstract boolean onAddActionClicked();

	protected abstract boolean hasFeatureToAdd();

	protected abstract boolean hasPermissionToAdd();

	protected abstract AccessPermissions getAccessPermissions();
}

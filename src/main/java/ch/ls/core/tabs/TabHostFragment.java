/*
 * Hosts a row of tabs in a FragmentTabHost, one per TabEnabled item, and each tab shows a page of
 * the class given by getListFragmentClass. Filter arguments arrive in the fragment's arguments
 * through setupArgs and are kept across recreation through the saved state. They are handed to
 * every tab page in its bundle, together with the tab's id. After creating the tabs it styles each
 * indicator, and with more than three tabs it wraps the tab bar in a horizontal scroll view. It
 * also registers the event receiver supplied by the subclass.
 */
package ch.ls.core.tabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import ch.dorroria.basecore.R;
import ch.ls.core.activities.EventRecieverFragment;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.utils.UIHandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class TabHostFragment extends EventRecieverFragment {

	/** The Constant KEY_FILTER_ARGUMENTS. */
	public static final String KEY_FILTER_ARGUMENTS = "KEY_FILTER_ARGUMENTS";

	/**
	 * onCreate reads these arguments only when there is no saved state; a recreated fragment uses
	 * the saved copy instead.
	 */
	protected static void setupArgs(RequestFilterArguments arguments, TabHostFragment tabHostFragment) {
		Bundle b = new Bundle();
		b.putSerializable(KEY_FILTER_ARGUMENTS, arguments);
		tabHostFragment.setArguments(b);
	}

	/**
	 * Key-value filter parameters passed to every tab page in its bundle; it implements
	 * Serializable, which putSerializable requires.
	 */
	public static final class RequestFilterArguments implements Serializable {
		private HashMap<String,String> _filterParams;

		/**
		 * Starts with a map holding one entry from the given key and value.
		 */
		public RequestFilterArguments(String key, String value) {
			init();
			_filterParams.put(key, value);
		}
		private void init() {
			_filterParams = new HashMap<>();
		}

		public RequestFilterArguments() {
			init();
		}

		/**
		 * Creates an empty map if the field is null, so callers always get a map that they can
		 * change and that stays attached to this object.
		 */
		public HashMap<String,String> getFilter() {
			if (_filterParams == null) {
				_filterParams = new HashMap<>();
			}
			return _filterParams;
		}

		@Override
		public String toString() {
			StringBuilder out = new StringBuilder();
			out.append("KEY_FILTER_ARGUMENTS");
			for (Map.Entry<String, String> entry : getFilter().entrySet()){
				out.append(";");
				out.append(entry.getKey());
				out.append(":");
				out.append(entry.getValue());
			}
			return out.toString();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the current arguments so onCreate can restore them from the saved state instead of
		// from the original arguments.
		outState.putSerializable(KEY_FILTER_ARGUMENTS, mAdditionalArguments);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onFragmentResumed() {
		super.onFragmentResumed();
		// Hides the progress indicator every time the fragment resumes.
		showProgress(false);
	}

	/** The m additional filter args. */
	private RequestFilterArguments mAdditionalArguments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start reads the arguments given by setupArgs, or uses an empty set when none
		// were given; a recreated fragment takes the saved copy instead.
		if (savedInstanceState == null) {
			Bundle args = getArguments();
			if (args != null && args.getSerializable(KEY_FILTER_ARGUMENTS) != null) {
				mAdditionalArguments = (RequestFilterArguments) args.getSerializable(KEY_FILTER_ARGUMENTS);
			} else {
				mAdditionalArguments = new RequestFilterArguments();
			}
		} else {
			mAdditionalArguments = (RequestFilterArguments) savedInstanceState.getSerializable(KEY_FILTER_ARGUMENTS);
		}
		// Registered only when the subclass returns a non-null receiver.
		Object er = getEventReciever();
		if (er != null) {
			addEventReciever(er);
		}
	}


	/** The Constant TAG. */
	private static final String TAG = TabHostFragment.class.getSimpleName();

	/** The m tab host. */
	protected FragmentTabHost mTabHost;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mTabHost = (FragmentTabHost) inflater.inflate(R.layout.tab_host, container, false);
		// The inflated children are removed before setup, which gets the child fragment manager
		// and realtabcontent as the container for tab pages.
		mTabHost.removeAllViews();
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
		// Every tab uses the same fragment class, and pages differ only by the TabEnabled id in
		// their bundles. The spec tag is status.toString().
		for (TabEnabled status : getTabItems()) {
			String indicator = getString(status.getTitle());
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(status.toString());
			tabSpec.setIndicator(indicator);
			Bundle bundle = new Bundle();
			// The key is the simple name of TabEnabled, so tab pages must read the id under that
			// same key.
			bundle.putInt(TabEnabled.class.getSimpleName(), status.getId());
			// Every tab's bundle receives the same RequestFilterArguments object.
			bundle.putSerializable(KEY_FILTER_ARGUMENTS, mAdditionalArguments);
			mTabHost.addTab(tabSpec, getListFragmentClass(), bundle);
		}
		TabWidget widget = mTabHost.getTabWidget();
		for (int i = 0; i < widget.getChildCount(); i++) {
			View v = widget.getChildAt(i);
			onTabCreated(v);
            // Indicator views fill the tab bar's height, which is set to 60 dp just below.
            v.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		widget.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)UIHandler.convertDpToPixel(60, getActivity())));
		return mTabHost;
	}

	/**
	 * Styles the title TextView: 13 sp text, 120 dp width, centered, 5 dp padding on every side, a
	 * single line and the color of the theme's tabTextColor. A view without an android.R.id.title
	 * TextView is left as it is. Layout params are replaced only for RelativeLayout or
	 * LinearLayout params, and keep the type the parent already uses.
	 */
	protected final void onTabCreated(View v) {
		TextView tv = (TextView) v.findViewById(android.R.id.title);
		if (tv != null) {
			tv.setTextSize(13);
			tv.setWidth((int)UIHandler.convertDpToPixel(120, this.getActivity()));
			tv.setGravity(Gravity.CENTER);
			int padding = (int)UIHandler.convertDpToPixel(5, this.getActivity());
			tv.setPadding(padding, padding,padding, padding);
			tv.setSingleLine();
			TypedValue typedValue = new TypedValue();
			// Resolving with true follows references, so data holds the final color value.
			getContext().getTheme().resolveAttribute(R.attr.tabTextColor, typedValue, true);

			tv.setTextColor(typedValue.data);

			if (tv.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				tv.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			} else if (tv.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			}

			v.setBackgroundResource(R.drawable.tab_indicator_selector);

		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs after onCreateView has returned the tab host, so the tab widget is already in the
		// view.
		setupTabMenu(view);
	}

	/**
	 * Setup tab menu.
	 */
	protected final void setupTabMenu(View view) {

		TabWidget tw = (TabWidget) view.findViewById(android.R.id.tabs);
		// With more than three tabs, for example four, the bar scrolls sideways; with three or
		// fewer the widget itself gets the theme's tabBackgroundColor.
		if (getTabItems().length > 3) {
			setubTabsHorizontalList(tw);
		} else {
			TypedValue typedValue = new TypedValue();
			getContext().getTheme().resolveAttribute(R.attr.tabBackgroundColor, typedValue, true);
			tw.setBackgroundColor(typedValue.data);
		}
	}

	/**
	 * Setub tabs horizontal list.
	 * @param tw the tw
	 */
	private void setubTabsHorizontalList(TabWidget tw) {
		// Casts the tab widget's parent to LinearLayout, so the cast fails for any other parent
		// type.
		LinearLayout ll = (LinearLayout) tw.getParent();
		HorizontalScrollView hs = new HorizontalScrollView(getActivity());
		hs.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The scroll view is inserted as the parent's first child. The widget must be removed from
		// its parent before it is added to the scroll view, since a view can have only one parent.
		ll.addView(hs, 0);
		ll.removeView(tw);
		hs.addView(tw);
		hs.setHorizontalScrollBarEnabled(false);
		TypedValue typedValue = new TypedValue();
		getContext().getTheme().resolveAttribute(R.attr.tabBackgroundColor, typedValue, true);

		// In scroll mode the background color goes on the scroll view rather than on the widget.
		hs.setBackgroundColor(typedValue.data);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Drops the reference to the destroyed view hierarchy; the next onCreateView builds a new
		// one.
		mTabHost = null;
	}

	/**
	 * Gets the event reciever.
	 * @return the event reciever
	 */
	protected abstract Object getEventReciever();

	/**
	 * Gets the tab items.
	 * @return the tab items
	 */
	protected abstract TabEnabled[] getTabItems();

	/**
	 * Gets the list fragment class.
	 * @return the list fragment class
	 */
	protected abstract Class<? extends TabListPageFragment> getListFragmentClass();
}

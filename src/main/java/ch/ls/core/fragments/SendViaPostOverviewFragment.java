/*
 * Shows the options for sending a document by post as rows built from the current PostConfig, and
 * lets the user edit speed, print type and pages in child fragments. An event receiver added in
 * onCreate redraws the list when a matching config changes, its prices or speed update, or a
 * default config arrives. After a config change it also asks the service for new prices unless the
 * event says to skip that. getRows yields no rows until a config exists, which
 * onDefaultPostConfigFetched or the default-fetched event supplies. Save sends the config to the
 * server and pops the screen on success, while back asks for confirmation before discarding.
 */
package ch.ls.core.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ch.dorroria.basecore.R;
import ch.ls.ProjectConfiguration;
import ch.ls.core.adapters.holders.OverviewRowViewHolder;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.response.APIResponse;
import ch.ls.core.events.EventDefaultPostConfigFetched;
import ch.ls.core.events.EventPostConfigChanged;
import ch.ls.core.events.EventPostConfigPricesUpdated;
import ch.ls.core.events.EventPostConfigSpeedUpdated;
import ch.ls.core.fragments.post.SVPDynamicSpeedOptionFragment;
import ch.ls.core.fragments.post.SVPPagesOptionFragment;
import ch.ls.core.fragments.post.SVPPrintTypeOptionFragment;
import ch.ls.core.helpers.OverviewRow;
import ch.ls.core.helpers.OverviewRowId;
import ch.ls.core.model.DynamicSpeed;
import ch.ls.core.model.PostConfig;
import ch.ls.core.model.helpers.PostConfigable;
import ch.ls.core.model.response.ResponseId;
import ch.ls.core.model.service.PostConfigService;
import ch.ls.core.utils.DialogHandler;
import ch.ls.core.utils.DialogMaker;
import ch.ls.si.config.Analytics;
import ch.ls.si.session.UserProfileManager;
import ch.ls.si.utilities.retrofit.RetrofitServiceFactory;
import ch.ls.si.view.document.send.post.PostServiceRetrofit;
import ch.ls.si.view.document.send.post.SendViaPostPayload;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class SendViaPostOverviewFragment extends OverviewFragment implements PostConfigService.PostConfigServicable {

	private static final String TAG = SendViaPostOverviewFragment.class.getSimpleName();

	protected abstract String getEndpoint();
	protected abstract String getEndpointForDefaults();
	protected abstract PostConfig getPostConfig();
	protected abstract void setPostConfig(PostConfig postConfig);
	protected abstract PostConfigable getPostConfigable();
	protected abstract PostConfigService getService();

	private PostOptionsOverviewAdapter mAdapter;

	/**
	 * Always consumes the back press; the screen is popped only if the user confirms in the
	 * dialog.
	 */
	@Override
	public boolean onBackPressed() {
		return startActionDelete();
	}

	@Override
	public void onPostConfigPricesUpdated(PostConfig postConfig) {
		showProgress(false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.save, menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int i = item.getItemId();
		// Save is handled here, and every other item goes to the parent.
		if (i == R.id.action_save) {
			onSaveOptionClicked();
			result = true;			
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	private void onSaveOptionClicked() {
		
		PostConfig postConfig = getPostConfig();
		SendViaPostPayload payload = new SendViaPostPayload(postConfig);

		// The request carries the value configured under SALT, the user's token, the device
		// language code such as "de" and the document id. It runs on a new thread, and its result
		// is delivered on the main thread.
		RetrofitServiceFactory.create(PostServiceRetrofit.class)
				.sendPost((String) ProjectConfiguration.get("SALT"), UserProfileManager.getToken(),
						Locale.getDefault().getLanguage(), getPostConfigable().getId(), payload)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ResponseId>() {
					@Override
					public void call(ResponseId resp) {
						// The fragment may be detached by the time the response arrives, so the UI
						// is touched only while it has an activity. A non-error response closes
						// the screen, and an error shows the server's message.
						if (getActivity() != null) {
							showProgress(false);
							if (resp.isError()) {
								showToast(resp.errormessage);
							} else {
								Log.w(TAG, "result=" + resp);
								popBackStack();
							}
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						if (getActivity() != null) {
							showProgress(false);
							showToast(R.string.something_went_wrong);
						}
					}
				});
		// Shown after subscribing. The callbacks are delivered on the main thread, which is
		// running this method, so they cannot hide the progress before it is shown.
		showProgress(true);
	}
	
	private boolean startActionDelete() {
		String msg = getString(R.string.all_data_will_be_lost);
		try {
			// The no button has no listener, so declining keeps the screen. If the dialog cannot
			// be built, the exception is reported and the screen stays.
			DialogHandler.showYesNoDialog(getDialog(), getActivity(), msg, new DeleteActionHandler(), null);
		} catch (DialogMaker.DialogMakerException e) {
			Analytics.reportException(e);
		}
		return true;
	}
	private class DeleteActionHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			popBackStack();
		}
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.send_options);
	}

	@Override
	public void onBeforeEnterBackground() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addEventReciever(new EventReciever());
	}
	/**
	 * Bus subscriber whose handlers first check that the event concerns this screen, by equal
	 * config or by sender name, and ignore every other event.
	 */
	public class EventReciever {
		@Subscribe
		public void onEventPostConfigChanged(EventPostConfigChanged event) {
			// Events for other configs are ignored. After redrawing, prices are recomputed through
			// the service with the defaults endpoint unless the event sets skipRefreshPrices.
			if (event.config.equals(getPostConfig())) {
				Log.d(TAG, "onEventPostConfigChanged=" + event.config);
				getAdapter().notifyDataSetChanged();
				if (!event.skipRefreshPrices) {
					PostConfigService service = getService();
					service.updatePrices(getPostConfig(), getEndpointForDefaults());
				}
			}
		}

		@Subscribe
		public void onEventPostConfigPricesUpdated(EventPostConfigPricesUpdated event) {
			if (event.postConfig.equals(getPostConfig())) {
				Log.d(TAG, "onEventPostConfigPricesUpdated=" + event.postConfig);
				getAdapter().notifyDataSetChanged();
			}
		}

		@Subscribe
		public void onEventPostConfigSpeedUpdated(EventPostConfigSpeedUpdated event) {
			// Matches on the sender's simple class name, so only updates sent as DynamicSpeed
			// redraw the list.
			if (event.sender.equals(DynamicSpeed.class.getSimpleName())) {
				getAdapter().notifyDataSetChanged();
			}
		}
		@Subscribe
		public void onEventDefaultPostConfigFetched(EventDefaultPostConfigFetched event) {
			if (event.sender.equals(PostConfig.class.getSimpleName())) {
				Log.d(TAG, "onEventDefaultPostConfigFetched");
				PostConfigService service = getService();
				// Replaces the current config with the service's default, dropping earlier
				// choices, then redraws.
				setPostConfig(service.getDefault());
				getAdapter().notifyDataSetChanged();
			}
		}
	}
	@Override
	public boolean isInEditMode() {
		return true;
	}

	@Override
	public boolean onHomeActionClicked() {
		return false;
	}

	@Override
	public List<OverviewRow> getRows() {
		// Rebuilt on every call from the current config. Without a config the list is empty.
		// Otherwise it holds three sections, each opened by a HEADER row: speed; print type and
		// pages; credit and cost, nine rows in all.
		PostConfig postConfig = getPostConfig();
		mList = new ArrayList<OverviewRow>();
		if (postConfig == null) {
			return mList;
		}

		mList.add(new OverviewRow(OverviewRowId.HEADER));
		mList.add(new OverviewRow(R.string.speed, postConfig.getSpeedAsText(), OverviewRowId.SPEED));

		mList.add(new OverviewRow(OverviewRowId.HEADER));
		mList.add(new OverviewRow(R.string.print_type, postConfig.getColor().getTitle(getActivity()), OverviewRowId.PRINT_TYPE));
		mList.add(new OverviewRow(R.string.pages, postConfig.getDuplex().getTitle(getActivity()), OverviewRowId.PAGES));

		mList.add(new OverviewRow(OverviewRowId.HEADER));
		mList.add(new OverviewRow(R.string.availeable_credit, postConfig.getAvaileableCreditAsText(), OverviewRowId.AVAILEABLE_CREDIT));
		mList.add(new OverviewRow(R.string.cost, postConfig.getCostAsText(), OverviewRowId.COSTS));
		return mList;
	}

	@Override
	protected void onRowClicked(Object position) {
		// The argument is the clicked OverviewRow, not an index. Only speed, pages and print type
		// open an editor fragment with the document and config. Headers, credit and cost rows do
		// nothing, and nothing opens without a config.
		PostConfigable doc = getPostConfigable();
		PostConfig postConfig = getPostConfig();
		if (postConfig != null) {
			OverviewRow data = (OverviewRow) position;
			switch (data.type) {
			case SPEED:
				addFragment(SVPDynamicSpeedOptionFragment.newInstance(doc, postConfig));
				break;
			case PAGES:
				addFragment(SVPPagesOptionFragment.newInstance(doc, postConfig));
				break;
			case PRINT_TYPE:
				addFragment(SVPPrintTypeOptionFragment.newInstance(doc, postConfig));
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected PostOptionsOverviewAdapter getAdapter() {
		// Created once and reused, so the list and the event handlers redraw the same adapter.
		if (mAdapter == null) {
			mAdapter = new PostOptionsOverviewAdapter();
		}
		return mAdapter;
	}

	protected class PostOptionsOverviewAdapter extends OverviewAdapter {

		protected PostOptionsOverviewAdapter() {
			super();
		}

		@Override
		public int getViewTypeCount() {
			return super.getViewTypeCount() + 1;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			// Rows whose type matches the cost or available-credit id get the simple
			// title-and-value layout; all others are drawn by the base adapter.
			int type = getItemViewType(position);
			View result;
			if (isDescriptionView(type)) {
				result = getDescriptionView(position, row, parent);
			} else {
				result = super.getView(position, row, parent);
			}
			return result;
		}
		private boolean isDescriptionView(int type) {
			return (type == OverviewRowId.COSTS.id() ||
					type == OverviewRowId.AVAILEABLE_CREDIT.id());
		}
		private View getDescriptionView(int position, View row, ViewGroup parent) {
			OverviewRowViewHolder viewHolder;
			// A recycled row of this kind already carries its OverviewRowViewHolder in its tag.
			if (row == null) {
				row = LayoutInflater.from(getActivity()).inflate(R.layout.row_overview_simple, parent, false);
				viewHolder = new OverviewRowViewHolder(row);
				row.setTag(viewHolder);
			} else {
				viewHolder = (OverviewRowViewHolder) row.getTag();
			}
			OverviewRow data = getItem(position);
			// title holds a string resource id, while value is ready text.
			viewHolder.txtTitle.setText(getString(data.title));
			viewHolder.txtValue.setText(data.value);
			return row;
		}
	}
	
	/**
	 * Callback for a submit request. With Gson it parses the success body into ResponseId and the
	 * error text as APIResponse JSON. onCancelled hides the progress without checking for an
	 * activity.
	 */
	private final class OnSubmitPostConfigHandler implements Responsable {
		/**
		 * Called when async task finishes.
		 */
		@Override
		public void onResult(ResponseInfo responseInfo, String responseData) {
			if (getActivity() != null) {
				showProgress(false);
				ResponseId resp = new Gson().fromJson(responseData, ResponseId.class);
				if (resp.isError()) {
					showToast(resp.errormessage);
				} else {
					Log.w(TAG, "result=" + responseData);
					popBackStack();
				}
			}
		}
		@Override
		public void onError(ResponseInfo responseInfo, String errorMessage) {
			if (getActivity() != null) {
				showProgress(false);
				APIResponse response = new Gson().fromJson(errorMessage, APIResponse.class);
				showToast(response.errormessage);
			}
		}
		@Override
		public void onCancelled(ResponseInfo responseInfo) {
			showProgress(false);
		}
	}

	@Override
	public void onDefaultPostConfigFetched(PostConfig postConfig) {
		showProgress(false);
		setPostConfig(postConfig);
		getAdapter().notifyDataSetChanged();

	}
}

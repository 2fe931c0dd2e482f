/*
 * Fetches, creates, edits and lists cost units over the SI web API and passes the parsed results
 * to the registered delegates. Each start method builds a request with SIRequestBuilder, attaches
 * a Responsable callback and executes it, and the callback parses the JSON with a Gson set up by
 * RegisterTypeAdapter. A single mIsRunning flag is shared by every request of one instance: a
 * start call made while it is set returns without doing anything, and each callback outcome clears
 * it. Instances come only from createForDelegate, which fills the delegate set before any request
 * can run.
 */
package ch.ls.si.model.service;

import android.util.Log;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.exclusion_stategy.CreatingExclusionStrategy;
import ch.ls.core.api.exclusion_stategy.EditingExclusionStrategy;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.model.ParentType;
import ch.ls.core.model.helpers.Parent;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.model.response.ResponseId;
import ch.ls.core.model.response.ResponseItem;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.NoNullSet;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.model.Assign;
import ch.ls.si.model.CostUnit;
import ch.ls.si.model.Unit;
import ch.ls.si.model.instance_creators.CostUnitInstanceCreator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

public final class CostUnitService {
	private static final String TAG = CostUnitService.class.getSimpleName();
	
	/**
	 * Shared Gson setup per request kind: every kind gets the status adapter and the Parent
	 * instance creator, CREATE and EDIT also get their exclusion strategy, and GET adds none.
	 */
	enum RegisterTypeAdapter {
		GET,
		EDIT,
		CREATE;
		
		public void setup(GsonBuilder gb) {
			gb.registerTypeAdapter(CostUnit.Status.class, new CostUnitStatusDeserializer());
			gb.registerTypeAdapter(Parent.class, new CostUnitInstanceCreator());
			
			switch (this) {
			case CREATE:
				gb.setExclusionStrategies(new CreatingExclusionStrategy());
				break;
			case EDIT:
				gb.setExclusionStrategies(new EditingExclusionStrategy());
				break;
			}
		}
	}
	
	/**
	 * Maps CostUnit.Status to and from its numeric id; deserializing the primitive 3 gives
	 * Status.fromKey(3), while an object or array gives null.
	 */
	private static class CostUnitStatusDeserializer implements JsonSerializer<CostUnit.Status>, JsonDeserializer<CostUnit.Status> {

		@Override
		public CostUnit.Status deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			return json.isJsonPrimitive() ? CostUnit.Status.fromKey(json.getAsInt()) : null;
		}

		@Override
		public JsonElement serialize(CostUnit.Status src, Type typeOfSrc,
				JsonSerializationContext context) {
			return new JsonPrimitive(src.getId());
		}
	}

	/**
	 * Callbacks for the service's results; the onError called on delegates is not declared here,
	 * so it comes from ContextEnabled.
	 */
	public interface CostUnitServicable extends ContextEnabled {
		public void onCostUnitFetched(CostUnit cu);
		public void onCostUnitUpdated(CostUnit cu);
		
		public void onNextBatchFetched(ResponseList<CostUnit> cus);
		public void onNewListFetched(ResponseList<CostUnit> cus);
	}
	
	/**
	 * Guards against overlapping requests on this instance; set by each start method and cleared
	 * in every callback outcome.
	 */
	private boolean mIsRunning;
	private NoNullSet<CostUnitServicable> mDelegate;
	
	private CostUnitService() {
	}
	
	/**
	 * The constructor is private so the delegate set is always created here, before any callback
	 * can iterate it.
	 */
	public static CostUnitService createForDelegate(CostUnitServicable callback) {
		CostUnitService cus = new CostUnitService();
		
		cus.mDelegate = new NoNullSet<CostUnitServicable>();
		cus.mDelegate.add(callback);
		
		return cus;
	}
	
	/**
	 * The parent's type picks the endpoint and the parent's id fills its "id" path parameter.
	 */
	public void startRequestGetCostUnit(Assign assign) throws Unit.CostException {
		if (mIsRunning) {
			return;
		}
		
		mIsRunning = true;
		
		ParentType parentType = assign.getParentType();

		final String endpoint = parentType.getEndpoint();
		Parent parent = assign.getParent();
		
		SIRequestBuilder rb = SIRequestBuilder.create();
		rb.setEndpoint(endpoint);
		rb.addPathParam( "id", String.valueOf(parent.getId()));
		
		Responsable cb = new Responsable() {
			@Override
			public void onResult(ResponseInfo error, String result) {
				Log.d(TAG, "result="+result);
				
				GsonBuilder gb = new GsonBuilder();
				RegisterTypeAdapter.GET.setup(gb);
				Type token = new TypeToken<ResponseItem<CostUnit>>(){}.getType();
				// Parsed with the GET setup, so no exclusion strategy applies and the Parent field
				// is built by CostUnitInstanceCreator.
				ResponseItem<CostUnit> respPar = (ResponseItem<CostUnit>) gb.create().fromJson(result, token);
				
				// On an error response it is logged and the delegates are told through onError.
				if (! respPar.isError()) {
					for (CostUnitServicable servicable : mDelegate) {
						servicable.onCostUnitFetched(respPar.item);
					}
				} else {
					Log.e(TAG, "error occured here " + TAG);
					for (CostUnitServicable servicable : mDelegate) {
						servicable.onError(error, result);
					}
				}
				
				mIsRunning = false;
			}
			
			@Override
			public void onError(ResponseInfo resApi, String result) {
				for (CostUnitServicable servicable : mDelegate) {
					servicable.onError(resApi, result);
				}
				
				mIsRunning = false;
			}

			@Override
			public void onCancelled(ResponseInfo error) {
				// Cancellation only releases the flag; no delegate is told.
				mIsRunning = false;
			}

		};
		
		rb.addCallback(cb);
		rb.build().execute();
	}
	
	/**
	 * Posts the cost unit to costunit/add; the caller's object is the one delegates receive, now
	 * carrying the server-assigned id.
	 */
	public void startRequestCreateCostUnit(Serializable obj) {
		if (mIsRunning) {
			return;
		}
		
		mIsRunning = true;
		
		final CostUnit cu = (CostUnit) obj;

		SIRequestBuilder b = SIRequestBuilder.create();
		b.setMethod(RequestMethod.POST);
		b.setEndpoint("costunit/add");
		b.addCallback(new Responsable() {
			@Override
			public void onResult(ResponseInfo error, String result) {
				GsonBuilder b = new GsonBuilder();
				RegisterTypeAdapter.CREATE.setup(b);
				ResponseId rid = b.create().fromJson(result, ResponseId.class);
				
				if (rid.isError()) {
					for (CostUnitServicable servicable : mDelegate) {
						servicable.onError(error, result);
					}
				} else {
					// The new id and the reload request are written into the same instance the
					// delegates get, so their lists know to refresh.
					cu.setId(rid.getId());
					cu.getStatus().shouldReloadList(true);
					
					for (CostUnitServicable servicable : mDelegate) {
						servicable.onCostUnitUpdated(cu);
					}
				}
				
				mIsRunning = false;
			}
			
			@Override
			public void onError(ResponseInfo resApi, String result) {
				// A transport error only releases the flag here, unlike the fetch request, which
				// forwards onError to the delegates.
				mIsRunning = false;
			}

			@Override
			public void onCancelled(ResponseInfo error) {
				mIsRunning = false;
			}

		});
		
		// The body is serialized with the creating exclusion strategy, so fields that strategy
		// excludes are left out of the posted JSON.
		GsonBuilder gb = new GsonBuilder();
		RegisterTypeAdapter.CREATE.setup(gb);
		b.setBodyParams(gb.create().toJson(cu));
		b.build().execute();
	}

	public void startRequestUpdateCostUnit(Serializable obj) {
		if (mIsRunning) {
			return;
		}
		
		mIsRunning = true;
		
		final CostUnit cu = (CostUnit) obj;
		
		// An id of 0 marks a unit that has not been stored yet, so it is created instead of
		// edited.
		if (cu.getId() == 0) {
			// the create request checks and sets the running flag itself
			mIsRunning = false;
			startRequestCreateCostUnit(cu);
		} else {
			// Configured by hand rather than with RegisterTypeAdapter.EDIT: it gets the editing
			// strategy and the status adapter but not the Parent instance creator.
			GsonBuilder gb = new GsonBuilder();
			gb.setExclusionStrategies(new EditingExclusionStrategy());
			gb.registerTypeAdapter(CostUnit.Status.class, new CostUnitStatusDeserializer());
		
			SIRequestBuilder b = SIRequestBuilder.create();
			b.setMethod(RequestMethod.POST);
			b.setEndpoint("costunit/edit");
			
			b.setBodyParams(gb.create().toJson(cu));
			b.addCallback(new Responsable() {
				@Override
				public void onResult(ResponseInfo error, String result) {
					// The response body is not parsed; delegates receive the local object as sent,
					// flagged so that lists reload.
					for (CostUnitServicable servicable : mDelegate) {
						cu.getStatus().shouldReloadList(true);
						servicable.onCostUnitUpdated(cu);
					}
					
					mIsRunning = false;
				}
				
				@Override
				public void onError(ResponseInfo resApi, String result) {
					mIsRunning = false;
				}
				
				@Override
				public void onCancelled(ResponseInfo error) {
					mIsRunning = false;
				}
		
			});
			b.addPathParam("id", String.valueOf(cu.getId()));
			b.build().execute();
		}
	}

	/**
	 * Loads the given page of the list; delegates receive it through onNextBatchFetched.
	 */
	public void startRequestMoreItems(TabEnabled tab, int next, HashMap<String, String> arguments) {
		doStartRequestListItems(tab, next, new RequestMoreResponseHandler(), arguments);
	}

	public void startRequestListItems(TabEnabled tab, HashMap<String, String> arguments) {
		// Always starts again from page 1 and reports through onNewListFetched, so delegates
		// replace rather than append.
		doStartRequestListItems(tab, 1, new RequestNewResponseHandler(), arguments);
	}
	
	protected void doStartRequestListItems(final TabEnabled tab, final int next, Responsable callback, HashMap<String, String> arguments) {
		if (mIsRunning) {
			return;
		}
		
		mIsRunning = true;
		
		// The tab turns the arguments into the filter value, which is always prefixed with
		// "status:".
		String filterParam = "status:"+tab.filterAsPathParam(arguments);
		
		SIRequestBuilder builder = SIRequestBuilder.create();
		builder.addCallback(callback);
		builder.setEndpoint("costunit/list");
		builder.addPathParam("filter", filterParam);
		// Pages hold 10 items sorted by ascending id, so next = 3 requests page=3 with limit=10.
		builder.addPathParam("limit", String.valueOf(10));
		builder.addPathParam("page", String.valueOf(next));
		builder.addPathParam("sort", "id");
		builder.addPathParam("sorttype", "asc");
		
		builder.build().execute();
	}

	/**
	 * Gives the list handlers one place where all three outcomes release the running flag.
	 */
	protected abstract class ResponseBase implements Responsable {
		
		@Override
		public void onResult(ResponseInfo error, String resp) {
			 mIsRunning = false;
		}

		@Override
		public void onError(ResponseInfo error, String result) {
			mIsRunning = false;
		}
		
		@Override
		public void onCancelled(ResponseInfo error) {
			mIsRunning = false;
		}

	}
	
	private abstract class CostUnitResponseBase extends ResponseBase {
		@Override
		public void onResult(ResponseInfo error, String resp) {
			GsonBuilder builder = new GsonBuilder();
			RegisterTypeAdapter.GET.setup(builder);
			Gson gson = builder.create();
			
			Type t = new TypeToken<ResponseList<CostUnit>>(){}.getType();
			ResponseList<CostUnit> cus = (ResponseList<CostUnit>) gson.fromJson(resp, t);
			
			// Delegates run before super.onResult clears the flag, so a list request they start
			// from inside this callback is ignored.
			onResultProcessed(cus);
			
			super.onResult(error, resp);
		}
		
		protected abstract void onResultProcessed(ResponseList<CostUnit> cus);
	}

	/**
	 * Passes a parsed page to each delegate as a further batch.
	 */
	private class RequestMoreResponseHandler extends CostUnitResponseBase {
		
		@Override
		protected void onResultProcessed(ResponseList<CostUnit> cus) {
			for (CostUnitServicable servicable : mDelegate) {
				servicable.onNextBatchFetched(cus);
			}
		}
		
	}

	/**
	 * Passes the parsed first page to each delegate as a fresh list.
	 */
	private class RequestNewResponseHandler extends CostUnitResponseBase {

		@Override
		protected void onResultProcessed(ResponseList<CostUnit> cus) {
			for (CostUnitServicable servicable : mDelegate) {
				servicable.onNewListFetched(cus);
			}
		}
		
	}

}

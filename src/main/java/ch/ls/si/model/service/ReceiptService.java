/*
 * Supplies the receipt-specific overrides of DocumentService: the "receipt" endpoint and its
 * defaults endpoint, the response type token, status copying and defaults, and JSON bodies for
 * create and edit. Receipt status goes to and from JSON as an integer id through an inner adapter.
 * A lazily built static Gson builder with that adapter decodes default documents and paged list
 * responses. The results go to the delegates held in this class's own set, with separate handlers
 * for a first page and for more pages.
 */
package ch.ls.si.model.service;

import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.exclusion_stategy.CreatingExclusionStrategy;
import ch.ls.core.api.exclusion_stategy.EditingExclusionStrategy;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.model.response.ResponseItem;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.NoNullSet;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.model.Receipt;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.response.ResponseDefaultDocument;
import ch.ls.si.utilities.exceptions.StatusNotSetException;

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

import java.lang.reflect.Type;
import java.util.HashMap;

public class ReceiptService extends DocumentService {

	public final static String ENDPOINT = "receipt";

	/**
	 * Holds the delegates; the constructor adds the one passed in, and getCallback exposes the set
	 * to the base class.
	 */
	private NoNullSet<DocumentServicable> mCallback;

	public ReceiptService(DocumentServicable callback) {
		if (mCallback == null) {
			mCallback = new NoNullSet<DocumentService.DocumentServicable>();
		}
		mCallback.add(callback);
	}

	@Override
	protected String getDefaultDocumentEndpoint() {
		return "defaults/" + ENDPOINT;
	}

	@Override
	protected void updateShallow(SIDocument document, SIDocument doc) {
		Receipt left = (Receipt) document;
		Receipt right = (Receipt) doc;
		try {
			left.setStatus(right.getStatus());
		} catch (StatusNotSetException e) {
			left.setStatus(Receipt.Status.DRAFT);
		}
		super.updateShallow(left, right);
	}

	/**
	 * Static, so every ReceiptService instance shares one builder, created on the first
	 * getGsonBuilder call with the status adapter of that first instance.
	 */
	private static GsonBuilder mGsonBuilder;
	public GsonBuilder getGsonBuilder() {
		if (mGsonBuilder == null) {
			mGsonBuilder = DocumentService.createDocumentDataGsonBuilder();
			mGsonBuilder.registerTypeAdapter(Receipt.Status.class,
					new ReciptStatusDeserializer());
		}
		return mGsonBuilder;
	}

	@Override
	protected String getEndpoint() {
		return ENDPOINT;
	}

	@Override
	protected void consumeResultDefaultDocument(String result) {
		// An error response is dropped silently; only a successful one produces a new Receipt for
		// the delegates.
		ResponseDefaultDocument respDoc = getGsonBuilder().create().fromJson(
				result, ResponseDefaultDocument.class);

		if (!respDoc.isError()) {
			Receipt recipt = new Receipt();
			// The base class fills the common default fields first, and the override then forces
			// the status to DRAFT.
			setupFieldsWithDefVals(recipt, respDoc);

			for (DocumentServicable documentServicable : mCallback) {
				documentServicable.onDefaultDocumentFetched(recipt);
			}
		}
	}

	@Override
	public java.lang.reflect.Type getResponseItemTypeToken() {
		// The anonymous TypeToken subclass keeps the generic argument ResponseItem<Receipt>
		// available at runtime.
		return new TypeToken<ResponseItem<Receipt>>() {}.getType();
	}

	@Override
	protected void setCreateBodyParams(SIDocument doc, SIRequestBuilder builder) {
		// Builds a fresh builder instead of the cached one, so the exclusion strategy does not
		// leak into the shared decoding builder.
		GsonBuilder gb = createDocumentDataGsonBuilder();
		gb.setExclusionStrategies(new CreatingExclusionStrategy());
		gb.registerTypeAdapter(Receipt.Status.class, new ReciptStatusDeserializer());
		builder.setBodyParams(gb.create().toJson(doc));
	}

	@Override
	protected void setEditBodyParams(SIDocument doc, SIRequestBuilder builder) {
		GsonBuilder gb = createDocumentDataGsonBuilder();
		gb.setExclusionStrategies(new EditingExclusionStrategy());
		gb.registerTypeAdapter(Receipt.Status.class, new ReciptStatusDeserializer());
		builder.setBodyParams(gb.create().toJson(doc));
	}

	@Override
	protected NoNullSet<DocumentServicable> getCallback() {
		return mCallback;
	}

	public static ReceiptService createForDelegate(DocumentServicable servicable) {
		return new ReceiptService(servicable);
	}

	@Override
	protected void setupFieldsWithDefVals(SIDocument def, ResponseDefaultDocument resp) {
		super.setupFieldsWithDefVals(def, resp);
		Receipt recipt = (Receipt) def;
		recipt.setStatus(Receipt.Status.DRAFT);
	}

	/**
	 * Status is read from a JSON primitive through Receipt.Status.fromKey(int) and written as
	 * getId(); any non-primitive value becomes null.
	 */
	private class ReciptStatusDeserializer implements
			JsonDeserializer<Receipt.Status>, JsonSerializer<Receipt.Status> {
		@Override
		public Receipt.Status deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			return json.isJsonPrimitive() ? (Receipt.Status.fromKey(json.getAsInt()))
					: null;
		}

		@Override
		public JsonElement serialize(Receipt.Status src, Type typeOfSrc,
				JsonSerializationContext context) {
			return new JsonPrimitive(src.getId());
		}

	}

	/**
	 * Fetches page next with the given arguments and reports the items through
	 * onNextDocumentListBatchFetched.
	 */
	public void startRequestMoreItems(TabEnabled tab, int next,HashMap<String, String> args) {
		doStartRequest(tab, next, args,new RequestMoreResponseHandler());
	}

	/**
	 * Always requests page 1 and reports it through onNewDocumentListFetched.
	 */
	public void startRequestListItems(TabEnabled tab,HashMap<String, String> args) {
		doStartRequest(tab, 1, args,new RequestNewResponseHandler());
	}

	private class RequestNewResponseHandler extends ReciptResponseBase {
	    @Override
        protected void onResultProcessed(ResponseList<Receipt> cus) {
            for (DocumentServicable servicable : mCallback) {
                servicable.onNewDocumentListFetched(cus);
            }
        }
    }

    private class RequestMoreResponseHandler extends ReciptResponseBase {
        @Override
        protected void onResultProcessed(ResponseList<Receipt> cus) {
            for (DocumentServicable servicable : mCallback) {
                servicable.onNextDocumentListBatchFetched(cus);
            }
        }
    }

    private abstract class ReciptResponseBase extends DocumentsResponseBase {

        @SuppressWarnings("unchecked")
        @Override
        public void onResult(ResponseInfo error, String resp) {
        	// Decodes with the shared cached builder, so list responses use the same receipt
        	// status adapter.
        	GsonBuilder builder = getGsonBuilder();
        	Gson gson = builder.create();
            Type t = new TypeToken<ResponseList<Receipt>>() {}.getType();
            ResponseList<Receipt> cus = gson.fromJson(resp, t);
            onResultProcessed(cus);
            // Delegates run before the base class finishes its own handling of the result.
            super.onResult(error, resp);
        }

        protected abstract void onResultProcessed(ResponseList<Receipt> cus);
    }

}

/*
 * Keeps a static list of signatures whose first entry is a localized placeholder with id 0, added
 * by initialize. The rest of the list is filled from the "signature/list" endpoint.
 * shouldRequestSignatures allows a fetch only while the list holds just that placeholder, no full
 * fetch has finished and no request is in flight, and fromKey uses it to start the fetch lazily.
 * The data is static and shared, while each instance keeps its own listener set.
 */
package ch.ls.core.model.service;

import android.content.Context;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.events.EventSignaturesFetched;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.model.Signature;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.NoNullSet;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.api.SIRequestBuilder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public abstract class SignatureService {

    private final static String TAG = SignatureService.class.getSimpleName();
    private static List<Signature> mSignatures;
    private static Signature mNoSignature;
    private static boolean mIsRunning;
    private static boolean mAreAllFetched;
    private NoNullSet<SignatureServiceCallback> mCallbacks;


    /**
     * Searches the current list and never starts a fetch; an unknown id yields a new Signature(id)
     * placeholder.
     */
    public static Signature fromId(int signature_id) {

        for (Signature signature : getSignatures()) {
            if (signature_id == signature.getId()) {
                return signature;
            }
        }

        return new Signature(signature_id);
    }

    /**
     * Renames the placeholder in place. initialize must have run, since mNoSignature is set only
     * there.
     */
    public static void onConfigurationChanged(Context context) {
        mNoSignature.setName(context.getString(R.string.no_signature));
    }

    /**
     * Replaces the whole list, so earlier fetched signatures are dropped.
     */
    public static void initialize(Context context) {
        mSignatures = new ArrayList<>();
        mNoSignature = new Signature(0,context.getString(R.string.no_signature));
        mSignatures.add(mNoSignature);
    }

    public static void setAreAllFetched(boolean b) {
        mAreAllFetched = b;
    }

    public NoNullSet<SignatureServiceCallback> getCallbacks() {
        if (mCallbacks == null) {
            mCallbacks = new NoNullSet<>();
        }
        return mCallbacks;
    }

    public void setCallback(SignatureServiceCallback callback) {
        getCallbacks().add(callback);

    }

    /**
     * Adds each item whose name is not already present, comparing by name rather than id.
     * Additions go into the list being checked, so duplicates within items are skipped as well.
     * For example, [placeholder, A] merged with [A, B, B] becomes [placeholder, A, B].
     */
    public void setSignatures(List<Signature> items) {
        if (items != null) {
            List<Signature> signatures = getSignatures();
            for (Signature s : items) {
                boolean shouldAdd = true;
                for (Signature d : signatures) {
                    if (s.getName().equals(d.getName())) {
                        shouldAdd = false;
                    }
                }

                if (shouldAdd) {
                    signatures.add(s);
                }

            }
        }

    }

    public static List<Signature> getSignatures() {
        if (mSignatures == null) {
            mSignatures = new ArrayList<>();
        }
        return mSignatures;
    }

    protected abstract SIRequestBuilder getRequestBuilder();

    /**
     * Does not check mIsRunning itself; fromKey calls it only after shouldRequestSignatures allows
     * it.
     */
    public void startRequestSignatures() {
        mIsRunning = true;
        SIRequestBuilder builder = getRequestBuilder();

        builder.addCallback(new Responsable() {
            @Override
            public void onResult(ResponseInfo error, String result) {
                mIsRunning = false;
                Log.v(TAG, "SignaturesResponseHandler result=" + result);
                GsonBuilder b = new GsonBuilder();
                Gson gson = b.create();

                ResponseList<Signature> resp = gson.fromJson(result, new TypeToken<ResponseList<Signature>>() {
                }.getType());
                if (!resp.isError()) {
                    // Appends without the name check that setSignatures uses. An error response
                    // leaves the list and mAreAllFetched unchanged, so a list still holding only
                    // the placeholder is requested again.
                    mSignatures.addAll(resp.getItems());
                    mAreAllFetched = true;
                    for (SignatureServiceCallback s : getCallbacks()) {
                        s.onSignaturesFetched(mSignatures);
                    }
                    // Inside the anonymous handler, this is the Responsable rather than the
                    // service, so the event carries the handler.
                    SimpleBus.getBus().post(new EventSignaturesFetched(this));
                }
            }

            @Override
            public void onError(ResponseInfo error, String result) {
                mIsRunning = false;
                for (SignatureServiceCallback s : getCallbacks()) {
                    s.onError(error, result);
                }
            }

            @Override
            public void onCancelled(ResponseInfo error) {
                mIsRunning = false;

            }
        });


        builder.setEndpoint("signature/list");
        builder.setMethod(RequestMethod.GET);
        builder.build().execute();
    }

    public boolean shouldRequestSignatures() {
        return isEmpty() && !mAreAllFetched && !mIsRunning;
    }

    private boolean isEmpty() {
        // A size of 1 still counts as empty, because index 0 holds the placeholder.
        return (mSignatures == null) || mSignatures.size() <= 1;
    }

    /**
     * Returns the placeholder after initialize, and throws when the list is null or empty.
     */
    public Signature getDefault() {
        return mSignatures.get(0);
    }

    /**
     * When a fetch is due, it starts the fetch and returns new Signature(asInt) at once without
     * searching, so even id 0 then misses the placeholder.
     */
    public Signature fromKey(int asInt) {
        if (shouldRequestSignatures()) {
            startRequestSignatures();
        } else if (!isEmpty()) {

            for (Signature iterable_element : getSignatures()) {
                if (iterable_element.id == asInt) {
                    return iterable_element;
                }
            }
        }

        return new Signature(asInt);
    }

    public interface SignatureServiceCallback extends ContextEnabled {
        void onSignaturesFetched(List<Signature> signatures);
    }

}

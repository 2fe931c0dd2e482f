/*
 * Downloads the activity list page by page from activity/list, 20 items per page, appends each
 * page to an in-memory list and reports each parsed page to registered callbacks. The set of
 * downloaded page numbers and the page total from the last reply decide which page is requested
 * next and whether all data is present. A running flag lets only one request be in flight; further
 * calls are ignored until a reply, an error or a cancellation clears it. reset clears the paging
 * state so the list loads again from page 1.
 */
package ch.ls.si.model.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.NoNullSet;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.model.LSActivity;
import ch.ls.si.model.serializer.LSActivitySerializer;
import ch.ls.si.utilities.exceptions.BaseException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LSActivityService implements Serializable {
    protected final static String TAG = LSActivityService.class.getSimpleName();


    /**
     * -1 means no reply has arrived yet. After a reply it holds the server's page count, and
     * isAllDataAppended treats 0 as an empty list.
     */
    private int mPagesTotal = -1;

    @Nullable
    private List<LSActivity> mActivitiesList;
    private boolean mIsRunning;
    private boolean mComplete;
    @Nullable
    private HashSet<Integer> mPagesDownloaded;

    /**
     * Never null; setCallback replaces the whole set and drops the callbacks passed earlier.
     */
    @NonNull
    private NoNullSet<LSActivityServicable> mCallback = new NoNullSet<>();

    private LSActivityService(@NonNull LSActivityServicable callback) {
        mCallback.add(callback);
    }

    public void reset() {
        mActivitiesList = new ArrayList<>();
        mIsRunning = false;
        mComplete = false;
        mPagesDownloaded = null;
        mPagesTotal = -1;
    }

    public void setList(List<LSActivity> l) {
        mActivitiesList = l;
    }

    @NonNull
    public List<LSActivity> getActivities() {
        if (mActivitiesList == null) {
            mActivitiesList = new ArrayList<>();
        }

        return mActivitiesList;
    }

    /**
     * True when the number of distinct stored pages equals the reported total, or when the total
     * is zero. Before any reply, -1 never equals a set size, so the result is false.
     */
    public boolean isAllDataAppended() {

        return ((mPagesTotal == this.getPagesDownloaded().size()) || (mPagesTotal == 0));
    }

    /**
     * Returns the lowest page number from 1 upward that is not yet downloaded; for example, with
     * pages {1,2,4} it returns 3. The end check needs a positive total, so with a total of 3 and
     * pages {1,2,3} the counter reaches 4 and this throws. Before the first reply it returns page
     * 1.
     */
    public int getNextPage() throws LSActivityException {
        int counter = 0;
        boolean hasPage = false;
        while (!hasPage) {
            counter++;
            if (!this.getPagesDownloaded().contains(counter)) {
                hasPage = true;
            }
        }

        if ((mPagesTotal > 0) && (counter > mPagesTotal)) {
            throw new LSActivityException("All pages fetched already.");
        }
        return counter;
    }

    public boolean isComplete() {
        return mComplete;
    }

    /**
     * Only stores the flag; the fetching methods never consult it.
     */
    public void isComplete(boolean b) {
        mComplete = b;
    }

    /**
     * Requests the first missing page. When getNextPage reports that all pages are fetched, the
     * exception is only logged and no request is sent.
     */
    public void startRequestGetNextBatchActivityList() {
        try {
            startRequestGetNextBatchActivityList(getNextPage());
        } catch (LSActivityException e) {
            Log.v(TAG, "All pages are fetched. Lets not download any more.");
        }
    }

    @NonNull
    public Set<Integer> getPagesDownloaded() {
        if (mPagesDownloaded == null) {
            mPagesDownloaded = new HashSet<>();
        }
        return mPagesDownloaded;
    }

    /**
     * Replaces the set instead of adding to it, so afterwards only this callback is notified.
     */
    public void setCallback(LSActivityServicable callback) {
        mCallback = new NoNullSet<>();
        mCallback.add(callback);
    }

    /**
     * Rejects a null callback with LSActivityException before the service is constructed.
     */
    public static LSActivityService createForDelegate(LSActivityServicable callback) throws LSActivityException {
        if (callback == null) {
            throw new LSActivityException("callback can not be null");
        }

        return new LSActivityService(callback);
    }


    /**
     * Does nothing while another request is running, so repeated calls cannot start overlapping
     * downloads of the same page.
     */
    private void startRequestGetNextBatchActivityList(int page) {
        if (!mIsRunning) {
            mIsRunning = true;

            SIRequestBuilder rb = SIRequestBuilder.create();

            rb.setEndpoint("activity/list");
            rb.addPathParam("page", String.valueOf(page));
            rb.addPathParam("limit", String.valueOf(20));
            rb.setMethod(RequestMethod.GET);

            rb.addCallback(new Responsable() {

                @Override
                public void onResult(ResponseInfo error, String result) {
                    Log.d(TAG, "result=" + result);
                    Gson gs = LSActivityService.getGsonBuilder().create();
                    ResponseList<LSActivity> respAct = gs.fromJson(result, new TypeToken<ResponseList<LSActivity>>() {
                    }.getType());

                    // Gson returns null for an empty reply, so an empty ResponseList is used
                    // instead and the bookkeeping below still runs.
                    if (respAct == null) {
                        respAct = new ResponseList<>();
                    }

                    // The page, the total and the running flag are updated before callbacks run,
                    // so a callback that calls startRequestGetNextBatchActivityList gets the
                    // following page instead of being ignored.
                    getPagesDownloaded().add(respAct.page);
                    LSActivityService.this.mPagesTotal = respAct.pages;

                    LSActivityService.this.mIsRunning = false;

                    LSActivityService.this.getActivities().addAll(respAct.getItems());

                    for (LSActivityServicable c : mCallback) {
                        c.onActivityListFetched(respAct);
                    }
                }

                @Override
                public void onError(ResponseInfo resApi, String result) {
                    // Callbacks run before the flag is cleared, so a retry started from inside
                    // onError is ignored.
                    for (LSActivityServicable c : mCallback) {
                        c.onError(resApi, result);
                    }
                    mIsRunning = false;
                }

                @Override
                public void onCancelled(ResponseInfo error) {
                    mIsRunning = false;
                }
            });
            rb.build().execute();
        }
    }

    /**
     * Registers only the LSActivity adapter and returns a new builder on every call.
     */
    protected static GsonBuilder getGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(LSActivity.class, new LSActivitySerializer());
        return gsonBuilder;
    }

    public static class LSActivityException extends BaseException {
        public LSActivityException(String text) {
            super(text);
        }

    }

    public interface LSActivityServicable extends ContextEnabled {
        void onActivityListFetched(@NonNull ResponseList<LSActivity> units);
    }
}

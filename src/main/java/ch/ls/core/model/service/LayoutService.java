/*
 * Caches layouts from the "layout/list" endpoint in static fields shared by every subclass
 * instance, and tells registered listeners when they arrive. Lookups by id, position or index read
 * that cache, and fromKey also starts the fetch when nothing is cached yet. mIsRunning stops a
 * second request while one is in flight, and the response handler clears it on every outcome.
 */
package ch.ls.core.model.service;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.model.Layout;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.NoNullSet;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.model.exception.LayoutNotSetException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public abstract class LayoutService {


    private static boolean mIsRunning;
    private static NoNullSet<LayoutServicable> mCallbacks;
    private static List<Layout> mLayouts;


    /**
     * The callback set is static, so constructing any instance replaces it and drops listeners
     * registered through earlier instances. Register listeners after construction.
     */
    protected LayoutService() {
        mCallbacks = new NoNullSet<>();
    }


    public void addCallback(LayoutServicable callback) {
        if (mCallbacks == null) {
            mCallbacks = new NoNullSet<>();
        }
        mCallbacks.add(callback);
    }

    /**
     * Returns a new Layout(key) placeholder when the cache is empty or has no matching id. An
     * empty cache also starts the fetch, so later calls can find the real entry.
     */
    public Layout fromKey(int key) {
        if (mLayouts != null) {

            for (Layout l : mLayouts) {
                if (l.getId() == key) {
                    return l;
                }
            }

        } else {
            startRequestFetchLayouts();

        }

        return new Layout(key);
    }

    public List<Layout> getLayouts() throws LayoutNotSetException {
        if (mLayouts == null) {
            throw new LayoutNotSetException("layouts are empty");
        }

        return mLayouts;
    }

    public static boolean areFetched() {
        return mLayouts != null;
    }

    public int getPages() {
        int number_of_pages = 0;
        try {
            number_of_pages = this.getLayouts().size();
        } catch (LayoutNotSetException e) {
            // do nothing
        }
        return number_of_pages;
    }



    public void startRequestFetchLayouts() {
        if (!mIsRunning) {
            mIsRunning = true;

            SIRequestBuilder builder = getNewRequestBuilder();
            builder.addCallback(new LayoutsResponseHandler());
            builder.setEndpoint("layout/list");
            builder.setMethod(RequestMethod.GET);
            builder.build().execute();
        }
    }

    protected abstract SIRequestBuilder getNewRequestBuilder();


    /**
     * Throws LayoutNotSetException before the fetch and returns null for an empty list. List.get
     * throws for a position outside 0..size-1.
     */
    public Layout getByPosition(int position) throws LayoutNotSetException {

        List<Layout> firstLayouts = this.getLayouts();
        if (firstLayouts == null || firstLayouts.size() == 0) {
            return null;
        }
        return firstLayouts.get(position);
    }

    /**
     * Returns 0 for a null item, an unfetched cache or no match, which looks the same as a match
     * at index 0. For ids 5, 7, 9, an item with id 7 gives 1 and id 8 gives 0.
     */
    public int indexOf(Layout item) {
        int response = 0;
        if (item != null) {
            List<Layout> ls;
            try {
                ls = this.getLayouts();
            } catch (LayoutNotSetException e) {
                return 0;
            }

            for (int i = 0; i < ls.size(); i++) {
                if (item.getId() == ls.get(i).getId()) {
                    response = i;
                    break;
                }
            }
        }
        return response;
    }

    public interface LayoutServicable extends ContextEnabled {
        void onLayoutsUpdated(List<Layout> layouts);
    }

    private class LayoutsResponseHandler implements Responsable {
        @Override
        public void onResult(ResponseInfo error, String result) {
            Type type = new TypeToken<ResponseList<Layout>>(){}.getType();
            Gson g = new Gson();

            try {
                ResponseList<Layout> resp = g.fromJson(result, type);
                // A result that fails to parse throws before mLayouts is set. The finally block
                // still clears mIsRunning, so the next fromKey can retry.
                mLayouts = resp.getItems();

                for (LayoutServicable s : mCallbacks) {
                    s.onLayoutsUpdated(mLayouts);
                }
            } finally {
                mIsRunning = false;
            }
        }

        @Override
        public void onError(ResponseInfo resApi, String result) {
            // Errors and cancellations leave mLayouts unchanged, so a null cache makes the next
            // fromKey send the request again.
            mIsRunning = false;
        }

        @Override
        public void onCancelled(ResponseInfo error) {
            mIsRunning = false;
        }
    }




}

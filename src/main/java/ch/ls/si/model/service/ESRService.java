/*
 * Keeps a process-wide list of ESR entries in static fields. initialize seeds the list with a
 * local "without ESR" entry of id 0. requestPayslips refetches the server list and appends it
 * after that entry, and the static lookups read the list by id, falling back to index 0 for
 * unknown ids. A handled response sets the synced flag and posts EventESRFetched on SimpleBus. The
 * list is created only in initialize, so that call must come first.
 */
package ch.ls.si.model.service;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import ch.dorroria.basecore.R;
import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.controller.events.EventESRFetched;
import ch.ls.si.model.ESR;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ESRService
{
    private static final String TAG = ESRService.class.getSimpleName();
    /**
     * Null until initialize. Index 0 holds the no-account entry and server entries follow it.
     */
    @Nullable
    private static List<ESR> mExtent;

    /**
     * Set when a list response has been handled, and cleared only by reset.
     */
    private static boolean mIsSynced;
    @Nullable
    private static ESR mNoAccountESR;

    public interface ESRServicable
    {
    }

    private ESRServicable mCallback;

    public static boolean isSynced()
    {
        return mIsSynced;
    }

    /**
     * Re-reads the no-account entry's name from resources for the new configuration. It does
     * nothing if that entry was never created.
     */
    public static void onConfigurationChanged(@Nullable Context context)
    {
        if (context == null) {
            Log.w(TAG, "Will not refresh ESR for new config because context is null");
        }
        else if (mNoAccountESR != null) {
            mNoAccountESR.name = context.getString(R.string.without_esr);
        }

    }

    private ESRService()
    {

    }

    public static ESRService createForDelegate(ESRServicable callback)
    {
        ESRService svc = new ESRService();
        svc.mCallback = callback;
        return svc;
    }

    public static void initialize(Context ctx)
    {
        mExtent = new ArrayList<>();
        ESR ps = getNoAccountPayslip(ctx);
        mExtent.add(ps);
    }

    /**
     * Creates the no-account entry once and reuses it, so initialize, requestPayslips and reset
     * all put back the same object.
     */
    private static ESR getNoAccountPayslip(Context ctx)
    {
        if (mNoAccountESR == null) {
            mNoAccountESR = new ESR();
            mNoAccountESR.id = 0;
            mNoAccountESR.name = ctx.getString(R.string.without_esr);
        }
        return mNoAccountESR;
    }


    /**
     * The list is cut back to the no-account entry before the response arrives, so lookups in the
     * meantime fall back to index 0.
     */
    public void requestPayslips()
    {
        mExtent.clear();
        mExtent.add(mNoAccountESR);

        SIRequestBuilder builder = SIRequestBuilder.create();
        builder.addCallback(new ESRResponseHandler());
        builder.setEndpoint("esr/list");
        builder.setMethod(RequestMethod.GET);
        builder.build().execute();
    }

    /**
     * Linear search that returns the index of the id, or 0 when it is absent. For example, ids [0,
     * 5, 9] give 2 for 9 and 0 for 7, which is the no-account entry.
     */
    public static int getIndexById(int id)
    {
        int ret = 0;
        for (int i = 0; i < mExtent.size(); i++) {
            if (mExtent.get(i).id == id) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    public static void reset()
    {
        mExtent.clear();
        mExtent.add(mNoAccountESR);
        mIsSynced = false;
    }

    public static String getNameById(int esr)
    {
        return mExtent.get(getIndexById(esr)).name;
    }

    public static List<ESR> getAll()
    {
        return mExtent;
    }

    public static ESR getByAccountId(int account_id)
    {
        return mExtent.get(getIndexById(account_id));
    }

    private class ESRResponseHandler implements Responsable
    {
        /**
         * Errors and cancels are ignored, leaving only the no-account entry and mIsSynced
         * unchanged.
         */
        @Override
        public void onCancelled(ResponseInfo resInfo)
        {

        }

        @Override
        public void onError(ResponseInfo resApi, String msg)
        {

        }

        @Override
        public void onResult(ResponseInfo resApi, String resp)
        {
            Type token = new TypeToken<ResponseList<ESR>>()
            {
            }.getType();

            ResponseList<ESR> resplist = new Gson().fromJson(resp, token);

            // Items are added only while the list holds just the no-account entry, so a second
            // response after one reset adds no duplicates.
            if (mExtent.size() == 1) {
                mExtent.addAll(resplist.getItems());
            }
            mIsSynced = true;
            SimpleBus.getBus().post(new EventESRFetched(ESR.class.getSimpleName()));
        }
    }
}

/*
 * Keeps a static cache of recipient accounts whose first entry is a placeholder "no account"
 * account, and answers title, id and index lookups from it. initialize must run before any lookup
 * or reset, because it creates the list with that placeholder. requestRecipientsAccounts sends a
 * GET to account/list and, when only the placeholder is cached, appends the fetched accounts. It
 * then marks the cache as in sync and posts EventRecipientAccountsFetched on SimpleBus.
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
import ch.ls.si.controller.events.EventRecipientAccountsFetched;
import ch.ls.si.model.RecipientAccount;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecipientAccountService {

    private static final String TAG = RecipientAccountService.class.getSimpleName();

    /**
     * Becomes true after a list response has been handled; only reset sets it back to false.
     */
    private static boolean mIsInSync;

    /**
     * Shared by all instances; index 0 is the placeholder once initialize has run.
     */
    private static List<RecipientAccount> mExtent;

    private static GsonBuilder mGsonBuilder;

    private static RecipientAccount mNoAccountAccount;

    private RecipientAccountServicable mCallback;

    private RecipientAccountService() {
    }

    public static RecipientAccountService createForDelegate(RecipientAccountServicable callback) {
        RecipientAccountService ras = new RecipientAccountService();
        ras.mCallback = callback;
        return ras;
    }

    /**
     * Created once, with its title taken from the given context; later calls return the same
     * object and ignore their context.
     */
    private static RecipientAccount getNoAccountAccount(Context ctx) {
        if (mNoAccountAccount == null) {
            mNoAccountAccount = new RecipientAccount();
            mNoAccountAccount.title = ctx.getString(R.string.no_account);
        }

        return mNoAccountAccount;
    }

    /**
     * Updates the title in place, so the cached list entry, which is the same object, shows the
     * new text. A null context only logs a warning.
     */
    public static void onConfigurationChanged(@Nullable Context context) {
        if(context == null)
            Log.w(TAG, "Will not refresh No Account account for new config because context is null");
        else {
            if (mNoAccountAccount != null) {
                mNoAccountAccount.title = context.getString(R.string.no_account);
            }
        }
    }

    /**
     * Replaces the whole list, so calling it again drops any accounts fetched earlier.
     */
    public static void initialize(Context ctx) {
        RecipientAccount rac = getNoAccountAccount(ctx);

        mExtent = new ArrayList<RecipientAccount>();
        mExtent.add(rac);
    }

    /**
     * Results arrive asynchronously in AccountsResponseHandler; errors and cancellations are
     * ignored there.
     */
    public void requestRecipientsAccounts() {
        SIRequestBuilder builder = SIRequestBuilder.create();
        builder.addCallback(new AccountsResponseHandler());
        builder.setEndpoint("account/list");
        builder.setMethod(RequestMethod.GET);
        builder.build().execute();
    }

    protected static GsonBuilder getGsonBuilder() {
        if (mGsonBuilder == null) {
            mGsonBuilder = new GsonBuilder();
        }
        return mGsonBuilder;
    }

    public static List<RecipientAccount> getAll() {
        return mExtent;
    }

    /**
     * Returns the first account whose title is equal to the given text, or null when none matches.
     */
    public static RecipientAccount getByTitle(String title) {
        for (RecipientAccount account : getAll()) {
            if (account.title.equals(title)) {
                return account;
            }
        }

        return null;
    }

    /**
     * Keeps the list order, so array index i matches getIndexById and the placeholder comes first.
     */
    public static String[] getAllAsStringArray() {
        List<RecipientAccount> all = getAll();
        String[] ret = new String[all.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = all.get(i).title;
        }

        return ret;
    }

    public static int getIdByTitle(String title) {
        return getByTitle(title).id;
    }

    /**
     * An unknown id returns 0, which points to the placeholder; e.g. getNameById(999) with no such
     * account returns the "no account" title.
     */
    public static int getIndexById(int account_id) {
        for (int i = 0; i < mExtent.size(); i++) {
            if (mExtent.get(i).id == account_id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Keeps the same placeholder object and clears the sync flag, so the next response appends the
     * accounts again.
     */
    public static void reset() {
        mExtent.clear();
        mExtent.add(mNoAccountAccount);
        mIsInSync = false;
    }

    public static String getNameById(int account_id) {
        return mExtent.get(getIndexById(account_id)).title;
    }

    public static boolean isInSync() {
        return mIsInSync;
    }

    private class AccountsResponseHandler implements Responsable {

        @Override
        public void onError(ResponseInfo resApi, String result) {
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onResult(ResponseInfo error, String result) {

            Type token = new TypeToken<ResponseList<RecipientAccount>>() {
            }.getType();
            ResponseList<RecipientAccount> resplist = (ResponseList<RecipientAccount>) getGsonBuilder()
                    .create().fromJson(result, token);
            // Appends only when the cache holds just the placeholder. With size 1 and n fetched
            // accounts, the size becomes n + 1, and a later response without reset appends nothing
            // but still marks the cache as in sync and posts the event.
            if (mExtent.size() == 1) {
                mExtent.addAll(resplist.getItems());
            }
            mIsInSync = true;
            // The event carries the simple class name "RecipientAccount".
            SimpleBus.getBus().post(
                    new EventRecipientAccountsFetched(RecipientAccount.class.getSimpleName()));
        }

        @Override
        public void onCancelled(ResponseInfo error) {
        }
    }

    public static RecipientAccount getByAccountId(int account_id) {
        return mExtent.get(getIndexById(account_id));
    }

    public interface RecipientAccountServicable {
    }

}

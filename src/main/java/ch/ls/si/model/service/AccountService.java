/*
 * Fetches the account overview from the overview/list endpoint and hands the parsed AccountSummary
 * to every registered delegate. Instances come only from createForDelegate, which registers the
 * first delegate. startRequestFetchAccountInfo sends the request and is guarded by a running flag,
 * so each instance has at most one fetch in flight. The flag is cleared when the request finishes,
 * fails or is cancelled, and only then can a new fetch start.
 */
package ch.ls.si.model.service;

import android.util.Log;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.model.response.ResponseItems;
import ch.ls.core.utils.NoNullSet;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.model.Total;
import ch.ls.si.model.serializer.TotalSerializer;
import ch.ls.si.model.summary.AccountSummary;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public final class AccountService implements Serializable {

    private static final String TAG = AccountService.class.getSimpleName();
    /**
     * Created lazily by addCallback; because the constructor is private and createForDelegate
     * always adds one delegate, it is non-null on every instance handed out.
     */
    private NoNullSet<AccountServiceDelegate> mCallbacks;
    private boolean mIsRunning;

    public NoNullSet<AccountServiceDelegate> getCallbacks() {
        return mCallbacks;
    }

    private AccountService() {
        // NOP
    }

    /**
     * A call made while a fetch is in flight is dropped after logging, not queued.
     */
    public void startRequestFetchAccountInfo(int clientId) {

        if (mIsRunning) {
            Log.w(TAG, "request is running, canceling...");
        } else {
            mIsRunning = true;

            SIRequestBuilder b = SIRequestBuilder.create();
            b.setMethod(RequestMethod.GET);
            b.setEndpoint("overview/list");

            // Only a positive id adds the client_id parameter; the no-argument overload passes 0,
            // so that request goes out without it.
            if (clientId > 0) {
                b.addPathParam("client_id", String.valueOf(clientId));
            }

            b.addCallback(new Responsable() {

                @Override
                public void onResult(ResponseInfo error, String result) {
                    GsonBuilder builder = new GsonBuilder();

                    Class<Total> total = Total.class;
                    TotalSerializer totalTypeAdapter = new TotalSerializer();

                    // TotalSerializer handles every Total met while parsing the summary, turning
                    // its name-to-number object into entries.
                    builder.registerTypeAdapter(total, totalTypeAdapter);

                    Type t =
                            new TypeToken<ResponseItems<AccountSummary>>() {
                            }.getType();

                    ResponseItems<AccountSummary> item = builder.create().fromJson(result, t);

                    // afterParse runs before any delegate sees the summary; with no items, no
                    // delegate is called, but the flag below is still cleared.
                    if (item.items != null) {
                        item.items.afterParse();

                        for (AccountServiceDelegate c : getCallbacks()) {
                            c.onAccountSummaryFetched(item.items);
                        }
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
            b.build().execute();
        }
    }

    public void startRequestFetchAccountInfo() {
        startRequestFetchAccountInfo(0);
    }

    /*
     * Instance creator
     */

    public static AccountService createForDelegate(AccountServiceDelegate callback) {
        AccountService as = new AccountService();
        as.addCallback(callback);
        return as;
    }

    private void addCallback(AccountServiceDelegate callback) {
        if (mCallbacks == null) {
            mCallbacks = new NoNullSet<>();
        }
        mCallbacks.add(callback);
    }

    public interface AccountServiceDelegate extends ContextEnabled {

        void onAccountSummaryFetched(AccountSummary summary);
    }
}

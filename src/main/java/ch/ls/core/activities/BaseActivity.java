/*
 * Base screen that shows toasts and an indeterminate spinner placed as the action bar's custom
 * view, and turns API error callbacks into user messages. While started, the activity is
 * registered with VolleyRequestHandler as the ActivityCallback, so request results reach onError
 * between onStart and onStop. Toasts and spinner changes are both posted with runOnUiThread, so
 * they may be called from any thread.
 */
package ch.ls.core.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import ch.dorroria.basecore.R;
import ch.ls.core.api.ActivityCallback;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.VolleyRequestHandler;
import ch.ls.core.api.response.APIResponse;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * activity to manage toasts and the action bar progress indicator in a screen
 */
public abstract class BaseActivity extends AppCompatActivity implements ActivityCallback{

    private static final String TAG =  BaseActivity.class.getSimpleName();
    /**
     * True between onStart and onStop; it is set here but not read in this class.
     */
    private boolean mIsVisible;

    @Override
    protected void onStart() {
        super.onStart();
        mIsVisible = true;
        VolleyRequestHandler.registerController(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsVisible = false;
        VolleyRequestHandler.unregisterController(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner starts hidden; setSupportProgressBarIndeterminateVisibility later finds it
        // again through getCustomView.
        ProgressBar progressContainer = new ProgressBar(this);
        progressContainer.setVisibility(View.GONE);
        progressContainer.setIndeterminate(true);
        ActionBar ab = getSupportActionBar();
        if (ab!=null) {
            ab.setDisplayShowCustomEnabled(true);
            ab.setCustomView(progressContainer);
        }
    }

    @Override
    public boolean isNullContext() {
        return this.getApplicationContext() == null;
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onError(@NonNull ResponseInfo resApi, String result) {
        // A missing connection shows the enum's own title without parsing the response body.
        if (resApi == ResponseInfo.NO_INTERNET){
            showToast(resApi.getTitle());
        }else {
            Gson gson = new Gson();
            APIResponse r;
            try {
                // Gson yields null for a null or empty body, and a malformed body throws
                // JsonParseException; both cases end in the generic message.
                r = gson.fromJson(result, APIResponse.class);
            } catch (JsonParseException e) {
                r = null;
            }
            if (r == null){
                showToast(this.getString(R.string.something_went_wrong));
            }else{
                // When the ResponseInfo says the error requires logout, the server message is
                // shown first and then logout is called.
                if (resApi.shouldLogOut()) {
                    showToast(r.errormessage);
                    logout();
                } else {
                    showToast(r.errormessage);
                }
            }
        }
    }

    @Override
    public void showToast(int title){
        showToast(this.getString(title));
    }

    public void showToast(final String m){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast is not tied to this activity's
                // window.
                Toast toast = Toast.makeText(getApplication(), m, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    public void showProgress(boolean showProgress) {
        setSupportProgressBarIndeterminateVisibility(showProgress);
    }

    @Override
    public void setSupportProgressBarIndeterminateVisibility(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when there is no action bar or no custom view, for example when
                // onCreate found no action bar.
                ActionBar actionBar = getSupportActionBar();
                if (actionBar!=null) {
                    View customView = actionBar.getCustomView();
                    if (customView != null) {
                        customView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });
    }
}

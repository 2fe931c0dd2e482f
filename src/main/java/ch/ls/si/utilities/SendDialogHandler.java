/*
 * Shows a send-via dialog listing every SendOption and passes the chosen option, with the endpoint
 * given to show(), to a callback. The expected call order is with(fragment), then
 * forDocument(document) or setCallback(callback), then show(endpoint). The callback is the state
 * shared between the setup calls and the click listener, and whichever of the two setters ran last
 * decides it.
 */
package ch.ls.si.utilities;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.fragments.UIBaseFragment;
import ch.ls.core.utils.DialogHandler;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.enums.SendOption;
import ch.ls.si.view.document.send.email.SendViaEmailOverviewFragment;
import ch.ls.si.view.document.send.post.SISendViaPostOverviewFragment;
import ch.ls.si.view.helpers.interfaces.OnSendOptionDialogClicked;

public class SendDialogHandler {

    public static final String TAG = SendDialogHandler.class.getSimpleName();

    /**
     * Each handler keeps the fragment it was created with.
     */
    private final UIBaseFragment mFragment;
    private OnSendOptionDialogClicked mCallback;

    public SendDialogHandler(UIBaseFragment frag) {
        mFragment = frag;
    }

    /**
     * Logs and returns without showing anything when the fragment has no activity or no callback
     * was set yet.
     */
    public void show(String endpoint) {
        Activity activity = mFragment.getActivity();
        if(activity == null){
            Log.e(TAG, "activity is null");
            return;
        }
        if (mCallback == null) {
            Log.e(TAG, "callback is not created. You must call .forDocument(DocumentData document) method before .show().");
            return;
        }
        DialogHandler.showMultiChoiceDialog(
                SIDialogMaker.cretate().getMultiChoiceDialog(mFragment.getActivity()),
                mFragment.getActivity(),
                R.string.send_via,
                SendOption.values(),
                new OnDialogItemClickListener(endpoint)
        );
    }

    public static SendDialogHandler with(UIBaseFragment baseFragment) {
        return new SendDialogHandler(baseFragment);
    }

    public SendDialogHandler setCallback(OnSendOptionDialogClicked callback) {
        mCallback = callback;
        return this;
    }

    /**
     * Replaces any callback given earlier to setCallback.
     */
    public SendDialogHandler forDocument(SIDocument document) {
        mCallback = new SendOptionsClickHandler(document);
        return this;
    }

    private class OnDialogItemClickListener implements View.OnClickListener {
        private final String endpoint;

        OnDialogItemClickListener(String endpoint) {
            this.endpoint = endpoint;
        }

        /**
         * Expects each item view's tag to hold its SendOption. It reads mCallback at click time,
         * so a later setCallback also changes an open dialog.
         */
        @Override
        public void onClick(View v) {
            SendOption so = (SendOption) v.getTag();
            mCallback.onSendOptionClicked(so, endpoint);
        }
    }

    /**
     * Opens the matching overview fragment on top of the handler's fragment, passing the document
     * and endpoint. An option other than email or post does nothing.
     */
    private class SendOptionsClickHandler implements OnSendOptionDialogClicked {

        private SIDocument _document;

        public SendOptionsClickHandler(SIDocument document) {
            _document = document;
        }

        @Override
        public void onSendOptionClicked(SendOption so, String endpoint) {
            switch (so) {
                case VIA_EMAIL:
                    mFragment.addFragment(SendViaEmailOverviewFragment.newInstance(_document, endpoint));
                    break;
                case VIA_POST:
                    mFragment.addFragment(SISendViaPostOverviewFragment.newInstance(_document, endpoint));
                    break;
            }
        }
    }

}

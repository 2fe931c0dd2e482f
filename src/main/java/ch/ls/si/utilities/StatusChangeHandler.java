/*
 * Lets the user change a document's status. build() shows a list dialog of the given statuses, and
 * a click posts the chosen status id to the server. The response handler then updates the
 * document, flags the old and new status lists for reload and tells the delegate. The dialog,
 * document and delegate are shared by the inner listener and response handler, and the dialog
 * stays open until a successful response dismisses it.
 */
package ch.ls.si.utilities;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import ch.dorroria.basecore.R;
import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.response.APIResponse;
import ch.ls.core.events.EventShowToast;
import ch.ls.core.helpers.AnOption;
import ch.ls.core.helpers.Optionable;
import ch.ls.core.model.helpers.DocumentStatus;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.utils.DialogHandler;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.controller.events.EventShouldReloadListForStatus;
import ch.ls.si.model.SIDocument;
import ch.ls.si.utilities.exceptions.StatusNotSetException;
import ch.ls.si.view.helpers.StatusChangeAble;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

public class StatusChangeHandler {

    public static final String TAG = StatusChangeHandler.class.getSimpleName();
    private final SIDocument mDocument;
    private final StatusChangeAble mDelegate;
    private final DocumentStatus[] mStatuses;

    public StatusChangeHandler(StatusChangeAble sch, SIDocument invoice, DocumentStatus[] s) {
        mDocument = invoice;
        mDelegate = sch;
        mStatuses = s;
    }

    /**
     * Each option carries its DocumentStatus as tag and its resource string title as label, in
     * array order; an empty array gives an empty list. The listener is created before the dialog
     * because createListDialog needs it, and gets the dialog only afterwards through setDialog.
     */
    public void build(String endpoint) {
        Optionable[] optionable = new Optionable[mStatuses.length];
        for (int i = 0; i < mStatuses.length; i++) {
            DocumentStatus status = mStatuses[i];
            optionable[i] = new AnOption(null, status, mDelegate.getActivity().getString(status.getTitle()));
        }
        OnDialogItemClickListener cl = new OnDialogItemClickListener(endpoint);
        Dialog dialog = DialogHandler.createListDialog(SIDialogMaker.cretate().getListDialog(mDelegate.getActivity()), mDelegate.getActivity(), R.string.change_status_to, optionable, cl, true);
        cl.setDialog(dialog);
        dialog.show();
    }

    /**
     * Returns a new builder with default settings on each call.
     */
    public static GsonBuilder getGsonBuilder(){
        return new GsonBuilder();
    }

    private class OnStatusSubmittedHandler implements Responsable {

        private SIDocument _documentData;
        private DocumentStatus _status;
        private final Dialog dialog;

        public OnStatusSubmittedHandler(Dialog dialog, SIDocument _invoice, DocumentStatus statusId) {
            this.dialog = dialog;
            _documentData = _invoice;
            _status = statusId;
        }

        /**
         * A cancelled request changes nothing and leaves the dialog open.
         */
        @Override
        public void onCancelled(ResponseInfo error) {
        }

        @Override
        public void onError(ResponseInfo resApi, String error) {
            mDelegate.onError(resApi, error);
        }

        @Override
        public void onResult(ResponseInfo resApi, String result) {
            Log.i(TAG, "result=" + result);
            // The body is parsed as an APIResponse. An error response only posts a toast with its
            // message and leaves the status unchanged.
            APIResponse response = getGsonBuilder().create().fromJson(result, APIResponse.class);
            if(!response.isError()){
                try{
                    TabEnabled oldStatus = null;
                    // The old status is read before it is overwritten. Both its list and, when the
                    // new status is TabEnabled, the new status's list can then be marked for
                    // reload and announced on the bus.
                    oldStatus = _documentData.getStatus();
                    _documentData.setStatus(_status);
                    oldStatus.shouldReloadList(true);
                    SimpleBus.getBus().post(new EventShouldReloadListForStatus(StatusChangeHandler.this, oldStatus));

                    if(_status instanceof TabEnabled){
                        ((TabEnabled) _status).shouldReloadList(true);
                        SimpleBus.getBus().post(new EventShouldReloadListForStatus(StatusChangeHandler.this, _status));
                    }
                    if(mDelegate != null && (!mDelegate.isNullContext())){
                        mDelegate.onListItemUpdated(oldStatus);
                    }
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                } catch (StatusNotSetException e){
                    // the document has no status; nothing to update
                }
            } else {
                SimpleBus.getBus().post(new EventShowToast(response.errormessage));
            }
        }
    }

    private class OnDialogItemClickListener implements View.OnClickListener {


        private Dialog dialog;

        private String endpoint;

        OnDialogItemClickListener(String endpoint) {
            this.endpoint = endpoint;
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Clicks on views whose tag is not an AnOption are only logged.
            if (tag != null && tag instanceof AnOption) {
                AnOption option = (AnOption) tag;
                DocumentStatus status = (DocumentStatus) option.getTag();
                JsonObject jo = new JsonObject();
                // Example: a status with id 3 and endpoint "docs" sends a POST to docs/status with
                // body {"status":3} and the document id as the "id" path parameter.
                jo.addProperty("status", status.getId());
                String data = jo.toString();
                SIRequestBuilder.create()
                        .setMethod(RequestMethod.POST)
                        .addPathParam("id", mDocument.getId() + "")
                        .setBodyParams(data)
                        .setEndpoint(endpoint + "/status")
                        .addCallback(new OnStatusSubmittedHandler(dialog, mDocument, status))
                        .build()
                        .execute();
            } else {
                Log.e(TAG, "not an instance of statusable");
            }


        }

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

    }
}

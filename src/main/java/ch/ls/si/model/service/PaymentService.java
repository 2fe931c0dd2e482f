/*
 * Lists, adds and deletes the payments of one nonrecurring invoice over the API, parsing responses
 * with Gson and reporting to PaymentServiceDelegate listeners. Each request method sets mIsRunning
 * and returns at once if a request on the same instance is still pending; onResult, onError and
 * onCancelled each clear it again. Delegates are held in one static set shared by all instances,
 * so a result from any instance reaches every registered delegate. After a successful add with an
 * automatic status change, or after any successful delete, the partially-paid status and the
 * invoice's own status are flagged to reload their lists, and an event is posted on SimpleBus.
 */
package ch.ls.si.model.service;

import android.util.Log;

import ch.ls.core.api.RequestMethod;
import ch.ls.core.api.Responsable;
import ch.ls.core.api.ResponseInfo;
import ch.ls.core.api.exclusion_stategy.CreatingExclusionStrategy;
import ch.ls.core.api.response.APIResponse;
import ch.ls.core.helpers.ContextEnabled;
import ch.ls.core.model.response.ResponseId;
import ch.ls.core.model.response.ResponseList;
import ch.ls.core.model.serializer.LocalDateSerializer;
import ch.ls.core.utils.NoNullSet;
import ch.ls.core.utils.SimpleBus;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.controller.events.EventShouldReloadListForStatus;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.Payment;
import ch.ls.si.model.enums.KeepStatus;
import ch.ls.si.model.enums.PaymentMethod;
import ch.ls.si.model.enums.PaymentType;
import ch.ls.si.model.serializer.PaymenMethodSerializer;
import ch.ls.si.model.serializer.PaymentMethodSerializer;
import ch.ls.si.utilities.exceptions.StatusNotSetException;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.joda.time.LocalDate;

public class PaymentService {

    protected static final String TAG = PaymentService.class.getSimpleName();
    /**
     * Static, so delegates added through any instance are notified by every instance, until their
     * screen is gone (see getCallbacks).
     */
    private static NoNullSet<PaymentServiceDelegate> mCallback;


    /**
     * Per instance, unlike the delegate set, so two instances may have requests running at once.
     */
    private boolean mIsRunning;

    /**
     * Private, so instances come only from createForDelegate with a delegate already registered.
     */
    private PaymentService() {
    }

    public static PaymentService createForDelegate(PaymentServiceDelegate delegate) {
        PaymentService ps = new PaymentService();
        ps.addCallback(delegate);
        return ps;
    }

    private void addCallback(PaymentServiceDelegate callback) {
        NoNullSet<PaymentServiceDelegate> callbacks = getCallbacks();
        callbacks.add(callback);
    }

    public void startRequestPayments(NonrecurringInvoice nonrecurringInvoice) {
        // A call made while a request is pending is dropped, and the caller gets no callback for
        // it.
        if(mIsRunning) return;

        mIsRunning = true;

        SIRequestBuilder b = SIRequestBuilder.create();
        b.setEndpoint("payment/list");

        final String idv = String.valueOf(nonrecurringInvoice.getId());
        // Filters the list on the invoice's id; for example, id 42 gives invoice_id:42.
        b.addPathParam("filter","invoice_id:"+idv);
        b.setMethod(RequestMethod.GET);
        b.addCallback(new Responsable() {
            @Override
            public void onResult(ResponseInfo error, String result) {
                Log.d(TAG, "result=" + result);

                // These adapters read the date, payment type, payment method and KeepStatus fields
                // in the server's encoding.
                GsonBuilder b = new GsonBuilder();
                b.registerTypeAdapter(LocalDate.class, new LocalDateSerializer());
                b.registerTypeAdapter(PaymentType.class, new PaymentTypeSerializer());
                b.registerTypeAdapter(PaymentMethod.class, new PaymenMethodSerializer());
                b.registerTypeAdapter(KeepStatus.class, new ThenSerializer());
                final Gson gson = b.create();
                Type type = new TypeToken<ResponseList<Payment>>() {}.getType();
                ResponseList<Payment> payments = gson.fromJson(result, type);

                // Cleared before delegates run, so a delegate may start another request from its
                // callback.
                mIsRunning = false;
                for(PaymentServiceDelegate delegate: getCallbacks()){
                    delegate.onPaymentsFetched(payments.getItems());
                }
            }

            @Override
            public void onError(ResponseInfo resApi, String result) {
                // A failed list fetch only clears the flag, and delegates are not told.
                mIsRunning = false;
            }

            @Override
            public void onCancelled(ResponseInfo error) {
                mIsRunning = false;
            }
        });

        b.build().execute();
    }

    private NoNullSet<PaymentServiceDelegate> getCallbacks() {
        if(mCallback == null) mCallback =  new NoNullSet<>();
        return NoNullSet.withoutNullContexts(mCallback);
    }

    /**
     * Shared by the add path. endpoint picks the payment/ sub-path, and exclusionStrategy decides
     * which payment fields go into the body.
     */
    private void startRequestModifyPayment(final NonrecurringInvoice invoice, final Payment payment, final String endpoint, final ExclusionStrategy exclusionStrategy) {
        if(mIsRunning) return;

        mIsRunning = true;


        SIRequestBuilder b = SIRequestBuilder.create();
        b.setEndpoint("payment/" + endpoint);
        b.setMethod(RequestMethod.POST);

        GsonBuilder gb = new GsonBuilder();
        gb.setExclusionStrategies(exclusionStrategy);
        registerTypeAdapter(gb);

        final Gson gson = gb.create();
        JsonElement jsonElement = gson.toJsonTree(payment);
        // invoice_id is added to the serialised tree rather than held on Payment; this is what
        // links the payment to the invoice in the body.
        jsonElement.getAsJsonObject().addProperty("invoice_id", invoice.getId());
        b.setBodyParams(gson.toJson(jsonElement));

        b.addCallback(new Responsable() {
            @Override
            public void onResult(ResponseInfo error, String result) {
                Log.d(TAG, "result=" + result);

                GsonBuilder b = new GsonBuilder();

                // A plain Gson is enough here because only the error flag and the new id are read.
                final ResponseId rid = b.create().fromJson(result, ResponseId.class);

                mIsRunning = false;

                if(rid.isError()){
                    for(PaymentServiceDelegate delegate : getCallbacks()){
                        delegate.onError(error, result);
                    }
                } else {
                    // On success, the server's id is written back into the same Payment object
                    // that delegates then receive.
                    payment.setId(rid.getId());
                    // Status lists are flagged for reload only when the payment asks to change the
                    // invoice status.
                    if(payment.getKeepStatus() == KeepStatus.AUTOMATICALLY_CHANGE_STATUS){
                        NonrecurringInvoice.Status.PARTIALLY_PAID.shouldReloadList(true);
                        try {
                            // If the invoice has no status, StatusNotSetException skips the reload
                            // flag and the bus event, but delegates are still told of the save.
                            invoice.getStatus().shouldReloadList(true);
                            SimpleBus.getBus().post(new EventShouldReloadListForStatus(PaymentService.this, invoice.getStatus()));
                        } catch (StatusNotSetException ignored) {
                        }
                    }


                    for(PaymentServiceDelegate delegate : getCallbacks()){
                        delegate.onPaymentSaved(payment);
                    }
                }
            }

            @Override
            public void onError(ResponseInfo resApi, String result) {
                // Unlike the fetch and delete paths, a transport error here is passed on to
                // delegates.
                for(PaymentServiceDelegate delegate : getCallbacks()){
                    delegate.onError(resApi,result);
                }
                mIsRunning = false;
            }

            @Override
            public void onCancelled(ResponseInfo error) {
                mIsRunning = false;
            }
        });
        b.build().execute();
    }

    public void startRequestCreatePayment(NonrecurringInvoice invoice, Payment payment) {
        // The creating strategy decides which payment fields are left out of the new payment's
        // body.
        startRequestModifyPayment(invoice, payment, "add", new CreatingExclusionStrategy());
    }

    private static void registerTypeAdapter(GsonBuilder gb) {
        gb.registerTypeAdapter(LocalDate.class, new LocalDateSerializer());
        gb.registerTypeAdapter(PaymentType.class, new PaymentTypeSerializer());
        gb.registerTypeAdapter(PaymentMethod.class, new PaymentMethodSerializer());
        gb.registerTypeAdapter(KeepStatus.class, new ThenSerializer());
    }

    public void startRequestRemovePayment(final NonrecurringInvoice invoice, final Payment payment) {
        if(mIsRunning) return;

        mIsRunning = true;

        SIRequestBuilder b = SIRequestBuilder.create();
        b.setEndpoint("payment/delete");

        // Only the payment id identifies what to delete; the invoice is used only for the status
        // reload afterwards.
        b.addPathParam("id", String.valueOf(payment.getId()));
        b.setMethod(RequestMethod.POST);
        b.addCallback(new Responsable() {
            @Override
            public void onResult(ResponseInfo error, String result) {
                Log.d(TAG, "result=" + result);

                GsonBuilder b = new GsonBuilder();

                // APIResponse is read only for its error flag.
                final APIResponse respId = b.create().fromJson(result, APIResponse.class);

                mIsRunning = false;
                if(respId.isError()){
                    for(PaymentServiceDelegate delegate : getCallbacks()){
                        delegate.onError(error, result);
                    }
                } else {
                    // the invoice's status follows its payments: its lists reload as after adding one
                    NonrecurringInvoice.Status.PARTIALLY_PAID.shouldReloadList(true);
                    try {
                        // A missing invoice status skips this reload and the event, but
                        // onPaymentRemoved still fires.
                        invoice.getStatus().shouldReloadList(true);
                        SimpleBus.getBus().post(new EventShouldReloadListForStatus(PaymentService.this, invoice.getStatus()));
                    } catch (StatusNotSetException ignored) {
                    }
                    for(PaymentServiceDelegate delegate: getCallbacks()){
                        delegate.onPaymentRemoved(payment);
                    }
                }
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

    /**
     * onError, which the add and delete paths call, is inherited rather than declared here.
     */
    public interface PaymentServiceDelegate extends ContextEnabled {

        void onPaymentsFetched(ArrayList<Payment> payments);

        void onPaymentRemoved(Payment payment);

        void onPaymentSaved(Payment payment);

    }

}

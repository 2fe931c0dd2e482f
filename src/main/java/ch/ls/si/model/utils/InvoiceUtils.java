/*
 * Parses single invoices from JSON with Gson, registering serializers for the payment-method
 * enums, the workflow process list and the invoice status. fromJsonGet builds a fresh builder,
 * applies registerTypeAdapter and parses the body, and other callers can apply registerTypeAdapter
 * to their own builder. Invoice status is read and written as its integer key.
 */
package ch.ls.si.model.utils;

import ch.ls.si.config.Analytics;
import ch.ls.si.model.ESR;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.WorkflowProcess;
import ch.ls.si.model.enums.DebitDirect;
import ch.ls.si.model.enums.LSVPlus;
import ch.ls.si.model.enums.PayPal;
import ch.ls.si.model.enums.PostFinance;
import ch.ls.si.model.enums.SinglePage;
import ch.ls.si.model.serializer.DebitDirectSerializer;
import ch.ls.si.model.serializer.LSVPlusSerializer;
import ch.ls.si.model.serializer.PaypalSerializer;
import ch.ls.si.model.serializer.PostfinanceSerializer;
import ch.ls.si.model.serializer.SinglePageSerializer;
import ch.ls.si.model.serializer.WorkflowProcessListSerializer;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class InvoiceUtils {

    /**
     * Gson returns null for a null or empty body and throws JsonSyntaxException on malformed JSON.
     */
    public static NonrecurringInvoice fromJsonGet(String resultBody) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        registerTypeAdapter(gsonBuilder);
        return gsonBuilder.create().fromJson(resultBody, NonrecurringInvoice.class);
    }

    public static void registerTypeAdapter(GsonBuilder gsonBuilder) {
        gsonBuilder.registerTypeAdapter(SinglePage.class, new SinglePageSerializer());
        gsonBuilder.registerTypeAdapter(LSVPlus.class, new LSVPlusSerializer());
        gsonBuilder.registerTypeAdapter(SinglePage.class, new SinglePageSerializer());
        gsonBuilder.registerTypeAdapter(DebitDirect.class, new DebitDirectSerializer());
        gsonBuilder.registerTypeAdapter(ESR.class, new SinglePageSerializer());
        gsonBuilder.registerTypeAdapter(PayPal.class, new PaypalSerializer());
        gsonBuilder.registerTypeAdapter(PostFinance.class, new PostfinanceSerializer());
        gsonBuilder.registerTypeAdapter(new TypeToken<ArrayList<WorkflowProcess>>() {
                                        }.getType(),
                new WorkflowProcessListSerializer());
        gsonBuilder.registerTypeAdapter(NonrecurringInvoice.Status.class,
                new InvoiceStatusDeserializer());
    }

    /**
     * Handles NonrecurringInvoice.Status in both directions, since one registration covers both
     * the deserializer and serializer roles.
     */
    private static class InvoiceStatusDeserializer implements
            JsonDeserializer<NonrecurringInvoice.Status>,
            JsonSerializer<NonrecurringInvoice.Status> {

        @Override
        public NonrecurringInvoice.Status deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context)
                throws JsonParseException {
            if (!json .isJsonPrimitive()) {
                // only primitive keys are mapped, anything else gives null
                return null;
            }
            try {
                // A numeric key that fromKey does not know is reported to Analytics and becomes
                // null, so the invoice still parses without a status. A non-numeric string
                // primitive makes getAsInt throw instead.
                return NonrecurringInvoice.Status.fromKey(json .getAsInt());
            } catch (NonrecurringInvoice.NonrecurringInvoiceException e) {
                // unknown key, report the exception
                Analytics.reportException(e);
            }
            return null;
        }

        @Override
        public JsonElement serialize(NonrecurringInvoice.Status src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            // Writes the id as a JSON number, the same form deserialize reads back through
            // fromKey, so a status round-trips unchanged.
            return new JsonPrimitive(src .getId());
        }
    }
}

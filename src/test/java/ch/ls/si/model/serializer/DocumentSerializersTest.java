/*
 * Checks how the document services turn documents into request bodies and read them back from
 * responses. body() calls a service's create or edit body builder through reflection and catches
 * the string it would send, while item() reads a {"item": ...} response with that service's
 * getGsonBuilder(); assertHas and assertLacks then compare single keys of the parsed JSON. The
 * tests cover enums sent as integer or string keys, nested objects sent as ids, texts and workflow
 * processes keyed by status, and the fallback each type uses for an unknown key. The recurring
 * invoice request is serialized by a plain Gson without the services' adapters.
 */
package ch.ls.si.model.serializer;

import static org.junit.Assert.*;

import ch.ls.core.model.Language;
import ch.ls.core.model.Layout;
import ch.ls.core.model.Signature;
import ch.ls.core.model.Speed;
import ch.ls.core.model.response.ResponseItem;
import ch.ls.core.model.service.CurrencyService;
import ch.ls.si.api.SIRequestBuilder;
import ch.ls.si.model.Client;
import ch.ls.si.model.Confirmation;
import ch.ls.si.model.DocumentText;
import ch.ls.si.model.NonrecurringInvoice;
import ch.ls.si.model.Offer;
import ch.ls.si.model.Option;
import ch.ls.si.model.Position;
import ch.ls.si.model.Receipt;
import ch.ls.si.model.RecurringInvoice;
import ch.ls.si.model.SIContact;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.UnitType;
import ch.ls.si.model.VatIncluded;
import ch.ls.si.model.WorkflowProcess;
import ch.ls.si.model.enums.AcceptOnline;
import ch.ls.si.model.enums.Action;
import ch.ls.si.model.enums.DebitDirect;
import ch.ls.si.model.enums.DiscountType;
import ch.ls.si.model.enums.LSVPlus;
import ch.ls.si.model.enums.PayPal;
import ch.ls.si.model.enums.PostFinance;
import ch.ls.si.model.enums.SinglePage;
import ch.ls.si.model.response.ResponseDefaultDocument;
import ch.ls.si.model.service.ConfirmationService;
import ch.ls.si.model.service.DocumentService;
import ch.ls.si.model.service.NonrecurringInvoiceService;
import ch.ls.si.model.service.OfferService;
import ch.ls.si.model.service.ReceiptService;
import ch.ls.si.model.service.recurring.req_add.RequestRecurringInvoice;
import ch.ls.si.utilities.exceptions.StatusNotSetException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Documents as the services send them (their create/edit body builders) and read them (their
 * getGsonBuilder()), and the recurring invoice request.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentSerializersTest {

    /** The body that the service's setCreateBodyParams / setEditBodyParams hands to the request. */
    static JsonObject body(DocumentService service, boolean create, SIDocument doc) throws Exception {
        // The builders are looked up on DocumentService, which declares them, because
        // getDeclaredMethod does not search supertypes; setAccessible lets the call go through
        // whatever their access.
        Method m = DocumentService.class.getDeclaredMethod(create ? "setCreateBodyParams" : "setEditBodyParams",
                SIDocument.class, SIRequestBuilder.class);
        m.setAccessible(true);
        // A one-element array, because the anonymous builder below can only capture an effectively
        // final local; it holds the body string.
        final String[] sent = new String[1];
        // The anonymous SIRequestBuilder keeps the body instead of passing it on, so only what the
        // service built is seen.
        m.invoke(service, doc, new SIRequestBuilder() {
            @Override
            public SIRequestBuilder setBodyParams(String bodyParams) {
                sent[0] = bodyParams;
                return this;
            }
        });
        // Parsing the string back into a JsonObject lets assertions compare values by JSON kind
        // instead of by text layout.
        return JsonParser.parseString(sent[0]).getAsJsonObject();
    }

    /** The item of a {"item": ...} response read with the service's getGsonBuilder(). */
    static <T> T item(DocumentService service, String itemJson, TypeToken<ResponseItem<T>> type) {
        // The TypeToken keeps T at runtime, so Gson knows which document class to build inside
        // ResponseItem; reading through the service's own builder applies the adapters that
        // service registers.
        ResponseItem<T> resp = service.getGsonBuilder().create().fromJson("{item:" + itemJson + "}", type.getType());
        return resp.item;
    }

    /** Every key of expectedJson is in actual with an equal JSON value (1 and "1" differ). */
    static void assertHas(JsonObject actual, String expectedJson) {
        // Only the expected keys are checked and extra keys in actual are ignored; a missing key
        // yields null from get(), so it fails with the key as message.
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(expectedJson).getAsJsonObject().entrySet()) {
            assertEquals(e.getKey(), e.getValue(), actual.get(e.getKey()));
        }
    }

    static void assertLacks(JsonObject actual, String... keys) {
        // has() is also true for a key present as JSON null, so a key written with a null value
        // fails here too.
        for (String key : keys) {
            assertFalse(key, actual.has(key));
        }
    }

    @Test
    public void offerBodySendsEnumsAsKeysNestedObjectsAsIdsAndApiDates() throws Exception {
        Offer offer = new Offer();
        offer.setId(5);
        // ACCEPTED only appears in the edit body, where it goes out as 9.
        offer.status = Offer.Status.ACCEPTED;
        offer.acceptonline = AcceptOnline.ACTIVATED;
        // The client goes out as client_id 42, layout and signature as ids 3 and 8, the currency
        // as its code and the date as yyyy-MM-dd.
        offer.setClient(new Client(42, "ACME"));
        offer.currency = CurrencyService.fromKey("CHF");
        offer.setDate(new LocalDate(2024, 3, 5));
        offer.discount_type = DiscountType.VALUE;
        // The language goes out as its code "en"; discount_type VALUE and vat_included
        // ALL_PRICES_INCLUDING both go out as 1.
        offer.language = Language.ENGLISH;
        offer.vat_included = VatIncluded.ALL_PRICES_INCLUDING;
        offer.layout_id = new Layout(3);
        offer.signature_id = new Signature(8);

        JsonObject create = body(new OfferService(), true, offer);
        assertHas(create, "{acceptonline:1, client_id:42, currency:'CHF', date:'2024-03-05', discount_type:1,"
                + " language:'en', vat_included:1, layout_id:3, signature_id:8}");
        // id is internal, status edit-only; unset values are left out
        assertLacks(create, "id", "status", "due", "isComplete", "title");
        JsonObject edit = body(new OfferService(), false, offer);
        // The edit body adds status under its id and keeps the same enum keys as the create body.
        assertHas(edit, "{status:9, acceptonline:1}");
        assertLacks(edit, "id");
    }

    @Test
    public void statusIsSentAsItsIdExceptInCreateBodiesOfEditOnlyStatuses() throws Exception {
        Confirmation confirmation = new Confirmation();
        confirmation.setStatus(Confirmation.Status.BILLED);
        // Confirmation and receipt statuses are sent even on create: BILLED as 10, DRAFT as 7.
        assertHas(body(new ConfirmationService(null), true, confirmation), "{status:10}");
        Receipt receipt = new Receipt();
        receipt.setStatus(Receipt.Status.DRAFT);
        assertHas(body(new ReceiptService(null), true, receipt), "{status:7}");
        NonrecurringInvoice invoice = new NonrecurringInvoice();
        invoice.setStatus(NonrecurringInvoice.Status.PAID);
        // A PAID invoice status is left out of the create body and sent as 2 on edit.
        assertLacks(body(new NonrecurringInvoiceService(null), true, invoice), "status");
        assertHas(body(new NonrecurringInvoiceService(null), false, invoice), "{status:2}");
    }

    @Test
    public void textsAreKeyedByStatusAndDefaultPlaceholdersAreNotSent() throws Exception {
        Offer offer = new Offer();
        List<DocumentText> texts = new ArrayList<>();
        texts.add(new DocumentText(DocumentText.Status.REMINDER, "R", "I", null));
        // adds placeholders for the other statuses; of those only STANDARD's is sent
        offer.setTexts(DocumentText.getTextsCreateDefaults(texts));
        // REMINDER's text is keyed "12" and its null conditions is left out; the STANDARD
        // placeholder goes out empty under "default".
        assertEquals(JsonParser.parseString("{'12':{title:'R', introduction:'I'}, default:{}}"),
                body(new OfferService(), true, offer).get("texts"));

        // Read through ConfirmationService's builder into the default-document response; "12" is
        // REMINDER again and "99" matches no status.
        List<DocumentText> read = new ConfirmationService(null).getGsonBuilder().create().fromJson(
                "{texts:{default:{title:'D'}, '12':{title:'R', conditions:null}, '99':{title:'X'}}}",
                ResponseDefaultDocument.class).texts;
        // status order, "default" last, unknown keys ignored
        assertEquals(2, read.size());
        assertEquals(DocumentText.Status.REMINDER, read.get(0).status);
        assertEquals("R", read.get(0).title);
        // A JSON null conditions stays null instead of becoming an empty string.
        assertNull(read.get(0).conditions);
        assertEquals(DocumentText.Status.STANDARD, read.get(1).status);
        assertEquals("D", read.get(1).title);

        // the document serializer writes and reads the document's and each text's title under "title"
        offer.title = "T";
        // Called with null type and context, so the serializer must not rely on either.
        JsonObject written = new OfferSerializer().serialize(offer, null, null).getAsJsonObject();
        assertHas(written, "{title:'T'}");
        // Unlike the service body, the serializer writes the null conditions as an empty string.
        assertHas(written.getAsJsonObject("texts"), "{'12':{title:'R', introduction:'I', conditions:''}}");
        Offer back = new OfferSerializer().deserialize(JsonParser.parseString("{title:'T', texts:{default:{title:'D'}}}"), null, null);
        // The "default" key comes back as the first text, with STANDARD's title, next to the
        // document title.
        assertEquals(Arrays.asList("T", "D"), Arrays.asList(back.title, back.getTexts().get(0).title));
    }

    @Test
    public void readDocumentMapsKeysBackAndUnknownKeysFallBackPerType() {
        TypeToken<ResponseItem<Offer>> type = new TypeToken<ResponseItem<Offer>>() {};
        // Each key maps back: status 8 to DECLINED, client_id to a client with id 42, the currency
        // code to a CurrencyService instance, and the empty due to null.
        Offer offer = item(new OfferService(), "{id:5, status:8, acceptonline:1, client_id:42, currency:'EUR',"
                + " date:'2024-03-05', due:'', discount_type:1, vat_included:0, language:'fr'}", type);
        assertEquals(5, offer.id);
        assertEquals(Offer.Status.DECLINED, offer.status);
        assertEquals(AcceptOnline.ACTIVATED, offer.acceptonline);
        assertEquals(42, offer.client_id.getId());
        // The currency read is the very instance fromKey returns for "EUR", not an equal copy.
        assertSame(CurrencyService.fromKey("EUR"), offer.currency);
        assertEquals(new LocalDate(2024, 3, 5), offer.date);
        assertNull(offer.due);
        assertEquals(DiscountType.VALUE, offer.discount_type);
        // vat_included 0 reads as ALL_PRICES_EXCLUDING, and language "fr" as FRENCH.
        assertEquals(VatIncluded.ALL_PRICES_EXCLUDING, offer.vat_included);
        assertEquals(Language.FRENCH, offer.language);

        // Unknown values: 77 has no status, 5 no acceptonline, 9 and 2 no discount or VAT mode,
        // "DE" in upper case no language, and "XYZ" no currency.
        Offer unknown = item(new OfferService(), "{status:77, acceptonline:5, discount_type:9, vat_included:2,"
                + " language:'DE', currency:'XYZ'}", type);
        assertNull(unknown.status);
        // acceptonline is the only one of these that falls back to a value, DEACTIVATED; the
        // others become null.
        assertEquals(AcceptOnline.DEACTIVATED, unknown.acceptonline);
        assertNull(unknown.discount_type);
        assertNull(unknown.vat_included);
        assertNull(unknown.language);
        assertNull(unknown.currency);
        // An object status gives null, but a word fails the whole read with a
        // NumberFormatException, as it does for costs.
        assertNull(item(new OfferService(), "{status:{}}", type).status);
        assertThrows(NumberFormatException.class, () -> item(new OfferService(), "{status:'open'}", type));
    }

    @Test
    public void invoiceStatusAndPaymentOptionsAreIntKeysWithTheirFallbacks() throws Throwable {
        TypeToken<ResponseItem<NonrecurringInvoice>> type = new TypeToken<ResponseItem<NonrecurringInvoice>>() {};
        NonrecurringInvoiceService service = new NonrecurringInvoiceService(null);
        // lsvplus comes as the string "1" and still reads as YES, like the numeric 1 of the other
        // options.
        NonrecurringInvoice read = item(service,
                "{status:11, esr_singlepage:1, lsvplus:'1', dd:1, paypal:1, postfinance:1}", type);
        assertEquals(NonrecurringInvoice.Status.PARTIALLY_PAID, read.getStatus());
        // esr_singlepage 1 gives ADDITIONAL_PAGE, and 1 gives each payment option's yes or
        // generate-and-print value.
        assertEquals(SinglePage.ADDITIONAL_PAGE, read.esr_singlepage);
        assertEquals(LSVPlus.YES, read.lsvplus);
        assertEquals(DebitDirect.YES, read.dd);
        assertEquals(PayPal.GENERATE_AND_PRINT, read.paypal);
        assertEquals(PostFinance.GENERATE_AND_PRINT, read.postfinance);

        // an unknown invoice status is reported and read as null; the payment options fall back
        NonrecurringInvoice unknown = item(service,
                "{status:55, esr_singlepage:7, lsvplus:3, dd:2, paypal:9, postfinance:4}", type);
        assertThrows(StatusNotSetException.class, unknown::getStatus);
        // Each unknown payment option falls back to its no or do-not-print value, and
        // esr_singlepage to SINGLE_PAGE.
        assertEquals(SinglePage.SINGLE_PAGE, unknown.esr_singlepage);
        assertEquals(LSVPlus.NO, unknown.lsvplus);
        assertEquals(DebitDirect.NO, unknown.dd);
        assertEquals(PayPal.DO_NOT_PRINT, unknown.paypal);
        assertEquals(PostFinance.DO_NOT_PRINT, unknown.postfinance);

        // the create body drops esr_number while no ESR account is chosen
        read.esr_number = "0100";
        JsonObject noEsr = body(service, true, read);
        // The options read as enums go out again as the same integer keys.
        assertHas(noEsr, "{esr_singlepage:1, lsvplus:1, dd:1, paypal:1, postfinance:1}");
        assertLacks(noEsr, "esr_number");
        // Once an ESR account id is set, esr_number is sent along with it.
        read.esr_id = 3;
        assertHas(body(service, true, read), "{esr_id:3, esr_number:'0100'}");
    }

    @Test
    public void workflowProcessesAreKeyedByStatusIdAndOnlyActiveOnesAreSent() throws Exception {
        // REMINDER has no action: the default action is sent
        WorkflowProcess reminder = new WorkflowProcess.Builder().status(WorkflowProcess.Status.REMINDER)
                .active(true).days(5).build();
        // VIA_POST with ECONOMY speed goes out as action 3 with options {speed:2}.
        WorkflowProcess second = new WorkflowProcess.Builder().status(WorkflowProcess.Status.SECOND_REMINDER)
                .active(true).action(Action.VIA_POST).options(new Option(Speed.ECONOMY)).build();
        // VIA_EMAIL with a contact goes out as action 2 with options holding only the contact's
        // e-mail.
        WorkflowProcess third = new WorkflowProcess.Builder().status(WorkflowProcess.Status.THIRD_REMINDER)
                .active(true).action(Action.VIA_EMAIL).options(new Option(SIContact.fromEmail("a@b.ch"))).build();
        NonrecurringInvoice invoice = new NonrecurringInvoice();
        // FIRST_REMINDER is built without active, so it is left out of the map; the three active
        // ones are keyed "12", "4" and "5".
        invoice.process = new ArrayList<>(Arrays.asList(reminder,
                new WorkflowProcess(WorkflowProcess.Status.FIRST_REMINDER), second, third));
        // active goes out as the string "1", unset days as 0, and an entry without options as an
        // empty array.
        assertEquals(JsonParser.parseString("{'12':{active:'1', days:5, action:1, options:[]},"
                        + " '4':{active:'1', days:0, action:3, options:{speed:2}},"
                        + " '5':{active:'1', days:0, action:2, options:{client_email:'a@b.ch'}}}"),
                body(new NonrecurringInvoiceService(null), false, invoice).get("process"));

        TypeToken<ResponseItem<NonrecurringInvoice>> type = new TypeToken<ResponseItem<NonrecurringInvoice>>() {};
        // Key "3" has both speed and e-mail, "12" is inactive with an empty options array, "4" has
        // only an e-mail, and "99" matches no status.
        List<WorkflowProcess> read = item(new NonrecurringInvoiceService(null), "{process:{"
                + "'3':{active:1, days:7, action:2, options:{speed:1, client_email:'x@y.ch'}},"
                + "'12':{active:0, options:[]}, '4':{options:{client_email:'x@y.ch'}}, '99':{active:1}}}", type).process;
        // enum order (REMINDER is declared first), unknown keys ignored, speed wins over e-mail
        assertEquals(3, read.size());
        assertEquals(WorkflowProcess.Status.REMINDER, read.get(0).status);
        // The "12" entry: active 0 gives false, and an empty options array gives null.
        assertFalse(read.get(0).active);
        assertNull(read.get(0).options);
        // The "3" entry: action 2 reads as VIA_EMAIL and speed 1 as PRIORITY.
        assertTrue(read.get(1).active);
        assertEquals(Action.VIA_EMAIL, read.get(1).action);
        assertEquals(Speed.PRIORITY, read.get(1).options.speed);
        assertNull(read.get(1).options.client);
        // The "4" entry keeps its e-mail as a contact.
        assertEquals("x@y.ch", read.get(2).options.client.getEmail());
        // An empty array in place of the process object reads as an empty list.
        assertTrue(item(new NonrecurringInvoiceService(null), "{process:[]}", type).process.isEmpty());
    }

    @Test
    public void recurringInvoiceRequestSendsKeysMonthsIdsAndZeroForUnsetOptions() {
        RecurringInvoice invoice = new RecurringInvoice();
        invoice.currency = CurrencyService.fromKey("CHF");
        invoice.setDate(new LocalDate(2024, 1, 15));
        invoice.setRecurringFrequency(RecurringInvoice.Frequency.QUARTERLY);
        invoice.setClient(new Client(42, "ACME"));
        invoice.setClientAddressId(3);
        invoice.setEsrSinglepage(SinglePage.ADDITIONAL_PAGE);
        Position untyped = new Position();
        untyped.unit = new UnitType(4);
        invoice.addPosition(untyped);
        // A plain Gson with no adapters: the request already holds each value in the form it is
        // sent.
        JsonObject sent = new Gson().toJsonTree(new RequestRecurringInvoice(invoice)).getAsJsonObject();
        // QUARTERLY goes out as 3, the client as id and name, ADDITIONAL_PAGE as 1, the unset
        // payment options and discount type as 0, the language as "de" and vat_included as 0.
        assertHas(sent, "{recurring:1, currency:'CHF', date:'2024-01-15', recurring_frequency:3, client_id:42,"
                + " client_name:'ACME', client_address_id:3, esr_singlepage:1, dd:0, lsvplus:0, paypal:0,"
                + " discount_type:0, language:'de', vat_included:0}");
        // due is unset, and plain Gson leaves null fields out.
        assertLacks(sent, "due");
        // a position without type goes out as a product, with the getters' "" for missing texts
        JsonObject position = sent.getAsJsonArray("positions").get(0).getAsJsonObject();
        // Next to the type 2 and the empty texts, the unit goes out as its id 4, with amount 1,
        // VAT 19 and cost 0.
        assertHas(position, "{type:2, unit:4, name:'', number:'', description:'', amount:1, vat:19, cost:0}");

        RecurringInvoice bare = new RecurringInvoice();
        bare.currency = CurrencyService.fromKey("EUR");
        JsonObject bareSent = new Gson().toJsonTree(new RequestRecurringInvoice(bare)).getAsJsonObject();
        // With nothing set, the int fields go out as 0, while the unset client name and date are
        // left out as nulls.
        assertHas(bareSent, "{recurring_frequency:0, client_id:0, esr_singlepage:0}");
        assertLacks(bareSent, "client_name", "date");
    }
}

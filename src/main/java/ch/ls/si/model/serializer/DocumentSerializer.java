/*
 * Converts an SIDocument to and from a Gson JsonObject, with arrays for positions and free texts
 * and an object for the per-status texts. getSerializedDocument reads the document's fields and
 * getters and builds a fresh tree, leaving out most values that are null or not positive.
 * setSerializedDocument goes the other way: it copies onto an existing document only the keys that
 * are present and not JSON null. Subclasses supply getStatus, which setSerializedDocument uses to
 * turn the numeric "status" value into a DocumentStatus before it copies any other field.
 */
package ch.ls.si.model.serializer;

import ch.ls.core.model.Language;
import ch.ls.core.model.Layout;
import ch.ls.core.model.helpers.DocumentStatus;
import ch.ls.core.model.service.CurrencyService;
import ch.ls.core.utils.JodaHandler;
import ch.ls.si.model.Client;
import ch.ls.si.model.DocumentText;
import ch.ls.si.model.FreeText;
import ch.ls.si.model.Merchandise;
import ch.ls.si.model.Position;
import ch.ls.si.model.SIDocument;
import ch.ls.si.model.UnitType;
import ch.ls.si.model.VatIncluded;
import ch.ls.si.model.enums.DiscountType;
import ch.ls.si.model.enums.DisplayType;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.service.SISignatureService;
import ch.ls.si.utilities.exceptions.StatusNotSetException;
import ch.ls.si.utilities.exceptions.TypeNotSetException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Holds no fields, so one instance keeps no state between documents; a subclass only has to add
 * the id-to-status mapping.
 */
public abstract class DocumentSerializer {

    /**
     * Builds a new JsonObject without changing the document. Most optional values are written only
     * when set, meaning non-null references and ids above zero. layout_options, discount, pages
     * and totalamount are always written, so a zero there still appears as 0. Enum-like values go
     * out as their ids or keys, and dates go through JodaHandler.getConvertForAPI.
     */
    protected JsonObject getSerializedDocument(SIDocument document) {

        JsonObject documentJS = new JsonObject();

        // An id of 0 or less leaves the key out, so a document with id 0 has no "id" member at
        // all; the address and contact ids below follow the same rule.
        if (document.id > 0) {
            documentJS.addProperty("id", document.id);
        }

        if (document.number != null) {
            documentJS.addProperty("number", document.number);
        }

        // The null test looks at the field, but the value comes from getClientId, which can still
        // throw ClientNotSetException. In that case "client_id" is written as 0 rather than
        // dropped, so a reader still finds the key.
        if (document.client_id != null) {

            try {
                documentJS.addProperty("client_id", document.getClientId());
            } catch (ClientNotSetException e) {
                documentJS.addProperty("client_id", 0);
            }
        }

        if (document.client_name != null) {
            documentJS.addProperty("client_name", document.client_name);
        }

        if (document.client_address_id > 0) {
            documentJS.addProperty("client_address_id", document.client_address_id);
        }

        if (document.client_contact_id > 0) {
            documentJS.addProperty("client_contact_id", document.client_contact_id);
        }

        if (document.layout_id != null) {
            documentJS.addProperty("layout_id", document.layout_id.getId());
        }

        documentJS.addProperty("layout_options", document.layout_options);

        if (document.currency != null) {
            // Only the currency's code string is written; setSerializedDocument maps it back with
            // CurrencyService.fromKey.
            documentJS.addProperty("currency", document.getCurency().getCode());
        }

        // The document title goes under the key "title". setSerializedDocument reads the same
        // key, so both must change together.
        if (document.title != null) {
            documentJS.addProperty("title", document.title);
        }

        if (document.period != null) {
            documentJS.addProperty("period", document.period);
        }

        // getDate signals a missing date with SIDocumentException, and the empty catch means the
        // "date" key is then absent instead of the whole serialization failing.
        try {
            documentJS.addProperty("date", JodaHandler.getConvertForAPI(document.getDate()));
        }catch(SIDocument.SIDocumentException ex) {

        }

        if (document.due != null) {
            documentJS.addProperty("due", JodaHandler.getConvertForAPI(document.due));
        }

        // Written even when zero, while the document-level discount_type below is added only when
        // it is set.
        documentJS.addProperty("discount", document.discount);

        if (document.discount_type != null) {
            documentJS.addProperty("discount_type", document.getDiscountType().id());
        }

        if (document.conditions != null) {
            documentJS.addProperty("conditions", document.conditions);
        }

        if (document.introduction != null) {
            documentJS.addProperty("introduction", document.introduction);
        }

        documentJS.addProperty("pages", document.pages);

        if (document.language != null) {
            documentJS.addProperty("language", document.getLanguage().key());
        }

        if (document.vat_included != null) {
            documentJS.addProperty("vat_included", document.getVatIncluded().type());
        }

        // totalamount is written as stored on the document; it is not recomputed from the
        // positions here.
        documentJS.addProperty("totalamount", document.totalamount);

        // Only the signature's id is sent; on reading, a missing or null id falls back to the
        // default signature.
        if (document.signature_id != null) {
            documentJS.addProperty("signature_id", document.signature_id.getId());
        }

        // As with the date, a StatusNotSetException leaves "status" out.
        try {
            documentJS.addProperty("status", document.getStatus().getId());
        } catch (StatusNotSetException e) {

        }

        // Positions keep the order that getPossitions returns. Within each one, an unset type
        // (TypeNotSetException) only omits "type".
        JsonArray positionsJS = new JsonArray();
        for (Position pos : document.getPossitions()) {
            JsonObject positionJS = new JsonObject();

            try {
                positionJS.addProperty("type", pos.getType().getId());
            } catch (TypeNotSetException e) {

            }

            if (pos.number != null) {
                positionJS.addProperty("number", pos.number);
            }

            if (pos.name != null) {
                positionJS.addProperty("name", pos.name);
            }

            if (pos.description != null) {
                positionJS.addProperty("description", pos.description);
            }

            if (pos.unit != null) {
                positionJS.addProperty("unit", pos.getUnitType().getId());
            }

            // amount, vat and discount are written together or not at all, depending on
            // haveNumericvalues. A position without numeric values therefore carries none of the
            // three keys, and when read back all three keep the values a new Position starts with.
            if (pos.haveNumericvalues()) {
                positionJS.addProperty("amount", pos.amount);
                positionJS.addProperty("vat", pos.vat);
                positionJS.addProperty("discount", pos.discount);
            }

            if (pos.discount_type != null) {
                positionJS.addProperty("discount_type", pos.getDiscountType().id());
            }

            if (pos.displaytype != null) {
                positionJS.addProperty("displaytype", pos.getDisplayType().id());
            }

            positionsJS.add(positionJS);
        }

        documentJS.add("positions", positionsJS);

        // Each text becomes an object under its status key. A null title, introduction or
        // conditions is written as an empty string, so a reader always finds all three keys;
        // DocumentTextListSerializer omits null fields instead.
        JsonObject textsJS = new JsonObject();
        for (DocumentText docText : document.getTextsNonDefault()) {

            JsonObject docTextJS = new JsonObject();

            if (docText.title != null) {
                docTextJS.addProperty("title", docText.title);
            } else {
                docTextJS.addProperty("title", "");
            }

            if (docText.introduction != null) {
                docTextJS.addProperty("introduction", docText.introduction);
            } else {
                docTextJS.addProperty("introduction", "");
            }

            if (docText.conditions != null) {
                docTextJS.addProperty("conditions", docText.conditions);
            } else {
                docTextJS.addProperty("conditions", "");
            }

            // JsonObject.add replaces a member of the same name, so if two texts share a status
            // key, the later one is the one that is written.
            textsJS.add(docText.status.getKey(), docTextJS);
        }

        documentJS.add("texts", textsJS);


        // Free texts always carry x, y, font_size and page, even when zero; only the text string
        // is optional.
        JsonArray freetextsJS = new JsonArray();
        for(FreeText freeText : document.getFreetexts())
        {
            JsonObject freeTextJS = new JsonObject();

            if (freeText.text != null) {
                freeTextJS.addProperty("text", freeText.text);
            }
            freeTextJS.addProperty("x", freeText.x);
            freeTextJS.addProperty("y", freeText.y);
            freeTextJS.addProperty("font_size", freeText.font_size);
            freeTextJS.addProperty("page", freeText.page);

            freetextsJS.add(freeTextJS);
        }
        documentJS.add("freetexts", freetextsJS);

        return documentJS;
    }

    /**
     * Fills an existing document from JSON. A key that is absent or JSON null leaves its field as
     * it was, except signature_id, which then resets to the default signature. Gson's getAs calls
     * throw when a value has the wrong JSON type, and nothing here catches that, so a malformed
     * value stops the read with the earlier fields already assigned.
     */
    protected void setSerializedDocument(SIDocument document, JsonObject jsonObj) {

        // Read before anything else and mapped through the abstract getStatus, so the subclass
        // decides which DocumentStatus a given numeric id becomes.
        JsonElement status = jsonObj.get("status");
        if (status != null && !status.isJsonNull()) {
            document.setStatus(getStatus(status.getAsInt()));
        }

        JsonElement id = jsonObj.get("id");
        if (id != null && !id.isJsonNull()) {
            document.id = id.getAsInt();
        }

        JsonElement client_address_id = jsonObj.get("client_address_id");
        if (client_address_id != null && !client_address_id.isJsonNull()) {
            document.client_address_id = client_address_id.getAsInt();
        }

        JsonElement client_name = jsonObj.get("client_name");
        if (client_name != null && !client_name.isJsonNull()) {
            document.client_name = client_name.getAsString();
        }

        JsonElement client_contact_id = jsonObj.get("client_contact_id");
        if (client_contact_id != null && !client_contact_id.isJsonNull()) {
            document.client_contact_id = client_contact_id.getAsInt();
        }

        // The raw int becomes a client reference through Client.fromId. The 0 that
        // getSerializedDocument writes for an unset client is passed to fromId like any other id.
        JsonElement client_id = jsonObj.get("client_id");
        if (client_id != null && !client_id.isJsonNull()) {
            int clientId = client_id.getAsInt();
            document.client_id = Client.fromId(clientId);
        }

        JsonElement conditions = jsonObj.get("conditions");
        if (conditions != null && !conditions.isJsonNull()) {
            document.conditions = conditions.getAsString();
        }

        JsonElement currency = jsonObj.get("currency");
        if (currency != null && !currency.isJsonNull()) {
            document.currency = CurrencyService.fromKey(currency.getAsString());
        }

        JsonElement pages = jsonObj.get("pages");
        if (pages != null && !pages.isJsonNull()) {
            document.pages = pages.getAsInt();
        }

        JsonElement date = jsonObj.get("date");
        if (date != null && !date.isJsonNull()) {
            // Dates arrive as strings parsed by JodaHandler.convertFromAPILocalDate. The document
            // date is assigned through setDate, while due below is assigned to the field directly.
            document.setDate(JodaHandler.convertFromAPILocalDate(date.getAsString()));
        }

        JsonElement discount = jsonObj.get("discount");
        if (discount != null && !discount.isJsonNull()) {
            document.discount = discount.getAsFloat();
        }

        JsonElement discount_type = jsonObj.get("discount_type");
        if (discount_type != null && !discount_type.isJsonNull()) {
            // Arrives as an int and is mapped back with DiscountType.fromKey, the reverse of the
            // id() call on the writing side; positions use the same mapping.
            document.discount_type = DiscountType.fromKey(discount_type.getAsInt());
        }

        JsonElement due = jsonObj.get("due");
        if (due != null && !due.isJsonNull()) {
            document.due = JodaHandler.convertFromAPILocalDate(due.getAsString());
        }

        JsonElement introduction = jsonObj.get("introduction");
        if (introduction != null && !introduction.isJsonNull()) {
            document.introduction = introduction.getAsString();
        }

        JsonElement lng = jsonObj.get("language");
        if (lng != null && !lng.isJsonNull()) {
            document.language = Language.fromKey(lng.getAsString());
        }

        JsonElement layout_id = jsonObj.get("layout_id");
        if (layout_id != null && !layout_id.isJsonNull()) {
            // Only the id is carried in JSON, so a new Layout is built from it.
            document.layout_id = new Layout(layout_id.getAsInt());
        }

        JsonElement layout_options = jsonObj.get("layout_options");
        if (layout_options != null && !layout_options.isJsonNull()) {
            document.layout_options = layout_options.getAsInt();
        }

        JsonElement number = jsonObj.get("number");
        if (number != null && !number.isJsonNull()) {
            document.number = number.getAsString();
        }

        JsonElement period = jsonObj.get("period");
        if (period != null && !period.isJsonNull()) {
            document.period = jsonObj.get("period").getAsString();
        }

        // When "signature_id" is missing or null, the default from SISignatureService replaces
        // whatever signature the document held. JSON without this key therefore still changes the
        // document.
        JsonElement signature = jsonObj.get("signature_id");
        if (signature != null && !signature.isJsonNull()) {
            document.signature_id = SISignatureService.create().fromKey(signature.getAsInt());
        }
        else{

            document.signature_id = SISignatureService.create().getDefault();
        }

        // Reads the title from the "title" key, matching what getSerializedDocument writes.
        JsonElement title = jsonObj.get("title");
        if (title != null && !title.isJsonNull()) {
            document.title = title.getAsString();
        }

        JsonElement totalamount = jsonObj.get("totalamount");
        if (totalamount != null && !totalamount.isJsonNull()) {
            document.totalamount = totalamount.getAsFloat();
        }

        JsonElement vat_included = jsonObj.get("vat_included");
        if (vat_included != null && !vat_included.isJsonNull()) {
            document.vat_included = VatIncluded.fromKey(vat_included.getAsInt());
        }

        // Each array element must be a JSON object. It becomes a new Position filled from
        // whichever keys it has, and the positions are passed to addPosition in array order.
        JsonElement positionsArr = jsonObj.get("positions");
        if (positionsArr != null && !positionsArr.isJsonNull()) {

            JsonArray posArr = positionsArr.getAsJsonArray();

            for (JsonElement item : posArr) {

                Position position = new Position();

                JsonObject itemObj = item.getAsJsonObject();

                JsonElement positionNumber = itemObj.get("number");
                if (positionNumber != null && !positionNumber.isJsonNull()) {
                    position.number = positionNumber.getAsString();
                }

                JsonElement name = itemObj.get("name");
                if (name != null && !name.isJsonNull()) {
                    position.name = name.getAsString();
                }

                JsonElement type = itemObj.get("type");
                if (type != null && !type.isJsonNull()) {
                    position.setType(Merchandise.Type.fromKey(type.getAsInt()));
                }

                JsonElement amount = itemObj.get("amount");
                if (amount != null && !amount.isJsonNull()) {
                    position.amount = amount.getAsFloat();
                }

                JsonElement description = itemObj.get("description");
                if (description != null && !description.isJsonNull()) {
                    position.description = description.getAsString();
                }

                JsonElement positionDiscount = itemObj.get("discount");
                if (positionDiscount != null && !positionDiscount.isJsonNull()) {
                    position.discount = positionDiscount.getAsFloat();
                }

                JsonElement positionDiscountType = itemObj.get("discount_type");
                if (positionDiscountType != null && !positionDiscountType.isJsonNull()) {
                    position.discount_type = DiscountType.fromKey(positionDiscountType.getAsInt());
                }

                JsonElement displaytype = itemObj.get("displaytype");
                if (displaytype != null && !displaytype.isJsonNull()) {
                    position.displaytype = DisplayType.fromKey(displaytype.getAsInt());
                }

                JsonElement unit = itemObj.get("unit");
                if (unit != null && !unit.isJsonNull()) {
                    // unit is rebuilt as a UnitType from its id; the writing side sends
                    // getUnitType().getId().
                    position.unit = new UnitType(unit.getAsInt());
                }

                JsonElement vat = itemObj.get("vat");
                if (vat != null && !vat.isJsonNull()) {
                    position.vat = vat.getAsFloat();
                }

                document.addPosition(position);
            }
        }

        // Free texts follow the same pattern: one new FreeText per array element, passed to
        // addFreeText in array order.
        JsonElement freetextsArr = jsonObj.get("freetexts");
        if (freetextsArr != null && !freetextsArr.isJsonNull()) {

            JsonArray ftArr = freetextsArr.getAsJsonArray();

            for (JsonElement item : ftArr) {

                FreeText freeText = new FreeText();

                JsonObject itemObj = item.getAsJsonObject();

                JsonElement text = itemObj.get("text");
                if (text != null && !text.isJsonNull()) {
                    freeText.text = text.getAsString();
                }

                JsonElement x = itemObj.get("x");
                if (x != null && !x.isJsonNull()) {
                    freeText.x = x.getAsFloat();
                }

                JsonElement y = itemObj.get("y");
                if (y != null && !y.isJsonNull()) {
                    freeText.y = y.getAsFloat();
                }

                JsonElement font_size = itemObj.get("font_size");
                if (font_size != null && !font_size.isJsonNull()) {
                    freeText.font_size = font_size.getAsInt();
                }

                JsonElement page = itemObj.get("page");
                if (page != null && !page.isJsonNull()) {
                    freeText.page = page.getAsInt();
                }

                document.addFreeText(freeText);
            }
        }


        JsonElement textsJs = jsonObj.get("texts");
        if (textsJs != null && !textsJs.isJsonNull()) {

            JsonObject texts = textsJs.getAsJsonObject();

            // the "default" entry holds the standard texts, the others are keyed by status id
            JsonElement defaultEl = texts.get("default");
            if (defaultEl != null && !defaultEl.isJsonNull()) {

                DocumentText defaultText = new DocumentText(DocumentText.Status.STANDARD);
                addText(document, defaultEl.getAsJsonObject(), defaultText);
            }

            // Each status is looked up under the decimal string of its id, so a status whose
            // getId() is 2 is read from the member "2". STANDARD is also among values(), so JSON
            // holding both "default" and STANDARD's id key yields two standard texts.
            for (DocumentText.Status sts : DocumentText.Status.values()) {
                JsonElement el = texts.get(String.valueOf(sts.getId()));
                if (el != null && !el.isJsonNull()) {

                    DocumentText dt = new DocumentText(sts);

                    addText(document, el.getAsJsonObject(), dt);
                }
            }
        }
    }

    /**
     * Copies title (from "title"), introduction and conditions into the given text, then adds
     * it to the document. Absent keys leave the text's own values.
     */
    private void addText(SIDocument document, JsonObject jsonObj, DocumentText text) {
        JsonElement tit = jsonObj.get("title");
        if (tit != null && !tit.isJsonNull()) {
            text.title = tit.getAsString();
        }

        JsonElement intro = jsonObj.get("introduction");
        if (intro != null && !intro.isJsonNull()) {
            text.introduction = intro.getAsString();
        }

        JsonElement cond = jsonObj.get("conditions");
        if (cond != null && !cond.isJsonNull()) {
            text.conditions = cond.getAsString();
        }
        document.addText(text);
    }

    /**
     * Maps the numeric "status" value to a DocumentStatus. setSerializedDocument calls it only
     * when that key is present and not null.
     */
    protected abstract DocumentStatus getStatus(int statusId);
}

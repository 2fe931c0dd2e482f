/*
 * Holds the data shared by every kind of business document: client, address and contact ids,
 * positions, texts, layout, signature, currency, dates, discount and totals. It builds the lookups
 * and list-row strings that the rest of the program reads from that data. Many getters create a
 * missing list or fill in a default and keep it, so reading a document can change its fields.
 * Client, address, contact, layout and date lookups throw not-set exceptions, which the text
 * getters catch and turn into an empty string or a resource message. Subclasses supply the status
 * and the type, and the id alone decides equality.
 */
package ch.ls.si.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.TextUtils;

import ch.dorroria.basecore.R;
import ch.ls.core.api.exclusion_stategy.annotation.InternalOnly;
import ch.ls.core.helpers.Partial;
import ch.ls.core.model.Currency;
import ch.ls.core.model.Language;
import ch.ls.core.model.Layout;
import ch.ls.core.model.Signature;
import ch.ls.core.model.helpers.DocumentStatus;
import ch.ls.core.model.helpers.Layoutable;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.model.helpers.PostConfigable;
import ch.ls.core.model.helpers.Searchable;
import ch.ls.core.model.helpers.TabEnabled;
import ch.ls.core.model.service.CurrencyService;
import ch.ls.core.utils.BoldStringBuilder;
import ch.ls.core.utils.JodaHandler;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.model.enums.DiscountType;
import ch.ls.si.model.enums.DisplayType;
import ch.ls.si.model.exception.AddressNotSetException;
import ch.ls.si.model.exception.ClientNotSetException;
import ch.ls.si.model.exception.ContactNotSetException;
import ch.ls.si.model.exception.LayoutNotSetException;
import ch.ls.si.model.response.PositionDefaults;
import ch.ls.si.model.service.SISignatureService;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.utilities.exceptions.StatusNotSetException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * This is the base class for all SIDocuments.
 * This Base class is doing all the basics for all document-types.
 *
 * @see NonrecurringInvoice
 * @see RecurringInvoice
 * @see Offer
 * @see Confirmation
 * @see Receipt
 */
public abstract class SIDocument extends Partial implements Cloneable, Searchable, Listable,
        PostConfigable, Layoutable, Serializable {

    private static final String TAG = SIDocument.class.getSimpleName();

    /**
     * Id of one of the client's addresses; getClientAddress and getClientPrimaryAddress look it up
     * in client_id's address list.
     */
    public int client_address_id;

    /**
     * Id of one of the client's contacts; getPrimaryContact falls back to the first contact when
     * no contact has this id.
     */
    public int client_contact_id;

    @Nullable
    public Currency currency;

    @Nullable
    public String number;

    @Nullable
    public String period;

    @Nullable
    public String title;

    @Nullable
    public LocalDate due;

    public float discount;

    @Nullable
    public DiscountType discount_type;

    @Nullable
    public String conditions;

    @Nullable
    public String introduction;

    @Nullable
    public Language language;

    /**
     * Holds the Layout object itself, not a numeric id; getLayout throws LayoutNotSetException
     * while it is null.
     */
    @Nullable
    public Layout layout_id;

    /**
     * Holds the Signature object; getSignature and getSignatureAsText fill it from the signature
     * service's default when it is null.
     */
    @Nullable
    public Signature signature_id;

    @Nullable
    public LocalDate date;

    @Nullable
    public VatIncluded vat_included;

    /**
     * Total shown in the list row by getSwipeRightTitle and matched by matchesConstraint in its
     * pretty-printed form.
     */
    public float totalamount;

    public int pages;

    @Nullable
    public List<Position> positions;

    @Nullable
    public Client client_id;

    @Nullable
    public List<DocumentText> texts;

    @Nullable
    public List<FreeText> freetexts;

    /**
     * Bit set in inverted form: a cleared bit in the low byte means that option is selected, so
     * the starting value 0 selects all eight low options.
     */
    public int layout_options = 0x0;

    /**
     * The only field that hashCode and equals read.
     */
    @InternalOnly
    public int id;

    /**
     * Defaults for new positions; createPosition reads only the VAT from it.
     */
    @Nullable
    private PositionDefaults positionDefaults;

    /**
     * Name shown as the list title; setClientName also copies it into the attached client.
     */
    @Nullable
    public String client_name;

    public void setNumber(@Nullable String number) {
        this.number = number;
    }



    /**
     * given a position, find the position in the list and replaces it
     */
    public void updatePosition(Position position) {
        // Compares with Position.equals and, for every equal entry, removes it and inserts the new
        // one at the same index, so the list order is kept. Nothing is added when no entry
        // matches.
        List<Position> pos = getPossitions();
        for (int i = 0; i < pos.size(); i++) {
            if (pos.get(i).equals(position)) {
                pos.remove(i);
                pos.add(i, position);
            }
        }
    }

    public int getClientAddressId() {
        return client_address_id;
    }

    public void setClientAddressId(int clientAddressId){
        client_address_id = clientAddressId;
    }

    public int getClientContactId() {
        return client_contact_id;
    }

    public void setClientContactId(int clientContactId){
        client_contact_id = clientContactId;
    }

    @Nullable
    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(@Nullable Currency currency) {
        this.currency = currency;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Nullable
    public String getPeriod() {
        return period;
    }

    public void setPeriod(@Nullable String period) {
        this.period = period;
    }

    public void setDue(@Nullable LocalDate due) {
        this.due = due;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setDiscountType(DiscountType discountType) {
        this.discount_type = discountType;
    }

    @Nullable
    public String getConditions() {
        return conditions;
    }

    public void setConditions(@Nullable String conditions) {
        this.conditions = conditions;
    }

    @Nullable
    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(@Nullable String introduction) {
        this.introduction = introduction;
    }

    public void setLanguage(@Nullable Language language) {
        this.language = language;
    }

    public void setVatIncluded(VatIncluded vatIncluded) {
        this.vat_included = vatIncluded;
    }

    public float getTotalAmount() {
        return totalamount;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalamount = totalAmount;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }


    @NonNull
    public List<Position> getPositions() {
        if (positions == null) {
            positions = new ArrayList<Position>();
        }
        return positions;
    }

    public void setPositions(@Nullable List<Position> positions) {
        this.positions = positions;
    }

    public int getLayoutOptions() {
        return layout_options;
    }

    public void setLayoutOptions(int layoutOptions) {
        this.layout_options = layoutOptions;
    }

    public void setFreetexts(@Nullable List<FreeText> freetexts) {
        this.freetexts = freetexts;
    }

    public String getClientName() {
        return client_name;
    }

    public void setClientName(String clientName) {
        // Keeps the document's copy and the attached client's name the same; with no client set,
        // only the local field changes.
        this.client_name = clientName;
        if (client_id != null)
            client_id.setName(clientName);
    }

    @Nullable
    public PositionDefaults getPositionDefaults() {
        return positionDefaults;
    }

    public void setPositionDefaults(@Nullable PositionDefaults positionDefaults) {
        this.positionDefaults = positionDefaults;
    }

    public String getDueDateAsText() {
        String result = "";

        // A missing due date makes getDueDate throw; the exception is swallowed, so the result
        // stays the empty string.
        try {
            result = JodaHandler.getConvertForUI(getDueDate());
        } catch (SIDocumentException e) {
        }
        return result;
    }

    public SIContact getPrimaryContact() throws ClientNotSetException, ContactNotSetException {
        // Three steps in order: the contact whose id equals client_contact_id, else the first
        // contact of the client, else ContactNotSetException. getClient throws
        // ClientNotSetException first when no client is attached.
        for (SIContact contact : getClient().getContacts())
            if(contact.getId() == client_contact_id)
                return contact;

        if(getClient().getContacts().size() > 0)
            return  getClient().getContacts().get(0);

        throw new ContactNotSetException("no primary contact for this client. Contact id not found in list and contact list is zero.");
    }

    /**
     * searches for the current client by the id in the given client list.
     * if a client is found, the reference client is set to this found client
     * instance.
     *
     * @return true, if the client has found and is set
     */
    public boolean updateClient(ArrayList<Client> clients) {
        // Matches by id and swaps in the list's instance. It returns false when clients is null,
        // when this document has no client, or when no id matches.
        try {
            if (clients != null)
                for (Client client : clients)
                    if (client.getId() == getClient().getId()) {
                        setClient(client);
                        return true;
                    }
        } catch (ClientNotSetException e) {
        }
        return false;
    }

    public void updateLayout(List<Layout> candidates) {
        // With no layout set, nothing happens and candidates is not read. Otherwise candidates
        // must not be null, and a layout that has no matching id is left as it is.
        try {
            Layout layout = getLayout();
            for (Layout candidate : candidates) {
                if (candidate.getId() == layout.getId()) {
                    setLayout(candidate);
                    return;
                }
            }
        } catch (LayoutNotSetException e) {
        }
    }

    public Position createPosition(Merchandise.Type merchType, DisplayType displayType) {
        Position position = new Position(merchType, displayType);
        // The position takes its VAT from the loaded defaults, or 0 when setPositionDefaults has
        // not been called.
        position.setVat(positionDefaults != null ? positionDefaults.getVat() : 0);
        return position;
    }

    public SIDocument() {

    }

    public SIDocument(@Nullable String number, @Nullable String client_name, @Nullable LocalDate date) {
        this.number = number;
        this.client_name = client_name;
        this.date = date;
    }

    public int getPages() {
        return pages;
    }

    private void changeLayoutOptionsSelection(int valueInt, boolean select) {
        // Turns the stored inverted bits back into selected bits, changes them, and stores them
        // inverted again. Example: layout_options 0 and deselect 4 gives lo = 0xFF - 4 = 0xFB,
        // then stores ~0xFB & 0xFF = 0x04.
        int lo = ((~layout_options) & 0xFF);
        // Adding and subtracting act as setting and clearing a bit only when each bit of valueInt
        // starts in the opposite state. toggleLayoutOptionsSelection ensures this for a single
        // bit.
        if (select) {
            lo += valueInt;
        } else {
            lo -= valueInt;
        }
        layout_options = ~lo & 0xFF;
    }

    @NonNull
    private SIAddress getClientAddress() throws AddressNotSetException {
        // Same search as getClientPrimaryAddress; a missing client and a missing id both end in
        // AddressNotSetException.
        int caid = client_address_id;
        Client cli = null;

        try {
            cli = getClient();
        } catch (ClientNotSetException e) {
            throw new AddressNotSetException("address is not set");
        }

        List<SIAddress> cliAddr = cli.getAddresses();

        for (SIAddress item : cliAddr) {
            if (item.getId() == caid) {
                return item;
            }
        }

        throw new AddressNotSetException("address is not set");
    }

    @NonNull
    private  SIContact getClientContact() throws ContactNotSetException {
        // Compares the contact's id field with client_contact_id; unlike getPrimaryContact, there
        // is no fallback to the first contact.
        int conid = client_contact_id;
        Client cli = null;

        try {
            cli = getClient();
        } catch (ClientNotSetException e) {
            throw new ContactNotSetException("contact is not set");
        }

        List<SIContact> cliCon = cli.getContacts();

        for (SIContact item : cliCon) {
            if (item.id == conid) {
                return item;
            }
        }

        throw new ContactNotSetException("contact is not set");
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public SIDocument clone() {
        SIDocument document = null;
        try {
            // Returns null instead of throwing when super.clone fails.
            document = (SIDocument) super.clone();
        } catch (Exception e) {
        }
        return document;
    }

    @Override
    public int hashCode() {
        // Depends only on id, so documents of different subclasses with the same id hash alike,
        // for example id 3 gives 12.
        return id * 4;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (!(other instanceof SIDocument)) {
            return false;
        }
        // Since hashCode is id * 4, any two SIDocuments with the same id are equal, whatever their
        // type or other fields.
        if (this.hashCode() != other.hashCode()) {
            return false;
        }
        return true;
    }


    @NonNull
    public Client getClient() throws ClientNotSetException {
        if (client_id == null) {
            throw new ClientNotSetException("this document does not have a client");
        } else {
            return client_id;
        }
    }

    public String getPositionsSizeAsText() {
        // Creates the list when missing, so an empty document reports "0".
        return "" + getPossitions().size();
    }

    public List<Position> getPossitions() {
        // Same lazy creation as getPositions; both return the one positions list.
        if (positions == null)
            positions = new ArrayList<>();
        return positions;
    }

    @NonNull
    public Layout getLayout() throws LayoutNotSetException{
        if (layout_id == null)
            throw new LayoutNotSetException("layout is not set");
        return layout_id;
    }

    public String getSignatureAsText() {
        if (signature_id == null) {
            // The default is stored in signature_id, so later calls skip the service. If the
            // service has no default, the field stays null and "" is returned.
            signature_id = SISignatureService.create().getDefault();
            if (signature_id == null)
                return "";
        }

        return signature_id.getName();
    }

    public Signature getSignature() {
        if (signature_id == null)
            signature_id = SISignatureService.create().getDefault();
        return signature_id;
    }

    public void setSignature(Signature sig) {
        signature_id = sig;
    }

    public void setLayout(Layout layout) {
        layout_id = layout;
    }

    public void setClient(Client client) {
        this.client_id = client;
    }

    @NonNull
    public String getNumber() {
        // A null number is replaced by "" and kept, so compare and the list subtitle never see
        // null.
        if (number == null) {
            number = "";
        }

        return number;
    }

    public String getCurrencyName() {
        // The currency code, or "" when no currency is set; unlike getCurency, this does not fill
        // in a default.
        return currency == null ? "" : currency.getCode();
    }

    public String getDateAsText() {
        String result = "";

        // An unset date makes getDate throw; the empty result is kept.
        try {
            result = JodaHandler.getConvertForUI(getDate());
        } catch (SIDocumentException e) {
        }

        return result;
    }

    public String getDiscountAsText(@NonNull Context ctx) {
        // Fills in and stores the default discount type when none is set, before the value is
        // checked.
        DiscountType dt = getDiscountType();
        String string;

        // A discount of exactly 0 shows the "none" resource. Any other value is pretty-printed and
        // followed by a space and the discount type's title.
        if (discount != 0) {
            String result = StringHandler.getInPrettyFormat(discount);
            result += " ";
            result += dt.getTitle(ctx);
            string = result;
        } else {
            string = ctx.getString(R.string.none);
        }

        return string;
    }

    @NonNull
    public Currency getCurency() {
        // Unlike getCurrency, this stores the service's default currency in the field so the
        // result is never null.
        if (currency == null)
            currency = CurrencyService.getDefault();
        return currency;
    }

    public String getVatAsText(Context context) {
        // Stores the default VAT mode when none is set, then returns its localised title.
        if (vat_included == null)
            vat_included = VatIncluded.getDefault();
        return vat_included.getTitle(context);
    }

    @NonNull
    public LocalDate getDate() throws SIDocumentException {
        // Callers that only display the date catch this exception, as getDateAsText does.
        if (date == null) {
            throw new SIDocumentException("due is not set");
        } else {
            return date;
        }
    }

    @NonNull
    public LocalDate getDueDate() throws SIDocumentException {
        if (due == null) {
            throw new SIDocumentException("due is not set");
        } else {
            return due;
        }
    }

    public VatIncluded getVatIncluded() {
        if (vat_included == null) {
            vat_included = VatIncluded.getDefault();
        }
        return vat_included;
    }

    public DiscountType getDiscountType() {
        if (discount_type == null) {
            discount_type = DiscountType.getDefault();
        }
        return discount_type;
    }

    public Language getLanguage() {
        if (language == null) {
            language = Language.getDefault();
        }
        return language;
    }

    public void setPossitions(List<Position> positions) {
        // A null argument is ignored, unlike setPositions, which stores null and leaves
        // getPositions to create an empty list later.
        if (positions != null)
            this.positions = positions;
    }

    public void removePosition(Position position) {
        // Does nothing while the list has never been created; removal uses Position.equals.
        if (positions != null)
            positions.remove(position);
    }

    public boolean isLayoutOptionSelected(int val) {
        // Selected options are the bits that are 1 in the inverted low byte. val is selected only
        // when all its bits are among them. Example: layout_options 0x04 gives 0xFB, so val 4 is
        // not selected and val 1 is; any bit above 0xFF is never selected.
        int negatedValue = ~layout_options & 0xFF;
        return (val | negatedValue) == negatedValue;
    }

    public void toggleLayoutOptionsSelection(int valueInt) {
        // Reads the current state first, so changeLayoutOptionsSelection always gets a bit in the
        // opposite state to the change.
        if (isLayoutOptionSelected(valueInt)) {
            changeLayoutOptionsSelection(valueInt, false);
        } else {
            changeLayoutOptionsSelection(valueInt, true);
        }
    }

    @NonNull
    public List<DocumentText> getTexts() {
        if (texts == null)
            texts = new ArrayList<>();
        return texts;
    }

    public void addText(DocumentText documentText) {
        if (texts == null)
            texts = new ArrayList<>();
        texts.add(documentText);
    }

    public void setTexts(@Nullable List<DocumentText> texts) {
        this.texts = texts;
    }

    public List<DocumentText> getTextsNonDefault() {
        // Returns a new list, so changing it leaves the document's texts as they are.
        List<DocumentText> result = new ArrayList<>();
        List<DocumentText> txts = getTexts();

        for (DocumentText item : txts) {
            if (!item.isUsingDefaultTexts())
                result.add(item);
        }

        return result;
    }

    public void addPosition(Position position) {
        if (positions == null) {
            positions = new ArrayList<>();
        }
        positions.add(position);
    }

    public DocumentText getTextByStatus(DocumentText.Status status) {
        List<DocumentText> txts = getTexts();

        // Status is compared with ==; the first match is returned, and null when none matches.
        for (DocumentText text : txts) {
            if (text.status == status)
                return text;
        }

        return null;
    }

    @Override
    public CharSequence getSwipeLeftSubtitle(Context context, String regex) {
        // Each span bolds the parts that match regex; the result reads as the prefix, ". ", the
        // number, " | ", then the date. With no date set, the date part is empty.
        SpannableString numbSpan = new BoldStringBuilder(context, getNumber()).constraint(regex).boldStyle(R.style.TextRowSubtitleBold).build();
        SpannableString dateSpan = new BoldStringBuilder(context, getDateAsText()).constraint(regex).boldStyle(R.style.TextRowSubtitleBold).build();
        CharSequence prefix = context.getString(R.string.document_number_prefix);
        return TextUtils.concat(prefix, ". ", numbSpan, " | ", dateSpan);
    }

    @NonNull
    public List<FreeText> getFreetexts() {
        if (freetexts == null) {
            freetexts = new ArrayList<>();
        }
        return freetexts;
    }

    public void addFreeText(FreeText freeText) {
        if (freetexts == null) {
            freetexts = new ArrayList<>();
        }
        freetexts.add(freeText);
    }

    public void updateOrAddText(DocumentText child) {
        // getTexts creates the list when it is missing, so the null checks below always pass.
        List<DocumentText> docTexts = getTexts();

        if (docTexts.contains(child)) {
            // Only the first equal entry is replaced, at its own index so the order is kept.
            int indexOf = docTexts.indexOf(child);

            if (texts != null) {
                texts.remove(indexOf);
                texts.add(indexOf, child);
            }

        } else {
            if (texts != null)
                texts.add(child);
        }
    }

    public void updateOrAddFreeText(FreeText ft) {
        // getFreetexts creates the list when it is missing. A text that is already present is
        // replaced at its index, and any other text is appended.
        getFreetexts();
        if (freetexts != null && freetexts.contains(ft)) {
            int indexOf = freetexts.indexOf(ft);
            freetexts.remove(indexOf);
            freetexts.add(indexOf, ft);
        } else {
            if (freetexts != null)
                freetexts.add(ft);
        }
    }

    public void updateFreeText(FreeText ft) {
        // Replaces only; a text that is not present, or a list that was never created, leaves the
        // document unchanged.
        if (freetexts != null && freetexts.contains(ft)) {
            int indexOf = freetexts.indexOf(ft);
            freetexts.remove(indexOf);
            freetexts.add(indexOf, ft);
        }
    }

    public void removeFreeText(FreeText ft) {
        // Creates the list if needed, then removes the first entry equal to ft.
        List<FreeText> freeTexts = getFreetexts();
        freeTexts.remove(ft);
    }

    public String getClientAddressTitle(Context ctx) {
        String result;

        try {
            // Falls back to a localised message when there is no client or no address with
            // client_address_id.
            result = getClientAddress().getAsText();
        } catch (AddressNotSetException e) {
            result = ctx.getString(R.string.address_does_not_exist);
        }

        return result;
    }

    public String getClientContactTitle(Context ctx) {
        String result;
        try {
            // Falls back to a localised message when there is no client or no contact with
            // client_contact_id.
            result = getClientContact().username();
        } catch (ContactNotSetException e) {
            result = ctx.getString(R.string.contact_does_not_exist);
        }

        return result;
    }

    @Override
    public CharSequence getSwipeRightTitle(Context ctx, String constraint) {
        // Pretty total, a space and the currency code; with no currency the text ends in a space.
        // Parts that match constraint are bolded.
        String result = StringHandler.getInPrettyFormat(totalamount);
        result += " " + getCurrencyName();
        return new BoldStringBuilder(ctx, result).constraint(constraint).boldStyle(R.style.TextRowTitleBold).build();
    }

    @Override
    public CharSequence getSwipeLeftTitle(Context ctx, String constraint) {
        return new BoldStringBuilder(ctx, client_name).constraint(constraint).boldStyle(R.style.TextRowTitleBold).build();
    }

    @Override
    public CharSequence getSwipeRightSubtitle(Context context, String constraint) {
        SpannableString string;
        try {
            // Subclasses may throw StatusNotSetException, which leaves the subtitle empty.
            TabEnabled s = getStatus();
            int titleVal = s.getTitle();
            String title = context.getString(titleVal);
            string = new BoldStringBuilder(context, title).constraint(constraint).boldStyle(R.style.TextRowSubtitleBold).build();
        } catch (StatusNotSetException e) {
            string = new SpannableString("");
        }
        return string;
    }

    public String getFreetextsSizeAsText() {
        return String.valueOf(getFreetexts().size());
    }

    public int getClientId() throws ClientNotSetException {
        // Throws ClientNotSetException when no client is attached, rather than returning a
        // fallback id.
        return getClient().getId();
    }

    @NonNull
    public SIAddress getClientPrimaryAddress() throws AddressNotSetException {
        Client cli;
        try {
            cli = getClient();
        } catch (ClientNotSetException e) {
            throw new AddressNotSetException("client is not set");
        }

        // Returns only the address whose id equals client_address_id; there is no fallback to the
        // first address.
        for (SIAddress address : cli.getAddresses()) {
            if (address.getId() == client_address_id)
                return address;
        }

        throw new AddressNotSetException("no such address in list");
    }

    public boolean getIsRealClient() {
        boolean result = false;
        try {
            // A missing client counts as not real.
            result = getClient().isRealClient();
        } catch (ClientNotSetException e) {
        }

        return result;
    }

    public String getLayoutName() {
        String name;

        try {
            // Both a missing layout and an exception from getName give an empty name.
            name = getLayout().getName();
        } catch (Layout.LayoutException | LayoutNotSetException e) {
            name = "";
        }

        return name;
    }

    public void setDate(@Nullable LocalDate date) {
        this.date = date;
    }

    @Override
    public boolean matchesConstraint(Context context, CharSequence constraint) {
        String cnst = constraint.toString();
        // True when any of number, client name, formatted date or pretty-printed total matches,
        // checked in that order and stopping at the first match.
        return StringHandler.matchesConstraint(String.valueOf(number), cnst) || StringHandler.matchesConstraint(client_name, cnst) || StringHandler.matchesConstraint(getDateAsText(), cnst) || StringHandler.matchesConstraint(StringHandler.getInPrettyFormat(totalamount), cnst);
    }

    @Override
    public int compare(Searchable rhs) {
        // Orders by number in reverse: the other document's number is compared with this one as
        // strings. Example: this "100" and other "200" give a positive result, and "10" against
        // "9" compares by characters. A null or non-document argument gives -1.
        if (rhs != null && SIDocument.class.isAssignableFrom(rhs.getClass())) {
            SIDocument c = (SIDocument) rhs;
            return c.getNumber().compareTo(this.getNumber());
        } else {
            return -1;
        }
    }

    @NonNull
    public abstract TabEnabled getStatus() throws StatusNotSetException;
    public abstract void setStatus(DocumentStatus status);

    @NonNull
    public abstract Type getType();

    /**
     * Each document kind with the string resource that names it.
     */
    public enum Type implements Serializable {

        RECEIPT(R.string.delivery_note),
        CONFIRMATION(R.string.confirmation),
        INVOICE(R.string.invoice),
        RECURRING_INVOICE(R.string.recurring_invoice),
        OFFER(R.string.offer),
        ;

        @StringRes
        private final int title;

        Type(@StringRes int t) {
            title = t;
        }

        public int getTitle() {
            return title;
        }

        /**
         * Maps each kind to the status it gets once sent; a recurring invoice becomes ACTIVE,
         * while each other kind becomes its class's SENT_OPEN. Each of the five constants has a
         * case.
         */
        public DocumentStatus getSendOpenStatus() {
            DocumentStatus status = null;
            switch (this) {
                case RECEIPT:
                    status = Receipt.Status.SENT_OPEN;
                    break;
                case CONFIRMATION:
                    status = Confirmation.Status.SENT_OPEN;
                    break;
                case INVOICE:
                    status = NonrecurringInvoice.Status.SENT_OPEN;
                    break;
                case OFFER:
                    status = Offer.Status.SENT_OPEN;
                    break;
                case RECURRING_INVOICE:
                    status = RecurringInvoice.Status.ACTIVE;
                    break;
            }
            return status;
        }
    }

    /**
     * Thrown by getDate and getDueDate when the date is unset. As an inner class, it is created
     * from a document instance.
     */
    public class SIDocumentException extends BaseException {
        public SIDocumentException(String message) {
            super(message);
        }
    }
}

/*
 * Models one position on a document such as a receipt, with name, number, description, amount,
 * unit, VAT, cost, discount and display type. A position can be built four ways: empty with
 * default VAT and amount, from a Catalog entry, from a type and display type, or from a
 * ResponsePiecePosition, whose keys are mapped back to UnitType, DisplayType, DiscountType and
 * Type. Getters replace null strings and enums with empty strings or defaults and store them, and
 * the AsText methods format values for display. equals and hashCode rest on objectId, not on id or
 * field contents.
 */
package ch.ls.si.model;

import android.content.Context;
import android.support.annotation.Nullable;

import ch.dorroria.basecore.R;
import ch.ls.core.api.exclusion_stategy.annotation.EditOnly;
import ch.ls.core.api.exclusion_stategy.annotation.InternalOnly;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.model.enums.DiscountType;
import ch.ls.si.model.enums.DisplayType;
import ch.ls.si.model.service.UnitTypeService;
import ch.ls.si.model.service.recurring.response_piece.ResponsePiecePosition;
import ch.ls.si.utilities.exceptions.TypeNotSetException;
import ch.ls.si.utilities.exceptions.WrongFormatException;

import java.io.Serializable;

public final class Position extends Merchandise implements Serializable, Cloneable {

    private static final String TAG = Position.class.getSimpleName();

    @EditOnly
    private int id;

    /**
     * used for help with equals and hashCode.
     */
    @InternalOnly
    private int objectId = FragmentHandler.createFlowId();

    @Nullable
    public String name;
    @Nullable
    public String number;
    @Nullable
    public String description;
    public float amount;
    @Nullable
    public UnitType unit;
    public float vat;
    public float cost;
    public float discount;
    @Nullable
    public DiscountType discount_type;
    @Nullable
    public DisplayType displaytype;

    public Position() {
        initWithValues();
    }

    /**
     * Copies name, number, unit, VAT, description and cost per unit from the catalog entry. When
     * the catalog has no type set, the position falls back to PRODUCTS. initWithValues is not run
     * here, so amount stays at 0 and discount and display type stay unset.
     */
    public Position(Catalog cat) {
        super();
        try {
            this.setType(cat.getType());
        } catch (TypeNotSetException e) {
            this.setType(Type.PRODUCTS);
        }
        this.name = cat.name;
        this.number = cat.number;

        this.unit = cat.unit;
        this.vat = cat.vat;
        this.description = cat.description;
        this.cost = cat.getCostPerUnit();
    }

    public Position(Type posType, @Nullable DisplayType dispType) {
        super();
        this.setType(posType);
        this.displaytype = dispType;
        initWithValues();
    }
    /**
     * Rebuilds a position from a service response. Numeric fields are copied as they are, and each
     * key is turned back into its type through the matching fromKey lookup. No defaults from
     * initWithValues apply.
     */
    public Position(ResponsePiecePosition position) {
        setId(position.getId());
        setCost(position.getCost());
        setVat(position.getVat());
        setAmount(position.getAmount());
        setDiscount(position.getDiscount());
        setArticleNumber(position.getNumber());
        setName(position.getName());
        setDescription(position.getDescription());
        setUnitType(UnitTypeService.unitTypeFromKey(position.getUnit()));
        setDisplayType(DisplayType.fromKey(position.getDisplaytype()));
        setDiscountType(DiscountType.fromKey(position.getDiscount_type()));
        setType(Type.fromKey(position.getType()));
    }

    /**
     * Applies Defaults; the no-argument constructor and the type constructor call it, the latter
     * after setting the type and display type.
     */
    private void initWithValues() {
        this.vat = Defaults.VAT;
        this.amount = Defaults.AMOUNT;
    }

    private void setAmount(float amount) {
        this.amount = amount;
    }

    public void setVat(float vat) {
        this.vat = vat;
    }

    private void setCost(float cost) {
        this.cost = cost;
    }

    public static Position fromCatalog(Catalog catalog) {
        return new Position(catalog);
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Derived only from objectId, so two positions with identical data but different objectId
     * values differ, and changing id or any other field leaves the hash unchanged.
     */
    @Override
    public int hashCode() {
        return objectId * -2;
    }

    @Override
    public boolean equals(Object other) {
        if(other == null) return false;
        if (other == this) return true;
        if (!(other instanceof Position))return false;
        Position otherMyClass = (Position)other;
        // Equality comes down to comparing objectId * -2 on both sides, which keeps equals
        // consistent with hashCode.
        return this.hashCode() == otherMyClass.hashCode();
    }

    /**
     * Copies the position through super.clone() and gives the copy its own UnitType clone, so
     * editing the copy's unit leaves the original's unit untouched. Every exception is swallowed.
     * If super.clone() fails, null is returned; if only the unit clone fails, the copy shares the
     * unit.
     */
    @Override
    public Position clone() {
        Position c = null;
        try {
            c = (Position) super.clone();
            UnitType ut = c.unit;
            if(ut != null) {
                c.unit = ut.clone();
            }
        }catch (CloneNotSupportedException e) {
        }catch (Exception ex) {
        }
        return c;
    }

    public String getName() {
        // Replaces null with an empty string and stores it, so later direct reads of the field
        // also see an empty string; getNumber and getDescription follow the same rule.
        if(name == null) name = "";
        return name;
    }

    public String getTypeAsText(Context context) {
        String title = "";
        try {
            title = getType().getTitle(context);
        }catch (TypeNotSetException e) {

        }
        return title;
    }

    /**
     * Picks the first non-empty value of name, number and description. For example, an empty name
     * with a set number yields the number. If all three are empty, it falls back to the
     * empty_position string resource.
     */
    public String getAsText(Context context) {
        return  !StringHandler.isEmptyString(name) ?
                name :
                (!StringHandler.isEmptyString(number) ? number :
                 !StringHandler.isEmptyString(description) ? description :
                 context.getString(R.string.empty_position));
    }

    public String getNumber() {
        if(number == null) number = "";
        return number;
    }

    public String getDescription() {
        if(description == null) description = "";
        return description;
    }
    public float getCost() {
        return cost;
    }

    public String getCostAsText() {
        return StringHandler.getInPrettyFormat(getCost());
    }

    public UnitType getUnitType(){
        return unit;
    }

    public String getUnitAsText() {
        UnitType u = getUnitType();
        return u == null ?
                "" :
                u.getName();
    }

    public float getAmount() {
        return amount;
    }

    public String getAmountAsText() {
        return StringHandler.getInPrettyFormat(getAmount());
    }

    public float getVat() {
        return vat;
    }

    public String getVatAsText() {
        return StringHandler.getInPrettyFormat(getVat());
    }

    public float getDiscount() {
        return discount;
    }

    /**
     * A discount of exactly 0 yields the none string resource. Any other value is formatted and
     * passed to the discount type's row title, with a null type first replaced by the default.
     */
    public String getDiscountAsText(Context ctx) {
        DiscountType dt = getDiscountType();
        float dis = getDiscount();
        return dis != 0 ?
                dt.getTitleRow(StringHandler.getInPrettyFormat(dis)) :
                ctx.getString(R.string.none);
    }

    public DiscountType getDiscountType() {
        if(discount_type == null)discount_type = DiscountType.getDefault();
        return discount_type;
    }

    public DisplayType getDisplayType() {
        if(displaytype == null) displaytype = DisplayType.getDefault();
        return displaytype;
    }

    /**
     * Page breaks and text positions carry no numeric values. An unset display type counts as
     * numeric here, without the default that getDisplayType would assign.
     */
    public boolean haveNumericvalues() {
        if(displaytype == null) return true;
        switch (displaytype) {
            case PAGEBREAK:
            case TEXTPOSITION:
                return false;
            default:
                return true;
        }
    }

    /**
     * Starting values that initWithValues applies: a VAT of 19 and an amount of 1.
     */
    private interface Defaults {
        final static float VAT = 19;
        final static float AMOUNT = 1;
    }


    public void setUnitType(UnitType unitType) {
        this.unit = unitType;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public void setArticleNumber(String articleNumber) {
        number = articleNumber;
    }

    /**
     * Text that isValidFloat rejects throws WrongFormatException and leaves cost unchanged;
     * accepted text is then parsed into cost.
     */
    public void setCost(String s) throws WrongFormatException {
        if (!StringHandler.isValidFloat(s)) {
            throw new WrongFormatException("could not parse float");
        }
        this.cost = StringHandler.floatFromStringOrZero(s);
    }

    /**
     * Same check-then-parse rule as setCost, applied to amount; setVat below does the same for
     * vat.
     */
    public void setAmount(String amount) throws WrongFormatException{
        if (!StringHandler.isValidFloat(amount)) {
            throw new WrongFormatException("could not parse to float");
        }
        this.amount = StringHandler.floatFromStringOrZero(amount);
    }

    public void setVat(String vat) throws WrongFormatException {
        if (!StringHandler.isValidFloat(vat)) {
            throw new WrongFormatException("could not parse to float");
        }
        this.vat = StringHandler.floatFromStringOrZero(vat);
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    public void setDisplayType(DisplayType displayType) {
        this.displaytype = displayType;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setDiscountType(DiscountType discountType) {
        this.discount_type = discountType;
    }
}

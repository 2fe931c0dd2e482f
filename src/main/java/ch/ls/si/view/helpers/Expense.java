/*
 * An expense line item built on Unit: cost, amount, VAT and unit type, plus the four texts a
 * swipeable list row shows. Nullable fields get a default written back in their getters, so once
 * read they stay non-null. String setters parse user input and throw ExpenseException on a bad
 * format. The static factories build either an expense with only an id or a new expense tied to a
 * parent and a Pageable's date.
 */
package ch.ls.si.view.helpers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.dorroria.basecore.R;
import ch.ls.core.helpers.Pageable;
import ch.ls.core.model.ParentType;
import ch.ls.core.model.helpers.Parent;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.model.Merchandise;
import ch.ls.si.model.Unit;
import ch.ls.si.model.UnitType;
import ch.ls.si.model.VatIncluded;
import ch.ls.si.model.helpers.TypeEnabled;
import ch.ls.si.utilities.exceptions.BaseException;

public final class Expense extends Unit implements TypeEnabled {

    private float cost;
    @Nullable
    private UnitType unit;
    @Nullable
    private String number;
    @Nullable
    private String description;
    /**
     * Whole units; the string form goes through Integer.parseInt, so fractional input is rejected.
     */
    private int amount;
    private float vat;
    @Nullable
    private Merchandise.Type position_type;
    @Nullable
    private VatIncluded vat_included;

    @Override
    public Expense clone() {
        Expense clone = null;
        try {
            clone = (Expense) super.clone();
        } catch (Exception e) {

        }
        return clone;
    }

    @Override
    public CharSequence getSwipeRightTitle(Context ctx, String query) {
        // The right title shows the cost, formatted by StringHandler, inside a localized template.
        return ctx.getString(R.string.cost_right_title_price, StringHandler.getInPrettyFormat(cost));
    }

    @Override
    public CharSequence getSwipeLeftSubtitle(Context context, String searchAtTxt) {
        // date comes from Unit; a missing date gives an empty subtitle instead of a dd.MM.yyyy
        // string.
        return date != null ? date.toString("dd.MM.yyyy") : "";
    }

    @Override
    public CharSequence getSwipeLeftTitle(Context ctx, String query) {
        return getName();
    }

    @Override
    public CharSequence getSwipeRightSubtitle(Context ctx, String query) {
        return ctx.getString(R.string.cost_right_title_amount, StringHandler.getInPrettyFormat(amount));
    }

    /**
     * Gets cost
     *
     * @return
     */
    public float getCost() {
        return cost;
    }

    /**
     * Gets unitType
     *
     * @return
     */
    public UnitType getUnitType() {
        return unit;
    }

    /**
     * Gets description
     *
     * @return
     */
    @NonNull
    public String getDescription() {
        // Stores the empty string into the field, so after the first call the field itself is no
        // longer null.
        if (description == null) {
            description = "";
        }
        return description;
    }

    /**
     * Gets number
     *
     * @return
     */
    public String getNumber() {
        if (number == null) {
            number = "";
        }
        return number;
    }

    public Merchandise.Type getPositionType() {
        if (position_type == null) {
            // An unset position type defaults to PRODUCTS, and that default is kept in the field.
            position_type = Merchandise.Type.PRODUCTS;
        }
        return position_type;
    }

    /**
     * Gets amount
     *
     * @return
     */
    public int getAmount() {
        return amount;
    }


    /**
     * Gets vat
     *
     * @return
     */
    public float getVat() {
        return vat;
    }


    public String getUnitTypeAsString() {
        UnitType u = getUnitType();
        return u == null ? "" : u.getName();
    }

    public void setPositionType(Merchandise.Type positionType) {
        this.position_type = positionType;
    }

    /**
     * Sets number
     *
     * @param number
     */
    public void setNumber(@Nullable String number) {
        this.number = number;
    }

    /**
     * Sets description
     *
     * @param description
     */
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Sets unitType
     *
     * @param unitType
     */
    public void setUnitType(UnitType unitType) {
        this.unit = unitType;
    }

    /**
     * Sets vat
     *
     * @param vat
     */
    public void setVat(float vat) {
        this.vat = vat;
    }

    /**
     * Sets cost
     *
     * @param cost
     */
    public void setCost(float cost) {
        this.cost = cost;
    }

    @NonNull
    public VatIncluded getVatIncluded() {
        if (vat_included == null) {
            // Falls back to VatIncluded.getDefault() and keeps it, so the @NonNull contract holds.
            vat_included = VatIncluded.getDefault();
        }
        return vat_included;
    }

    public void setVatIncluded(VatIncluded vatIncluded) {
        this.vat_included = vatIncluded;
    }

    /**
     * Builds an expense with only its id set; every other field keeps its default value.
     */
    public static Expense fromId(int id) {
        Expense e = new Expense();
        e.setId(id);
        return e;
    }

    /**
     * The new expense copies the parent's type, links the parent, and takes its date from the
     * pageable, e.g. the date of a CostGroup.
     */
    public static Expense getInstance(Parent parent, @NonNull Pageable pageable) {
        Expense cost = new Expense();
        cost.setType(parent.getParentType());
        cost.setParent(parent);
        cost.setDate(pageable.getDate());
        return cost;
    }

    @Override
    public ParentType getType() throws TypeException {
        // Converts the CostException from getParentType into the TypeException that the
        // TypeEnabled contract declares.
        try {
            return getParentType();
        } catch (CostException e) {
            throw new TypeException("type is not set");
        }
    }

    public class ExpenseException extends BaseException {
		public ExpenseException(String txt) {
			super(txt);
		}

    }

    /**
     * "12" sets amount to 12; "1.5" or "" makes parseInt throw, which is rethrown as
     * ExpenseException and leaves amount unchanged.
     */
    public void setAmount(String s) throws ExpenseException {
        try {
            amount = Integer.parseInt(s);

        } catch (NumberFormatException e) {
            throw new ExpenseException("amount is in a wrong format");
        }
    }


    public void setCost(String s) throws ExpenseException {
        // Validation runs first, so an invalid string throws before cost is touched; a valid one
        // is converted by floatFromStringOrZero.
        if (!StringHandler.isValidFloat(s))
            throw new ExpenseException("cost is in a wrong format");
        cost = StringHandler.floatFromStringOrZero(s);
    }

    public void setVat(String s) throws ExpenseException {
        if (!StringHandler.isValidFloat(s))
            throw new ExpenseException("vat is in a wrong format");
        vat = StringHandler.floatFromStringOrZero(s);
    }

    public String getAmountAsText() {
        // Plain decimal text, while cost and VAT below use the pretty format.
        return String.valueOf(getAmount());
    }
    public String getCostAsText() {
        return StringHandler.getInPrettyFormat(getCost());
    }
    public String getVatAsText() {
        return  StringHandler.getInPrettyFormat(getVat());
    }


}

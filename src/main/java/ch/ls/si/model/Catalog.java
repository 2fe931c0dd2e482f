package ch.ls.si.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.dorroria.basecore.R;
import ch.ls.core.api.exclusion_stategy.annotation.InternalOnly;
import ch.ls.core.model.helpers.Listable;
import ch.ls.core.model.helpers.Searchable;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.model.enums.CostType;
import ch.ls.si.model.serializer.CostTypeSerializer;
import ch.ls.si.model.serializer.UnitTypeSerializer;
import ch.ls.si.utilities.exceptions.BaseException;
import ch.ls.si.utilities.exceptions.TypeNotSetException;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;

/**
 * This class represents an material or service item.
 */
public final class Catalog extends Merchandise implements Cloneable, Searchable, Listable, Serializable {

    private static final String TAG = Catalog.class.getSimpleName();

    /**
     * The identifier of this item
     */
    @InternalOnly
    public int id;

    /**
     * The number of this item
     */
    public String number;

    /**
     * The full name of this item
     */
    public String name;

    /**
     * A description for this item.
     */
    public String description;

    /**
     * The category of this item
     */
    public String category;

    /**
     * The cost per unit
     */
    public float cost_per_unit;

    /**
     * The unit of this item
     */
    public UnitType unit;

    /**
     * If the price is including the vat or not
     */
    public CostType cost_vat_included;

    /**
     * The incl. vat for this item
     */
    public float vat;

    /**
     * Some notes for this item
     */
    public String notes;

    public Catalog() {
    }

    /**
     * Adapters map Merchandise.Type, UnitType and CostType to their JSON forms; the type travels
     * as its integer id.
     */
    protected GsonBuilder getGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(Merchandise.Type.class, new CatalogTypeSerializer());
        gsonBuilder.registerTypeAdapter(UnitType.class, new UnitTypeSerializer());
        gsonBuilder.registerTypeAdapter(CostType.class, new CostTypeSerializer());

        return gsonBuilder;
    }

    /**
     * Empty input becomes 0; other input that fails the float check throws CatalogException and
     * leaves the current price unchanged, as setVat does.
     */
    public void setCostUnit(String costUnit) throws CatalogException {

        if (StringHandler.isEmptyString(costUnit)) {
            this.cost_per_unit = 0f;
        } else if (!StringHandler.isValidFloat(costUnit)) {
            throw new CatalogException("cost per unit is in a wrong format");
        } else {
            this.cost_per_unit = StringHandler.floatFromStringOrZero(costUnit);
        }

    }

    /**
     * Empty input becomes 0, as the form shows a vat of 0; other input that fails the float check
     * throws CatalogException and leaves the current vat unchanged.
     */
    public void setVat(String vat) throws CatalogException {

        if (StringHandler.isEmptyString(vat)) {
            this.vat = 0f;
        } else if (!StringHandler.isValidFloat(vat)) {
            throw new CatalogException("vat is in a wrong format");
        } else {
            this.vat = StringHandler.floatFromStringOrZero(vat);
        }

    }

    @NonNull
    public String getUnitName() {
        return (this.unit == null) ? "" : unit.getName();
    }

    public String getCostTypeName(@Nullable Context context) {
        // Without a context the name is empty; getCostType never returns null because it falls
        // back to the default.
        return (context == null) ? "" : this.getCostType().getTitle(context);
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setVat(float vat) {
        this.vat = vat;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCostUnit(float costUnit) {
        this.cost_per_unit = costUnit;
    }

    public CostType getCostVatIncluded() {
        return cost_vat_included;
    }

    public void setCostVatIncluded(CostType costVatIncluded) {
        this.cost_vat_included = costVatIncluded;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }


    /**
     * Writes Type as its integer id and reads it back through Type.fromKey; Gson's getAsInt throws
     * on a non-numeric value.
     */
    private class CatalogTypeSerializer implements JsonDeserializer<Type>, JsonSerializer<Type> {

        @Override
        public Type deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            int key = json.getAsInt();

            return Type.fromKey(key);
        }

        @Override
        public JsonElement serialize(Type src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {

            return new JsonPrimitive(src.getId());

        }
    }


    public Catalog(Merchandise.Type type) {
        this.setType(type);
    }

    @Override
    public Catalog clone() {
        // If super.clone() throws, the exception is swallowed and null is returned, so callers
        // must handle null.
        Catalog clone = null;

        try {
            clone = (Catalog) super.clone();


        } catch (Exception e) {

        }

        return clone;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Returns the number of this item
     *
     * @return {@link String}
     */
    public String getNumber() {
        // Like the other text getters, it replaces a null field with "" and stores it, which
        // changes the object on read.
        if (this.number == null) {
            this.number = "";
        }

        return this.number;
    }

    /**
     * Returns the full name of this item
     *
     * @return {@link String}
     */
    public String getFullName() {

        if (this.name == null) {
            this.name = "";
        }

        return this.name;
    }

    /**
     * Returns the description of this item
     *
     * @return {@link String}
     */
    public String getDescription() {

        if (this.description == null) {
            this.description = "";
        }

        return this.description;
    }

    /**
     * Returns the category of this item
     *
     * @return {@link String}
     */
    public String getCategory() {

        if (this.category == null) {
            this.category = "";
        }

        return this.category;
    }

    /**
     * Returns the cost per unit of this item
     *
     * @return {@link float}
     */
    public float getCostPerUnit() {
        return this.cost_per_unit;
    }

    /**
     * Returns the cost per unit of this item as text, empty if it is zero
     *
     * @return {@link String}
     */
    public String getCostUnitAsText() {

        float costPerUnit = this.getCostPerUnit();

        // Zero is shown as empty text, so an unset price and a price of 0 look the same; 12.5
        // shows as "12.5".
        return (costPerUnit == 0f) ? "" : String.valueOf(costPerUnit);

    }

    /**
     * Returns the unit object of this item
     *
     * @return {@link UnitType}
     */
    public UnitType getUnit() {
        // A missing unit yields a fresh UnitType that is not stored on this item.
        return this.unit != null ? this.unit : new UnitType();
    }

    public String getUnitAsText() {

        UnitType unit = this.getUnit();

        return (unit == null) ? "" : unit.getName();
    }

    /**
     * Returns the vat rate of this item
     *
     * @return {@link float}
     */
    public float getVat() {
        return this.vat;
    }

    public String getVatAsText() {

        this.vat = this.getVat();

        // A vat of zero is shown as empty text, the same way as the price.
        return (this.vat == 0f) ? "" : String.valueOf(this.vat);
    }

    /**
     * Returns the notes of this item
     *
     * @return {@link String}
     */
    public String getNotes() {

        if (this.notes == null) {
            this.notes = "";
        }

        return this.notes;
    }

    public String getTitle(Context context) {

        String title;

        // Prefers the name; otherwise it uses a type-specific "new item" title, or the generic
        // new_catalog string when no type is set. Here the context must be non-null.
        if (!StringHandler.isEmptyString(this.getName())) {
            title = this.getName();
        } else {
            try {

                title = context.getString(this.getType().getTitleForNewItem());

            } catch (TypeNotSetException e) {
                title = context.getString(R.string.new_catalog);
            }
        }

        return title;
    }

    @NonNull
    public CostType getCostType() {
        // The default is stored on first read, so later serialization sees it instead of null.
        if (this.cost_vat_included == null) {
            this.cost_vat_included = CostType.getDefault();
        }
        return this.cost_vat_included;
    }

    public String getName() {
        if (this.name == null) {
            this.name = "";
        }

        return this.name;
    }

    public void setUnit(UnitType unit) {
        this.unit = unit;
    }

    @NonNull
    @Override
    public CharSequence getSwipeLeftSubtitle(Context context, String type) {
        // The swipe texts read raw fields, so they never trigger the null-to-empty normalization
        // of the getters.
        return (this.number == null) ? "" : context.getString(R.string.num) + " " + this.number;
    }

    @Override
    public CharSequence getSwipeRightTitle(Context context, String type) {
        return (this.category == null) ? "" : this.category;
    }

    @NonNull
    @Override
    public CharSequence getSwipeLeftTitle(Context context, String type) {
        return (this.name == null) ? "" : this.name;
    }

    @NonNull
    @Override
    public CharSequence getSwipeRightSubtitle(Context context, String type) {
        return StringHandler.getInPrettyFormat(this.cost_per_unit);
    }

    @Override
    public boolean matchesConstraint(Context context, CharSequence charSequence) {

        // Matches on either number or name; charSequence must not be null.
        return StringHandler.matchesConstraint(this.number, charSequence.toString())
                || StringHandler.matchesConstraint(this.name, charSequence.toString());
    }

    @Override
    public int compare(Searchable searchable) {

        int result;

        // Orders by number, case-insensitive and descending, because the argument is compared
        // against this. Null numbers sort last, and any non-Catalog sorts after this one.
        if (searchable != null && searchable instanceof Catalog) {

            Catalog catalog = (Catalog) searchable;

            if (this.number == null) {
                result = (catalog.number == null) ? 0 : 1;
            } else if (catalog.number == null) {
                result = -1;
            } else {
                result = catalog.number.compareToIgnoreCase(this.number);
            }
        } else {
            result = -1;
        }


        return result;
    }

    /**
     * Inner (non-static) class, so creating one needs an enclosing Catalog instance.
     */
    public class CatalogException extends BaseException {

        public CatalogException(String message) {
            super(message);
        }
    }
}

/*
 * Represents a postal address with street, second street line, number, postal code, city and
 * country, extending the shared address base class. The string getters replace null fields with
 * empty strings and store them, so reading a field also changes it. Two text builders join the
 * non-empty parts for display, one also adding the country. getStoredGsonBuilder supplies a Gson
 * builder configured with the country serializer.
 */
package ch.ls.si.model;

import android.content.Context;
import android.support.annotation.Nullable;

import ch.dorroria.basecore.R;
import ch.ls.core.model.Country;
import ch.ls.core.model.LSAddress;
import ch.ls.core.utils.FragmentHandler;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.model.serializer.SICountrySerializer;

import com.google.gson.GsonBuilder;

import java.io.Serializable;

public final class SIAddress extends LSAddress implements Serializable {

    private static final String TAG = SIAddress.class.getSimpleName();

    public String street;
    public String street2;
    public String streetno;
    public String city;
    public String code;
    public SICountry country;

    /**
     * Each instance gets its id from FragmentHandler.createFlowId when created. The field is
     * transient, so it is not serialized.
     */
    public transient int objectId = FragmentHandler.createFlowId();

    @Override
    public SIAddress clone() {
        return (SIAddress) super.clone();
    }

    /**
     * Returns a new builder on every call, never a shared instance.
     */
    public GsonBuilder getGsonBuilder() {
        return SIAddress.getStoredGsonBuilder();
    }

    /**
     * Joins street, number, code and city and skips empty parts: parts S, N, P and C give "S N, P
     * C". Each separator belongs to the part that follows it, so a missing street leaves a leading
     * space or comma, e.g. ", P C".
     */
    public String getAsText() {
        String txt = "";
        if (!StringHandler.isEmptyString(street)) {
            txt += street;
        }
        if (!StringHandler.isEmptyString(streetno)) {
            txt += " " + streetno;
        }

        if (!StringHandler.isEmptyString(code)) {
            txt += ", " + code;
        }
        if (!StringHandler.isEmptyString(city)) {
            txt += " " + city;
        }

        return txt;
    }

    public String getStreet() {
        // Null is replaced by an empty string and stored; the other string getters below follow
        // the same rule.
        if (street == null) {
            street = "";
        }
        return street;
    }

    public String getStreetNumber() {
        if (streetno == null) {
            streetno = "";
        }
        return streetno;
    }

    public String getStreet2() {
        if (street2 == null) {
            street2 = "";
        }
        return street2;
    }

    public String getCode() {
        if (code == null) {
            code = "";
        }
        return code;
    }

    public String getCity() {
        if (city == null) {
            city = "";
        }
        return city;
    }

    public String getCountryAsText() {
        return country == null ? "" : country.getName();
    }

    /**
     * Empty without a context. Otherwise the street is used, or the localized new-address label
     * when the street is empty.
     */
    public String getTitle(@Nullable Context context) {
        String title;
        if (context == null) {
            title = "";
        } else {
            title = getStreet();
            if (StringHandler.isEmptyString(title)) {
                title = context.getString(R.string.new_address);
            }
        }
        return title;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setStreet(String txt) {
        street = txt;
    }

    public void setCode(String number) {
        this.code = number;
    }

    public void setCity(String txt) {
        city = txt;
    }

    public void setCountry(SICountry txt) {
        this.country = txt;
    }

    public boolean getPrimary() {
        return primary;
    }


    public static GsonBuilder getStoredGsonBuilder() {
        GsonBuilder gs = new GsonBuilder();
        // Each call registers the country serializer on a fresh builder for the Country type.
        gs.registerTypeAdapter(Country.class, new SICountrySerializer());
        return gs;
    }

    @Nullable
    public SICountry getCountry() {
        return country;
    }

    public void setStreetno(String streetno) {
        this.streetno = streetno;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public int getObjectId() {
        return objectId;
    }

    /**
     * Builds the same text as getAsText, then appends ", " and the country name when a country is
     * set and its name passes isGoodString.
     */
    public String getInReadableFormat() {
        String txt = "";
        if (!StringHandler.isEmptyString(street)) {
            txt += street;
        }
        if (!StringHandler.isEmptyString(streetno)) {
            txt += " " + streetno;
        }

        if (!StringHandler.isEmptyString(code)) {
            txt += ", " + code;
        }
        if (!StringHandler.isEmptyString(city)) {
            txt += " " + city;
        }
        if (country != null){
            if (StringHandler.isGoodString(country.getName())){
                txt += ", " + country.getName();
            }
        }

        return txt;
    }
}

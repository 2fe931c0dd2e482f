package ch.ls.si.model.response;

import ch.ls.core.model.response.ResponseId;
import ch.ls.si.model.Catalog;

/**
 * {@link ch.ls.core.api.response.APIResponse} used for the default settings for
 * a catalog item.  This is used for deserialization of the API return values.
 */
public class ResponseDefaultCatalog extends ResponseId {

    private String number;
    /**
     * A primitive float, so a missing key leaves it at 0.
     */
    private float vat;

    /**
     * Convenience member function to "convert" to a {@link Catalog}.  The object
     * returned will contain the default vat and next number, and will be
     * marked as complete.
     *
     * @return {@link Catalog}
     */
    public Catalog toCatalog() {
        Catalog catalog = new Catalog();
        catalog.setNumber(number);
        catalog.setVat(vat);
        catalog.isComplete(true);
        return catalog;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public float getVat() {
        return vat;
    }

    public void setVat(float vat) {
        this.vat = vat;
    }
}

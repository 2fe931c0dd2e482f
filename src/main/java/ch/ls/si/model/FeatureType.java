/*
 * Lists feature types, each bound to a fixed numeric id from 1 to 22 in declaration order and
 * exposed through FeatureTypeAble.getId.
 */
package ch.ls.si.model;

import ch.ls.core.model.helpers.FeatureTypeAble;

public enum FeatureType implements FeatureTypeAble{
    CUSTOM_FIELDS(1),
    DD(2),
    ESR(3),
    FREETEXT(4),
    INTEGRATIONS(5),
    INVENTORY(6),
    LAYOUTS(7),
    LSV(8),
    MOBILEPRO(9),
    NEWSLETTER(10),
    NOAD(11),
    OWNSMTP(12),
    PROJECT_MANAGEMENT(13),
    REMINDERS(14),
    SIGNATURES(15),
    STATIC_CATALOG(16),
    WALLPAPER(17),
    ZIPEXPORT(18),
    E_INVOICE(19),
    INVOICE_WORKFLOW(20),
    INVOICING_AND_OFFERING(21),
    CREDITORS(22);

    private final int id;

    FeatureType(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    public static FeatureTypeAble fromInt(int asInt) {
        return null;

    }
}

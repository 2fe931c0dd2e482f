/*
 * Turns one Position into the flat form sent inside a recurring invoice request. It stores the ids
 * of the position's type, unit, display type and discount type instead of the objects.
 */
package ch.ls.si.model.service.recurring.request_piece;

import ch.ls.si.model.Merchandise;
import ch.ls.si.model.Position;
import ch.ls.si.utilities.exceptions.TypeNotSetException;

public class RequestPiecePosition {
    /**
     * Not final because it is assigned inside try/catch blocks, which a final field would not
     * allow.
     */
    private int type;
    private final String number;
    private final String name;
    private final String description;
    private final float cost;
    private final int unit;
    private final float amount;
    private final float vat;
    private final float discount;
    private final int displaytype;
    private final int discount_type;

    public RequestPiecePosition(Position pos) {
        try {
            this.type = pos.getType().getId();
        } catch (TypeNotSetException e) {
        }
        this.number = pos.getNumber();
        this.name = pos.getName();
        this.description = pos.getDescription();
        this.cost = pos.getCost();
        // A null unit type is sent as 0.
        this.unit = pos.getUnitType() == null ? 0 : pos.getUnitType().getId();
        this.amount = pos.getAmount();
        this.vat = pos.getVat();
        this.discount = pos.getDiscount();
        this.displaytype = pos.getDisplayType().id();
        this.discount_type = pos.getDiscountType().id();
        // This second read decides the final type: when the position has no type set, the PRODUCTS
        // id is stored in its place.
        try {
            this.type = pos.getType().getId();
        } catch (TypeNotSetException e) {
            this.type = Merchandise.Type.PRODUCTS.getId();
        }
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public float getCost() {
        return cost;
    }

    public int getUnit() {
        return unit;
    }

    public float getAmount() {
        return amount;
    }

    public float getVat() {
        return vat;
    }

    public float getDiscount() {
        return discount;
    }

    public int getType() {
        return type;
    }
}

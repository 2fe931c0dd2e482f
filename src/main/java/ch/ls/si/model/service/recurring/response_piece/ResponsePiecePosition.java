package ch.ls.si.model.service.recurring.response_piece;

import android.support.annotation.Nullable;

import ch.ls.si.model.response.PositionDefaults;

/**
 * One position of a recurring invoice as the server sends it. The enum values (unit, displaytype,
 * discount_type, type) arrive as their int keys; vat comes from PositionDefaults.
 */
public class ResponsePiecePosition extends PositionDefaults {
	private int id;
	private int type;
	private int displaytype;
	@Nullable
	private String number;
	@Nullable
	private String name;
	@Nullable
	private String description;
	private float cost;
	private int unit;
	private float amount;
	private float discount;
	private int discount_type;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getDisplaytype() {
		return displaytype;
	}

	@Nullable
	public String getNumber() {
		return number;
	}

	@Nullable
	public String getName() {
		return name;
	}

	@Nullable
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

	public float getDiscount() {
		return discount;
	}

	public int getDiscount_type() {
		return discount_type;
	}
}

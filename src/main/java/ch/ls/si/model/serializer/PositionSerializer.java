/*
 * Builds the JSON object for a Position, writing only the keys its display type calls for.
 */
package ch.ls.si.model.serializer;

import ch.ls.si.model.Position;
import ch.ls.si.model.UnitType;
import ch.ls.si.model.enums.DiscountType;
import ch.ls.si.model.enums.DisplayType;
import ch.ls.si.utilities.exceptions.TypeNotSetException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class PositionSerializer implements JsonSerializer<Position> {

	@Override
	public JsonElement serialize(Position src, Type typeOfSrc, JsonSerializationContext context) {
		final JsonObject jo = new JsonObject();

		// getType throws TypeNotSetException when no type is set, and the type key is then simply
		// omitted.
		try {
			jo.addProperty("type", src.getType().getId());
		} catch (TypeNotSetException e) {
			// no type set, the property is left out
		}
		// displaytype is written every time and decides which other keys follow. Header, page
		// break and subtotal rows add none, a text position adds only description, and every other
		// display type adds the full priced set.
		DisplayType dt = src.getDisplayType();
		jo.addProperty("displaytype", dt.id());
		switch (dt) {
		case HEADER:
		case PAGEBREAK:
		case SUBTOTAL:
			break;
		case TEXTPOSITION:
			jo.addProperty("description", src.getDescription());
			break;
		default:
			jo.addProperty("amount", src.getAmount());
			jo.addProperty("number", src.getNumber());
			jo.addProperty("name", src.getName());
			jo.addProperty("description", src.getDescription());
			jo.addProperty("discount", src.getDiscount());
			jo.addProperty("vat", src.getVat());
			jo.addProperty("cost", src.getCost());
			// unit and discount_type are added only when set, so a position without them produces
			// no such keys.
			UnitType ut = src.getUnitType();
			if (ut != null)
				jo.addProperty("unit", ut.getId());
			DiscountType discountTypet = src.getDiscountType();
			if(discountTypet != null)
			    jo.addProperty("discount_type", discountTypet.id());
			break;
		}

		return jo;
	}

}

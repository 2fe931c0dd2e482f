package ch.ls.si.model.serializer;

import static ch.ls.si.model.serializer.DocumentSerializersTest.assertHas;
import static ch.ls.si.model.serializer.DocumentSerializersTest.assertLacks;
import static ch.ls.si.model.serializer.DocumentSerializersTest.body;
import static org.junit.Assert.*;

import ch.ls.core.model.response.ResponseItem;
import ch.ls.si.model.Merchandise;
import ch.ls.si.model.Position;
import ch.ls.si.model.Receipt;
import ch.ls.si.model.RecurringInvoice;
import ch.ls.si.model.UnitType;
import ch.ls.si.model.enums.DiscountType;
import ch.ls.si.model.enums.DisplayType;
import ch.ls.si.model.service.ReceiptService;
import ch.ls.si.model.service.recurring.resp_get.ResponseGetRecurringInvoice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Positions inside document bodies (DocumentService adapters) and in the recurring invoice
 * response (the request's positions are checked in DocumentSerializersTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PositionSerializersTest {

    @Test
    public void documentPositionsCarryTypeDisplayTypeUnitAndDiscountTypeAsIds() throws Throwable {
        Position typed = new Position(Merchandise.Type.PRODUCTS, DisplayType.FROM_CATALOG);
        typed.setId(11);
        typed.name = "Bolt";
        typed.unit = new UnitType(7);
        typed.discount_type = DiscountType.VALUE;
        Receipt receipt = new Receipt();
        receipt.setPositions(Arrays.asList(typed, new Position()));

        JsonArray created = body(new ReceiptService(null), true, receipt).getAsJsonArray("positions");
        JsonObject first = created.get(0).getAsJsonObject();
        assertHas(first, "{type:2, displaytype:6, unit:7, discount_type:1, name:'Bolt', amount:1, vat:19}");
        // the id is edit-only, the object id and the completeness flag are internal
        assertLacks(first, "id", "objectId", "isComplete");
        // nothing is sent for a type, unit or display type that is not set
        assertLacks(created.get(1).getAsJsonObject(), "type", "unit", "displaytype", "discount_type");
        JsonObject edited = body(new ReceiptService(null), false, receipt).getAsJsonArray("positions").get(0).getAsJsonObject();
        assertHas(edited, "{id:11, type:2}");
    }

    @Test
    public void documentPositionsReadKeysAndKeepConstructorDefaultsForMissingOnes() throws Throwable {
        TypeToken<ResponseItem<Receipt>> type = new TypeToken<ResponseItem<Receipt>>() {};
        List<Position> read = DocumentSerializersTest.item(new ReceiptService(null),
                "{positions:[{id:11, type:1, displaytype:1, unit:7, discount_type:0, amount:2.5}, {unit:{id:7}}]}",
                type).getPositions();
        Position first = read.get(0);
        assertEquals(11, first.getId());
        assertEquals(Merchandise.Type.SERVICES, first.getType());
        assertEquals(DisplayType.EMPTY, first.displaytype); // 1 is no display type: fallback
        assertEquals(7, first.unit.getId());
        assertEquals(DiscountType.PERCENT, first.discount_type);
        assertEquals(2.5f, first.amount, 0f);
        // a unit object is not a key; missing amount and vat keep the new Position's 1 and 19
        assertNull(read.get(1).unit);
        assertEquals(1f, read.get(1).amount, 0f);
        assertEquals(19f, read.get(1).vat, 0f);
        // an unknown merchandise type is not mapped to a fallback: the whole read fails
        assertThrows(IllegalArgumentException.class,
                () -> DocumentSerializersTest.item(new ReceiptService(null), "{positions:[{type:9}]}", type));
    }

    @Test
    public void recurringResponsePositionsMapKeysWithoutPositionDefaults() throws Throwable {
        ResponseItem<ResponseGetRecurringInvoice> resp = new Gson().fromJson("{item:{positions:["
                        + "{type:1, displaytype:2, unit:4, discount_type:1, amount:2.5},"
                        + "{type:2, displaytype:7, discount_type:9}]}}",
                new TypeToken<ResponseItem<ResponseGetRecurringInvoice>>() {}.getType());
        List<Position> positions = new RecurringInvoice(resp.item).getPositions();
        Position first = positions.get(0);
        assertEquals(Merchandise.Type.SERVICES, first.getType());
        assertEquals(DisplayType.TEXTPOSITION, first.displaytype);
        assertEquals(4, first.unit.getId());
        assertEquals(DiscountType.VALUE, first.discount_type);
        assertEquals(2.5f, first.amount, 0f);
        Position second = positions.get(1);
        assertEquals(DisplayType.EMPTY, second.displaytype);
        assertNull(second.discount_type);
        // absent values are taken as sent (0), not replaced by the new-position defaults
        assertEquals(0f, second.vat, 0f);
        assertEquals(0f, second.amount, 0f);
    }
}

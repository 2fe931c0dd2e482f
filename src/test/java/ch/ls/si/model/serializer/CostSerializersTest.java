/*
 * Reads cost and recurring-cost JSON through the GsonUtils instances and checks how loose boolean,
 * status, date and currency values become model values, then round-trips a cost through a Parcel.
 * cost() and recurring() wrap each JSON fragment as the item of a response envelope, so every
 * check goes through the same response types and adapters. The unquoted keys and single-quoted
 * strings are accepted because Gson's fromJson parses leniently.
 */
package ch.ls.si.model.serializer;

import static org.junit.Assert.*;

import android.os.Parcel;

import ch.ls.si.module.cost.recurring.model.RecurringCost;
import ch.ls.si.module.cost.recurring.model.RecurringCostResponse;
import ch.ls.si.module.cost.recurring.model.RecurringCostStatus;
import ch.ls.si.module.cost.regular.model.Cost;
import ch.ls.si.module.cost.regular.model.CostCategory;
import ch.ls.si.module.cost.regular.model.CostResponse;
import ch.ls.si.module.cost.regular.model.CostStatus;
import ch.ls.si.module.cost.regular.model.CostsResponse;
import ch.ls.si.utilities.GsonUtils;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Costs and recurring costs as the payables screens read them (GsonUtils, given to
 * Retrofit's GsonConverterFactory) and as they pass costs between screens (Parcel).
 */
@RunWith(RobolectricTestRunner.class)
public class CostSerializersTest {

    private static Cost cost(String itemJson) {
        // Wraps the fragment as {item: ...} and returns the parsed item, so a field adapter runs
        // inside a full CostResponse read; a value an adapter rejects therefore fails the whole
        // read, which the assertThrows cases rely on.
        return GsonUtils.gsonForCost().fromJson("{item:" + itemJson + "}", CostResponse.class).getItem();
    }

    private static RecurringCost recurring(String itemJson) {
        return GsonUtils.gsonForRecurringCost().fromJson("{item:" + itemJson + "}", RecurringCostResponse.class).getItem();
    }

    @Test
    public void booleansAreTrueOnlyForTrueOrOne() {
        // JSON true, the number 1 and the strings "1" or "true" in each listed casing count as
        // true; the raw text is the assertion message, so a failure names the case.
        for (String yes : new String[]{"true", "1", "'1'", "'TRUE'", "'True'"}) {
            assertTrue(yes, cost("{attachment:" + yes + "}").getAttachment());
        }
        // A number other than 1, any other word and even an object read as false instead of
        // failing the read.
        for (String no : new String[]{"false", "0", "2", "'yes'", "{}"}) {
            assertFalse(no, cost("{attachment:" + no + "}").getAttachment());
        }
        // The envelope's error flag follows the same rule, here from the number 1.
        assertTrue(GsonUtils.gsonForCost().fromJson("{error:1}", CostResponse.class).isError());
        assertTrue(recurring("{attachment:'1'}").isAttachment());
        // The recurring reader also takes "1" as true but not "on".
        assertFalse(recurring("{attachment:'on'}").isAttachment());
    }

    @Test
    public void costStatusIsAnIntKeyAndDatesAreIsoDays() {
        Cost cost = cost("{id:3, status:4, date:'2024-01-31', due:'2024-02-29', cost:12.5,"
                + " category:[{id:1, name:'Rent', amount:12.5, including_vat:1, vat_rates:2}]}");
        // Status 4 is looked up as an integer key and gives PAID; dates parse as ISO
        // year-month-day, including the leap day 2024-02-29.
        assertEquals(CostStatus.PAID, cost.getStatus());
        assertEquals(new LocalDate(2024, 1, 31), cost.getDate());
        assertEquals(new LocalDate(2024, 2, 29), cost.getDue());
        CostCategory category = cost.getCategory().get(0);
        assertEquals("Rent", category.getName());
        assertEquals(1, category.getIncluding_vat());
        assertEquals(2, category.getVat_rates());

        // An integer with no matching status, or an object in place of the status or date, reads
        // as null instead of failing.
        assertNull(cost("{status:5}").getStatus());
        assertNull(cost("{status:{}, date:{}}").getStatus());
        assertNull(cost("{date:[]}").getDate());
        // unlike the recurring cost status, a non-numeric cost status or a bad date fails the read
        assertThrows(NumberFormatException.class, () -> cost("{status:'paid'}"));
        assertThrows(IllegalArgumentException.class, () -> cost("{date:'31.01.2024'}"));

        // The list response runs each element of items through the same status adapter, so 2 gives
        // UNPAID.
        CostsResponse page = GsonUtils.gsonForCost().fromJson("{error:0, page:2, items:[{status:2}]}", CostsResponse.class);
        assertFalse(page.isError());
        assertEquals(CostStatus.UNPAID, page.getItems().get(0).getStatus());
    }

    @Test
    public void recurringCostStatusFallsBackToNullAndCurrencyIsTheCode() {
        RecurringCost cost = recurring("{status:6, currency:'EUR', execution_first:'2024-01-01',"
                + " execution_next:'2024-02-01', execution_frequency:3}");
        // Recurring status 6 gives INACTIVE, and the currency string becomes an object whose code
        // is that string.
        assertEquals(RecurringCostStatus.INACTIVE, cost.getStatus());
        assertEquals("EUR", cost.getCurrency().getCode());
        assertEquals(new LocalDate(2024, 1, 1), cost.getExecution_first());
        // execution_first is parsed to a LocalDate while execution_next is kept as the raw string.
        assertEquals("2024-02-01", cost.getExecution_next());
        // Unlike the cost status, a number without a status, an object or a word all give null
        // here.
        for (String bad : new String[]{"9", "{}", "'active'"}) {
            assertNull(bad, recurring("{status:" + bad + "}").getStatus());
        }
        // A currency object in place of a code reads as null.
        assertNull(recurring("{currency:{}}").getCurrency());
    }

    @Test
    public void costParcelKeepsStatusAndDatesAndGivesAnEmptyCategoryListForNone() {
        Cost cost = cost("{id:3, status:4, attachment:1, date:'2024-01-31', currency:'CHF'}");
        Parcel parcel = Parcel.obtain();
        cost.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads what writeToParcel just appended; without
        // it the read would begin past the written data.
        parcel.setDataPosition(0);
        Cost back = Cost.CREATOR.createFromParcel(parcel);
        assertEquals(CostStatus.PAID, back.getStatus());
        assertTrue(back.getAttachment());
        assertEquals(new LocalDate(2024, 1, 31), back.getDate());
        assertEquals("CHF", back.getCurrency());
        // The JSON had no category, yet the list read back is empty rather than null.
        assertTrue(back.getCategory().isEmpty());

        cost.setStatus(null);
        // A fresh parcel, so the second write does not follow the first one's data.
        parcel = Parcel.obtain();
        cost.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // A null status survives the round trip as null rather than becoming some default status.
        assertNull(Cost.CREATOR.createFromParcel(parcel).getStatus());
    }
}

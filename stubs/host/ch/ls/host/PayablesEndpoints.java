/*
 * Endpoints of the stand-in for the product's REST API (see ApiServer) for payables: costs,
 * recurring costs, creditors and cost categories (seeded per account in stubs/accounts.json, as
 * they come from outside the app), cost drafts (uploaded by the app) and the currencies of the
 * payables. Each is written from the app class that sends it and the one that reads its answer
 * (named at each handler). A preview is a plain PNG page; a PDF is a small real PDF made with iText.
 */
package ch.ls.host;

import ch.ls.host.ApiServer.ApiError;
import ch.ls.host.ApiServer.Call;

import static ch.ls.host.ApiServer.intOf;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

final class PayablesEndpoints {

    private static final int PAGE_SIZE = 3;
    /** CostStatus keys (DELETED is RecurringCostStatus's too); a cost neither paid nor deleted is unpaid. */
    private static final int PAID = 4;
    private static final int DELETED = 7;
    private static final int PREVIEW_SIZE = 1240;

    private PayablesEndpoints() {
    }

    /**
     * cost/get and costrecurring/get: CostDetailsFragment and RecurringCostDetailsFragment, read as
     * CostResponse and RecurringCostResponse; costdraft/list: DraftListFragment, read as
     * CostDraftsResponse; costdraft/pdf: CostDraftPDFFragment, the uploaded PDF itself.
     */
    static void register() {
        ApiServer.on("payables/currencies", true, PayablesEndpoints::currencies);
        ApiServer.on("cost/list", true, PayablesEndpoints::costs);
        ApiServer.on("cost/get", true, c -> item(cost(c.account, find(c.account.costs, c))));
        ApiServer.onFile("cost/preview", "image/png", c -> preview(c, find(c.account.costs, c)));
        ApiServer.onFile("cost/pdf", "application/pdf", c -> costPdf(c.account, find(c.account.costs, c)));
        ApiServer.on("costrecurring/list", true, PayablesEndpoints::recurringCosts);
        ApiServer.on("costrecurring/get", true, c -> item(recurringCost(c.account, find(c.account.recurring_costs, c))));
        ApiServer.onFile("costrecurring/preview", "image/png", c -> preview(c, find(c.account.recurring_costs, c)));
        ApiServer.onFile("costrecurring/pdf", "application/pdf", c -> recurringCostPdf(c.account, find(c.account.recurring_costs, c)));
        ApiServer.on("creditor/list", true, PayablesEndpoints::creditors);
        ApiServer.on("costcategory/list", true, PayablesEndpoints::categories);
        ApiServer.on("costdraft/list", true, c -> page(c, c.account.drafts));
        ApiServer.on("costdraft/upload", true, PayablesEndpoints::upload);
        ApiServer.onFile("costdraft/preview", "image/png", c -> preview(c, find(c.account.drafts, c)));
        ApiServer.onFile("costdraft/pdf", "application/pdf", c -> c.account.draftFiles.get(intOf(find(c.account.drafts, c), "id")));
    }

    /** CurrencyService (POST): {currencies: [code]}, the codes of the account's payables, sorted. */
    private static JsonObject currencies(Call c) {
        TreeSet<String> codes = new TreeSet<>();
        for (JsonObject cost : c.account.costs) codes.add(cost.get("currency").getAsString());
        for (JsonObject cost : c.account.recurring_costs) codes.add(cost.get("currency").getAsString());
        JsonArray list = new JsonArray();
        for (String code : codes) list.add(code);
        JsonObject o = new JsonObject();
        o.add("currencies", list);
        return o;
    }

    /**
     * CostsListFragment (and CreditorCostListFragment): page, filter "currency:C;status:S;
     * creditor_id:N" and period yyyy-MM (of the cost's date); newest first, read as CostsResponse.
     */
    private static JsonObject costs(Call c) throws ApiError {
        Map<String, String> filter = filter(c);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject cost : inPeriod(c, c.account.costs)) {
            if (matches(cost, filter, "currency") && matches(cost, filter, "creditor_id") && hasStatus(cost, filter))
                rows.add(cost(c.account, cost));
        }
        rows.sort(Comparator.comparing((JsonObject r) -> r.get("date").getAsString()).reversed());
        return page(c, rows);
    }

    /** RecurringCostListFragment: page, filter "currency:C;status:S"; read as RecurringCostsResponse. */
    private static JsonObject recurringCosts(Call c) throws ApiError {
        Map<String, String> filter = filter(c);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject cost : c.account.recurring_costs) {
            if (matches(cost, filter, "currency") && hasStatus(cost, filter)) rows.add(recurringCost(c.account, cost));
        }
        return page(c, rows);
    }

    /**
     * CreditorsListFragment: currency, page and period; the creditors with costs in that currency
     * (and period), with costs_total and costs_unpaid summed from them; read as CreditorsResponse.
     */
    private static JsonObject creditors(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject creditor : c.account.creditors) {
            double total = 0, unpaid = 0;
            boolean any = false;
            for (JsonObject cost : inPeriod(c, c.account.costs)) {
                if (intOf(cost, "creditor_id") != intOf(creditor, "id") || intOf(cost, "status") == DELETED
                        || !inCurrency(c, cost)) continue;
                any = true;
                total += totalOf(cost);
                if (intOf(cost, "status") != PAID) unpaid += totalOf(cost);
            }
            if (any) rows.add(withTotals(creditor.deepCopy(), total, unpaid));
        }
        return pageByName(c, rows);
    }

    /**
     * CategoriesListFragment: page, filter "status:S", currency and period; each category with the
     * amounts of the cost lines booked on it summed, and the date of the latest such cost
     * (last_used, "yyyy-MM-dd HH:mm:ss"); read as CategoriesResponse.
     */
    private static JsonObject categories(Call c) throws ApiError {
        Map<String, String> filter = filter(c);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject category : c.account.cost_categories) {
            if (!matches(category, filter, "status")) continue;
            double total = 0, unpaid = 0;
            String lastUsed = null;
            for (JsonObject cost : c.account.costs) {
                if (intOf(cost, "status") == DELETED) continue;
                for (JsonElement line : cost.getAsJsonArray("category")) {
                    if (intOf(line.getAsJsonObject(), "id") != intOf(category, "id")) continue;
                    String date = cost.get("date").getAsString();
                    if (lastUsed == null || date.compareTo(lastUsed) > 0) lastUsed = date;
                    if (!inPeriod(c, cost) || !inCurrency(c, cost)) continue;
                    total += line.getAsJsonObject().get("amount").getAsDouble();
                    if (intOf(cost, "status") != PAID) unpaid += line.getAsJsonObject().get("amount").getAsDouble();
                }
            }
            JsonObject row = new JsonObject();
            row.add("name", category.get("name"));
            row.addProperty("last_used", lastUsed == null ? null : lastUsed + " 00:00:00");
            rows.add(withTotals(row, total, unpaid));
        }
        return pageByName(c, rows);
    }

    /** costs_total and costs_unpaid, as CreditorsListItem and CategoriesListItem read them. */
    private static JsonObject withTotals(JsonObject row, double total, double unpaid) {
        row.addProperty("costs_total", total);
        row.addProperty("costs_unpaid", unpaid);
        return row;
    }

    private static JsonObject pageByName(Call c, List<JsonObject> rows) {
        rows.sort(Comparator.comparing(r -> r.get("name").getAsString()));
        return page(c, rows);
    }

    /**
     * PickerActivity.startUploadPDF: multipart form with the PDF in the part "file". Stores the
     * draft with its page count and the next number; answers {item: {number}}
     * (CostDraftNumberResponse).
     */
    private static JsonObject upload(Call c) throws ApiError {
        byte[] pdf = filePart(c.bytes);
        int pages;
        try {
            pages = new PdfReader(pdf).getNumberOfPages();
        } catch (IOException | RuntimeException e) {
            throw new ApiError(400, 400, "The uploaded file is not a PDF.");
        }
        int id = 1, number = 1;
        for (JsonObject d : c.account.drafts) {
            id = Math.max(id, intOf(d, "id") + 1);
            number = Math.max(number, d.get("number").getAsInt() + 1);
        }
        JsonObject draft = new JsonObject();
        draft.addProperty("id", id);
        draft.addProperty("number", String.valueOf(number));
        draft.addProperty("date", LocalDate.now().toString());
        draft.addProperty("user_name", c.account.name);
        draft.addProperty("attachment_pages", pages);
        c.account.drafts.add(0, draft);
        c.account.draftFiles.put(id, pdf);
        JsonObject item = new JsonObject();
        item.addProperty("number", String.valueOf(number));
        JsonObject o = new JsonObject();
        o.add("item", item);
        return o;
    }

    /** The content of the multipart part named "file"; the body's first line is its delimiter. */
    private static byte[] filePart(byte[] body) throws ApiError {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        int start = lineEnd < 0 ? -1 : text.indexOf("\r\n\r\n", lineEnd);
        int end = start < 0 ? -1 : text.indexOf("\r\n" + text.substring(0, lineEnd), start);
        if (end < 0 || !text.substring(lineEnd, start).contains("name=\"file\"")) {
            throw new ApiError(400, 400, "file is missing.");
        }
        return text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * RegularCostPreviewFragment, RecurringCostPreviewFragment and CostDraftPreviewFragment (through
     * Picasso): page P (from 1) of the record's attachment pages (at least one), as a plain white
     * PNG page "size" pixels wide.
     */
    private static byte[] preview(Call c, JsonObject record) throws ApiError {
        int page = c.intParam("page", 1);
        if (page < 1 || page > Math.max(1, intOf(record, "attachment_pages"))) {
            throw new ApiError(404, 404, "There is no page " + c.param("page") + ".");
        }
        int width = c.intParam("size", PREVIEW_SIZE);
        BufferedImage image = new BufferedImage(width, (int) (width * 1.414), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** RegularCostPDFFragment: the cost's number, creditor, lines and total. */
    private static byte[] costPdf(Store.Account a, JsonObject cost) {
        JsonObject shown = cost(a, cost);
        return pdf("Cost no. " + shown.get("number").getAsString(), shown, "Due: " + shown.get("due").getAsString());
    }

    /** RecurringCostPDFFragment: the recurring cost's id, creditor, lines and total. */
    private static byte[] recurringCostPdf(Store.Account a, JsonObject cost) {
        JsonObject shown = recurringCost(a, cost);
        return pdf("Recurring cost no. " + shown.get("id").getAsInt(), shown,
                "Every " + shown.get("execution_frequency").getAsInt() + " month(s)");
    }

    private static byte[] pdf(String title, JsonObject record, String note) {
        String currency = record.get("currency").getAsString();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        try {
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph(title));
            document.add(new Paragraph("Creditor: " + record.get("creditor_name").getAsString()));
            for (JsonElement e : record.getAsJsonArray("category")) {
                JsonObject line = e.getAsJsonObject();
                document.add(new Paragraph(String.format(Locale.US, "%s: %s %.2f (VAT %d%%)", line.get("name").getAsString(),
                        currency, line.get("amount").getAsDouble(), intOf(line, "vat_rates"))));
            }
            document.add(new Paragraph(String.format(Locale.US, "Total: %s %.2f", currency, record.get("cost").getAsDouble())));
            document.add(new Paragraph(note));
            document.close();
        } catch (DocumentException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A cost as Cost reads it: the creditor's name, the lines' category names and their total. */
    private static JsonObject cost(Store.Account a, JsonObject seed) {
        JsonObject cost = withLines(a, seed);
        cost.add("creditor_name", byId(a.creditors, intOf(seed, "creditor_id")).get("name"));
        return cost;
    }

    /**
     * A recurring cost as RecurringCost reads it, with execution_next: the first execution from
     * today on (every execution_frequency months from execution_first up to execution_last), or
     * "-" when none is left.
     */
    private static JsonObject recurringCost(Store.Account a, JsonObject seed) {
        JsonObject cost = cost(a, seed);
        LocalDate next = LocalDate.parse(seed.get("execution_first").getAsString());
        LocalDate last = LocalDate.parse(seed.get("execution_last").getAsString());
        while (next.isBefore(LocalDate.now())) next = next.plusMonths(intOf(seed, "execution_frequency"));
        cost.addProperty("execution_next", next.isAfter(last) ? "-" : next.toString());
        return cost;
    }

    private static JsonObject withLines(Store.Account a, JsonObject seed) {
        JsonObject record = seed.deepCopy();
        double total = 0;
        for (JsonElement e : record.getAsJsonArray("category")) {
            JsonObject line = e.getAsJsonObject();
            line.add("name", byId(a.cost_categories, intOf(line, "id")).get("name"));
            total += line.get("amount").getAsDouble();
        }
        record.addProperty("cost", Math.round(total * 100) / 100.0);
        return record;
    }

    private static double totalOf(JsonObject cost) {
        double total = 0;
        for (JsonElement line : cost.getAsJsonArray("category")) total += line.getAsJsonObject().get("amount").getAsDouble();
        return total;
    }

    /** {item: record}, as CostResponse and RecurringCostResponse read it. */
    private static JsonObject item(JsonObject record) {
        JsonObject o = new JsonObject();
        o.add("item", record);
        return o;
    }

    /** The record whose id the path names; an unknown id is refused. */
    private static JsonObject find(List<JsonObject> records, Call c) throws ApiError {
        return ApiServer.byId(c, records, "record");
    }

    private static JsonObject byId(List<JsonObject> records, int id) {
        for (JsonObject r : records) {
            if (intOf(r, "id") == id) return r;
        }
        return null;
    }

    /** One page (from 1) of PAGE_SIZE rows: {page, pages, count, items}, as ResponseList reads it. */
    private static JsonObject page(Call c, List<JsonObject> rows) {
        int page = Math.max(1, c.intParam("page", 1));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, rows.size()); i++) items.add(rows.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.addProperty("pages", Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        o.addProperty("count", rows.size());
        o.add("items", items);
        return o;
    }

    /** The path's filter "key:value;key:value" as a map. */
    private static Map<String, String> filter(Call c) throws ApiError {
        Map<String, String> filter = new HashMap<>();
        String value = c.param("filter");
        if (value == null || value.isEmpty()) return filter;
        for (String term : value.split(";")) {
            String[] kv = term.split(":", 2);
            if (kv.length < 2) throw new ApiError(400, 400, "The filter term " + term + " has no value.");
            filter.put(kv[0], kv[1]);
        }
        return filter;
    }

    private static boolean matches(JsonObject record, Map<String, String> filter, String key) {
        return !filter.containsKey(key) || filter.get(key).equals(record.get(key).getAsString());
    }

    /** Without a status filter, all but the deleted. */
    private static boolean hasStatus(JsonObject record, Map<String, String> filter) {
        return filter.containsKey("status") ? matches(record, filter, "status") : intOf(record, "status") != DELETED;
    }

    private static List<JsonObject> inPeriod(Call c, List<JsonObject> costs) {
        List<JsonObject> in = new ArrayList<>();
        for (JsonObject cost : costs) {
            if (inPeriod(c, cost)) in.add(cost);
        }
        return in;
    }

    /** The cost is in the path's currency, or no currency is given. */
    private static boolean inCurrency(Call c, JsonObject cost) {
        return c.param("currency") == null || c.param("currency").equals(cost.get("currency").getAsString());
    }

    /** The cost's date lies in the path's period (yyyy-MM), or no period is given. */
    private static boolean inPeriod(Call c, JsonObject cost) {
        String period = c.param("period");
        return period == null || YearMonth.from(LocalDate.parse(cost.get("date").getAsString())).toString().equals(period);
    }
}

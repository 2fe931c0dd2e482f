/*
 * State of the stand-in for the product's REST API (see ApiServer), in memory only: the accounts
 * seeded from stubs/accounts.json, the tokens handed out, and each account's devices and business
 * data (documents, projects, cost units, clients, times), which the endpoints fill and read.
 */
package ch.ls.host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    /** One account as the seed names it; the transient lists below start empty. */
    static final class Account {
        String email;
        String password;
        String name;
        int user_id;
        /** The two-factor code; null when the account has none. */
        String code;
        /** Key of ch.ls.core.config.CountrySettings, e.g. "CH". */
        String country;
        /** FeaturesPermissions' keys, as permission/overview sends them. */
        JsonObject features;
        /** SIPermissions' keys, each with view, add, edit and manage. */
        JsonObject permissions;
        /** Unit types: id, type (Merchandise.Type id) and name by language key. */
        List<JsonObject> unittypes;
        /** The countries that country/list gives (code, name); the app can't create them. */
        List<JsonObject> countries = new ArrayList<>();

        /** remember_me values handed out after a right two-factor code; they spare the code. */
        final transient Set<String> rememberMe = new HashSet<>();
        final transient List<JsonObject> devices = new ArrayList<>();
        /** Documents by type: invoice, offer, receipt, confirmation. */
        final transient Map<String, List<JsonObject>> documents = new HashMap<>();
        final transient List<JsonObject> projects = new ArrayList<>();
        final transient List<JsonObject> costUnits = new ArrayList<>();
        final transient List<JsonObject> clients = new ArrayList<>();
        final transient List<JsonObject> times = new ArrayList<>();
        /** Catalog items (products and services). */
        final transient List<JsonObject> catalog = new ArrayList<>();
        /** Payables from outside the app, seeded: costs, recurring costs, creditors, categories. */
        List<JsonObject> costs = new ArrayList<>();
        List<JsonObject> recurring_costs = new ArrayList<>();
        List<JsonObject> creditors = new ArrayList<>();
        List<JsonObject> cost_categories = new ArrayList<>();
        /** Cost drafts that the app uploads, the newest first, and their PDFs by draft id. */
        final transient List<JsonObject> drafts = new ArrayList<>();
        final transient Map<Integer, byte[]> draftFiles = new HashMap<>();
        /** Payments of the invoices, each with its invoice_id. */
        final transient List<JsonObject> payments = new ArrayList<>();
        /** Mails and letters sent from a document's preview, each with its document. */
        final transient List<JsonObject> sent = new ArrayList<>();
        /** Bank accounts and ESR (payment slip) settings, seeded: the app only picks them. */
        List<JsonObject> bank_accounts = new ArrayList<>();
        List<JsonObject> esrs = new ArrayList<>();
        /** Efforts (assigns) and expenses booked on projects, cost units and clients (type, type_id). */
        final transient List<JsonObject> assigns = new ArrayList<>();
        final transient List<JsonObject> expenses = new ArrayList<>();
        /** The activities that efforts are booked on (id, name); the app can't create them. */
        List<JsonObject> activities = new ArrayList<>();
        /** The document layouts and signatures of the account, from outside the app: id, name. */
        List<JsonObject> layouts = new ArrayList<>();
        List<JsonObject> signatures = new ArrayList<>();

        List<JsonObject> documents(String type) {
            List<JsonObject> list = documents.get(type);
            if (list == null) documents.put(type, list = new ArrayList<>());
            return list;
        }

        /** The documents of all types, which share one id sequence (their numbers stay per type). */
        List<JsonObject> allDocuments() {
            List<JsonObject> all = new ArrayList<>();
            for (List<JsonObject> list : documents.values()) all.addAll(list);
            return all;
        }

        /** The next id of a project, cost unit or customer: one sequence, so that an effort's or expense's type_id names one parent. */
        int nextParentId() {
            return Math.max(ApiServer.nextId(projects), Math.max(ApiServer.nextId(costUnits), ApiServer.nextId(clients)));
        }
    }

    private final List<Account> accounts;
    private final Map<String, Account> tokens = new HashMap<>();

    private Store(List<Account> accounts) {
        this.accounts = accounts;
    }

    static Store load(Path seed) throws IOException {
        String json = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8);
        return new Store(new ArrayList<>(Arrays.asList(new Gson().fromJson(json, Account[].class))));
    }

    Account byEmail(String email) {
        for (Account a : accounts) {
            if (a.email.equalsIgnoreCase(email)) return a;
        }
        return null;
    }

    Account byToken(String token) {
        return tokens.get(token);
    }

    String newToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }
}

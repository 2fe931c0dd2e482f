/*
 * Holds one AccessPermissions entry per business area, filled by Gson from a permissions JSON
 * object through reflection. Most fields accept two JSON keys, a prefixed name and a plain
 * alternate. The cost fields accept only one key. A key that is missing leaves its field null, and
 * the getters return that null as it is. equals, hashCode and toString all cover the same thirteen
 * fields, null-safely. Adding a field means updating all three plus the getter and setter pair.
 */
package ch.ls.si.model.service;

import ch.ls.core.model.AccessPermissions;

import com.google.gson.annotations.SerializedName;

public class SIPermissions {

    // JSON serialization is automatically handled by Gson using reflection

    @SerializedName(value = "cost")
    private AccessPermissions cost;

    /**
     * Has no alternate, so only the exact key "cost_category" fills this field; the same holds for
     * "cost" and "cost_configuration".
     */
    @SerializedName(value = "cost_category")
    private AccessPermissions costCategory;

    @SerializedName(value = "cost_configuration")
    private AccessPermissions costConfiguration;

    /**
     * When reading, Gson accepts either "13_catalog" or "catalog"; if both appear in one object,
     * the last one read wins. When writing, only "13_catalog" is used.
     */
    @SerializedName(value = "13_catalog", alternate = "catalog")
    private AccessPermissions catalog;

    @SerializedName(value = "13_clients", alternate = "client")
    private AccessPermissions client;

    @SerializedName(value = "13_confirmation", alternate = "confirmation")
    private AccessPermissions confirmation;

    /**
     * The field name keeps its underscore, and the accessors copy it as getCost_unit and
     * setCost_unit.
     */
    @SerializedName(value = "14_costunit", alternate = "cost_unit")
    private AccessPermissions cost_unit;

    @SerializedName(value = "13_invoice", alternate = "invoice")
    private AccessPermissions invoice;

    @SerializedName(value = "13_offers", alternate = "offer")
    private AccessPermissions offer;

    @SerializedName(value = "14_project", alternate = "project")
    private AccessPermissions project;

    @SerializedName(value = "13_receipts", alternate = "receipt")
    private AccessPermissions receipt;

    /**
     * The alternate key "reporting_activity" does not match the Java name, so search by the
     * annotation and not the field name when tracing JSON keys.
     */
    @SerializedName(value = "14_reports", alternate = "reporting_activity")
    private AccessPermissions reports;

    /**
     * Read from "14_clientreports" or "reporting_configuration"; written back as
     * "14_clientreports".
     */
    @SerializedName(value = "14_clientreports", alternate = "reporting_configuration")
    private AccessPermissions clientReports;

    /**
     * Returns null when the JSON had no "cost" key; unlike ResponsePermissions, this class has no
     * lazy defaults.
     */
    public AccessPermissions getCost() {
        return cost;
    }

    public void setCost(AccessPermissions cost) {
        this.cost = cost;
    }

    public AccessPermissions getCostCategory() {
        return costCategory;
    }

    public void setCostCategory(AccessPermissions costCategory) {
        this.costCategory = costCategory;
    }

    public AccessPermissions getCostConfiguration() {
        return costConfiguration;
    }

    public void setCostConfiguration(AccessPermissions costConfiguration) {
        this.costConfiguration = costConfiguration;
    }

    public AccessPermissions getCatalog() {
        return catalog;
    }

    public void setCatalog(AccessPermissions catalog) {
        this.catalog = catalog;
    }

    public AccessPermissions getClient() {
        return client;
    }

    public void setClient(AccessPermissions client) {
        this.client = client;
    }

    public AccessPermissions getConfirmation() {
        return confirmation;
    }

    public void setConfirmation(AccessPermissions confirmation) {
        this.confirmation = confirmation;
    }

    public AccessPermissions getCost_unit() {
        return cost_unit;
    }

    public void setCost_unit(AccessPermissions cost_unit) {
        this.cost_unit = cost_unit;
    }

    public AccessPermissions getInvoice() {
        return invoice;
    }

    public void setInvoice(AccessPermissions invoice) {
        this.invoice = invoice;
    }

    public AccessPermissions getOffer() {
        return offer;
    }

    public void setOffer(AccessPermissions offer) {
        this.offer = offer;
    }

    public AccessPermissions getProject() {
        return project;
    }

    public void setProject(AccessPermissions project) {
        this.project = project;
    }

    public AccessPermissions getReceipt() {
        return receipt;
    }

    public void setReceipt(AccessPermissions receipt) {
        this.receipt = receipt;
    }

    public AccessPermissions getReports() {
        return reports;
    }

    public void setReports(AccessPermissions reports) {
        this.reports = reports;
    }

    public AccessPermissions getClientReports() {
        return clientReports;
    }

    public void setClientReports(AccessPermissions clientReports) {
        this.clientReports = clientReports;
    }


    /**
     * The instanceof check lets a subclass instance equal a plain SIPermissions. Each field counts
     * as equal when both sides are null or when AccessPermissions.equals holds.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SIPermissions)) return false;

        SIPermissions that = (SIPermissions) o;

        // Checks stop at the first field that differs; costConfiguration decides the result only
        // when all earlier fields match.
        if (invoice != null ? !invoice.equals(that.invoice) : that.invoice != null) return false;
        if (offer != null ? !offer.equals(that.offer) : that.offer != null) return false;
        if (receipt != null ? !receipt.equals(that.receipt) : that.receipt != null) return false;
        if (confirmation != null ? !confirmation.equals(that.confirmation) : that.confirmation != null)
            return false;
        if (client != null ? !client.equals(that.client) : that.client != null) return false;
        if (catalog != null ? !catalog.equals(that.catalog) : that.catalog != null) return false;
        if (project != null ? !project.equals(that.project) : that.project != null) return false;
        if (cost_unit != null ? !cost_unit.equals(that.cost_unit) : that.cost_unit != null)
            return false;
        if (reports != null ? !reports.equals(that.reports) : that.reports != null) return false;
        if (clientReports != null ? !clientReports.equals(that.clientReports) : that.clientReports != null)
            return false;
        if (cost != null ? !cost.equals(that.cost) : that.cost != null) return false;
        if (costCategory != null ? !costCategory.equals(that.costCategory) : that.costCategory != null)
            return false;
        return costConfiguration != null ? costConfiguration.equals(that.costConfiguration) : that.costConfiguration == null;
    }

    /**
     * Folds the fields in the same order as equals, multiplying by 31 and letting int overflow
     * wrap; a null field adds 0. Example: only invoice set, with hash h, gives h*31^12; all fields
     * null gives 0. Any field added to equals must also be added here, or equal objects could hash
     * apart.
     */
    @Override
    public int hashCode() {
        int result = invoice != null ? invoice.hashCode() : 0;
        result = 31 * result + (offer != null ? offer.hashCode() : 0);
        result = 31 * result + (receipt != null ? receipt.hashCode() : 0);
        result = 31 * result + (confirmation != null ? confirmation.hashCode() : 0);
        result = 31 * result + (client != null ? client.hashCode() : 0);
        result = 31 * result + (catalog != null ? catalog.hashCode() : 0);
        result = 31 * result + (project != null ? project.hashCode() : 0);
        result = 31 * result + (cost_unit != null ? cost_unit.hashCode() : 0);
        result = 31 * result + (reports != null ? reports.hashCode() : 0);
        result = 31 * result + (clientReports != null ? clientReports.hashCode() : 0);
        result = 31 * result + (cost != null ? cost.hashCode() : 0);
        result = 31 * result + (costCategory != null ? costCategory.hashCode() : 0);
        result = 31 * result + (costConfiguration != null ? costConfiguration.hashCode() : 0);
        return result;
    }

    /**
     * Each value prints through AccessPermissions.toString, and a null field prints as "null".
     */
    @Override
    public String toString() {
        return "SIPermissions{" +
                "invoice=" + invoice +
                ", offer=" + offer +
                ", receipt=" + receipt +
                ", confirmation=" + confirmation +
                ", client=" + client +
                ", catalog=" + catalog +
                ", project=" + project +
                ", cost_unit=" + cost_unit +
                ", reports=" + reports +
                ", clientReports=" + clientReports +
                ", cost=" + cost +
                ", costCategory=" + costCategory +
                ", costConfiguration=" + costConfiguration +
                '}';
    }
}

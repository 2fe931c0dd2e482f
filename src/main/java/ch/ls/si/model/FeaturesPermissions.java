/*
 * Holds one boolean flag per feature permission, filled from JSON by Gson and exposed through
 * plain getters and setters. Flags absent from the data keep Java's default of false, since
 * nothing else assigns them. toString prints all 21 flags by field name.
 */
package ch.ls.si.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeaturesPermissions implements Serializable {

    /**
     * Fields without SerializedName get their JSON key from the Gson naming policy in use, by
     * default the field name itself, e.g. "noad".
     */
    private boolean noad;
    private boolean esr;
    private boolean wallpaper;
    private boolean statistic_catalog;
    private boolean zipexport;
    private boolean projectmanagement;
    private boolean mobilepro;
    private boolean ownsmtp;
    private boolean freetext;
    private boolean lsv;
    private boolean dd;
    private boolean signatures;
    private boolean integrations;
    private boolean inventory;
    private boolean newsletter;
    private boolean reminders;
    private boolean customfields;
    private boolean layouts;
    /**
     * The JSON key contains a hyphen, which a Java field name cannot, so this annotation maps
     * "e-invoice" onto the field.
     */
    @SerializedName("e-invoice")
    private boolean e_invoice;
    private boolean invoice_workflow;
    /**
     * The annotation repeats the field name, which pins the key to "creditors" even if a different
     * Gson naming policy is configured.
     */
    @SerializedName("creditors")
    private boolean creditors;

    public boolean isCreditors() {
        return creditors;
    }

    public void setCreditors(boolean creditors) {
        this.creditors = creditors;
    }

    public boolean isE_invoice() {
        return e_invoice;
    }

    public void setE_invoice(boolean e_invoice) {
        this.e_invoice = e_invoice;
    }

    public boolean isInvoice_workflow() {
        return invoice_workflow;
    }

    public void setInvoice_workflow(boolean invoice_workflow) {
        this.invoice_workflow = invoice_workflow;
    }

    public boolean isNoad() {
        return noad;
    }

    public void setNoad(boolean noad) {
        this.noad = noad;
    }

    public boolean isEsr() {
        return esr;
    }

    public void setEsr(boolean esr) {
        this.esr = esr;
    }

    public boolean isWallpaper() {
        return wallpaper;
    }

    public void setWallpaper(boolean wallpaper) {
        this.wallpaper = wallpaper;
    }

    public boolean isStatistic_catalog() {
        return statistic_catalog;
    }

    public void setStatistic_catalog(boolean statistic_catalog) {
        this.statistic_catalog = statistic_catalog;
    }

    public boolean isZipexport() {
        return zipexport;
    }

    public void setZipexport(boolean zipexport) {
        this.zipexport = zipexport;
    }

    public boolean isProjectmanagement() {
        return projectmanagement;
    }

    public void setProjectmanagement(boolean projectmanagement) {
        this.projectmanagement = projectmanagement;
    }

    public boolean isMobilepro() {
        return mobilepro;
    }

    public void setMobilepro(boolean mobilepro) {
        this.mobilepro = mobilepro;
    }

    public boolean isOwnsmtp() {
        return ownsmtp;
    }

    public void setOwnsmtp(boolean ownsmtp) {
        this.ownsmtp = ownsmtp;
    }

    public boolean isFreetext() {
        return freetext;
    }

    public void setFreetext(boolean freetext) {
        this.freetext = freetext;
    }

    public boolean isLsv() {
        return lsv;
    }

    public void setLsv(boolean lsv) {
        this.lsv = lsv;
    }

    public boolean isDd() {
        return dd;
    }

    public void setDd(boolean dd) {
        this.dd = dd;
    }

    public boolean isSignatures() {
        return signatures;
    }

    public void setSignatures(boolean signatures) {
        this.signatures = signatures;
    }

    public boolean isIntegrations() {
        return integrations;
    }

    public void setIntegrations(boolean integrations) {
        this.integrations = integrations;
    }

    public boolean isInventory() {
        return inventory;
    }

    public void setInventory(boolean inventory) {
        this.inventory = inventory;
    }

    public boolean isNewsletter() {
        return newsletter;
    }

    public void setNewsletter(boolean newsletter) {
        this.newsletter = newsletter;
    }

    public boolean isReminders() {
        return reminders;
    }

    public void setReminders(boolean reminders) {
        this.reminders = reminders;
    }

    public boolean isCustomfields() {
        return customfields;
    }

    public void setCustomfields(boolean customfields) {
        this.customfields = customfields;
    }

    public boolean isLayouts() {
        return layouts;
    }

    public void setLayouts(boolean layouts) {
        this.layouts = layouts;
    }

    @Override
    public String toString() {
        // Flags appear in field declaration order, not getter order, e.g. the output starts
        // "FeaturesPermissions{noad=false, esr=false" for a fresh instance.
        return "FeaturesPermissions{" +
                "noad=" + noad +
                ", esr=" + esr +
                ", wallpaper=" + wallpaper +
                ", statistic_catalog=" + statistic_catalog +
                ", zipexport=" + zipexport +
                ", projectmanagement=" + projectmanagement +
                ", mobilepro=" + mobilepro +
                ", ownsmtp=" + ownsmtp +
                ", freetext=" + freetext +
                ", lsv=" + lsv +
                ", dd=" + dd +
                ", signatures=" + signatures +
                ", integrations=" + integrations +
                ", inventory=" + inventory +
                ", newsletter=" + newsletter +
                ", reminders=" + reminders +
                ", customfields=" + customfields +
                ", layouts=" + layouts +
                ", e_invoice=" + e_invoice +
                ", invoice_workflow=" + invoice_workflow +
                ", creditors=" + creditors +
                '}';
    }
}

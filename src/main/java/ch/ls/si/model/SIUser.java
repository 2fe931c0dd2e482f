/*
 * Turns a permissions response into the signed-in user's access rights and feature flags. `apply`
 * copies each permission group and feature switch from `ResponsePermissions` into the user's
 * `Permissions` object, then calls `UserProfileManager`'s `saveCurrent`. `setToken` makes the same
 * call, so a token change and a permission update both end in `saveCurrent`. Two users are the
 * same when their emails match, and `create` builds a user from a login response plus the email
 * that was entered.
 */
package ch.ls.si.model;

import android.support.annotation.NonNull;
import android.util.Log;

import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.Permissions;
import ch.ls.core.model.ResponseLogin;
import ch.ls.core.model.User;
import ch.ls.core.model.helpers.FeatureTypeAble;
import ch.ls.core.model.helpers.PermissionTypeAble;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.model.service.ResponsePermissions;
import ch.ls.si.session.UserProfileManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class SIUser extends User implements Serializable {

    private static final String TAG = SIUser.class.getSimpleName();
    public String name;
    public String gender;
    public String phone;

    /**
     * Call only after `getPermissions()` can be reached, which always holds because that getter
     * creates the object on demand. Access entries are merged into the existing map. Features are
     * rebuilt from scratch, so any feature key not put below disappears after this call.
     */
    public void apply(ResponsePermissions data) {
        Permissions permissions = getPermissions();
        Map<PermissionTypeAble, AccessPermissions> accessPermissions = permissions.getAccessPermissions();
        // Entries go into the map obtained from `permissions`, and that same map is handed back to
        // `setAccessPermissions`. Keys not listed here keep whatever value the map already held,
        // and listed keys are overwritten even when the response value is null.
        accessPermissions.put(PermissionType.INVOICE, data.getPermissions().getInvoice());
        accessPermissions.put(PermissionType.OFFER, data.getPermissions().getOffer());
        accessPermissions.put(PermissionType.RECEIPT, data.getPermissions().getReceipt());
        accessPermissions.put(PermissionType.CONFIRMATION, data.getPermissions().getConfirmation());
        accessPermissions.put(PermissionType.CLIENT_INVOICING, data.getPermissions().getClient());
        accessPermissions.put(PermissionType.CATALOG, data.getPermissions().getCatalog());
        accessPermissions.put(PermissionType.PROJECTS, data.getPermissions().getProject());
        accessPermissions.put(PermissionType.COSTUNITS, data.getPermissions().getCost_unit());
        accessPermissions.put(PermissionType.CLIENT_REPORT, data.getPermissions().getClientReports());
        accessPermissions.put(PermissionType.REPORTS, data.getPermissions().getReports());
        accessPermissions.put(PermissionType.COSTS, data.getPermissions().getCost());
        permissions.setAccessPermissions(accessPermissions);

        // A fresh map is built on every call, so features from an earlier `apply` never mix with
        // the new response.
        HashMap<FeatureTypeAble, Boolean> features = new HashMap<>();
        // This flag is set to true whatever the server sends.
        features.put(FeatureType.INVOICING_AND_OFFERING, true); // not get from server
        features.put(FeatureType.CUSTOM_FIELDS, data.getFeatures().isCustomfields());
        features.put(FeatureType.DD, data.getFeatures().isDd());
        features.put(FeatureType.ESR, data.getFeatures().isEsr());
        features.put(FeatureType.FREETEXT, data.getFeatures().isFreetext());
        features.put(FeatureType.INTEGRATIONS, data.getFeatures().isIntegrations());
        features.put(FeatureType.INVENTORY, data.getFeatures().isInventory());
        features.put(FeatureType.LAYOUTS, data.getFeatures().isLayouts());
        features.put(FeatureType.LSV, data.getFeatures().isLsv());
        features.put(FeatureType.MOBILEPRO, data.getFeatures().isMobilepro());
        features.put(FeatureType.NEWSLETTER, data.getFeatures().isNewsletter());
        features.put(FeatureType.NOAD, data.getFeatures().isNoad());
        features.put(FeatureType.OWNSMTP, data.getFeatures().isOwnsmtp());
        features.put(FeatureType.PROJECT_MANAGEMENT, data.getFeatures().isProjectmanagement());
        features.put(FeatureType.REMINDERS, data.getFeatures().isReminders());
        features.put(FeatureType.SIGNATURES, data.getFeatures().isSignatures());
        features.put(FeatureType.STATIC_CATALOG, data.getFeatures().isStatistic_catalog());
        features.put(FeatureType.WALLPAPER, data.getFeatures().isWallpaper());
        features.put(FeatureType.ZIPEXPORT, data.getFeatures().isZipexport());

        features.put(FeatureType.E_INVOICE, data.getFeatures().isE_invoice());
        features.put(FeatureType.INVOICE_WORKFLOW, data.getFeatures().isInvoice_workflow());
        features.put(FeatureType.CREDITORS, data.getFeatures().isCreditors());
        permissions.setFeatures(features);

        Log.i(TAG, permissions.toString());
        // Both maps are written before `saveCurrent` is called, so it runs after the user holds
        // the full permission set.
        UserProfileManager.getInstance().saveCurrent();
    }

    @Override
    public String toString() {
        return "SIUser{" +
                "name='" + name + '\'' +
                ", gender='" + gender + '\'' +
                ", phone='" + phone + '\'' +
                "} " + super.toString();
    }

    @Override
    @NonNull
    public Permissions getPermissions() {
        // Lazy creation keeps the `@NonNull` promise: callers such as `apply` may use the result
        // without a null check.
        if (mPermissions == null) {
            mPermissions = new Permissions();
        }
        return mPermissions;
    }

    @Override
    public void setToken(String token) {
        // Every token change, including the one made inside `create`, triggers `saveCurrent`.
        super.setToken(token);
        UserProfileManager.getInstance().saveCurrent();
    }

    @Override
    public boolean equals(Object obj) {
        // Identity rests on email alone, so two instances with different tokens or ids but the
        // same email are equal. `this.email` must be non-null, or a `NullPointerException` is
        // thrown.
        return (obj instanceof SIUser) && email.equals(((SIUser)obj).email);
    }

    @Override
    public int hashCode() {
        // Derived only from email, which keeps it consistent with `equals`, for example in
        // hash-based collections.
        return email.hashCode() * 27;
    }

    public String getName() {
        return name;
    }

    /**
     * The token is set first, and because `setToken` calls `saveCurrent`, that call happens before
     * id, user name and email are filled in.
     */
    public static SIUser create(ResponseLogin data, String email) {
        SIUser user = new SIUser();
        user.setToken(data.getToken());
        user.setId(data.getUser_id());
        user.setUser_name(data.getUser_name());
        user.setEmail(email);
        return user;
    }
}

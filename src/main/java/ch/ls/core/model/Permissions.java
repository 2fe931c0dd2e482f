/*
 * Holds a user's access permissions per permission type and feature flags per feature type. Both
 * maps are created lazily, and lookups fill in missing entries with defaults, so reads also change
 * the maps.
 */
package ch.ls.core.model;

import ch.ls.core.model.helpers.FeatureTypeAble;
import ch.ls.core.model.helpers.PermissionTypeAble;

import java.util.HashMap;
import java.util.Map;

public class Permissions {
	private Map<PermissionTypeAble, AccessPermissions> access_permissions;

	private Map<FeatureTypeAble, Boolean> features;

	public Map<FeatureTypeAble, Boolean> getFeatures() {
		if (features == null) features = new HashMap<FeatureTypeAble, Boolean>();
		return features;
	}

	public void setFeatures(Map<FeatureTypeAble, Boolean> features) {
		this.features = features;
	}

	public Map<PermissionTypeAble, AccessPermissions> getAccessPermissions() {
		if (access_permissions == null) access_permissions = new HashMap<PermissionTypeAble, AccessPermissions>();
		return access_permissions;
	}

	/**
	 * A missing entry gets a new AccessPermissions stored, then the method calls itself once; the
	 * second lookup finds the stored object, so the result is the instance held in the map and
	 * later changes to it are kept.
	 */
	public AccessPermissions getAccessPermissionByType(PermissionTypeAble pt) {
		Map<PermissionTypeAble, AccessPermissions> ap = getAccessPermissions();
		AccessPermissions permission = ap.get(pt);
		if (permission == null) {
			ap.put(pt, new AccessPermissions());
			permission = getAccessPermissionByType(pt);
		}
		return permission;
	}

	@Override
	public String toString() {
		return "LSPermissions{" + "access_permissions=" + access_permissions + ", features=" + features + '}';
	}

	public void setAccessPermissions(Map<PermissionTypeAble, AccessPermissions> accessPermissions) {
		this.access_permissions = accessPermissions;
	}

	public boolean getFeatureByType(FeatureTypeAble featureType) {
		Map<FeatureTypeAble, Boolean> f = getFeatures();

		// An absent feature is recorded as false before being read, so unknown features count as
		// disabled.
		if (f.get(featureType) == null) f.put(featureType, false);

		return f.get(featureType);
	}
}

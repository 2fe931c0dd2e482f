/*
 * Keeps the signed-in user profile and every stored profile, with each one persisted in
 * AppPreferences. One lazily created instance holds the current user in mUser. The whole set of
 * users is stored as one Gson JSON map from id to SIUser under KEY_ALL_USERS, and the selected id
 * is stored under KEY_USER_ID. Each read or write of that set goes through getAllFromStorage and
 * saveAll, which share a custom JSON layout for Permissions. Changing the current user clears the
 * list fragment caches, so lists rebuild for the new account.
 */
package ch.ls.si.session;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import ch.ls.core.model.AccessPermissions;
import ch.ls.core.model.Permissions;
import ch.ls.core.model.helpers.FeatureTypeAble;
import ch.ls.core.model.helpers.PermissionTypeAble;
import ch.ls.core.tabs.TabListPageFragment;
import ch.ls.core.utils.AppPreferences;
import ch.ls.core.utils.StringHandler;
import ch.ls.si.model.FeatureType;
import ch.ls.si.model.SIUser;
import ch.ls.si.model.enums.PermissionType;
import ch.ls.si.view.client.list.ClientsListStickyHeaderFragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class UserProfileManager {

    /**
     * Holds the JSON of the whole id-to-user map, which saveAll writes and getAllFromStorage
     * reads.
     */
    public static final String KEY_ALL_USERS = "KEY_ALL_USERS";
    /**
     * Holds the id of the selected user; getCurrent reads -1 when nothing has been stored yet.
     */
    private static final String KEY_USER_ID = "USER_ID";

    private static final String TAG = UserProfileManager.class.getSimpleName();
    @Nullable
    private static UserProfileManager instance = null;
    /**
     * In-memory current user; once it is set, getCurrent returns it without reading storage again.
     */
    @Nullable
    private SIUser mUser;


    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    @NonNull
    public static UserProfileManager getInstance() {
        if (null == instance) {
            instance = new UserProfileManager();
        }
        return instance;
    }

    private UserProfileManager() {
    }


    /**
     * get current user
     *
     * @return current user
     */
    @NonNull
    public SIUser getCurrent() {

        // Resolves the user only once: the stored id picks from the map, and otherwise the first
        // value in map iteration order is taken.
        if (mUser == null) {
            HashMap<Integer, SIUser> allUsers = getAllFromStorage();
            int id = AppPreferences.getInt(KEY_USER_ID, -1);

            if (!allUsers.isEmpty()) {
                // If id 7 is stored but the map has no key 7, get returns null and the blank
                // fallback below is used.
                if (id >= 0) {
                    mUser = allUsers.get(id);
                } else {
                    for (SIUser u : allUsers.values()) {
                        mUser = u;
                        break;
                    }
                }
            }
            // Guarantees a non-null result; this blank SIUser is not written to storage until
            // saveCurrent is called.
            if (mUser == null) {
                mUser = new SIUser();
            }

        }

        return mUser;
    }

    /**
     * persist current object
     */
    public void saveCurrent() {
        // Read-modify-write: loads the full map, replaces the entry with the same id, writes it
        // all back and records the id as selected.
        if (mUser != null) {

            HashMap<Integer, SIUser> allUsers = getAllFromStorage();
            allUsers.put(mUser.getId(), mUser);
            saveAll(allUsers);

            AppPreferences.putInt(KEY_USER_ID, mUser.getId());
        }
    }

    /**
     * set someone else than current as current actually
     *
     * @param user new current user
     */
    public void setCurrent(@Nullable SIUser user) {

        // A null argument is ignored. The new user is only selected, not added to the stored map,
        // until saveCurrent runs.
        if (user != null) {
            mUser = user;
            AppPreferences.putInt(KEY_USER_ID, mUser.getId());

            clearCache();
        }
    }

    public void removeCurrent() {

        HashMap<Integer, SIUser> users = getAllFromStorage();

        // When mUser is null nothing is removed, but the caches are still cleared below.
        if(mUser != null) {
            users.remove(mUser.getId());
            saveAll(users);

            // The next current user is whichever value the HashMap yields first. With no users
            // left it becomes null, and the old id stays in preferences.
            mUser = users.size() > 0 ? users.values().iterator().next() : null;
            if (mUser != null) {
                AppPreferences.putInt(KEY_USER_ID, mUser.getId());
            }
        }

        clearCache();

    }

    public void clearCache() {
        // clear caches in list fragments
        TabListPageFragment.reset();
        ClientsListStickyHeaderFragment.reset();
    }

    /**
     * Writes the whole map under KEY_ALL_USERS and replaces any previous value.
     */
    private void saveAll(HashMap<Integer, SIUser> users) {
        GsonBuilder builder = new GsonBuilder();
        // The hierarchy adapter also covers subclasses of Permissions. Each one is written as an
        // object with "access_permissions" and "features" maps keyed by type id.
        builder.registerTypeHierarchyAdapter(
                Permissions.class, new JsonSerializer<Permissions>() {
                    @Override
                    public JsonElement serialize(Permissions src, Type typeOfSrc, JsonSerializationContext context) {
                        Gson gson = new Gson();
                        JsonObject jsonPermissions = new JsonObject();

                        // access permissions
                        JsonObject jsonPT = new JsonObject();
                        for (Map.Entry<PermissionTypeAble, AccessPermissions> perms
                                : src.getAccessPermissions().entrySet()) {
                            // A key whose getId() is 3 is written as the JSON property "3";
                            // getAllFromStorage looks it up by the same string.
                            jsonPT.add(String.valueOf(perms.getKey().getId()), gson.toJsonTree(perms.getValue()));
                        }
                        jsonPermissions.add("access_permissions", jsonPT);

                        // features
						JsonObject jsonF = new JsonObject();
                        for(Map.Entry<FeatureTypeAble, Boolean> perms
								: src.getFeatures().entrySet()) {
							jsonF.addProperty(String.valueOf(perms.getKey().getId()), perms.getValue());
						}
						jsonPermissions.add("features", jsonF);

                        return jsonPermissions;
                    }
                }
        );



        Gson gson = builder.create();
        String toJson = gson.toJson(users);
        AppPreferences.putString(KEY_ALL_USERS, toJson);
    }

    @NonNull
    private HashMap<Integer, SIUser> getAllFromStorage() {
        // Any failure while reading or parsing is logged and turned into an empty map. A later
        // saveAll then writes a map that started empty.
        try {
            String jsonAllUsers = AppPreferences.getString(KEY_ALL_USERS, null);

            Log.d(TAG, "getAllFromStorage: jsonAllUsers present = " + (jsonAllUsers != null));

            if(jsonAllUsers != null) {
                GsonBuilder builder = new GsonBuilder();
                // This adapter matches only the exact Permissions type, and it rebuilds the layout
                // that saveAll writes.
                builder.registerTypeAdapter(Permissions.class, new JsonDeserializer<Permissions>() {
                    @Override
                    public Permissions deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                        if(json == null || !json.isJsonObject()) return null;

                        JsonObject jo = json.getAsJsonObject();
                        if(jo == null) return null;

                        Gson gson = new Gson();
                        Permissions permissions = new Permissions();

                        // access permissions
                        JsonElement jsonAP = jo.get("access_permissions");
						if(jsonAP != null && jsonAP.isJsonObject()) {

							JsonObject jsonPT = jsonAP.getAsJsonObject();

							Map<PermissionTypeAble, AccessPermissions> ap = new HashMap<>();
							PermissionType[] permissionTypes = PermissionType.values();
							// Only ids of known PermissionType values are read back; entries with
							// other ids in the JSON are dropped.
							for (PermissionType pt : permissionTypes) {
								String key = String.valueOf(pt.getId());
								JsonElement jsonO = jsonPT.get(key);
								if (jsonO != null && jsonO.isJsonObject()) {
									ap.put(pt, gson.fromJson(jsonO, AccessPermissions.class));
								}
							}
							permissions.setAccessPermissions(ap);
						}

						// features
						JsonElement joF = jo.get("features");
						if(joF != null && joF.isJsonObject()) {
							JsonObject jsonF = joF.getAsJsonObject();
							Map<FeatureTypeAble, Boolean> fe = new HashMap<>();
							// As with access permissions, only known FeatureType ids survive, and
							// a non-primitive value is skipped.
							for(FeatureType ft : FeatureType.values()) {
								String key = String.valueOf(ft.getId());
								JsonElement feEl = jsonF.get(key);
								if(feEl != null && feEl.isJsonPrimitive()) {
									fe.put(ft, feEl.getAsBoolean());
								}
							}
							permissions.setFeatures(fe);
						}

						return permissions;
                    }
                });
                Gson gson = builder.create();

                HashMap<Integer, SIUser> users = gson.fromJson(jsonAllUsers, new TypeToken<HashMap<Integer, SIUser>>(){}.getType());
                return users;
            }

        } catch (Exception e) {
            Log.w(TAG, "could not deserialize what we have:", e);
        }
        return new HashMap<>();
    }



    @Nullable
    public SIUser getUserById(int id) {
        return getAllFromStorage().get(id);
    }

    @Nullable
    public SIUser getUserByEmail(String email) {

        // Matching uses SIUser.equals against a probe user that has only the email set. A null or
        // rejected email returns null at once.
        if (StringHandler.isGoodString(email)) {

            SIUser searchUser = new SIUser();
            searchUser.setEmail(email);

            // Storage is read and parsed twice here, once for contains and once for the loop that
            // returns the stored instance.
            if(getAllFromStorage().values().contains(searchUser)) {

                for(SIUser user : getAllFromStorage().values()) {
                    if (user.equals(searchUser)) return user;
                }
            }
        }
        return null;
    }


    public void remove(SIUser toRemove) throws UserProfileManagerException {

        // Refuses to remove the current user; calling getCurrent may load it from storage first.
        SIUser current = getCurrent();
        if (toRemove.getId() == current.getId()) {
            throw new UserProfileManagerException("can not remove current user.");
        }

        HashMap<Integer, SIUser> all = getAllFromStorage();
        // Refuses when storage holds one user or none, so at least one stored profile is kept.
        if (all.size() <= 1) {
            throw new UserProfileManagerException("can not remove this user, because is is the last one.");
        }

        all.remove(toRemove.getId());

        saveAll(all);

        if (toRemove.getId() == current.getId()) {
            mUser = all.values().iterator().next();
            AppPreferences.putInt(KEY_USER_ID, mUser.getId());
        }
    }

    /**
     * ensure user has given user id logged in
     *
     * @param recipientId id of user
     * @return true if the current user was switched, false otherwise
     */
    public boolean ensureUserAccount(int recipientId) {
        boolean changed = false;
        // Scans the stored users for the id. If none matches, the result is false and the current
        // user is left unchanged.
        if (getCurrent().getId() != recipientId) {
            for (SIUser candidate : getAllFromStorage().values()) {
                if (candidate.getId() == recipientId) {
                    setCurrent(candidate);
                    changed = true;
                    break;
                }
            }
        }

        return changed;
    }

    public ArrayList<SIUser> getAllUsers() {
        ArrayList<SIUser> users = new ArrayList<>(getAllFromStorage().values());
        // Sorts by user name with String.compareTo, which is case-sensitive, so "Zoe" sorts before
        // "adam".
        Collections.sort(users, new Comparator<SIUser>() {
            @Override
            public int compare(@Nullable SIUser lhs, @Nullable SIUser rhs) {
                if(lhs != null && rhs != null) {
                    return lhs.getUserName().compareTo(rhs.getUserName());
                } else {
                    return -1;
                }
            }
        });
        return users;
    }

    /**
     * Static shortcut that may load the current user from storage on first use.
     */
    public static String getToken() {
        return getInstance().getCurrent().getToken();
    }

}

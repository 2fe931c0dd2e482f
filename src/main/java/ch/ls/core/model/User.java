/*
 * Account data for a user: id, name, email, auth token, remember-me value and a lazily created
 * Permissions object. Permission checks go through getPermissions, which creates an empty
 * Permissions on first use, so a user whose permissions were never set gets a default
 * AccessPermissions for every type.
 */
package ch.ls.core.model;

import android.support.annotation.NonNull;

import ch.ls.core.model.helpers.PermissionTypeAble;
import ch.ls.core.utils.StringHandler;

import java.util.Map;

public class User {

    public int id;

    public String user_name;

    public String email;

    public String token;

    public String remember_me;

    protected Permissions mPermissions;

    public User(int id) {
        this.id = id;
    }

    public User() {
        super();
    }

    public void setUser_name(String userName) {
        this.user_name = userName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Reads the view flag of the stored AccessPermissions for the type, creating and storing a
     * default one when it is absent.
     */
    public boolean canView(PermissionTypeAble ptype) {
        AccessPermissions p = getPermissionByType(ptype);
        return p.isView();
    }

    /**
     * Same insert-then-recurse lookup as Permissions.getAccessPermissionByType: the second call
     * finds the entry just stored and returns it.
     */
    private AccessPermissions getPermissionByType(PermissionTypeAble ptype) {
        Map<PermissionTypeAble, AccessPermissions> permissions = getPermissions().getAccessPermissions();

        AccessPermissions accessPermissions = permissions.get(ptype);

        if (accessPermissions == null) {
            permissions.put(ptype, new AccessPermissions());
            accessPermissions = getPermissionByType(ptype);
        }
        return accessPermissions;
    }

    public Permissions getPermissions() {
        if (mPermissions == null) mPermissions = new Permissions();
        return mPermissions;
    }

    public String getRememberMe() {
        return remember_me;
    }

    public void setRememberMe(String remember_me) {
        this.remember_me = remember_me;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Only tests for null, so an empty token still counts as present.
     */
    public boolean hasToken() {
        return token != null;
    }

    /**
     * Does nothing here; subclasses can override it.
     */
    public void afterPermissions() {
    }

    @NonNull
    public String getUserName() {
        return user_name == null ? "" : user_name;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("User{");
        sb.append("id=").append(id);
        sb.append(", user_name='").append(user_name).append('\'');
        sb.append(", email='").append(email).append('\'');
        sb.append(", token='").append(token).append('\'');
        sb.append(", remember_me='").append(remember_me).append('\'');
        sb.append(", mPermissions=").append(mPermissions);
        sb.append('}');
        return sb.toString();
    }

    public boolean hasEmail() {
        return StringHandler.isGoodString(email);
    }
}

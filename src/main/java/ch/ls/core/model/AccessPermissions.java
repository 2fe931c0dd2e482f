package ch.ls.core.model;

/**
 * What the user may do in one area, read by Gson from the keys "view", "add", "edit" and
 * "manage". A missing key stays false, so a new instance allows nothing.
 */
public class AccessPermissions {

    public boolean view;

    public boolean add;

    public boolean edit;

    public boolean manage;

    public boolean isView() {
        return view;
    }
}

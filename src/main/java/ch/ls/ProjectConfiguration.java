/*
 * Reads values from the application's manifest meta-data bundle by string key, and maps a layout
 * path to a layout resource id. The public String constants are the keys passed to get. get looks
 * up this package's ApplicationInfo with GET_META_DATA through App's context and casts the stored
 * entry to whatever type the caller assigns it to. Because the cast is unchecked, a wrong expected
 * type fails with ClassCastException at the caller's assignment, not inside get. Both methods rely
 * on App.getAppContext() being available.
 */
package ch.ls;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import ch.ls.si.controller.App;

/**
 * Manages Configuration.
 */
public class ProjectConfiguration{

    /* baseURL */
    public static final String BASE_URL = "BASE_URL";
    public static final String LOGIN_CREDENTIALS = "LOGIN_CREDENTIALS";
    public static final String HARD_LOGOUT = "HARD_LOGOUT";
    public static final String SOFT_LOGOUT = "SOFT_LOGOUT";
    public static final String SALT = "SALT";
    /* identify application */
    public static final String APPLICATION_ID = "APPLICATION_ID";
    public static final String LOGIN_LAYOUT = "LOGIN_LAYOUT";
    public static final String SPLASH_LAYOUT = "SPLASH_LAYOUT";
    public static final String VERSION_NAME = "VERSION_NAME";
    public static final String API = "API";
    public static final String DRAWER_MENU_APP_LOGO = "DRAWER_MENU_APP_LOGO";
    public static final String DASHBOARD_APP_LOGO = "DASHBOARD_APP_LOGO";
    public static final String USER_AGENT = "USER_AGENT";
    private static final String TAG = "ProjectConfiguration";
    public static final String INSTABUG = "INSTABUG";
    /* parse configuration */
    public static final String PARSE = "PARSE";
    /* oneSignal configuration */
    public static final String ONESIGNAL = "ONESIGNAL";

    public static final String ANALYTICS_CONFIG = "ANALYTICS_CONFIG";
    public static final String FRENCH_ITALIAN = "FRENCH_ITALIAN";
    public static final String DOCUMENT_FUNCTIONALITY = "DOCUMENT_FUNCTIONALITY";
    public static final String NAVIGATION_ICONS = "NAVIGATION_ICONS";
    public static final String VERSION_CHECK = "VERSION_CHECK";
    public static final String MANAGE_ACCOUNTS = "MANAGE_ACCOUNTS";
    public static final String REMEMBER_EMAIL = "REMEMBER_EMAIL";


    /**
     * get meta data as generic
     * @param key you want to retrieve
     * @param <T> value
     * @return null if error
     */
    public static <T> T get(String key){
        T object = null;
        try {
            // If the package name cannot be resolved, the NameNotFoundException is logged and null
            // is returned.
            ApplicationInfo ai = App.getAppContext().getPackageManager().getApplicationInfo(
                    App.getAppContext().
                            getPackageName(),
                    PackageManager.GET_META_DATA);

            Bundle bundle = ai.metaData;
            // A key that is not in the bundle yields null.
            object = (T)bundle.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,"Unable to load meta-data: " + e.getMessage());
        }
        return object;
    }

    /*throws no exception; if the layout is not found in resources you get 0*/
    public static int getResourseIdetifier(String layoutURL) {
        // Keeps the text after the last slash and drops the last four characters. For example,
        // "res/layout/login.xml" has its last slash at 10 and length 20, so substring(11, 16)
        // gives "login".
        String resField = layoutURL.substring(
                layoutURL.lastIndexOf("/") + 1,layoutURL.length()-4); //-4 clean extension xml
        // getIdentifier returns 0 when no layout of that name exists in this package.
        return App.getAppContext().getResources().getIdentifier(resField,"layout",
                App.getAppContext().getPackageName());
    }
}

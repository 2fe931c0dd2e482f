package ch.ls.core.utils;

import android.util.Log;

public class VersionComparator {
	
    private static final String TAG = VersionComparator.class.getSimpleName();

    /**
     * Only the first two dot-separated numbers are compared, the minor one within the same major.
     * So 2.0 against 1.5 and 1.6 against 1.5 return true, 1.6 against 2.3 false. Null,
     * non-numeric or single-part input is logged and yields false.
     */
    public static boolean isMinorChange(String playsoreVersion, String installedAppVersion) {
        // parts[0] -> major version
        // parts[1] -> minor version
        boolean isMinorChange = false;
        try {
            String[] pstoreAppV = playsoreVersion.split("\\.");
            String[] installedAppV = installedAppVersion.split("\\.");
            if (Integer.parseInt(pstoreAppV[0]) > Integer.parseInt(installedAppV[0])
                    || Integer.parseInt(pstoreAppV[0]) == Integer.parseInt(installedAppV[0])
                    && Integer.parseInt(pstoreAppV[1]) > Integer.parseInt(installedAppV[1])){
                isMinorChange = true;
            }

        } catch (Exception ex) {
            Log.e(TAG, "Exception", ex);
            isMinorChange = false;
        }
        return isMinorChange;
    }

    /**
     * Parts are compared as text, so 1.01 and 1.1 differ, and a different number of parts always
     * counts as a change. Null input throws.
     */
    public static boolean isChange(String lastVersion, String currVersion) {
        boolean changed = true;
        String[] lastVisitedAppV = lastVersion.split("\\.");
        String[] installedAppV = currVersion.split("\\.");
        if(lastVisitedAppV.length == installedAppV.length) {
            for(int i = 0 ; i < lastVisitedAppV.length; i++) {
                if(!lastVisitedAppV[i].equals(installedAppV[i])) {
                    return changed;
                }
            }
            changed = false;
        }
        return changed;
    }
}

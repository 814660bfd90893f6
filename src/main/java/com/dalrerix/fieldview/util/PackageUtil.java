package com.dalrerix.fieldview.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.List;

public class PackageUtil {
    /**
     * A prefix match, so any package whose name starts with this counts.
     */
    private static final String SOTI_PACKAGE_PREFIX = "net.soti.mobicontrol";

    private PackageUtil() {
        // private constructor
    }

    /** Returns a flag indicating whether the specified package is installed on the user's device.
     *
     * @param context The current context
     * @param packageName The name of the application package to test for
     * @return Returns true if the application package is installed; otherwise, returns false
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Null or empty names return false without querying the package manager.
        if (!TextUtils.isEmpty(packageName)) { // package name is required
            // Flag 0 asks for basic PackageInfo only. Newer platforms may hide packages the app
            // cannot see, and this returns false for those.
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo pack : packages) {
                if (!TextUtils.isEmpty(pack.packageName) && packageName.equals(pack.packageName)) {
                    return true; // matching package is found
                }
            }
        }
        return false; // No package names matched or packageName was null; return false
    }

    /** Returns a flag indicating whether any package matching the specified prefix is installed on the user's device.
     * This method can be used to check whether any version of the target package is installed when the exact name
     * of the package is unknown.
     *
     * @param context The current context
     * @param packagePrefix The partial name of the application package to test for
     * @return Returns true if a match is found; otherwise, returns false if there is no match
     */
    public static boolean isPackagePrefixInstalled(Context context, String packagePrefix) {
        if (!TextUtils.isEmpty(packagePrefix)) { // package name is required
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo pack : packages) {
                // startsWith gives prefix matching, e.g. "net.soti.mobicontrol.foo" matches the
                // prefix.
                if (!TextUtils.isEmpty(pack.packageName) && pack.packageName.startsWith(packagePrefix)) {
                    return true; // matching package is found
                }
            }
        }
        return false; // No package names matched or packageName was null; return false
    }

    /** Returns a flag indicating whether the SOTI MobiControl app is installed on the user's device */
    public static boolean isSotiInstalled(Context context) {
        boolean hasSoti = false;
        // Exceptions from the package lookup are caught so this method only returns true or false.
        try {
            hasSoti = isPackagePrefixInstalled(context, SOTI_PACKAGE_PREFIX);
        } catch (Exception e) {
            e.printStackTrace(); // package lookup failed; treat as not installed
        }
        return hasSoti;
    }
}

package com.zennovex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * Helpers on the app's package, the store and the network.
 */
public class AndroUtils {

    /**
     * The app's versionName, e.g. "1.0".
     */
    public static String getAppVersion(Context context) {
        // If the package manager doesn't know the app's own package, the version reads as "0"
        // instead of throwing.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /**
     * Opens the app's store page.
     */
    public static void gotoMarket(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    /**
     * Opens the maker's store page.
     */
    public static void gotoDeveloperMarket(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Zennovex")));
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info, which counts as offline, and so does a network that
        // exists but isn't connected.
        return info != null && info.isConnected();
    }
}

/*
 * Reports connectivity for a Context. isNetworkAvailable checks whether the active network is
 * connected, and getNetworkType turns the transports of all networks into four "True"/"False"
 * strings. The ConnectivityManager is stored in a static field by isNetworkAvailable and reused by
 * getNetworkType, so that call must come first.
 */
package com.dalrerix.fieldview.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Shared between the two methods and reassigned on every isNetworkAvailable call.
     */
    private static ConnectivityManager connMgr;

    public static boolean isNetworkAvailable(Context ctx) {
        boolean isOnline = false;
        connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connMgr != null) {
            NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                isOnline = true;
            }
        }
        return isOnline;
    }

    public static String[] getNetworkType(Context ctx) {
        // The slots are: 0 cellular, 1 ethernet, 2 online, 3 Wi-Fi. When offline, all four stay
        // "False".
        String[] connectStateArray = {"False", "False", "False", "False"};

        // check active online
        if (!isNetworkAvailable(ctx)) {
            return connectStateArray;
        }

        connectStateArray[2] = "True";

        // This relies on connMgr having just been set by isNetworkAvailable. Each network is
        // counted under only its first matching transport in cellular, ethernet, Wi-Fi order, so a
        // network that reports both cellular and Wi-Fi marks only slot 0.
        Network[] networks = connMgr.getAllNetworks();
        NetworkCapabilities networkCapabilities;
        for (Network network: networks) {
            networkCapabilities = connMgr.getNetworkCapabilities(network);
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                connectStateArray[0] = "True";
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                connectStateArray[1] = "True";
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                connectStateArray[3] = "True";
            }
        }

        return connectStateArray;
    }
}

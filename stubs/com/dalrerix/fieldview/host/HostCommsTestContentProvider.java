// Stands in for the managed host's comms test provider (authority
// com.dalrerix.fieldview.CommsTestContentProvider), which fragment/comms/CommsTestFragment queries
// for each connection check. It tests the sync server the current project's sync settings name;
// it reaches this machine only, so names and addresses elsewhere are reported as not tried.
package com.dalrerix.fieldview.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrerix.fieldview.model.SyncSettings;
import com.dalrerix.fieldview.util.SyncSettingsParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Each path answers one row whose first column is the line to show: simple_test (the sync
 * server's ping page), ping (the same, timed), settings, adapter_info, ip_address and
 * test_destination (both for the host in the param1 query parameter, "name" or "name:port");
 * host_name answers two columns, the line and the address to resolve next.
 */
public class HostCommsTestContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.dalrerix.fieldview.CommsTestContentProvider";
    private static final String PARAMETER_HOST = "param1";
    private static final int TIMEOUT_MILLIS = 3000;
    private static final int DEFAULT_PORT = 80;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String test = uri.getLastPathSegment();
        String host = uri.getQueryParameter(PARAMETER_HOST);
        if ("host_name".equals(test)) {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            MatrixCursor cursor = new MatrixCursor(new String[]{"result", "address"});
            cursor.addRow(new Object[]{"Host name: " + loopback.getHostName(), loopback.getHostAddress()});
            return cursor;
        }
        String result;
        if ("simple_test".equals(test)) {
            result = pingSyncServer("Connection test passed", "Connection test failed");
        } else if ("ping".equals(test)) {
            result = pingSyncServer("Reply from sync server", "No reply from sync server");
        } else if ("settings".equals(test)) {
            SyncSettings settings = readSettings();
            result = settings == null ? "Sync settings: none"
                    : "Sync settings: device " + settings.getDeviceName() + ", server " + settings.getServerAddress();
        } else if ("adapter_info".equals(test)) {
            result = adapterInfo();
        } else if ("ip_address".equals(test)) {
            result = resolve(host);
        } else if ("test_destination".equals(test)) {
            result = connect(host);
        } else {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
        cursor.addRow(new Object[]{result});
        return cursor;
    }

    private static SyncSettings readSettings() {
        try {
            return new SyncSettingsParser().parse();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * GETs the ping page of the server the sync settings name, timed.
     */
    private static String pingSyncServer(String passed, String failed) {
        SyncSettings settings = readSettings();
        if (settings == null || TextUtils.isEmpty(settings.getServerAddress())) {
            return failed + ": no sync server in the sync settings";
        }
        String server = settings.getServerAddress();
        if (localAddress(hostPart(server)) == null) {
            return failed + ": " + server + " is not on this machine";
        }
        long start = System.nanoTime();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(HostSyncService.serverUrl(server) + HostSyncServer.PING_PATH).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int status = connection.getResponseCode();
            long millis = (System.nanoTime() - start) / 1000000;
            return status == HttpURLConnection.HTTP_OK
                    ? passed + ": " + server + " answered in " + millis + " ms"
                    : failed + ": " + server + " answered " + status;
        } catch (IOException e) {
            return failed + ": " + server + ": " + e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String adapterInfo() {
        List<String> adapters = new ArrayList<>();
        try {
            for (NetworkInterface adapter : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (adapter.isUp()) {
                    List<String> addresses = new ArrayList<>();
                    for (InetAddress address : Collections.list(adapter.getInetAddresses())) {
                        addresses.add(address.getHostAddress());
                    }
                    adapters.add(adapter.getName() + " " + TextUtils.join(" ", addresses));
                }
            }
        } catch (IOException e) {
            return "Adapters: " + e.getMessage();
        }
        return "Adapters: " + (adapters.isEmpty() ? "none" : TextUtils.join("; ", adapters));
    }

    private static String resolve(String host) {
        if (TextUtils.isEmpty(host)) {
            return "No address given";
        }
        InetAddress address = localAddress(hostPart(host));
        return address == null
                ? hostPart(host) + ": not resolved (names outside this machine are not looked up)"
                : hostPart(host) + ": " + address.getHostAddress();
    }

    /**
     * Opens a TCP connection to the host's port (80 unless given), timed.
     */
    private static String connect(String host) {
        if (TextUtils.isEmpty(host)) {
            return "No destination given";
        }
        InetAddress address = localAddress(hostPart(host));
        if (address == null) {
            return hostPart(host) + ": not tried (only this machine is reached)";
        }
        int port = portPart(host);
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, port), TIMEOUT_MILLIS);
            return "Connected to " + host + " in " + (System.nanoTime() - start) / 1000000 + " ms";
        } catch (IOException e) {
            return "Could not connect to " + hostPart(host) + ":" + port + ": " + e.getMessage();
        }
    }

    private static String hostPart(String host) {
        int colon = host.lastIndexOf(':');
        return colon > 0 && host.indexOf(':') == colon ? host.substring(0, colon) : host;
    }

    private static int portPart(String host) {
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(':') == colon) {
            try {
                return Integer.parseInt(host.substring(colon + 1));
            } catch (NumberFormatException e) {
                return DEFAULT_PORT;
            }
        }
        return DEFAULT_PORT;
    }

    /**
     * The address of "localhost" or of an IPv4 literal that belongs to this machine; null for any
     * other name (no name is looked up on the network).
     */
    private static InetAddress localAddress(String host) {
        String name = host.trim().toLowerCase(Locale.ROOT);
        try {
            if ("localhost".equals(name)) {
                return InetAddress.getLoopbackAddress();
            }
            if (!name.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
                return null;
            }
            InetAddress address = InetAddress.getByName(name);
            return address.isLoopbackAddress() || NetworkInterface.getByInetAddress(address) != null ? address : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

/*
 * Runs connectivity diagnostics against a content provider and shows each result as a line in a
 * list. The Start menu item launches a RunTestAsyncTask. Its background work depends on testMode,
 * which is taken from the action-bar navigation position. Each result is published as progress and
 * appended to the list on the UI thread. The volatile keepRunning flag is shared by the UI thread
 * and the task: stop, onPause and task completion clear it to end loops, and onPrepareOptionsMenu
 * reads it to swap Start and Stop. Share sends every list line as plain text.
 */
package com.dalrerix.fieldview.fragment.comms;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.SyncSettings;
import com.dalrerix.fieldview.util.AsyncUtil;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.Resource;
import com.dalrerix.fieldview.util.SyncSettingsParser;

public class CommsTestFragment extends Fragment implements ActionBar.OnNavigationListener {

    /**
     * Written on the UI thread and read by the background task between steps. It also decides
     * which menu items onPrepareOptionsMenu shows.
     */
    private volatile Boolean keepRunning = false;
    private ArrayAdapter<String> listAdapter;
    private ListView listView;
    private RunTestAsyncTask runTestAsyncTask;

    /**
     * The mode values equal navigation positions because onNavigationItemSelected stores the
     * position directly: 0 is simple, 1 is probe, 2 is ping. Any other position falls to the
     * default branch, which only reports completion.
     */
    private static final int TEST_MODE_SIMPLE = 0;
    private static final int TEST_MODE_PROBE = 1;
    private static final int TEST_MODE_PING = 2;

    /**
     * Path segments appended to baseUri to pick which provider test runs, for example
     * baseUri/ping.
     */
    private static final String TEST_ADAPTER_INFO = "adapter_info";
    private static final String TEST_PING = "ping";
    private static final String TEST_SETTINGS = "settings";
    private static final String TEST_DESTINATION = "test_destination";
    private static final String TEST_HOST_NAME = "host_name";
    private static final String TEST_IP_ADDRESS = "ip_address";

    private int testMode = TEST_MODE_SIMPLE;
    private Uri baseUri = Uri.parse("content://com.dalrerix.fieldview.CommsTestContentProvider");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comms_test, null);

        initList(rootView);

        // Needed so the framework calls onPrepareOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the view, adapter and task references once the view is gone.
        listView = null;
        if (listAdapter != null) {
            listAdapter.clear();
            listAdapter = null;
        }
        runTestAsyncTask = null;
    }

    private void initList(View rootView) {
        listAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.test_list_item);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setAdapter(listAdapter);
    }

    private void scrollToBottomOfList() {
        if (listView != null && listAdapter != null) {
            listView.setSelection(listAdapter.getCount() - 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen clears the flag and cancels the task, so the ping loop and the
        // remaining probe steps stop.
        keepRunning = false;
        stopRunningTest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_start) {
            startRunningTest();
        } else if (id == R.id.action_stop) {
            stopRunningTest();
        } else if (id == R.id.action_clear) {
            clearList();
        } else if (id == R.id.action_share) {
            shareResults();
        }

        return super.onOptionsItemSelected(item);
    }

    private void startRunningTest() {
        // The flag is set before execute so the background loops see true from their first check.
        keepRunning = true;
        runTestAsyncTask = new RunTestAsyncTask();
        runTestAsyncTask.execute();
        // This line runs synchronously on the UI thread, while progress updates are delivered
        // later through the main looper. So the "starting" line always comes before any result.
        addToList(getActivity().getString(R.string.comms_test_starting_test));
        // Re-runs onPrepareOptionsMenu, which hides Start and shows Stop while keepRunning is
        // true.
        getActivity().invalidateOptionsMenu();
    }

    private void addToList(String message) {
        listAdapter.add(message);
        scrollToBottomOfList();
    }

    private void stopRunningTest() {
        keepRunning = false;
        // Loops exit at their next keepRunning check; AsyncUtil cancels the task if it is still
        // running.
        AsyncUtil.cancelTaskIfRunning(runTestAsyncTask);
        getActivity().invalidateOptionsMenu();
    }

    private void clearList() {
        listAdapter.clear();
    }

    private void shareResults() {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        StringBuilder sb = new StringBuilder();
        // Each item is followed by a newline, so items "A" and "B" give "A\nB\n".
        for (int i = 0; i < listAdapter.getCount(); i++) {
            sb.append(listAdapter.getItem(i));
            sb.append("\n");
        }

        sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());

        startActivity(Intent.createChooser(sendIntent, getActivity().getString(R.string.share_with)));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem startItem = menu.findItem(R.id.action_start);
        MenuItem stopItem = menu.findItem(R.id.action_stop);
        MenuItem shareItem = menu.findItem(R.id.action_share);

        startItem.setVisible(!keepRunning);
        stopItem.setVisible(keepRunning);
        // Share appears only when no test is running and the list has at least one line.
        shareItem.setVisible(!keepRunning && !listAdapter.isEmpty());

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        // The new mode takes effect on the next Start, because doInBackground reads testMode once
        // when it begins.
        testMode = position;
        return true;
    }

    /**
     * Progress values are result strings for the list. The returned value is not used by
     * onPostExecute.
     */
    private class RunTestAsyncTask extends AsyncTask<Object, String, Object> {

        @Override
        protected String doInBackground(Object... args) {

            // Runs on the background thread. The mode is read once here; changing it mid-run does
            // not switch tests.
            switch (testMode) {
                case TEST_MODE_SIMPLE:
                    doSimpleTest();
                    break;
                case TEST_MODE_PROBE:
                    doProbeTest();
                    break;
                case TEST_MODE_PING:
                    doPingTest();
                    break;
                default:
                    break;
            }

            // Published in every mode, including after a stop ends the ping loop.
            publishProgress(Resource.getString(R.string.comms_test_test_complete));
            return "";
        }

        private void doPingTest() {
            publishProgress(Resource.getString(R.string.comms_test_ping_start));
            // Pings about once a second until keepRunning is cleared. An interrupt is logged and
            // the loop continues.
            while (keepRunning) {
                runTest(TEST_PING);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        private void doProbeTest() {
            // Each probe step below is guarded by keepRunning, so a stop skips all remaining
            // steps. Timestamps mark the start and end.
            publishProgress(Resource.getString(R.string.comms_test_probe_start));
            publishProgress(DateTimeUtil.getCurrentLocalDateTimeString());
            if (keepRunning) {
                runTest(TEST_SETTINGS);
            }

            if (keepRunning) {
                runHostTest();
            }

            if (keepRunning) {
                runTest(TEST_ADAPTER_INFO);
            }

            // Settings are parsed once and reused for both the address and destination steps. A
            // null result skips only those two steps.
            SyncSettings syncSettings = getSyncSettings();

            publishProgress(Resource.getString(R.string.comms_test_probe_addresses));
            if (keepRunning) {
                if (syncSettings != null) {
                    runTest(TEST_IP_ADDRESS, syncSettings.getServerAddress());
                }
            }
            if (keepRunning) {
                runTest(TEST_IP_ADDRESS, "google-public-dns-a.google.com");
            }
            if (keepRunning) {
                runTest(TEST_IP_ADDRESS, "bbc.co.uk");
            }

            if (keepRunning) {
                runTest(TEST_IP_ADDRESS, "sync-primary.example");
            }
            if (keepRunning) {
                runTest(TEST_IP_ADDRESS, "sync-secondary.example");
            }

            if (keepRunning) {
                publishProgress("== Sync Server Connection ==");
            }
            if (keepRunning) {
                if (syncSettings != null) {
                    runTest(TEST_DESTINATION, syncSettings.getServerAddress());
                }
            }
            if (keepRunning) {
                runTest(TEST_DESTINATION, "sync-primary.example");
            }
            if (keepRunning) {
                runTest(TEST_DESTINATION, "sync-secondary.example");
            }

            // The cancelled message appears only if the flag was cleared before the sequence
            // finished.
            if (!keepRunning) {
                publishProgress(Resource.getString(R.string.comms_test_test_cancelled));
            }

            publishProgress(DateTimeUtil.getCurrentLocalDateTimeString());
        }

        private void runHostTest() {
            // The provider row is expected to carry at least two columns: the first is published
            // and the second is resolved through the ip_address test. A row with fewer than two
            // columns yields null, and nothing is published.
            Pair<String, String> hostNames = getQueryResult(baseUri.buildUpon().appendPath(TEST_HOST_NAME).build(), new Func<Cursor, Pair<String, String>>() {
                @Override
                public Pair<String, String> invoke(Cursor cursor) {
                    return cursor.getColumnCount() > 1 ? new Pair<>(cursor.getString(0), cursor.getString(1)) : null;
                }
            });
            if (hostNames != null) {
                publishProgress(hostNames.first);
                String hostAddress = hostNames.second;
                if (keepRunning) {
                    runTest(TEST_IP_ADDRESS, hostAddress);
                }
            }
        }

        /**
         * Any parse exception is logged and turned into null, which callers treat as "no
         * settings".
         */
        private SyncSettings getSyncSettings() {
            SyncSettingsParser settingsParser = new SyncSettingsParser();
            SyncSettings syncSettings;
            try {
                syncSettings = settingsParser.parse();
            } catch (Exception e) {
                e.printStackTrace();
                syncSettings = null;
            }
            return syncSettings;
        }

        private void doSimpleTest() {
            publishProgress(Resource.getString(R.string.comms_test_connection_test));

            // Starts as the failure text and is replaced only when the provider returns a first
            // row. A null or empty cursor therefore reports failure.
            String testResult = Resource.getString(R.string.comms_test_failed);
            Uri testUri = baseUri.buildUpon().appendPath("simple_test").build();
            Cursor cursor = getActivity().getContentResolver().query(testUri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        testResult = cursor.getString(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            publishProgress(testResult);
        }

        private String runTest(String pathSegment) {
            String testResult = getTestResult(pathSegment);
            publishProgress(testResult);
            return testResult;
        }

        /**
         * Publishes the result immediately so it appears in the list while the remaining steps
         * run.
         */
        private String runTest(String pathSegment, String host) {
            String testResult = getTestResult(pathSegment, host);
            publishProgress(testResult);
            return testResult;
        }

        private String getTestResult(String pathSegment) {
            return getQueryResult(baseUri.buildUpon().appendPath(pathSegment).build());
        }

        private String getTestResult(String pathSegment, String host) {
            // The host travels as the param1 query parameter, for example
            // baseUri/ip_address?param1=bbc.co.uk.
            return getQueryResult(baseUri.buildUpon().appendPath(pathSegment).appendQueryParameter("param1", host).build());
        }

        private String getQueryResult(Uri uri) {
            String testResult = getQueryResult(uri, new Func<Cursor, String>() {
                @Override
                public String invoke(Cursor cursor) {
                    return cursor.getString(0);
                }
            });
            // Null, from no cursor, no rows or no columns, becomes an empty string, so published
            // results are never null.
            return testResult == null ? "" : testResult;
        }

        // Queries the provider and maps the first row with the given function, or returns null
        private <T> T getQueryResult(Uri uri, Func<Cursor, T> function) {
            T testResult = null;
            Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    // The function is applied only when there is a first row and at least one
                    // column. The finally block closes the cursor even if the function throws.
                    if (cursor.moveToFirst() && cursor.getColumnCount() > 0) {
                        testResult = function.invoke(cursor);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return testResult;
        }

        @Override
        protected void onProgressUpdate(String... testResults) {
            // Each publishProgress call passes one string, so only the first value is used.
            if (testResults != null && testResults.length > 0) {
                String testResult = testResults[0];
                addToList(testResult);
            }
        }

        @Override
        protected void onPostExecute(final Object result) {
            // Clearing the flag when the task finishes lets the menu show Start and Share again.
            keepRunning = false;
            getActivity().invalidateOptionsMenu();
            scrollToBottomOfList();
        }
    }

    /**
     * Maps one value to another; used here to turn the current cursor row into a result.
     */
    private interface Func<A, B> {
        B invoke(A a);
    }
}

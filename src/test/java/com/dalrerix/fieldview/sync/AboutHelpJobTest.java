/*
 * Signs in, points the project at the sync server and walks the options menu's About, Feedback and
 * Help entries. Menu items are sent straight to onOptionsItemSelected as RoboMenuItem instances,
 * and dialogs are found by their fragment tags. Web content is read back through Robolectric's
 * WebView shadow. Each activity that an entry starts is taken from SyncTestSupport.nextStarted
 * and, where needed, started with AppDriver.
 */
package com.dalrerix.fieldview.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalrerix.fieldview.AppDriver;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.activity.WebViewActivity;
import com.dalrerix.fieldview.host.HostP2D2Sync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AboutHelpJobTest {


    @Test
    public void showsAboutLicencesFeedbackAndHelp() throws Exception {
        LocationActivity main = AppDriver.signIn();
        // This runs before the dialog opens, because the device name that the dialog shows comes
        // from the sync settings.
        SyncTestSupport.pointProjectAtSyncServer();

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        AppDriver.idle();
        // The About dialog only exists after idling, so it is looked up by its tag at that point.
        DialogFragment about = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("about_dialog_fragment");
        assertEquals("3.0.0", text(about, R.id.about_app_version));
        assertEquals(SyncTestSupport.DEVICE, text(about, R.id.device_name));
        about.getView().findViewById(R.id.about_licenses).performClick();
        AppDriver.idle();
        DialogFragment licences = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("licenses_dialog_fragment");
        // The licences WebView sits somewhere under the dialog window's decor view, so it is
        // searched for. Its HTML is read from the last loadDataWithBaseURL call, not from a URL.
        String licencesHtml = shadowOf(webView(licences.getDialog().getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
        assertTrue(licencesHtml.contains("<li>Otto</ul></li><pre>Copyright 2012 Square, Inc.<br /><br />"));
        assertTrue(licencesHtml.contains("Apache License"));
        about.getView().findViewById(R.id.about_privacy).performClick();
        // The privacy link opens no dialog. It starts WebViewActivity, and only the started
        // intent's extra is checked.
        assertEquals("https://legal.example/privacy-notice", SyncTestSupport.nextStarted(main).getStringExtra(WebViewActivity.EXTRA_URL));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_feedback));
        // Feedback is checked by starting the activity and reading the URL its WebView last
        // loaded.
        WebViewActivity feedback = AppDriver.start(SyncTestSupport.nextStarted(main), WebViewActivity.class);
        assertEquals("https://ideas.example", shadowOf((WebView) feedback.findViewById(R.id.web_view)).getLastLoadedUrl());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        WebViewActivity help = AppDriver.start(SyncTestSupport.nextStarted(main), WebViewActivity.class);
        assertEquals(HostP2D2Sync.DEFAULT_HELP_URL, shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Searches depth first and returns the first WebView found, or null when there is none. The
     * instanceof test in the loop condition stops the search at views that are not groups.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(DialogFragment dialog, int id) {
        // Reads the text of a TextView inside the dialog's content view by id.
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }
}

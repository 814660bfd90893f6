/*
 * Fills an About dialog with the app version, the device manufacturer and model, and the device
 * name from the sync settings. It also adds underlined privacy and licenses labels: privacy opens
 * a web activity and licenses opens a licenses dialog. Tapping the image repeatedly forces a crash
 * through TelemetryHelper. setupDialog removes the dialog title.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.SyncSettings;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.util.IntentFactory;
import com.dalrerix.fieldview.util.SyncSettingsParser;
import com.dalrerix.fieldview.util.SyncUtils;
import com.dalrerix.fieldview.util.telemetry.TelemetryHelper;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class AboutDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "about_dialog_fragment";

    /**
     * Number of image taps that triggers the forced crash.
     */
    private static final int IMAGE_VIEW_CLICK_COUNT_CRASH_LIMIT = 10;

    /**
     * Kept per instance and never reset, so after the limit is reached every further tap also
     * triggers the crash.
     */
    private int currentImageViewClickCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dialog_about, container, false);

        TextView aboutNameTextView = (TextView) rootView.findViewById(R.id.about_app_version);
        aboutNameTextView.setText(getAppVersion());

        TextView deviceTextView = (TextView) rootView.findViewById(R.id.about_device);
        deviceTextView.setText(getDeviceInfo());

        TextView deviceName = (TextView) rootView.findViewById(R.id.device_name);
        deviceName.setText(getDeviceName());

        TextView privacyTextView = (TextView) rootView.findViewById(R.id.about_privacy);
        privacyTextView.setText(getPrivacyText());
        privacyTextView.setOnClickListener(privacyClickListener);

        TextView licensesTextView = (TextView) rootView.findViewById(R.id.about_licenses);
        licensesTextView.setText(getLicensesText());
        licensesTextView.setOnClickListener(licensesClickListener);


        View aboutImageView = rootView.findViewById(R.id.about_image);
        aboutImageView.setOnClickListener(imageViewClickListener);

        return rootView;
    }

    /**
     * The listeners are fields initialised when the instance is built, so they exist before
     * onCreateView attaches them.
     */
    private View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(IntentFactory.getPrivacyWebViewActivity());
        }
    };

    private View.OnClickListener licensesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LicensesDialogFragment licensesDialogFragment = LicensesDialogFragment.getDefaultInstance(getActivity());
            // The licenses dialog is shown on this fragment's manager under its own tag.
            FragmentUtil.showDialog(getFragmentManager(), licensesDialogFragment, "licenses_dialog_fragment");
        }
    };

    // Tapping the image enough times deliberately crashes the app
    private View.OnClickListener imageViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            currentImageViewClickCount++;

            // Uses >=, so the 10th tap and every later tap reach forceCrash.
            if (currentImageViewClickCount >= IMAGE_VIEW_CLICK_COUNT_CRASH_LIMIT) {
                TelemetryHelper.forceCrash();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private String getAppVersion() {
        return SyncUtils.getP2D2Version(getActivity());
    }

    private String getSyncVersion() {
        String syncVersion = SyncUtils.getSyncVersion(getActivity());
        // A null or empty version shows the "not installed" label instead.
        return TextUtils.isEmpty(syncVersion) ? getString(R.string.about_sync_not_installed) : syncVersion;
    }

    private String getDeviceInfo() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // Both fields must be non-null, giving for example "Maker Model"; otherwise the text is
        // empty.
        return manufacturer != null && model != null ? manufacturer + " " + model : "";
    }

    private String getDeviceName() {

        SyncSettingsParser parser = new SyncSettingsParser();
        // Only XML and IO errors are caught; either one is logged and the text falls back to
        // "N/A".
        try {
            SyncSettings settings = parser.parse();
            return settings.getDeviceName();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "N/A";
    }

    private Spanned getPrivacyText() {
        // The label is wrapped in <u> so it renders underlined as a tappable link.
        return Html.fromHtml("<u>" + getString(R.string.about_privacy_label) + "</u>");
    }

    private Spanned getLicensesText() {
        return Html.fromHtml("<u>" + getString(R.string.about_licenses_label) + "</u>");
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        dialog.requestWindowFeature(STYLE_NO_TITLE);
    }
}

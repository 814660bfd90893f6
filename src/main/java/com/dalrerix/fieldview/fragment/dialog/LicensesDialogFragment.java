/*
 * Turns a list of library licenses into one HTML page and shows it in a WebView inside an alert
 * dialog with a single OK button. The HTML is built once, in getInstance, and stored as a string
 * argument. onCreate only reads it back and onCreateDialog only loads it. getDefaultInstance
 * assembles the standard list, reading the license texts from raw resources through a file utility
 * resolved from the application's container.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.util.file.BaseFileUtils;

import java.util.ArrayList;
import java.util.List;

public class LicensesDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "licenses_dialog_fragment";
    private static final String KEY_LICENSES_HTML = "licenses_html";
    private static final String WEB_VIEW_MIME_TYPE = "text/html";
    private static final String WEB_VIEW_ENCODING = "utf-8";

    private String licensesHtml;

    public static LicensesDialogFragment getDefaultInstance(Context context){
        BaseFileUtils fileUtils = P2D2Sync.getInstance().getContainer().Resolve(BaseFileUtils.class);
        String apache = fileUtils.getFileContents(context, R.raw.apache_license);
        String mit = fileUtils.getFileContents(context, R.raw.mit_license);
        List<License> licenses = new ArrayList<>();
        licenses.add(new License("Scrypt.NET", "Copyright 2014 Alex Example", apache));
        licenses.add(new License("NCalc", "Copyright (c) 2011 Sam Placeholder", mit));
        licenses.add(new License("ViewPagerIndicator", "Copyright 2012 Jordan Sample", apache));
        licenses.add(new License("DragSortListView", "Copyright 2012 Casey Demo", apache));
        licenses.add(new License("SQLiteProvider", "Copyright 2014 Novoda", apache));
        licenses.add(new License("Otto", "Copyright 2012 Square, Inc.", apache));
        licenses.add(new License("ZXing.Net.Mobile", "Copyright (c) 2020 Morgan Tester", mit));
        licenses.add(new License("Android Support Library", "Copyright (C) 2011 The Android Open Source Project", apache));
        licenses.add(new License("SQLite Data Provider", null, fileUtils.getFileContents(context, R.raw.sqlite_data_provider_license)));
        licenses.add(new License("DotNetZip", null, fileUtils.getFileContents(context, R.raw.dotnetzip_license)));
        licenses.add(new License("ZipStorer", null, fileUtils.getFileContents(context, R.raw.zipstorer_licenses)));

        return LicensesDialogFragment.getInstance(licenses);
    }

    /**
     * The arguments hold the HTML string rather than the License list, since License is a plain
     * class that a Bundle cannot hold. A recreated fragment gets the same page back.
     */
    public static LicensesDialogFragment getInstance(List<License> licenses){
        String html = HtmlBuilder.build(licenses);
        LicensesDialogFragment f = new LicensesDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_LICENSES_HTML, html);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null){
            // Without arguments, licensesHtml stays null.
            licensesHtml = args.getString(KEY_LICENSES_HTML);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        WebView webView = new WebView(getActivity());
        // A null base URL is passed; the page carries its CSS inline.
        webView.loadDataWithBaseURL(null, licensesHtml, WEB_VIEW_MIME_TYPE, WEB_VIEW_ENCODING, null);

        // The WebView is the whole content. The OK button has a null listener, so it only
        // dismisses the dialog, which alert dialog buttons do by default.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.about_licenses_label)
                .setView(webView)
                .setPositiveButton(R.string.ok, null)
                .create();

        return dialog;
    }

    public static class License {

        private final String libraryName;
        private final String copyright;
        private final String license;

        public License(String libraryName, String copyright, String license) {
            this.libraryName = libraryName;
            this.copyright = copyright;
            this.license = license;
        }

        public String getCopyright() {
            return copyright;
        }

        public String getLibraryName() {
            return libraryName;
        }

        public String getLicense() {
            return license;
        }
    }

    private static class HtmlBuilder {

        /**
         * pre-wrap keeps the line breaks of plain-text license files while still wrapping long
         * lines to the dialog width. overflow-wrap breaks words that are too long for a line.
         */
        private static final String DEFAULT_CSS = "body {font-family: sans-serif; overflow-wrap: break-word;} pre {background-color: #eeeeee; padding: 1em; white-space: pre-wrap; }";

        /**
         * Builds the page in order: the head with the inline style, one block per license in list
         * order, then the closing tags. An empty list gives a page with only the style.
         */
        public static String build(List<License> licenses){
            StringBuilder html = new StringBuilder();
            appendHeader(html);
            appendLicenses(html, licenses);
            appendFooter(html);
            return html.toString();
        }

        private static void appendHeader(StringBuilder html){
            html.append("<html><head>");
            html.append("<style type=\"text/css\">");
            html.append(DEFAULT_CSS);
            html.append("</style>");
            html.append("</head>");
            html.append("<body>");
        }

        private static void appendLicenses(StringBuilder html, List<License> licenses){
            for (License lic : licenses){
                appendLicense(html, lic);
            }
        }

        private static void appendLicense(StringBuilder html, License license){
            html.append("<ul><li>").append(license.getLibraryName()).append("</ul></li>");
            html.append("<pre>");
            if (license.getCopyright() != null) {
                html.append(license.getCopyright()).append("<br /><br />");
            }
            if (license.getLicense() != null){
                html.append(license.getLicense());
            }
            html.append("</pre>");
        }

        private static void appendFooter(StringBuilder html){
            html.append("</body></html>");
        }
    }
}

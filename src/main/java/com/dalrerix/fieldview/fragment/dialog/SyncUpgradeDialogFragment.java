/*
 * Shows an upgrade dialog whose title is set and whose outside-touch dismissal is turned off once
 * the activity exists. Its button asks SyncUtils for an APK path and, when the path is non-empty,
 * closes the dialog and hands the file to the system package installer through a FileProvider
 * content URI.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.util.SyncUtils;

import java.io.File;

public class SyncUpgradeDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "sync_upgrade_dialog_fragment";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle(R.string.sync_upgrade_title);
        // Outside touches are ignored, so the dialog closes only through the upgrade button or the
        // back key.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_sync_upgrade_dialog, container);
        Button buttonUpgrade = (Button) mainView.findViewById(R.id.button_upgrade);
        buttonUpgrade.setOnClickListener(upgradeClickListener);
        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void installApk(String apkPath) {
        Intent promptInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        // The authority is the package name plus ".fileprovider" and must match a FileProvider
        // declared for this app; getUriForFile throws if the file lies outside that provider's
        // configured paths.
        String authority = getActivity().getPackageName() + ".fileprovider";
        File apkFile = new File(apkPath);
        promptInstall.setData(FileProvider.getUriForFile(getActivity(), authority, apkFile));
        // The installer needs this grant to read the content URI. setFlags replaces any flags
        // already on the intent.
        promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().startActivity(promptInstall);
    }


    private View.OnClickListener upgradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String apkPath = SyncUtils.getP1SyncUpgradeApk(getActivity());
            // An empty path leaves the dialog open and the click does nothing.
            if (!"".equals(apkPath)) {
                // The dismissal is committed allowing state loss, so it does not throw if the host
                // state was already saved. The install is still started through getActivity()
                // right after.
                dismissAllowingStateLoss();

                installApk(apkPath);
            }
        }
    };
}

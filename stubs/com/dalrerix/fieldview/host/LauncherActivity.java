// Stands in for the managed host's launcher screen: on first start it installs the sample project
// (the host unzipped its sample database), then opens the app's first screen, the sign-in.
package com.dalrerix.fieldview.host;

import android.app.Activity;
import android.os.Bundle;

import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.util.IntentFactory;
import com.dalrerix.fieldview.util.file.BaseFileStructure;

public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        P2D2Sync host = P2D2Sync.getInstance();
        if (host.getContainer().Resolve(BaseFileStructure.class).getDatabaseFile().exists()) {
            openLogin();
        } else {
            host.unzipSampleDatabase(this, success -> openLogin());
        }
    }

    private void openLogin() {
        startActivity(IntentFactory.getLoginActivity());
        finish();
    }
}

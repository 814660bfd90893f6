// Stands in for the managed host's web sign-in (the host side of util/JavaLoginService): plain,
// no identity server is reachable, so nobody is ever signed in and no region is remembered.
package com.dalrerix.fieldview.host;

import android.app.Activity;

import com.dalrerix.fieldview.util.JavaLoginService;

public class HostLoginService implements JavaLoginService {

    @Override
    public void Logout() {
    }

    /**
     * No sign-in page to open; the activity gets no result and stays signed out.
     */
    @Override
    public void Authenticate(Activity activity, String id, int resultCode) {
    }

    /**
     * Empty: no server chosen (the screens read it as IdentityServer.NONE).
     */
    @Override
    public String GetCurrentBaseUrl() {
        return "";
    }

    @Override
    public boolean HasValidToken() {
        return false;
    }
}

/*
 * Login contract: logout, authenticate from an activity, report base URL and token validity.
 */
package com.dalrerix.fieldview.util;

import android.app.Activity;

public interface JavaLoginService {
    void Logout();

    void Authenticate(final Activity activity, final String id, final int resultCode);

    String GetCurrentBaseUrl();

    boolean HasValidToken();
}

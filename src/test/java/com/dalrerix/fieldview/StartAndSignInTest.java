/*
 * Checks the sign-in path under Robolectric, driven through AppDriver: the launcher opens the
 * sign-in list, and the sample user with the right password reaches the location screen. A wrong
 * password or an empty one keeps the user on sign-in, shown by an alert or by a toast. Each test
 * begins with launch(), which first empties the event bus and the file provider statics, so
 * screens left by an earlier test don't take part.
 */
package com.dalrerix.fieldview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {

    @Test
    public void signsInFromTheLauncher() {
        LoginActivity login = AppDriver.launch();
        ListView users = login.findViewById(android.R.id.list);
        // The sign-in list holds exactly two entries in this data.
        assertEquals(2, users.getCount());

        // signIn() runs its own launcher and sign-in from the start instead of going on from the
        // login screen above.
        LocationActivity main = AppDriver.signIn();
        System.out.println("Screen reached: " + main.getClass().getSimpleName());
        assertEquals(1, P2D2.getCurrentUser().getUserId());
        assertTrue(P2D2.isUserLoggedIn());
    }

    @Test
    public void refusesAWrongPassword() {
        LoginActivity login = AppDriver.launch();
        AppDriver.typePassword(login, AppDriver.USER, "wrong");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.login_error_incorrect_password),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // No screen was started, so the wrong password leaves the user on sign-in.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void asksForAnEmptyPassword() {
        LoginActivity login = AppDriver.launch();
        AppDriver.typePassword(login, AppDriver.USER, "");
        // An empty password is answered with a toast, not with the alert a wrong one gets.
        assertEquals(login.getString(R.string.login_error_enter_password), ShadowToast.getTextOfLatestToast());
    }
}

package com.dalrerix.fieldview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.activity.LoginActivity;
import com.dalrerix.fieldview.host.LauncherActivity;
import com.dalrerix.fieldview.model.User;
import com.dalrerix.fieldview.util.BusProvider;
import com.squareup.otto.Bus;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app as a person would: the launcher, the sign-in, then the main screen. */
public final class AppDriver {

    /**
     * Credentials of the sample user, who must appear in the sign-in list.
     */
    public static final String USER = "demo";
    public static final String PASSWORD = "demo";

    private AppDriver() {
    }

    /** Starts the launcher and follows it to the screen it opens. */
    public static LoginActivity launch() {
        freshProcess();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Fails unless the launcher starts LoginActivity.
        return start(next(launcher, LoginActivity.class), LoginActivity.class);
    }

    /**
     * The app's event bus and the file provider's folders are statics that outlive each test's
     * app, and the screens of an earlier test stay registered on the bus: both start empty here, as
     * in a new process.
     */
    public static void freshProcess() {
        try {
            // These names are private fields of Otto's Bus, read by reflection; renaming them in
            // the library breaks this.
            for (String field : new String[]{"handlersByType", "producersByType"}) {
                empty(Bus.class, field, BusProvider.getInstance());
            }
            // sCache is static, so there is no owner object.
            empty(FileProvider.class, "sCache", null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void empty(Class<?> type, String name, Object owner) throws ReflectiveOperationException {
        Field map = type.getDeclaredField(name);
        map.setAccessible(true);
        ((Map<?, ?>) map.get(owner)).clear();
    }

    /** Picks the user in the sign-in list and types the password. */
    public static void typePassword(LoginActivity login, String userName, String password) {
        ListView users = login.findViewById(android.R.id.list);
        int position = -1;
        // There is no break, so with duplicate names the last match wins.
        for (int i = 0; i < users.getCount(); i++) {
            if (userName.equals(((User) users.getItemAtPosition(i)).getUsername())) {
                position = i;
            }
        }
        if (position < 0) {
            throw new AssertionError("no user " + userName + " in the list of " + users.getCount());
        }
        // getChildAt counts from the first visible row, so the view matches the position only
        // while the list sits at the top.
        users.performItemClick(users.getChildAt(position), position, users.getItemIdAtPosition(position));
        // The item click may post work that shows the password field, so it runs before typing.
        idle();
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
        ((Button) login.findViewById(R.id.login_password_button)).performClick();
        idle();
    }

    /** From the launcher to the main screen, signed in as the sample user. */
    public static LocationActivity signIn() {
        return start(signInIntent(), LocationActivity.class);
    }

    /** The main screen the sign-in of the sample user starts. */
    public static Intent signInIntent() {
        LoginActivity login = launch();
        typePassword(login, USER, PASSWORD);
        // The notice for users without an account, then the unread system messages.
        while (pressOk()) {
            idle();
        }
        return next(login, LocationActivity.class);
    }

    /** Presses the positive button of the alert on screen; false when none shows. */
    public static boolean pressOk() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog still returns a dismissed dialog, so without isShowing this loop
        // would never end.
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return true;
    }

    public static Intent next(Activity from, Class<? extends Activity> expected) {
        idle();
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static <T extends Activity> T start(Intent intent, Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Lets the main looper and the app's background threads (tasks, loaders) run to rest. */
    public static void idle() {
        // Sleeping between rounds gives background threads time to finish; the main looper then
        // runs what they posted. In all, about 250 ms.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}

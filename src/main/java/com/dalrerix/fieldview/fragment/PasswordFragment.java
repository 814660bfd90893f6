/*
 * Runs the password and PIN step of the login screen. It takes the user selected in the username
 * list fragment and the typed password, runs a fixed chain of pre-checks, and passes the
 * credentials to P2D2Sync's validator. The validation callback then checks database, clock and
 * sync state before it shows an error, a legacy-user notice or unread system messages, or starts a
 * background task. That task updates rights, logs the login and clears the clipboard table, then
 * makes the user current and opens the location screen. The click and dialog listeners built in
 * static factories reach the fragment and activity only through weak references.
 */
package com.dalrerix.fieldview.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LoginActivity;
import com.dalrerix.fieldview.database.AppValidationHandler;
import com.dalrerix.fieldview.database.ClipboardHandler;
import com.dalrerix.fieldview.database.OrganisationHandler;
import com.dalrerix.fieldview.database.ProjectHandler;
import com.dalrerix.fieldview.fragment.dialog.PinEntryDialog;
import com.dalrerix.fieldview.interfaces.OnMessageAcknowledgedListener;
import com.dalrerix.fieldview.model.Organisation;
import com.dalrerix.fieldview.model.User;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.BasePendoUtil;
import com.dalrerix.fieldview.util.IntentFactory;
import com.dalrerix.fieldview.util.NetworkUtils;
import com.dalrerix.fieldview.util.SimpleAlertBuilder;
import com.dalrerix.fieldview.util.SyncUtils;
import com.dalrerix.fieldview.util.SystemMessageUtil;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.UpgradeUtil;
import com.dalrerix.fieldview.util.telemetry.TelemetryDimensions;
import com.dalrerix.fieldview.util.telemetry.TelemetryEvents;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PasswordFragment extends Fragment
        implements OnMessageAcknowledgedListener
{
    /**
     * Bound in onCreateView and set to null in onDestroyView, so methods that read them
     * (getPasswordText, setPin, updateAuthWidgetForUser) must only run while the view exists.
     */
    private EditText passwordField;
    private View loginButton;
    private View pinButton;

    /**
     * One listener serves both loginButton and pinButton; it is built at field initialisation and
     * holds this fragment weakly.
     */
    private final View.OnClickListener loginButtonClickListener = getOnClickListener(this);

    private TextView.OnEditorActionListener passwordFieldEditorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Every editor action, not only IME_ACTION_DONE, starts a login attempt, except the
            // key up of a hardware key; returning true consumes the event.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
            {
                return true;
            }
            doLogin();
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_password, container, false);

        passwordField = view.findViewById(R.id.login_password_edit);
        passwordField.setOnEditorActionListener(passwordFieldEditorActionListener);
        // Returning true on finger-up consumes the event while a sync is required or impersonation
        // is on, so the EditText's own handling of that tap is skipped; every other action returns
        // false and is handled normally.
        passwordField.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    return getLoginActivity().checkIfSyncRequired() || P2D2.getImpersonation();
                }
                return false;
            }
        });
        loginButton = view.findViewById(R.id.login_password_button);
        loginButton.setOnClickListener(loginButtonClickListener);

        pinButton = view.findViewById(R.id.modal_login);
        pinButton.setOnClickListener(loginButtonClickListener);

        return view;
    }

    /**
     * Detaches the listeners and drops the view references so the fragment, which can outlive its
     * view, does not keep the destroyed hierarchy alive.
     */
    @Override
    public void onDestroyView()
    {
        passwordField.setOnEditorActionListener(null);
        passwordField = null;
        loginButton.setOnClickListener(null);
        loginButton = null;
        pinButton.setOnClickListener(null);
        pinButton = null;

        super.onDestroyView();
    }

    /**
     * Chooses the auth path for the selected user. Under impersonation, or for a user without a
     * user account, it goes straight to doLogin. A user with an account and a PIN hash gets the
     * PIN dialog, but only when the activity reports that no sync is required. A user with an
     * account but no PIN is asked whether to set one. A collected fragment or no selected user
     * does nothing.
     */
    private static View.OnClickListener getOnClickListener(PasswordFragment passwordFragment)
    {
        // Built in a static method so the anonymous listener has no implicit reference to the
        // fragment, only this weak one.
        final WeakReference<PasswordFragment> fragmentRef = new WeakReference<PasswordFragment>(passwordFragment);
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PasswordFragment fragment = fragmentRef.get();
                if (fragment == null)
                {
                    return;
                }

                User selectedUser = fragment.getSelectedUser();
                if (selectedUser == null)
                {
                    return;
                }
                if (P2D2.getImpersonation())
                {
                    fragment.doLogin();
                }
                else
                {
                    if (!selectedUser.hasUserAccount())
                    {
                        fragment.doLogin();
                        return;
                    }

                    if (selectedUser.hasMobilePinHash())
                    {
                        LoginActivity activity = fragment.getLoginActivity();
                        if (activity != null && !activity.checkIfSyncRequired())
                        {
                            new PinEntryDialog().show(fragment.getChildFragmentManager(), PinEntryDialog.FRAGMENT_TAG);
                        }
                    }
                    else
                    {
                        LoginActivity activity = fragment.getLoginActivity();
                        if (activity != null)
                        {
                            SimpleAlertBuilder.build(activity,
                                               R.string.no_mobile_pin_title,
                                               R.string.no_mobile_pin_details,
                                               R.string.yes,
                                               R.string.no,
                                               getOnConfirmSetMobilePinListener(activity))
                                              .show();
                        }
                    }
                }
            }
        };
    }

    /**
     * The positive button opens the web user settings, if the activity still exists.
     */
    private static SimpleAlertBuilder.SimpleAlertPositiveListener getOnConfirmSetMobilePinListener(LoginActivity activity)
    {
        final WeakReference<LoginActivity> loginActivityWeakReference = new WeakReference<LoginActivity>(activity);
        return new SimpleAlertBuilder.SimpleAlertPositiveListener()
        {
            @Override
            public void onPositiveClick()
            {
                LoginActivity activity = loginActivityWeakReference.get();
                if (activity != null)
                {
                    activity.openWebUserSettings();                    
                }
            }
        };
    }

    private LoginActivity getLoginActivity()
    {
        return (LoginActivity) getActivity();
    }

    /**
     * Finds the PinEntryDialog by the same tag the click listener shows it under; returns null
     * when it is not showing.
     */
    private PinEntryDialog getPinEntryDialog()
    {
        return (PinEntryDialog)getChildFragmentManager().findFragmentByTag(PinEntryDialog.FRAGMENT_TAG);
    }

    /**
     * The checks run in a fixed order and the first one that fails ends the attempt. Kill switch
     * and update checks come before the user check, so they block even with no selection.
     * Impersonation skips the password check, the lock check and the validator, and feeds Valid
     * straight into handlePasswordValidationResult. Otherwise the validator reports back through
     * getValidationListener.
     */
    public void doLogin()
    {
        User user = getSelectedUser();
        // Read before any check runs, so this needs the view to exist.
        String password = getPasswordText();
        TelemetryEvents.Attempt.TrackForViewOrActor("Login", getLoginProperties());
        if (UpgradeUtil.clientIsKillswitched(getActivity()))
        {
            TelemetryEvents.Failed.TrackForViewOrActor("Login", getLoginProperties("Client was kill switched"));
            return;
        }
        else if (UpgradeUtil.updateIfNeeded(getActivity()))
        {
            TelemetryEvents.Failed.TrackForViewOrActor("Login", getLoginProperties("Update needed"));
            return;
        }
        else if (SyncUtils.isSyncRunning())
        {
            ToastUtil.show(getActivity(), R.string.login_error_sync_running);
            TelemetryEvents.Failed.TrackForViewOrActor("Login", getLoginProperties("Sync is running"));
            return;
        }
        else if (user == null)
        {
            ToastUtil.show(getActivity(), R.string.login_error_select_username);
            TelemetryEvents.Failed.TrackForViewOrActor("Login", getLoginProperties("Username not selected"));
            return;
        }
        else if (P2D2.getImpersonation())
        {
            getValidationListener().onValidationResult(user, P2D2Sync.ValidationResult.Valid);
            return;
        }
        else if (TextUtils.isEmpty(password))
        {
            ToastUtil.show(getActivity(), R.string.login_error_enter_password);
            TelemetryEvents.Failed.TrackForViewOrActor("Login", getLoginProperties("No password entered"));
            return;
        }
        else if (user.isLocked())
        {
            ToastUtil.show(getActivity(), R.string.login_error_user_locked);
            TelemetryEvents.Failed.TrackForViewOrActor("Login", getLoginProperties("User locked"));
            return;
        }
        else
        {
            P2D2Sync.getInstance().runValidator(getActivity(), user, password, getValidationListener());
        }
    }

    /**
     * The database schema, completeness, clock and last-sync checks run before the validation
     * result is looked at. A correct password is therefore still refused on a stale device, and a
     * wrong password on such a device shows the sync alert rather than the incorrect-password one.
     */
    private void handlePasswordValidationResult(User user, P2D2Sync.ValidationResult result)
    {
        AppValidationHandler appValidationHandler = new AppValidationHandler(getActivity());
        
        if (!appValidationHandler.isDatabaseVersionCompatible())
        {
            showAlert(R.string.login_error_please_sync, R.string.login_error_sync_required_schema_incorrect);
            TelemetryEvents.Failed.TrackForViewOrActor("Login", getLoginProperties("Schema incompatible"));
            return;
        }

        if (!appValidationHandler.isDatabaseValid())
        {
            showAlert(R.string.login_error_please_sync, R.string.login_error_database_incomplete);
            TelemetryEvents.Failed.TrackForViewOrActor("Login", getLoginProperties("Incomplete sync"));
            return;
        }

        if (isClockInconsistent())
        {
            showAlert(R.string.login_error_clock_inconsistent_title, R.string.login_error_clock_inconsistent_message);
            TelemetryEvents.Failed.TrackForViewOrActor("Login", getLoginProperties("Clock is inconsistent"));
            return;
        }
        
        if (!appValidationHandler.isLastSyncValid())
        {
            showAlert(R.string.login_error_please_sync, R.string.login_error_no_recent_sync);
            TelemetryEvents.Failed.TrackForViewOrActor("Login", getLoginProperties("No recent sync"));
            return;
        }
        
        // Only Invalid and Unsupported are errors here; Valid and any other value fall to default
        // and continue the login.
        switch(result)
        {
            case Invalid:
                showAlert(R.string.login_error, R.string.login_error_incorrect_password);
                TelemetryEvents.Failed.TrackForViewOrActor("Login", getLoginProperties("Invalid password"));
                break;
            case Unsupported:
                showAlert(R.string.login_error, R.string.login_error_unsupported_password);
                TelemetryEvents.Failed.TrackForViewOrActor("Login", getLoginProperties("Unsupported user"));
                break;
            default:
                // Users with an account continue at once; users without one must first dismiss a
                // legacy-user notice, whose only button continues the same login.
                if(user.hasUserAccount())
                {
                    completeLoginOrDisplayUnreadSystemMessages(user);
                }
                else
                {
                    LoginActivity activity = getLoginActivity();
                    if (activity != null)
                    {
                        AlertDialog.Builder b = new AlertDialog.Builder(activity);
                        b.setTitle(R.string.legacy_user_title);
                        b.setMessage(R.string.legacy_user_message);
                        b.setPositiveButton(R.string.close, getOnConfirmLegacyUserListener(this, activity, user));
                        AlertDialog d = b.create();
                        // With both cancel paths disabled, the close button is the only way out of
                        // the dialog, so the login always continues through it.
                        d.setCancelable(false);
                        d.setCanceledOnTouchOutside(false);
                        d.show();                        
                    }
                }
        }
    }

    /**
     * The fragment is held weakly and the user strongly. If the fragment has been collected by the
     * time the button is pressed, the press does nothing.
     */
    private static android.content.DialogInterface.OnClickListener getOnConfirmLegacyUserListener(PasswordFragment passwordFragment,
                                                                                                  LoginActivity loginActivity,
                                                                                                  final User user)
    {
        final WeakReference<LoginActivity> loginActivityWeakReference = new WeakReference<LoginActivity>(loginActivity);
        final WeakReference<PasswordFragment> passwordFragmentWeakReference = new WeakReference<PasswordFragment>(passwordFragment);

        return new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                PasswordFragment fragment = passwordFragmentWeakReference.get();
                if (fragment != null)
                {
                    fragment.completeLoginOrDisplayUnreadSystemMessages(user);
                }
            }
        };
    }

    /**
     * True when either upgrade APK path is non-empty.
     */
    private boolean isUpgradePending()
    {
        String p2D2ApkPath = SyncUtils.getP2D2UpgradeApk(getActivity());
        String p1ApkPath = SyncUtils.getP1SyncUpgradeApk(getActivity());

        return !TextUtils.isEmpty(p2D2ApkPath) || !TextUtils.isEmpty(p1ApkPath);
    }

    /**
     * Checks the time consistency of the mobile device and server. 
     * If they are in sync then return false, otherwise return true for
     * time inconsistency.
     * @return - boolean
     */

    private boolean isClockInconsistent()
    {
        // Starts as true, and a null cursor or any exception keeps it true, which blocks login.
        // Only a readable first-column value of zero or less gives false; for example, a count of
        // 3 gives true and 0 gives false.
        Boolean value = true;
        Cursor clockInconsistenciesCursor = null;
        try
        {
            clockInconsistenciesCursor = getContext().getContentResolver().query(Uris.GET_CLOCK_INCONSISTENCIES, null, null, null, null);
            if(clockInconsistenciesCursor != null)
            {
                clockInconsistenciesCursor.moveToFirst();
                if(clockInconsistenciesCursor.getLong(0) > 0)
                {
                    value = true;
                }
                else
                {
                    value = false;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            value = true;
        }
        finally
        {
            if (clockInconsistenciesCursor != null)
            {
                clockInconsistenciesCursor.close();
            }
        }
        return value;
    }
    
    /**
     * With unread system messages, it shows them and records a failed attempt instead of logging
     * in. onMessageAcknowledged re-enters this method, so each acknowledgement rechecks until none
     * are unread, and then LoginAsyncTask runs. A null context skips the message check.
     */
    private void completeLoginOrDisplayUnreadSystemMessages(User user)
    {
        if (user == null)
        {
            TelemetryEvents.Failed.TrackForViewOrActor("Login", getLoginProperties("Null user"));
        }
        else if (getContext() != null && SystemMessageUtil.doesUserHaveUnreadMessages(getContext().getContentResolver(), user))
        {
            SystemMessageUtil.displaySystemMessages(getFragmentManager(), user);
            // Recorded with no status, because getLoginProperties() omits "Login Status".
            TelemetryEvents.Failed.TrackForViewOrActor("Login",getLoginProperties());
        }
        else
        {
            new LoginAsyncTask(user, getActivity(), getLoginCompleteListener(user)).execute();
        }
    }

    /**
     * Creates a new listener on each call; as an inner anonymous class it holds the fragment
     * strongly until validation reports.
     */
    private P2D2Sync.ValidationListener getValidationListener()
    {
        return new P2D2Sync.ValidationListener()
        {
            @Override
            public void onValidationResult(User user, P2D2Sync.ValidationResult validationResult)
            {
                handlePasswordValidationResult(user, validationResult);
            }
        };
    }
    /**
     * Runs from LoginAsyncTask.onPostExecute on the main thread. It makes the user current, sets
     * the project and starts the location activity. Only after the top-level organisation arrives
     * asynchronously does it start the analytics session through BasePendoUtil, record success and
     * reset the impersonation state. Impersonation therefore stays on until that callback runs.
     */
    private LoginCompleteListener getLoginCompleteListener(final User user)
    {
        return new LoginCompleteListener()
        {
            @Override
            public void onLoginComplete()
            {
                TelemetryDimensions.setUserIdentity(user.getUserId());

                P2D2.setCurrentUser(getContext(), user);
                P2D2.setCurrentUserId(getContext(), user.getUserId());
                P2D2.setProject(new ProjectHandler(getContext()).getCurrentProject());

                Intent intent = IntentFactory.getLocationIntent();

                startActivity(intent);

                OrganisationHandler organisationHandler = new OrganisationHandler(getContext());
                organisationHandler.getTopLevelOrganisationAsync((Organisation organisation) ->
                {
                    BasePendoUtil pendoUtil = P2D2Sync.getInstance().getContainer().Resolve(BasePendoUtil.class);
                    pendoUtil.startSession(user, organisation);

                    TelemetryEvents.Successful.TrackForViewOrActor("Login", getLoginProperties());

                    // Reset info about impersonation
                    P2D2.setImpersonation(false);
                    P2D2.setImpersonationEmail("");
                    P2D2.setImpersonationName("");
                });
            }
        };
    }

    /**
     * Looks in this fragment's own fragment manager, not its child manager, so the username list
     * must be hosted alongside it. Returns null when the list is missing or nothing is selected.
     */
    private User getSelectedUser()
    {
        UsernameListFragment listFragment = (UsernameListFragment) getFragmentManager().findFragmentById(R.id.login_username_list_fragment);
        User selectedUser = null;

        if (listFragment != null)
        {
            selectedUser = listFragment.getSelectedUser();
        }
        return selectedUser;
    }

    private String getPasswordText()
    {
        return passwordField.getText().toString();
    }

    private void showAlert(int titleResId, int messageResId)
    {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(titleResId);
        b.setMessage(messageResId);
        b.setPositiveButton(R.string.ok, null);
        AlertDialog d = b.create();
        d.show();
    }

    /**
     * Ignores which message was acknowledged and retries the login for whichever user is selected
     * now.
     */
    @Override
    public void onMessageAcknowledged(long messageId)
    {
        User user = getSelectedUser();
        if(user == null)
        {
            return;
        }

        completeLoginOrDisplayUnreadSystemMessages(user);
    }

    /**
     * Clearing on each resume means that returning to this screen, for example from the location
     * activity, never shows an earlier password.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        clearPasswordField();
    }

    /**
     * Empties the password field, or shows a masked placeholder while impersonating.
     */
    private void clearPasswordField()
    {
        if (passwordField == null)
        {
            return;
        }

        // The asterisks only make the field look filled; doLogin returns for impersonation before
        // the empty-password check, so this text is never validated.
        String text = P2D2.getImpersonation() ? "*****" : "";
        passwordField.setText(text);
    }

    /**
     * Shows a blocking progress dialog, runs three database steps off the main thread, then on the
     * main thread either calls the completion callback or shows a disk-full toast, and in both
     * cases dismisses the dialog. As an inner class it uses the fragment's getContext in
     * onPostExecute.
     */
    private class LoginAsyncTask extends AsyncTask<Object, Void, Object>
    {
        private ProgressDialog m_progressDialog;
        private User m_user;
        private Activity m_activity;
        private LoginCompleteListener m_callback;
        /**
         * Only SQLiteFullException clears this; any other exception from the steps is not caught
         * here.
         */
        private boolean completedWithoutErrors = true;

        public LoginAsyncTask(User user, Activity activity, LoginCompleteListener callbackListener)
        {
            m_user = user;
            m_activity = activity;
            m_callback = callbackListener;

            m_progressDialog = new LoginProgressDialog(activity);
        }

        @Override
        protected void onPreExecute()
        {
            m_progressDialog.show();
        }

        @Override
        protected Void doInBackground(final Object... params)
        {

            try
            {
                // The steps run in this order, and a full disk in any of them skips the ones after
                // it.
                updateUserRights();
                recordLoginDetails();
                clearClipboardTable();
            }
            catch (SQLiteFullException exception)
            {
                completedWithoutErrors = false;
            }

            return null;
        }

        private void updateUserRights()
        {
            // The user id is appended to the URI, for example id 42 becomes UPDATE_RIGHTS/42, and
            // no values are passed, so the provider works from the URI alone.
            Uri uri = ContentUris.withAppendedId(Uris.UPDATE_RIGHTS, m_user.getUserId());
            m_activity.getContentResolver().update(uri, null, null, null);
        }

        private void recordLoginDetails()
        {
            TypedResolver typedResolver = new TypedResolver(m_activity.getContentResolver());
            // Inserts one login-log row whose only column is UserID, built by the marshaller from
            // m_user.
            typedResolver.insert(Uris.LOG_LOGIN, m_user, new ContentValuesMarshaller<User>()
            {
                @Override
                public ContentValues from(User input)
                {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("UserID", Long.valueOf(input.getUserId()));
                    return contentValues;
                }
            });
        }

        private void clearClipboardTable()
        {
            ClipboardHandler clipboardHandler = new ClipboardHandler(m_activity);
            // Removes all clipboard rows, so nothing stored in an earlier session remains for the
            // new user.
            clipboardHandler.deleteAll();
        }

        @Override
        protected void onPostExecute(Object result)
        {
            if (completedWithoutErrors)
            {
                m_callback.onLoginComplete();
            }
            else
            {
                ToastUtil.show(getContext(), R.string.login_error_disk_space_full);
            }
            // Dismissed after the callback, so the spinner stays up while the location activity is
            // started.
            m_progressDialog.dismiss();
        }
    }

    private interface LoginCompleteListener
    {
        public void onLoginComplete();
    }

    /**
     * Not cancellable, so back cannot dismiss it while the task runs; only onPostExecute does.
     */
    private class LoginProgressDialog extends ProgressDialog
    {
        public LoginProgressDialog(Activity activity)
        {
            super(activity);
            setMessage(activity.getString(R.string.login_progress_text));
            setCancelable(false);
            setProgressStyle(ProgressDialog.STYLE_SPINNER);
            setTitle(R.string.login_progress_loading_text);
        }
    }

    /**
     * Updates the button visibility for the selected user.
     */
    public void updateAuthWidgetForUser()
    {
        User user = getSelectedUser();
        loginButton.setVisibility(user != null && user.hasUserAccount() ? View.GONE : View.VISIBLE);
        passwordField.setVisibility(user != null && user.hasUserAccount() ? View.GONE : View.VISIBLE);
        pinButton.setVisibility(user != null && user.hasUserAccount() ? View.VISIBLE : View.GONE);
    }

    /**
     * The PIN is written into the password field, so the next doLogin reads it as the password.
     */
    public void setPin(String pin)
    {
       passwordField.setText(pin);
    }

    private HashMap<String, String> getLoginProperties()
    {
        return getLoginProperties(null);
    }

    /**
     * Maps the four entries of the network type array, by index 0 to 3, to cell, wired,
     * any-connection and wifi. "Login Status" is added only for a non-empty status, so the
     * no-argument form leaves it out.
     */
    private HashMap<String,String> getLoginProperties(String loginStatus)
    {
        String[] network = NetworkUtils.getNetworkType(getActivity());
        HashMap<String, String> loginProperties = new HashMap<>();
        loginProperties.put("Cell Connection", network[0]);
        loginProperties.put("Wired Connection", network[1]);
        loginProperties.put("Has Connection", network[2]);
        loginProperties.put("Wifi Connection", network[3]);
        if (loginStatus != null && !loginStatus.isEmpty())
        {
            loginProperties.put("Login Status", loginStatus);
        }
        return loginProperties;
    }
}

package com.dalrerix.fieldview.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.fragment.dialog.SignatureDialogFragment;
import com.dalrerix.fieldview.interfaces.OnSignaturesSetListener;
import com.dalrerix.fieldview.interfaces.form.OnSignatureSetListener;
import com.dalrerix.fieldview.model.Organisation;
import com.dalrerix.fieldview.model.Person;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Contains a display view of signature and also a button to allow user to add his/her signature
 */
public class SignatoryReadOnly{

    /**
     * A weak reference, so a pending dialog callback does not keep the activity alive. get()
     * returns null once the activity is collected.
     */
    private WeakReference<FragmentActivity> activity;
    private View layout;
    private Button signButton;
    private LinearLayout signatureLayout;
    private TextView organisationText;
    private TextView personText;
    private ImageView signatureImage;
    private TextView signatureErrorMessage;
    private FragmentManager fragmentManager;

    private View.OnClickListener signButtonListener = new View.OnClickListener() {
        @Override
        /**
         * Handles click event for the sign button
         * @param view
         */
        public void onClick(View view) {
            showSignatureDialog();
        }
    };

    private OnSignatureSetListener onSignatureSetListener;

    public SignatoryReadOnly(FragmentActivity activity, LayoutInflater inflater, ViewGroup parent) {
        this.activity = new WeakReference<>(activity);
        this.fragmentManager = activity.getSupportFragmentManager();
        initComponents(inflater, parent);
    }

    /**
     * Creates and initialises the sign button and provides the
     * signature location.
     * @param inflater
     * @param parent
     */
    private void initComponents(LayoutInflater inflater, ViewGroup parent) {
        layout = inflater.inflate(R.layout.view_signatory_read_only, parent, false);
        // assign the button and it's click listener
        signButton = (Button) layout.findViewById(R.id.sign_button);
        signButton.setOnClickListener(signButtonListener);
        // assign all the elements that show the signature along with the organisation and person who
        // signed the form.
        signatureLayout = (LinearLayout) layout.findViewById(R.id.signature_layout);
        organisationText = (TextView) layout.findViewById(R.id.signature_organisation_name);
        personText = (TextView) layout.findViewById(R.id.signature_person_name);
        signatureImage = (ImageView) layout.findViewById(R.id.signature_image);
        signatureErrorMessage = (TextView) layout.findViewById(R.id.signature_error_message);
    }

    /**
     * Presents the signature dialog to the user.
     */
    private void showSignatureDialog() {
        SignatureDialogFragment dialog = SignatureDialogFragment.getInstance(getOnSignaturesSetListener());
        FragmentUtil.showDialog(fragmentManager, dialog, "signature_dialog_fragment");
    }

    /**
     * Creates the listener that displays the signature once the user
     * has signed in the dialog.
     */
    private OnSignaturesSetListener getOnSignaturesSetListener() {
        return new OnSignaturesSetListener() {
            @Override
            /**
             * Handles the event where the user submits the signature.
             * @param signatories
             */
            public void onSignaturesSet(List<Signatory> signatories) {

                // Only the first signatory is used, so the list must hold at least one.
                Signatory signatory = signatories.get(0);
                // after we get the signatory, we then pull out the signature
                // and other info
                Bitmap bitmap = signatory.getSignatureDrawingView();
                // set the bitmap within the image view
                setImage(bitmap);
                // get the signatory person
                Person person = signatory.getSignatoryPerson();
                // set the signatory person's name in the text view
                setPersonText(person.getForename() + " " + person.getSurname());
                // get the organisation through the content resolver
                Uri organisationUri = Uris.ORGANISATION_FROM_ID.buildUpon().appendPath(String.valueOf(person.getId())).build();
                // A synchronous content query on the calling thread. The first result is used, so
                // the query must return at least one organisation.
                List<Organisation> organisations = new TypedResolver(SignatoryReadOnly.this.activity.get().getBaseContext().getContentResolver()).query(organisationUri, Organisation.class);
                // set the organisation name within the text view
                setOrganisationText(organisations.get(0).getName());
                // once the user has signed, we then hide the sign button
                // that would otherwise prompt for a sign again
                hideSignButton();
                // we then notify the listener the signature has been set by the signer
                onSignatureSetListener.onSignatureSet(bitmap, person);
            }

            @Override
            public void onSignaturesCancelled() {

            }
        };
    }

    /**
     * Shows the sign button and hides the signature layout
     */
    public void showSignButton() {
        signButton.setVisibility(View.VISIBLE);
        signatureLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the sign button and shows the signature layout
     */
    public void hideSignButton() {
        signButton.setVisibility(View.GONE);
        signatureLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Enables or disables the sign button
     * @param enabled
     */
    public void setEnabledSignButton(boolean enabled) {
        signButton.setEnabled(enabled);
    }

    /**
     * Add a signatory name
     * @param personName
     */
    public void setPersonText(String personName) {
        personText.setText(personName);
    }

    /**
     * Sets the name of the organisation in text view
     * @param organisationName
     */
    public void setOrganisationText(String organisationName) {
        organisationText.setText(organisationName);
    }

    /**
     * Adds a bitmap
     * @param bitmap to be set as the
     *               signature image view
     */
    public void setImage(Bitmap bitmap) {
        signatureImage.setImageBitmap(bitmap);
    }

    /**
     * Shows the given signature error message
     * @param message
     */
    public void setSignatureErrorMessage(String message) {
        signatureErrorMessage.setText(message);
        signatureErrorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the layout
     */
    public View getLayout() {
        return layout;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setOnSignatureSetListener(OnSignatureSetListener onSignatureSetListener) {
        this.onSignatureSetListener = onSignatureSetListener;
    }
}

/*
 * Shows a signature question. When the stored answer value is non-empty and not "not applicable",
 * it loads the person with that id and then the signature media owned by the form answer, both
 * asynchronously. Only then does it build the content into a LinearLayout that is returned at once
 * and stays empty until loading ends. The content is either a name view or a signatory view, which
 * shows person, organisation and signature details for a valid person and a sign button otherwise.
 * The listener from FormActivity is set in onCreate and handed to the signatory view, and
 * onDestroyView drops all view and loaded references.
 */
package com.dalrerix.fieldview.fragment.form;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.database.MediaHandler;
import com.dalrerix.fieldview.database.PersonHandler;
import com.dalrerix.fieldview.interfaces.form.OnSignatureSetListener;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.Media;
import com.dalrerix.fieldview.model.Organisation;
import com.dalrerix.fieldview.model.Person;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.BitmapUtils;
import com.dalrerix.fieldview.util.StringUtils;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;
import com.dalrerix.fieldview.view.SignatoryReadOnly;

import java.util.List;

/**
 * The answer type used to capture a signature value
 */
public class SignatureAnswerFragment extends AnswerFragment {

    private OnSignatureSetListener onSignatureSetListener;
    /**
     * Person whose id is the stored answer value; null until loaded or when no value is stored.
     */
    private Person person;
    /**
     * Signature media owned by the form answer; null until loaded.
     */
    private Media media;

    private LinearLayout container;
    private View content;
    /**
     * Created only on the signatory path, so on the name path the read-only observer and clearView
     * do nothing.
     */
    private SignatoryReadOnly signatoryReadOnly;

    /**
     * Adds nothing beyond the superclass bundle: question texts, template id and answer id.
     */
    public static Bundle initBundle(Bundle args, FormTemplate newTemplate, FormAnswer newFormAnswer) {
        String shortQuestion = newTemplate.getShortQuestion();
        String longQuestion = newTemplate.getLongQuestion();
        String formAnswerID = newFormAnswer.getFormAnswerID();
        long formTemplateId = newTemplate.getFormTemplateId();

        return AnswerFragment.initBundle(
                args, shortQuestion, longQuestion, formTemplateId, formAnswerID);
    }

    public static SignatureAnswerFragment newInstance(FormTemplate newTemplate, FormAnswer newFormAnswer) {
        Bundle args = initBundle(new Bundle(), newTemplate, newFormAnswer);
        SignatureAnswerFragment fragment = new SignatureAnswerFragment();
        fragment.setFormTemplate(newTemplate);
        fragment.setFormAnswer(newFormAnswer);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FormActivity formActivity = getFormActivity();
        setOnSignatureSetListener(FormActivity.getSignatureSetListener(getViewModel(), formActivity));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        container = null;
        content = null;
        onSignatureSetListener = null;
        person = null;
        media = null;
        signatoryReadOnly = null;
    }

    @Override
    public View getAnswerWidget(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new empty container on each call; content is added later, possibly after the callbacks
        // return.
        this.container = new LinearLayout(getContext());
        if(getFormAnswer() != null && !TextUtils.isEmpty(getFormAnswer().getAnswerValue()) && !StringUtils.isStringNotApplicable(getFormAnswer().getAnswerValue())) {
            Context context = getContext();
            if(context != null) {
                PersonHandler personHandler = new PersonHandler(context);

                // Two nested asynchronous lookups, person and then media, and content is built
                // only in the innermost callback.
                personHandler.getAsync(getFormAnswer().getAnswerValue(), person -> {
                    this.person = person;
                    MediaHandler mediaHandler = new MediaHandler(context);
                    // Owner type 4 holds the signature media
                    mediaHandler.getForOwnerAsync(getFormAnswer().getFormAnswerID(), 4L, media -> {
                        this.media = media;
                        initializeContent(inflater);
                    });
                });
            }
        } else {
            // With no usable value, person and media stay null, so initializeContent takes the
            // sign-button path.
            initializeContent(inflater);
        }

        return this.container;
    }

    /**
     * Returns without adding anything when getFormActivity gives null. Otherwise the name view is
     * used only for a person with an empty id and non-empty answer text, and everything else goes
     * to the signatory view.
     */
    public void initializeContent(LayoutInflater inflater) {
        FormActivity formActivity = getFormActivity();
        if(formActivity == null) return;

        if(hasNameWithoutValidPerson()) {
            content = initNameView(inflater);
        } else {
            content = initSignatoryView(formActivity, inflater);
        }

        setDefaultWidth(content, 350);
        container.addView(content);
        wrapForTableGroup(this.container);

        // The sign button follows read-only mode, enabled only while the form is editable.
        if(signatoryReadOnly != null) {
            getViewModel().getIsReadOnly().observe(this, isReadOnly -> {
                if(isReadOnly != null) {
                    signatoryReadOnly.setEnabledSignButton(!isReadOnly);
                }
            });
        }
    }

    /**
     * When media bytes exist the error message is hidden even if decoding fails, and the image
     * view then keeps its layout visibility. Without media the image is hidden and the error
     * shown.
     */
    private View initNameView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.view_form_signatory_name, container, false);

        TextView nameView = view.findViewById(R.id.signature_name);
        TextView errorMessageView = view.findViewById(R.id.signature_name_error_message);
        ImageView signatureImageView = view.findViewById(R.id.signature_name_image);

        nameView.setText(getFormAnswer().getAnswerText());

        if (hasSignatureMedia()) {
            Bitmap signatureBitmap = BitmapUtils.byteArrayToBitmap(media.getMedia());
            if(signatureBitmap != null) {
                signatureImageView.setImageBitmap(signatureBitmap);
                signatureImageView.setVisibility(View.VISIBLE);
            }
            errorMessageView.setVisibility(View.GONE);
        } else {
            signatureImageView.setVisibility(View.GONE);
            errorMessageView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private View initSignatoryView(FormActivity formActivity, LayoutInflater inflater) {
        signatoryReadOnly = new SignatoryReadOnly(formActivity, inflater, container);
        signatoryReadOnly.setOnSignatureSetListener(onSignatureSetListener);

        if(hasValidPerson()) {
            signatoryReadOnly.hideSignButton();
            // The URI is the organisation path with the person's id appended as its last segment.
            Uri uri = Uris.ORGANISATION_FROM_ID.buildUpon().appendPath(String.valueOf(person.getId())).build();
            List<Organisation> organisations = new TypedResolver(formActivity.getContentResolver()).query(uri, Organisation.class);
            // Names are shown only when at least one organisation is found, and then the first one
            // is used.
            if(person != null && !organisations.isEmpty()) {
                signatoryReadOnly.setPersonText(person.getForename() + " " + person.getSurname());
                signatoryReadOnly.setOrganisationText(organisations.get(0).getName());
            }

            if (hasSignatureMedia()) {
                // Images are shown only while the activity allows another signature, and each
                // shown bitmap's byte count is added to its total; for example, a 400x200
                // ARGB_8888 bitmap adds 320000.
                if (formActivity.canDisplayAdditionalSignature()){
                    Bitmap signatureBitmap = BitmapUtils.byteArrayToBitmap(media.getMedia());
                    if(signatureBitmap != null) {
                        signatoryReadOnly.setImage(signatureBitmap);
                        formActivity.addSignatureByteCount(signatureBitmap.getByteCount());
                    } else {
                        signatoryReadOnly.setSignatureErrorMessage(getContext().getString(R.string.signature_load_error_not_found));
                    }
                } else {
                    signatoryReadOnly.setSignatureErrorMessage(
                            getContext().getString(R.string.signature_load_error_too_many));
                }
            } else {
                // A valid person without media gets the message that the signature was given on
                // the website.
                signatoryReadOnly.setSignatureErrorMessage(getContext().getString(R.string.signature_provided_on_website));
            }
        } else {
            // Without a valid person the signatory can still sign.
            signatoryReadOnly.showSignButton();
        }

        return signatoryReadOnly.getLayout();
    }

    @Override
    public AnswerFragment newInstance() {
        // Adds a fresh empty answer to the same template for a sibling fragment.
        FormAnswer newFormAnswer = getFormTemplate().addEmptyAnswer();

        return newInstance(getFormTemplate(), newFormAnswer);
    }

    @Override
    public void clearView() {
        // Clearing only brings back the sign button; loaded person and media stay.
        if(signatoryReadOnly != null) {
            signatoryReadOnly.showSignButton();
        }
    }

    private boolean hasValidPerson() {
        // Valid means non-null, with a non-null id and a non-empty name.
        return person != null && person.getId() != null && !TextUtils.isEmpty(person.getName());
    }

    private boolean hasSignatureMedia() {
        return media != null && media.getMedia() != null;
    }

    private boolean hasNameWithoutValidPerson() {
        // True only for a loaded person whose id is empty while the answer still carries text to
        // show as the name.
        return person != null && TextUtils.isEmpty(person.getId()) && !TextUtils.isEmpty(getFormAnswer().getAnswerText());
    }

    public void setOnSignatureSetListener(OnSignatureSetListener onSignatureSetListener) {
        this.onSignatureSetListener = onSignatureSetListener;
    }
}

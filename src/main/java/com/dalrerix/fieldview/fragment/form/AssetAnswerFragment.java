/*
 * Provides the asset version of a location answer. It keeps the location answer behaviour and
 * swaps in an asset selection dialog. onCreate sets the activity's element-set listener as the
 * callback. getLocationSelectionDialog chooses where the dialog starts browsing: at the parent
 * location of the asset already chosen, found through the content resolver, or at the form's own
 * element when there is no default answer.
 */
package com.dalrerix.fieldview.fragment.form;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.fragment.dialog.AssetSelectionDialogFragment;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.Location;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;

public class AssetAnswerFragment extends LocationAnswerFragment {

    public static Bundle initBundle(Bundle bundle, FormTemplate formTemplate,
                                    FormAnswer formAnswer) {

        return LocationAnswerFragment.initBundle(bundle, formTemplate, formAnswer);
    }

    public static AssetAnswerFragment newInstance(FormTemplate formTemplate,
                                                  FormAnswer formAnswer) {

        Bundle bundle = initBundle(new Bundle(), formTemplate, formAnswer);

        AssetAnswerFragment fragment = new AssetAnswerFragment();
        fragment.setFormTemplate(formTemplate);
        fragment.setFormAnswer(formAnswer);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FormActivity activity = getFormActivity();
        setCallback(FormActivity.getElementSetListener(getViewModel(), activity));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected DialogFragment getLocationSelectionDialog() {

        AssetSelectionDialogFragment fragment;
        // With a default answer, the dialog opens inside that asset's parent location and also
        // receives defaultElementId. The parent lookup runs synchronously on the calling thread
        // through the content resolver.
        if (hasDefaultAnswer()) {
            fragment = AssetSelectionDialogFragment.newInstance(getAssetParentLocationId(),
                    defaultElementId);
        } else {
            fragment = AssetSelectionDialogFragment.newInstance(getFormLocationId());
        }
        // The dialog reports its selection to the inherited onElementSetListener rather than
        // straight to the callback set in onCreate.
        fragment.setOnElementSetListener(onElementSetListener);
        return fragment;
    }

    @Override
    public AnswerFragment newInstance() {
        // Appends a fresh empty answer to the same template and builds a new fragment bound to it,
        // so each call adds one more answer to the template.
        FormAnswer formAnswer = getFormTemplate().addEmptyAnswer();
        return newInstance(getFormTemplate(), formAnswer);
    }

    private long getAssetParentLocationId() {
        // Builds the lookup URI by appending the asset id, so an asset id of 42 queries
        // ASSET_PARENT_LOCATION/42. The result is read as a Location and its element id returned.
        // This needs the fragment to be attached, because getContext supplies the resolver.
        Uri assetUri = ContentUris.withAppendedId(Uris.ASSET_PARENT_LOCATION, defaultElementId);
        ContentResolver resolver = getContext().getContentResolver();
        TypedResolver typedResolver = new TypedResolver(resolver);
        Location location = typedResolver.get(assetUri, Location.class);
        return location.getElementId();
    }

    private long getFormLocationId() {
        return getFormActivity().getForm().getElementId();
    }
}

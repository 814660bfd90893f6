/*
 * Loads the distribution organisations for one form as a list, passing the form id as a query
 * parameter. All loading and delivery are left to SimpleListLoader, which receives the URI and the
 * element type.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.net.Uri;

import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.model.DistributionOrganisation;
import com.dalrerix.fieldview.provider.uri.Uris;

import java.util.List;

public class DistributionOrganisationLoader extends SimpleListLoader<DistributionOrganisation> {

    public DistributionOrganisationLoader(Context context,
                                          LoaderManager manager,
                                          String formID,
                                          OnLoadFinished<List<DistributionOrganisation>> callback) {
        // The URI comes from a static method because instance methods cannot be called before the
        // super constructor.
        super(getUri(formID), context, manager, callback);
    }

    @Override
    protected Class<DistributionOrganisation> getType() {
        return DistributionOrganisation.class;
    }

    private static Uri getUri(String formID) {
        // Adds the form id as a query parameter, for example form "F1" gives
        // DISTRIBUTION_OGRANISATIONS?form_id=F1.
        return Uris.DISTRIBUTION_OGRANISATIONS.buildUpon()
                .appendQueryParameter("form_id", formID).build();
    }
}

/*
 * Loads the distribution people for one form as a list, passing the form id as a query parameter.
 * Loading and delivery are handled by SimpleListLoader.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.net.Uri;

import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.model.DistributionPerson;
import com.dalrerix.fieldview.provider.uri.Uris;

import java.util.List;

public class DistributionPersonLoader extends SimpleListLoader<DistributionPerson> {

    public DistributionPersonLoader(Context context,
                                    LoaderManager manager,
                                    String formID,
                                    OnLoadFinished<List<DistributionPerson>> callback) {
        // The URI is built statically because it has to exist before the super constructor runs.
        super(getUri(formID), context, manager, callback);
    }

    @Override
    protected Class<DistributionPerson> getType() {
        return DistributionPerson.class;
    }

    private static Uri getUri(String formID) {
        // For example, form "F1" becomes DISTRIBUTION_PEOPLE?form_id=F1.
        return Uris.DISTRIBUTION_PEOPLE.buildUpon()
                .appendQueryParameter("form_id", formID).build();
    }


}

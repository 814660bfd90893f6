/*
 * Reads organisations from the content provider, either by organisation id or as the top-level
 * organisation. The top-level lookup is available both synchronously and through a callback.
 */
package com.dalrerix.fieldview.database;

import android.content.Context;
import android.net.Uri;

import com.dalrerix.fieldview.model.Organisation;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

import java.util.function.Consumer;

public class OrganisationHandler extends BaseHandler<Organisation> {

    public OrganisationHandler(Context context) {
        super(context);
    }

    @Override
    public Class<Organisation> getType() {
        return Organisation.class;
    }

    @Override
    public ContentValuesMarshaller<Organisation> getContentValuesMarshaller() {
        return null;
    }

    public Organisation get(long organisationId) {
        // The numeric id is turned into a decimal path segment, so id 12 gives a URI ending in
        // "/12".
        Uri uri = Uris.ORGANISATION_FROM_ORG_ID.buildUpon()
                .appendPath(String.valueOf(organisationId)).build();
        return get(uri);
    }

    public Organisation getTopLevelOrganisation() {
        return get(Uris.ORGANISATION_TOP_LEVEL);
    }

    public void getTopLevelOrganisationAsync(Consumer<Organisation> consumer) {
        getAsync(Uris.ORGANISATION_TOP_LEVEL, consumer);
    }
}

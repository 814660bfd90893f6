/*
 * Builds the URIs for package lookups and reads a single package for an issued-to value and
 * organisation. The list URI carries two query flags, and the one-package URI carries the
 * organisation id and the issued-to value as path segments.
 */
package com.dalrerix.fieldview.database;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrerix.fieldview.model.Package;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

public class PackageHandler extends BaseHandler<Package> {

    public PackageHandler(Context context) {
        super(context);
    }

    @Override
    public Class<Package> getType() {
        return Package.class;
    }

    @Override
    public ContentValuesMarshaller<Package> getContentValuesMarshaller() {
        return null;
    }

    /**
     * A null or empty issued-to value returns a new blank Package without querying the provider.
     */
    public Package getPackageIssuedTo(String package_issue_to, long organisationId) {
        if (TextUtils.isEmpty(package_issue_to)) {
            return new Package();
        } else {
            return get(buildPackageIssuedToUri(package_issue_to, organisationId));
        }
    }

    /**
     * Fills in the defaults includeEmptyRow=true and issuedToOrganisationId=0 for callers that
     * need no filtering.
     */
    public static Uri buildPackageNameListUri() {

        boolean includeEmptyRow = true;
        long issuedToOrganisationId = 0L;

        return buildPackageNameListUri(includeEmptyRow, issuedToOrganisationId);
    }

    public static Uri buildPackageNameListUri(boolean includeEmptyRow, long issuedToOrganisationId) {
        return Uris.PACKAGE_NAME_LIST.buildUpon()
                .appendQueryParameter("includeEmptyRow", String.valueOf(includeEmptyRow))
                .appendQueryParameter("issuedToOrganisationId",
                        String.valueOf(issuedToOrganisationId))
                .build();
    }

    public static Uri buildPackageIssuedToUri(String package_issued_to, long organisationId) {
        // The organisation id segment comes before the issued-to segment, so organisation 7 and
        // "Site A" give a URI ending in "/7/Site%20A", because appendPath encodes the space.
        return Uris.PACKAGE_ISSUED_TO.buildUpon()
                .appendPath(String.valueOf(organisationId))
                .appendPath(package_issued_to).build();
    }
}

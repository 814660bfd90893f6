/*
 * Loads the list of Package names from a fixed URI through SimpleListLoader.
 */
package com.dalrerix.fieldview.loader;

import android.content.Context;
import android.net.Uri;

import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.model.Package;
import com.dalrerix.fieldview.provider.uri.Uris;

import java.util.List;

public class PackageNameLoader extends SimpleListLoader<Package> {

    public PackageNameLoader(Context context, LoaderManager manager,
                             OnLoadFinished<List<Package>> callback) {
        // Needs no parameters because the URI is constant.
        super(getUri(), context, manager, callback);
    }

    @Override
    protected Class<Package> getType() {
        return Package.class;
    }

    private static Uri getUri() {
        // Returned as is, with no path segments or query parameters added.
        return Uris.PACKAGE_NAME_LIST;
    }
}

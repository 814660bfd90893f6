/*
 * Serves as a generic base for searchable list fragments that load rows of type T from a content
 * URI through a TypedLoader and pass the result to loadList. Subclasses supply the row class, the
 * URI and the list binding; reload restarts the same loader to query again.
 */
package com.dalrerix.fieldview.fragment;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.util.IdentifierGenerator;
import com.dalrerix.fieldview.util.Resource;
import com.dalrerix.fieldview.util.typewriter.loader.TypedLoader;

import java.util.List;

public abstract class PoiTypeListFragment<T> extends SearchableListFragment implements LoaderManager.LoaderCallbacks<List<T>>
{
    /**
     * Taken once per instance; initLoader and restartLoader both use it, so they address the same
     * loader.
     */
    private final int LOADER_ID = IdentifierGenerator.getNext();

    protected LocationActivity getLocationActivity()
    {
        return (LocationActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // LoaderManager reuses an existing loader with this id, for example after a configuration
        // change, and calls onCreateLoader only when none exists.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        ListView list = (ListView)result.findViewById(android.R.id.list);
        // Draws 1-pixel dividers in the gray00 colour between rows.
        list.setDivider(new ColorDrawable(Resource.getColor(R.color.gray00)));
        list.setDividerHeight(1);

        return result;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public Loader<List<T>> onCreateLoader(int id, Bundle args)
    {
        Uri uri = getUri();

        TypedLoader<T> loader = new TypedLoader<T>(getActivity(), getType(), uri, null, null, null, null);
        // Starts loading as soon as the loader is created, which includes each restart from
        // reload.
        loader.forceLoad();

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<T>> loader, List<T> data)
    {
        loadList(data);
    }

    @Override
    public void onLoaderReset(Loader<List<T>> loader)
    {

    }

    protected void reload()
    {
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    protected abstract Class<T> getType();

    protected abstract Uri getUri();

    protected abstract void loadList(List<T> data);
}

/*
 * Lists all form types from the FORM_TYPE_LIST URI. Tapping one opens a FormTemplateListFragment
 * for that type's id in the detail container.
 */
package com.dalrerix.fieldview.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.FormTypeAdapter;
import com.dalrerix.fieldview.model.FormType;
import com.dalrerix.fieldview.provider.uri.Uris;

import java.util.List;

public class FormTypeListFragment extends PoiTypeListFragment<FormType> {
    @Override
    protected Uri getUri() {
        return Uris.FORM_TYPE_LIST;
    }

    @Override
    protected Class<FormType> getType() {
        return FormType.class;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty text is set after the base class has built the view.
        setEmptyText(getString(R.string.form_template_list_empty));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void loadList(List<FormType> items) {
        setListAdapter(new FormTypeAdapter(getActivity(), items));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The form type id read from the adapter becomes the argument of the template list.
        FormTemplateListFragment f = FormTemplateListFragment.getInstance(getSelectedFormTypeId(position));
        getLocationActivity().displayFragmentInDetailContainer(f);
    }

    private long getSelectedFormTypeId(int position) {
        // The position maps directly onto the adapter item, so it must match the loaded list.
        return ((FormTypeAdapter) getListAdapter()).getItem(position).getFormTypeId();
    }
}

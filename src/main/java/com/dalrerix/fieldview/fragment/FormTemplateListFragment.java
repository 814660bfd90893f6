/*
 * Lists the form templates of one form type, with a search query that is remembered for each form
 * type. The form type id comes from the arguments and is used for both the content URI and the
 * saved search. Each new search reloads the list through getUri, which appends the id and an
 * optional search parameter. Loaded templates pass through FormTemplateHandler.removeOldVersions
 * before they reach the adapter. A tap either opens the template in an activity with a stack item
 * recording the origin, or adds it to the plan view.
 */
package com.dalrerix.fieldview.fragment;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.FormTemplateListAdapter;
import com.dalrerix.fieldview.database.FormTemplateHandler;
import com.dalrerix.fieldview.model.FormStackItem;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.Resource;
import com.dalrerix.fieldview.util.ToastUtil;

import java.util.List;

public class FormTemplateListFragment extends TempPoiTypeListFragment<FormTemplate> {

    private static final String KEY_FORM_TYPE_ID = "form_type_id";

    /**
     * Stays 0 when no arguments are supplied.
     */
    private long formTypeId;

    public static FormTemplateListFragment getInstance(long formTypeId) {
        FormTemplateListFragment formTemplateListFragment = new FormTemplateListFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_FORM_TYPE_ID, formTypeId);
        formTemplateListFragment.setArguments(args);
        return formTemplateListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be read first because the saved search is looked up by formTypeId.
        initArgs();
        initSearch();
    }

    private void initArgs() {
        if (getArguments() != null) {
            formTypeId = getArguments().getLong(KEY_FORM_TYPE_ID);
        }
    }

    private void initSearch() {
        setSearchable(true);
        String templateSearch = P2D2.getFormTemplateSearch(formTypeId);
        // An empty saved search leaves the query unset.
        if (!TextUtils.isEmpty(templateSearch)) {
            setSearchQuery(templateSearch);
        }
    }

    @Override
    protected Bundle getPoiTypeBundle(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt(AddPoiFragment.KEY_PARENT_POSITION, AddPoiFragment.POSITION_FORM);
        bundle.putLong(AddPoiFragment.KEY_FORM_TEMPLATE_ID, getSelectedFormTemplateId(position));
        bundle.putString(AddPoiFragment.KEY_WORKFLOW_COLOUR,
                (((FormTemplateListAdapter) getListAdapter()).getItem(position)).getFirstWorkFlowTemplateColour());
        return bundle;
    }

    @Override
    protected Uri getUri() {
        // For example, with formTypeId 7 and search "pump" the URI is
        // FORM_TEMPLATE_LIST/7?search=pump; without a search only the id is appended.
        Uri uri = ContentUris.withAppendedId(Uris.FORM_TEMPLATE_LIST, formTypeId);
        String search = getCurrentSearch();
        if (!TextUtils.isEmpty(search)) {
            uri = uri.buildUpon()
                    .appendQueryParameter("search", search)
                    .build();
        }
        return uri;
    }

    @Override
    protected Class<FormTemplate> getType() {
        return FormTemplate.class;
    }

    @Override
    protected void loadList(List<FormTemplate> list) {
        list = FormTemplateHandler.removeOldVersions(list);
        setListAdapter(new FormTemplateListAdapter(getActivity(), list));
    }

    private long getSelectedFormTemplateId(int position) {
        return ((FormTemplateListAdapter) getListAdapter()).getItem(position).getFormTemplateId();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The activity is opened when the plan is hidden or an asset form action is set; otherwise
        // a visible plan gets the template added.
        if (!isPlanVisible() || isAssetAction()) {
            startFormTemplateActivity(position);
        } else if (isPlanVisible()) {
            addToPlanView(position);
        } else {
            // show toast to tell user to open plan
            ToastUtil.show(getActivity(), R.string.plan_form_template_toast);
        }
    }

    private boolean isAssetAction() {
        return P2D2.getAssetFormAction() != null;
    }

    private void startFormTemplateActivity(int position) {
        long formTemplateId = getSelectedFormTemplateId(position);
        getLocationActivity().startFormTemplateActivity(formTemplateId, getFormStackItem());
    }

    private FormStackItem getFormStackItem() {
        // The origin is ASSET while an asset form action is set, else NONE; the current element id
        // is stored as a string.
        FormStackItem.Origin origin = isAssetAction() ? FormStackItem.Origin.ASSET : FormStackItem.Origin.NONE;
        String elementId = String.valueOf(P2D2.getCurrentElementID());
        return new FormStackItem(origin, elementId);
    }

    @Override
    protected String getEmptyText() {
        return Resource.getString(R.string.form_template_list_empty);
    }

    @Override
    protected boolean isClickEnabled() {
        // Reports clicks as disabled to the base class whenever an asset form action is set.
        return !isAssetAction();
    }

    @Override
    protected void onNewSearch(String searchTerm) {
        // reload queries again through getUri, which picks up the new search term.
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the current search under this form type so initSearch restores it the next time
        // the list is created.
        P2D2.putFormTemplateSearch(formTypeId, getCurrentSearch());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

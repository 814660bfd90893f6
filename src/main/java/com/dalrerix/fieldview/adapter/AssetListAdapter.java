package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.database.UserRightHandler;
import com.dalrerix.fieldview.fragment.AssetListFragment;
import com.dalrerix.fieldview.fragment.attachments.asset.AssetAttachmentDialogFragment;
import com.dalrerix.fieldview.interfaces.OnWorkflowTemplateDetailSelectedListener;
import com.dalrerix.fieldview.model.ActionIconHolder;
import com.dalrerix.fieldview.model.Asset;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.view.WorkflowTemplateWidget;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Asset tree of a location, indented by level. Each row shows the description, the reference, the
 * asset's workflow status (read only) and its attachments; the form entry of a row adds a
 * sub-asset under it.
 */
public class AssetListAdapter extends HorizontallyExpandableListAdapter<Asset> {

    /**
     * Right needed to create an asset, as checked when adding one from the add list.
     */
    private static final int RIGHT_CREATE_ASSET = 36;

    /**
     * Held weakly so the adapter does not keep a destroyed fragment alive; get() can then return
     * null.
     */
    private final WeakReference<AssetListFragment> fragment;

    private static class ViewHolder extends ViewHolderBase {
    }

    /**
     * The fragment's FragmentManager and LoaderManager serve the attachment dialogs and the
     * workflow widgets of the rows.
     */
    public AssetListAdapter(Context context, AssetListFragment fragment, List<Asset> items) {
        super(context, fragment.getFragmentManager(), fragment.getLoaderManager(), items);
        this.fragment = new WeakReference<>(fragment);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context.get()).inflate(R.layout.list_item_horizontally_expandable_poi, parent, false);
            holder = new ViewHolder();
            findItemComponents(holder, convertView);
            // On asset rows the form slot adds a sub-asset.
            holder.formIcon.setImageResource(android.R.drawable.ic_menu_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Asset asset = getItem(position);
        holder.text1.setText(asset.getDescription());

        // Rows are recycled, so the reference line is hidden explicitly when there is none.
        if (!TextUtils.isEmpty(asset.getElementCode())) {
            holder.text2.setText(asset.getElementCode());
            holder.text2.setVisibility(View.VISIBLE);
        } else {
            holder.text2.setVisibility(View.GONE);
        }

        initIndents(asset.getLevel(), holder);
        initWorkflow(asset, holder);
        // Asset status changes are made on the details screen, so the list only shows them.
        holder.workflow.setEnabled(false);

        // The asset query counts tasks as TaskCount and forms as FormCount; the form slot of an
        // asset row stands for adding a sub-asset and is always shown at full strength.
        initIcons(holder, asset, asset.getTaskCount(), 1, asset.getCommentCount(), asset.getPhotoCount(), asset.getDocumentCount());
        initOverflow(asset, holder);

        return convertView;
    }

    @Override
    protected long getWorkflowTemplateId(Asset asset) {
        return asset.getWorkFlowTemplateId();
    }

    @Override
    protected long getWorkflowTemplateDetailId(Asset asset) {
        return asset.getWorkFlowTemplateDetailId();
    }

    @Override
    protected Uri getWorkflowTemplateDetailUri(Asset asset) {
        // Every asset reads its status from the element detail table, whatever the asset.
        return Uris.WORKFLOW_TEMPLATE_DETAIL_ELEMENT;
    }

    /**
     * The widget is disabled in the list, so no selection reaches this listener.
     */
    @Override
    protected OnWorkflowTemplateDetailSelectedListener getWorkflowTemplateDetailSelectedListener(Asset asset, WorkflowTemplateWidget widget) {
        return null;
    }

    @Override
    protected void onIconClicked(Icon icon, Asset asset, ViewHolderBase viewHolder) {
        // Icons not listed here do nothing on asset rows.
        switch (icon) {
            case Photo:
                showAttachmentDialog(asset, "photos", viewHolder.iconHolder);
                break;
            case Comment:
                showAttachmentDialog(asset, "comments", viewHolder.iconHolder);
                break;
            case Task:
                showAttachmentDialog(asset, "actions", viewHolder.iconHolder);
                break;
            case Document:
                showAttachmentDialog(asset, "documents", viewHolder.iconHolder);
                break;
            case Form:
                addSubAsset(asset);
                break;
        }
    }

    /**
     * Badge counts are only updated in expanded mode, where the icons are on screen.
     */
    private void showAttachmentDialog(Asset asset, String type, ActionIconHolder iconHolder) {
        // Without a FragmentManager the tap is ignored and no dialog is shown.
        if (fragmentManager != null) {
            // The type string picks the dialog's tab. Every dialog shares one tag, so a new dialog
            // is shown under the same name as the last one.
            AssetAttachmentDialogFragment dialog = AssetAttachmentDialogFragment.getInstance(context.get(), asset, iconHolder, type, expanded);
            FragmentUtil.showDialog(fragmentManager, dialog, "attachment_dialog_fragment");
        }
    }

    private void addSubAsset(Asset asset) {
        AssetListFragment assetListFragment = fragment.get();
        // A tap after the fragment is gone is dropped.
        if (assetListFragment == null) {
            return;
        }
        // The right is checked on every tap against whoever is signed in now, so a change in
        // rights applies at once.
        if (new UserRightHandler(context.get()).isRightEnabled(P2D2.getCurrentUser(), RIGHT_CREATE_ASSET)) {
            assetListFragment.addSubAsset(asset);
        } else {
            ToastUtil.show(context.get(), R.string.no_right);
        }
    }

    /**
     * Titles carry the live counts, e.g. "Photos (3)"; the form entry reads "Add Asset".
     */
    @Override
    protected void initOverflowMenuItems(Asset asset, MenuItem commentItem, MenuItem photoItem, MenuItem actionItem, MenuItem formItem, MenuItem documentItem) {
        Context context = this.context.get();
        // Without a context the titles are left as they were.
        if (context == null) {
            return;
        }

        // An asset with no comments gives "Comments (0)".
        commentItem.setTitle(context.getString(R.string.form_attachments_tab_comments) + " (" + asset.getCommentCount() + ")");
        photoItem.setTitle(context.getString(R.string.form_attachments_tab_photos) + " (" + asset.getPhotoCount() + ")");
        actionItem.setTitle(context.getString(R.string.tasks) + " (" + asset.getTaskCount() + ")");
        documentItem.setTitle(context.getString(R.string.form_attachments_tab_documents) + " (" + asset.getDocumentCount() + ")");
        formItem.setTitle(context.getString(R.string.menu_add) + " " + context.getString(R.string.asset));
    }
}

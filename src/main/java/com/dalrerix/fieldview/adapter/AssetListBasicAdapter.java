/*
 * Binds each row through a ViewHolder kept on the recycled view. The indent spacer's width is set
 * from the asset's level, and the status widget is loaded through the LoaderManager the caller
 * supplies, but only for assets that have a workflow template. Rows are reused, so every call sets
 * each visible part again rather than relying on what the view showed before.
 */
package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.Asset;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.Dimension;
import com.dalrerix.fieldview.view.WorkflowTemplateWidget;

import java.util.List;

/**
 * Asset tree for picking an asset: each row is indented by the asset's level and shows its
 * description and, read only, its workflow status. Rows are checkable so the picked asset stays
 * highlighted.
 */
public class AssetListBasicAdapter extends TypedBaseAdapter<Asset> {

    // 20dp per level of depth
    private static final int INDENT_PX_PER_LEVEL = Dimension.convertDPtoPX(20);

    /**
     * One LoaderManager, supplied by the caller, serves the workflow widgets of every row.
     */
    private final LoaderManager loaderManager;

    private static class ViewHolder {
        View indent;
        TextView text;
        WorkflowTemplateWidget workflow;
    }

    public AssetListBasicAdapter(Context context, List<Asset> assets, LoaderManager loaderManager) {
        super(context, assets);
        this.loaderManager = loaderManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context.get()).inflate(R.layout.list_item_asset_basic, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.indent = convertView.findViewById(R.id.indent);
            viewHolder.text = convertView.findViewById(android.R.id.text1);
            viewHolder.workflow = convertView.findViewById(R.id.workflow);
            // Disabled once when the row is inflated. Recycled rows keep that state, so no status
            // change can be made from this list.
            viewHolder.workflow.setEnabled(false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Asset asset = getItem(position);
        viewHolder.text.setText(asset.getDescription());

        // The existing layout params are reused. Calling setLayoutParams makes the new width take
        // effect on a recycled row.
        ViewGroup.LayoutParams layoutParams = viewHolder.indent.getLayoutParams();
        // The per-level width is 20dp converted to pixels once, when the class loads. A level-0
        // asset gets no indent, and a level-3 asset gets three times that width.
        layoutParams.width = INDENT_PX_PER_LEVEL * asset.getLevel();
        viewHolder.indent.setLayoutParams(layoutParams);

        // Assets without a workflow template have no status to show.
        if (asset.getWorkFlowTemplateId() > 0) {
            viewHolder.workflow.setVisibility(View.VISIBLE);
            viewHolder.workflow.load(loaderManager, asset.getWorkFlowTemplateId(), asset.getWorkFlowTemplateDetailId(), Uris.WORKFLOW_TEMPLATE_DETAIL_ELEMENT);
        } else {
            // Hidden explicitly, because a recycled row may still show the widget from an asset
            // that had a template.
            viewHolder.workflow.setVisibility(View.GONE);
        }

        return convertView;
    }
}

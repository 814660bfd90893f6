package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.dalrerix.fieldview.model.ClipboardItem;
import com.dalrerix.fieldview.model.POIType;
import com.dalrerix.fieldview.model.PointOfInterest;

import java.util.List;

/**
 * Clipboard items are shown as task or form markers, by the prefix of their task id, labelled with
 * their task type. Copied items take the colour of their workflow; cut items are grey, as their
 * markers waiting to be cut are on the plan.
 */
public class ClipboardItemListAdapter extends POITypeListAdapter<ClipboardItem> {

    /**
     * One grey for every cut item, whatever the colour of its workflow.
     */
    private static final String COLOUR_CUT = "#808080";

    public ClipboardItemListAdapter(Context context, List<ClipboardItem> list) {
        super(context, list);
    }

    @Override
    protected String getText(ClipboardItem item) {
        return item.getDescription();
    }

    /**
     * The marker type of the list as a whole; each item's own type comes from the overload below.
     */
    @Override
    protected POIType getPoiType() {
        return POIType.TASK;
    }

    @Override
    protected POIType getPoiType(ClipboardItem item) {
        String taskId = item.getTaskId();
        // A null task id counts as a task. Only ids that start with the form prefix become form
        // markers.
        return taskId != null && taskId.startsWith(PointOfInterest.FORM_ID_PREFIX) ? POIType.FORM : POIType.TASK;
    }

    @Override
    protected String getMarkerLabel(ClipboardItem item) {
        // Falls back to the description when the task type is null or empty.
        return !TextUtils.isEmpty(item.getTaskType()) ? item.getTaskType() : item.getDescription();
    }

    /**
     * The first workflow colour when there is one, else the item's own colour, as used when the
     * item is placed on the plan.
     */
    @Override
    protected String getColour(ClipboardItem item) {
        // Checked before the colours, so a cut item is grey even when it has a workflow colour.
        if (item.isCut()) {
            return COLOUR_CUT;
        }
        return item.getFirstWorkFlowTemplateColour() != null ? item.getFirstWorkFlowTemplateColour() : item.getColour();
    }
}

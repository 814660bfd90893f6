/*
 * Binds a flat list of process tasks to rows of two kinds: group headings that show only a
 * description and indent, and task rows that add detail text, workflow state, attachment icons and
 * an overflow menu, mostly through helpers inherited from the horizontally expandable base
 * adapter. Icon clicks come back through onIconClicked. They either open the attachment dialog on
 * one attachment type or run the form flow, which checks the task's form link and the user's
 * rights before viewing or creating a form. Workflow detail picks are forwarded to the listener
 * given at construction.
 */
package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.database.PointOfInterestHandler;
import com.dalrerix.fieldview.database.UserRightHandler;
import com.dalrerix.fieldview.fragment.attachments.process.ProcessTaskAttachmentDialogFragment;
import com.dalrerix.fieldview.interfaces.OnPoiWorkflowTemplateDetailSelectedListener;
import com.dalrerix.fieldview.interfaces.OnWorkflowTemplateDetailSelectedListener;
import com.dalrerix.fieldview.model.ActionIconHolder;
import com.dalrerix.fieldview.model.ProcessTask;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.util.ProcessTaskUtils;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.view.WorkflowTemplateWidget;

import java.lang.ref.WeakReference;
import java.util.List;

public class ProcessTaskListAdapter extends HorizontallyExpandableListAdapter<ProcessTask> {

    /**
     * Held weakly so the adapter does not keep the context alive; initOverflowMenuItems reads it
     * and skips all menu setup once it has been cleared.
     */
    private WeakReference<Context> contextReference;
    /**
     * Set from outside through setAtLeastOneTaskHasFormAction; decides whether a hidden form icon
     * still reserves its space in expanded rows.
     */
    private boolean atLeastOneTaskHasFormAction;
    /**
     * Together with processName, passed unchanged to the form dialogs so they know which process
     * the task belongs to.
     */
    private long processId;
    private String processName;
    /**
     * Receives workflow template detail picks with their task and widget; it must be non-null
     * whenever a detail can be picked, since the listener built below calls it directly.
     */
    private OnPoiWorkflowTemplateDetailSelectedListener onPoiWorkflowTemplateDetailSelectedListener;

    public ProcessTaskListAdapter(Context context, FragmentManager fragmentManager, LoaderManager loaderManager, long processId, String processName, List<ProcessTask> items, OnPoiWorkflowTemplateDetailSelectedListener onPoiWorkflowTemplateDetailSelectedListener) {
        super(context, fragmentManager, loaderManager, items);
        this.contextReference = new WeakReference<>(context);
        this.processId = processId;
        this.processName = processName;
        this.onPoiWorkflowTemplateDetailSelectedListener = onPoiWorkflowTemplateDetailSelectedListener;
    }

    /**
     * The ordinals double as the view type ids returned by getItemViewType, so GROUP_HEADING is 0
     * and ITEM is 1.
     */
    private enum ViewType {
        GROUP_HEADING, ITEM
    }

    /**
     * Per-row view cache stored as the row's tag; headerText is only filled for heading rows,
     * while item rows use the fields of ViewHolderBase.
     */
    private static class ViewHolder extends ViewHolderBase {

        ViewType viewType;
        TextView headerText;

    }

    /**
     * Headings and items inflate different layouts, so reporting the type lets the list hand
     * getView only a recycled view of the same kind, which keeps the holder cast in getView valid.
     */
    @Override
    public int getItemViewType(int position) {
        ProcessTask item = getItem(position);
        return (item.isProcessGroup() ? ViewType.GROUP_HEADING : ViewType.ITEM).ordinal();
    }

    /**
     * Returns null when the adapter's context is not a LocationActivity or has been cleared; the
     * form helpers receive that value as it is.
     */
    private LocationActivity getLocationActivity() {
        Context context = this.context.get();
        return context instanceof LocationActivity ? (LocationActivity) context : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProcessTask processTask = getItem(position);
        ViewHolder holder;

        // This branch must match getItemViewType so that a recycled convertView always carries a
        // holder of the matching kind.
        if(processTask.isProcessGroup()) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context.get()).inflate(R.layout.list_header, parent, false);
                holder = findHeaderComponents(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.headerText.setText(processTask.getDescription());
            initIndents(processTask.getLevel(), holder);
        }
        else {

            if (convertView == null) {
                convertView = LayoutInflater.from(context.get()).inflate(R.layout.list_item_horizontally_expandable_poi, parent, false);
                holder = findItemComponents(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text1.setText(processTask.getDescription());

            // Both branches set visibility because a recycled row may still show the previous
            // task's detail; GONE collapses the row to one line when there is no detail.
            if (!TextUtils.isEmpty(processTask.getDetail())) {
                holder.text2.setText(processTask.getDetail());
                holder.text2.setVisibility(View.VISIBLE);
            } else {
                holder.text2.setVisibility(View.GONE);
            }

            initIndents(processTask.getLevel(), holder);
            initWorkflow(processTask, holder);

            initIcons(processTask, holder);
            initOverflow(processTask, holder);

        }

        return convertView;
    }

    /**
     * Builds a holder for the list_header layout; only the header text and indent views are looked
     * up, so item-only fields stay null.
     */
    private ViewHolder findHeaderComponents(View convertView) {
        ViewHolder holder = new ViewHolder();

        holder.viewType = ViewType.GROUP_HEADING;
        holder.headerText = convertView.findViewById(R.id.list_header_text);

        holder.indents = findIndents(convertView);

        return holder;
    }

    /**
     * Fills the shared item fields through the base class lookup, then tags the holder as an item.
     */
    protected ViewHolder findItemComponents(View convertView) {
        ViewHolder holder = new ViewHolder();
        findItemComponents(holder, convertView);
        holder.viewType = ViewType.ITEM;
        return holder;
    }

    /**
     * Passes 1 as the form count when the task already has a form id and 0 otherwise, then may
     * hide the form icon for tasks that cannot have a form.
     */
    private void initIcons(ProcessTask processTask, ViewHolder holder) {
        initIcons(holder, processTask, processTask.getActionCount(), getFormActionCount(processTask), processTask.getCommentCount(), processTask.getPhotoCount(), processTask.getDocumentCount());
        hideFormIconIfNotRelevant(processTask, holder);
    }

    /**
     * Only applies in expanded mode. If any task in the list has a form action, INVISIBLE keeps
     * the icon's space so icon columns line up across rows; otherwise GONE removes the empty slot.
     */
    private void hideFormIconIfNotRelevant(ProcessTask processTask, ViewHolder holder) {
        if (expanded && ! canHaveFormAction(processTask)) {
            holder.formIcon.setVisibility(atLeastOneTaskHasFormAction ? View.INVISIBLE : View.GONE);
        }
    }


    /**
     * Each attachment icon opens the shared attachment dialog on the tab named by the type string;
     * the form icon runs its own flow instead.
     */
    @Override
    protected void onIconClicked(ProcessTaskListAdapter.Icon icon, ProcessTask processTask, ViewHolderBase viewHolder) {
        switch (icon) {
            case Photo:
                showActionDialog(processTask, "photos", viewHolder.iconHolder);
                break;
            case Comment:
                showActionDialog(processTask, "comments", viewHolder.iconHolder);
                break;
            case Task:
                showActionDialog(processTask, "actions", viewHolder.iconHolder);
                break;
            case Form:
                handleFormClick(processTask, viewHolder);
                break;
            case Document:
                showActionDialog(processTask, "documents", viewHolder.iconHolder);
                break;
        }
    }

    /**
     * Three cases. With no template link (link id not above 0) a disabled message is shown. With
     * an existing form id, view rights are needed, and then either the child forms are listed or
     * the single form is shown. With no form yet, create rights on the template link are needed
     * before one is added. For example, a task with link id 5 and an empty form id takes the
     * create branch.
     */
    private void handleFormClick(ProcessTask processTask, ViewHolderBase viewHolder) {
        if (! canHaveFormAction(processTask)) {
            ToastUtil.show(context.get(), R.string.process_task_create_form_error_disabled);
        }
        else if (hasFormAction(processTask)) {
            if (ProcessTaskUtils.checkUserViewFormRights(context.get(), processTask.getFormID())) {
                PointOfInterestHandler poiHandler = new PointOfInterestHandler(context.get());
                List<?> childForms = poiHandler.getChildForms(processTask.getTaskId());
                if (childForms.size() > 1) {
                    // Multiple forms, need to let user choose which one to display
                    showActionDialog(processTask, "actions", viewHolder.iconHolder);
                }
                else {
                    ProcessTaskUtils.displayShowFormDialog (getLocationActivity(), processId, processName, processTask, context.get().getString(R.string.process_task_view_form_dialog_title));
                }
            }
            else {
                ToastUtil.show(context.get(), R.string.attachment_permission_denied_form);
            }
        }
        else {
            if (ProcessTaskUtils.checkUserCreateFormRights(context.get(), processTask.getFormtemplateLinkID())) {
                ProcessTaskUtils.addForm(getLocationActivity(), processId, processName, processTask, context.get().getString(R.string.process_task_create_form_dialog_title), context.get().getString(R.string.process_task_select_form_dialog_title));
            }
            else {
                ToastUtil.show(context.get(),R.string.no_right);
            }
        }
    }

    /**
     * Does nothing when the adapter was given no FragmentManager; the current expanded flag is
     * handed to the dialog.
     */
    private void showActionDialog(ProcessTask item, String type, ActionIconHolder iconHolder) {
        if (fragmentManager != null) {
            ProcessTaskAttachmentDialogFragment fragment = ProcessTaskAttachmentDialogFragment.getInstance(context.get(), item, iconHolder, type, expanded);
            FragmentUtil.showDialog(fragmentManager, fragment, "attachment_dialog_fragment");
        }
    }

    /**
     * The form entry appears only when the task has a form template name, titled as add when no
     * form id exists yet and as view otherwise, with the template name formatted in. The other
     * entries show their label followed by the count in parentheses, so 3 comments give the
     * comments label plus " (3)".
     */
    @Override
    protected void initOverflowMenuItems(ProcessTask processTask, MenuItem commentItem, MenuItem photoItem, MenuItem actionItem, MenuItem formItem, MenuItem documentItem) {
        Context context = contextReference.get();
        if (context == null) {
            return;
        }

        if (! TextUtils.isEmpty(processTask.getFormTemplateName())) {
            formItem.setTitle(String.format(context.getString(TextUtils.isEmpty(processTask.getFormID()) ? R.string.process_attachments_add_form : R.string.process_attachments_view_form), processTask.getFormTemplateName())).setVisible(true);
        }
        else {
            formItem.setVisible(false);
        }

        commentItem.setTitle(context.getString(R.string.form_attachments_tab_comments) + " (" + processTask.getCommentCount() + ")");
        photoItem.setTitle(context.getString(R.string.form_attachments_tab_photos) + " (" + processTask.getPhotoCount() + ")");
        actionItem.setTitle(context.getString(R.string.tasks) + " (" + processTask.getActionCount() + ")");
        documentItem.setTitle(context.getString(R.string.form_attachments_tab_documents) + " (" + processTask.getDocumentCount() + ")");

    }

    /**
     * Maps the single form slot to the 0 or 1 count the icon row expects.
     */
    private int getFormActionCount(ProcessTask processTask) {
        return hasFormAction(processTask) ? 1 : 0;
    }

    /**
     * A non-empty form id means a form has already been created for this task.
     */
    private boolean hasFormAction(ProcessTask processTask) {
        return ! TextUtils.isEmpty(processTask.getFormID());
    }

    /**
     * A positive template link id means a form may be attached; 0 or a negative id means forms are
     * not possible for this task.
     */
    private boolean canHaveFormAction(ProcessTask processTask) {
        return processTask.getFormtemplateLinkID() > 0;
    }

    /**
     * The returned listener captures the row's task and widget, so the picked detail reaches the
     * outer listener together with the task it belongs to.
     */
    @Override
    protected OnWorkflowTemplateDetailSelectedListener getWorkflowTemplateDetailSelectedListener(ProcessTask item, WorkflowTemplateWidget widget) {
        return detail -> onPoiWorkflowTemplateDetailSelectedListener.onPoiWorkflowTemplateDetailSelected(item, detail, widget);
    }

    @Override
    protected Uri getWorkflowTemplateDetailUri(ProcessTask item) {
        // The URI is built from the organisation the task is issued to and the one that issued it.
        return UserRightHandler.buildTaskWorkflowTemplateDetailUri(item.getIssuedToOrganisationId(), item.getIssuedByOrganisationId());
    }

    /**
     * Must equal the number of ViewType constants, since getItemViewType returns their ordinals.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Takes effect only when rows are next bound, because it does not notify the list itself.
     */
    public void setAtLeastOneTaskHasFormAction(boolean atLeastOneTaskHasFormAction) {
        this.atLeastOneTaskHasFormAction = atLeastOneTaskHasFormAction;
    }
}

package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.interfaces.HasWorkflow;
import com.dalrerix.fieldview.interfaces.OnWorkflowTemplateDetailSelectedListener;
import com.dalrerix.fieldview.model.ActionIconHolder;
import com.dalrerix.fieldview.util.BadgeUtil;
import com.dalrerix.fieldview.util.Dimension;
import com.dalrerix.fieldview.view.BadgeView;
import com.dalrerix.fieldview.view.WorkflowTemplateWidget;

import java.util.List;

/**
 * Base for lists whose rows change with the width of the detail container. Collapsed, a row ends
 * in an overflow icon whose popup menu lists the attachments with their counts; expanded (the
 * detail container has the full width), the row shows one icon per attachment type with a count
 * badge instead. Rows are indented by level and may carry a workflow widget.
 */
public abstract class HorizontallyExpandableListAdapter<T> extends TypedBaseAdapter<T> {

    // 20dp per level of depth
    private static final int INDENT_PX_PER_LEVEL = Dimension.convertDPtoPX(20);

    /**
     * The attachment icons of a row, also the entries of its overflow menu.
     */
    public enum Icon {
        /**
         * Task goes with the action icon; getIcon and initIcons both map it that way.
         */
        Photo, Comment, Task, Form, Document
    }

    /**
     * The views shared by the rows of every subclass, found by findItemComponents in
     * list_item_horizontally_expandable_poi. Header rows fill only indents.
     */
    protected static class ViewHolderBase {
        TextView text1;
        TextView text2;
        View indents;
        WorkflowTemplateWidget workflow;
        ActionIconHolder iconHolder;
        ImageView formIcon;
        ImageView overflowIcon;
    }

    /**
     * May be null, in which case subclasses open no dialogs.
     */
    protected final FragmentManager fragmentManager;
    /**
     * Used to load the data of the workflow widget.
     */
    protected final LoaderManager loaderManager;
    /**
     * True while the detail container has the full width; set by the owning list before rows are
     * bound.
     */
    protected boolean expanded;

    public HorizontallyExpandableListAdapter(Context context, FragmentManager fragmentManager, LoaderManager loaderManager, List<T> items) {
        super(context, items);
        this.fragmentManager = fragmentManager;
        this.loaderManager = loaderManager;
    }

    /**
     * Does not redraw the rows; the caller notifies the adapter after changing the mode.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Subclasses may find the indent view elsewhere. Header rows fill only this view of the
     * holder.
     */
    protected View findIndents(View convertView) {
        return convertView.findViewById(R.id.indent);
    }

    /**
     * Fills the holder with the views of an item row.
     */
    protected void findItemComponents(ViewHolderBase holder, View convertView) {
        holder.text1 = convertView.findViewById(android.R.id.text1);
        holder.text2 = convertView.findViewById(android.R.id.text2);
        // Goes through findIndents so that a subclass override applies to item rows too.
        holder.indents = findIndents(convertView);
        holder.workflow = convertView.findViewById(R.id.workflow);

        // Each row gets its own holder. Its badges start null and are created the first time a
        // count is shown.
        holder.iconHolder = new ActionIconHolder();
        holder.iconHolder.actionIcon = convertView.findViewById(R.id.icon_action);
        holder.iconHolder.commentIcon = convertView.findViewById(R.id.icon_comment);
        holder.iconHolder.photoIcon = convertView.findViewById(R.id.icon_photo);
        holder.iconHolder.documentIcon = convertView.findViewById(R.id.icon_document);
        holder.formIcon = convertView.findViewById(R.id.icon_form);
        holder.overflowIcon = convertView.findViewById(R.id.icon_overflow);
    }

    /**
     * Level 0 takes no space; each further level adds one indent step. For example, level 2 gives
     * 40dp.
     */
    protected void initIndents(int level, ViewHolderBase holder) {
        // Rows without an indent view are not indented.
        if (holder.indents == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = holder.indents.getLayoutParams();
        // A negative level is treated as level 0. The step is converted to pixels once, when the
        // class loads.
        layoutParams.width = INDENT_PX_PER_LEVEL * Math.max(level, 0);
        holder.indents.setLayoutParams(layoutParams);
    }

    /**
     * Items without a workflow template hide the widget. The listener is set on every bind so a
     * recycled widget reports the item it now shows.
     */
    protected void initWorkflow(T item, ViewHolderBase holder) {
        long workflowTemplateId = getWorkflowTemplateId(item);
        // Zero or a negative id means no workflow.
        if (workflowTemplateId > 0) {
            holder.workflow.setVisibility(View.VISIBLE);
            holder.workflow.load(loaderManager, workflowTemplateId, getWorkflowTemplateDetailId(item), getWorkflowTemplateDetailUri(item));
            holder.workflow.setOnWorkflowTemplateDetailSelectedListener(getWorkflowTemplateDetailSelectedListener(item, holder.workflow));
        } else {
            holder.workflow.setVisibility(View.GONE);
        }
    }

    /**
     * Items that have a workflow implement HasWorkflow; others override this. Zero means none.
     */
    protected long getWorkflowTemplateId(T item) {
        return item instanceof HasWorkflow ? ((HasWorkflow) item).getWorkflowTemplateId() : 0;
    }

    protected long getWorkflowTemplateDetailId(T item) {
        return item instanceof HasWorkflow ? ((HasWorkflow) item).getWorkflowTemplateDetailId() : 0;
    }

    /**
     * Expanded rows show every icon with its count badge; collapsed rows hide the icons and their
     * badges, and rely on the overflow menu. The form icon has no badge: it is drawn faded while
     * the item has no form.
     */
    protected void initIcons(ViewHolderBase holder, T item, int actionCount, int formCount, int commentCount, int photoCount, int documentCount) {
        ActionIconHolder icons = holder.iconHolder;
        // All five icons share one visibility.
        int visibility = expanded ? View.VISIBLE : View.GONE;

        icons.actionIcon.setVisibility(visibility);
        icons.commentIcon.setVisibility(visibility);
        icons.photoIcon.setVisibility(visibility);
        icons.documentIcon.setVisibility(visibility);
        holder.formIcon.setVisibility(visibility);

        if (expanded) {
            // showCount may create the badge, so the result is stored back in the holder and
            // reused on later binds.
            icons.actionBadge = showCount(icons.actionIcon, icons.actionBadge, actionCount);
            icons.commentBadge = showCount(icons.commentIcon, icons.commentBadge, commentCount);
            icons.photoBadge = showCount(icons.photoIcon, icons.photoBadge, photoCount);
            icons.documentBadge = showCount(icons.documentIcon, icons.documentBadge, documentCount);
            // Half transparent while the item has no form.
            holder.formIcon.setAlpha(formCount > 0 ? 1f : 0.5f);

            // Set on every expanded bind, so the icons of a recycled row act on the item the row
            // now shows.
            icons.actionIcon.setOnClickListener(getIconClickListener(Icon.Task, item, holder));
            icons.commentIcon.setOnClickListener(getIconClickListener(Icon.Comment, item, holder));
            icons.photoIcon.setOnClickListener(getIconClickListener(Icon.Photo, item, holder));
            icons.documentIcon.setOnClickListener(getIconClickListener(Icon.Document, item, holder));
            holder.formIcon.setOnClickListener(getIconClickListener(Icon.Form, item, holder));
        } else {
            // Badges are separate objects from the icons, so they are hidden explicitly as well.
            hideBadge(icons.actionBadge);
            hideBadge(icons.commentBadge);
            hideBadge(icons.photoBadge);
            hideBadge(icons.documentBadge);
        }
    }

    /**
     * The badge is created the first time a count above zero is shown on the icon, and reused
     * after that.
     */
    private BadgeView showCount(ImageView icon, BadgeView badge, int count) {
        if (count > 0) {
            if (badge == null) {
                badge = BadgeUtil.getActionCountBadge(context.get(), icon, count);
            }
            // Set on every call, so a reused badge shows the current count.
            badge.setText(String.valueOf(count));
            badge.show();
        } else {
            hideBadge(badge);
        }
        return badge;
    }

    private void hideBadge(BadgeView badge) {
        if (badge != null) {
            badge.hide();
        }
    }

    /**
     * The item and holder are captured at bind time; the next bind replaces the listener.
     */
    private View.OnClickListener getIconClickListener(final Icon icon, final T item, final ViewHolderBase holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIconClicked(icon, item, holder);
            }
        };
    }

    /**
     * The overflow icon is shown only while collapsed. Its menu is built on each click, so the
     * counts in the titles are current.
     */
    protected void initOverflow(final T item, final ViewHolderBase holder) {
        holder.overflowIcon.setVisibility(expanded ? View.GONE : View.VISIBLE);
        // Set on every bind, so the menu of a recycled row refers to the item it now shows.
        holder.overflowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOverflowMenu(view, item, holder);
            }
        });
    }

    private void showOverflowMenu(View anchor, final T item, final ViewHolderBase holder) {
        Context context = this.context.get();
        // The context may be gone by the time of the click; then no menu is shown.
        if (context == null) {
            return;
        }

        PopupMenu popupMenu = new PopupMenu(context, anchor);
        // Inflated first, because initOverflowMenuItems looks up the entries by id.
        popupMenu.getMenuInflater().inflate(R.menu.list_item_attachments_overflow, popupMenu.getMenu());
        initOverflowMenuItems(item,
                popupMenu.getMenu().findItem(R.id.icon_comment),
                popupMenu.getMenu().findItem(R.id.icon_photo),
                popupMenu.getMenu().findItem(R.id.icon_action),
                popupMenu.getMenu().findItem(R.id.icon_form),
                popupMenu.getMenu().findItem(R.id.icon_document));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Icon icon = getIcon(menuItem.getItemId());
                if (icon == null) {
                    // Returning false leaves entries without an Icon unhandled.
                    return false;
                }
                onIconClicked(icon, item, holder);
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * The overflow menu items carry the ids of the matching row icons.
     */
    private static Icon getIcon(int menuItemId) {
        if (menuItemId == R.id.icon_comment) {
            return Icon.Comment;
        } else if (menuItemId == R.id.icon_photo) {
            return Icon.Photo;
        } else if (menuItemId == R.id.icon_action) {
            return Icon.Task;
        } else if (menuItemId == R.id.icon_form) {
            return Icon.Form;
        } else if (menuItemId == R.id.icon_document) {
            return Icon.Document;
        }
        // Null for ids that have no icon.
        return null;
    }

    /**
     * Called with the same Icon from the row icon and from its overflow menu entry.
     */
    protected abstract void onIconClicked(Icon icon, T item, ViewHolderBase viewHolder);

    /**
     * Sets the titles (and visibility) of the overflow menu entries for this item.
     */
    protected abstract void initOverflowMenuItems(T item, MenuItem commentItem, MenuItem photoItem, MenuItem actionItem, MenuItem formItem, MenuItem documentItem);

    /**
     * Set on the widget on every bind of an item with a workflow.
     */
    protected abstract OnWorkflowTemplateDetailSelectedListener getWorkflowTemplateDetailSelectedListener(T item, WorkflowTemplateWidget widget);

    /**
     * Passed to the widget's load together with the template and detail ids.
     */
    protected abstract Uri getWorkflowTemplateDetailUri(T item);
}

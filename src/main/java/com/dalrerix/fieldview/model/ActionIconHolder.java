package com.dalrerix.fieldview.model;

import android.widget.ImageView;

import com.dalrerix.fieldview.view.BadgeView;

/**
 * The attachment icons of one list row and the count badges drawn on them. An attachment dialog
 * opened from the row updates these when attachments are added; a badge stays null until a count
 * is first shown on its icon.
 */
public class ActionIconHolder {
    /**
     * Public fields filled by whoever builds the row. Each badge belongs to the icon declared just
     * before it.
     */
    public ImageView actionIcon;
    public BadgeView actionBadge;
    public ImageView commentIcon;
    public BadgeView commentBadge;
    public ImageView photoIcon;
    public BadgeView photoBadge;
    public ImageView documentIcon;
    public BadgeView documentBadge;
}

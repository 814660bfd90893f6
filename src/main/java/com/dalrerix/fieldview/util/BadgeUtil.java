/*
 * Builds BadgeView badges in one shared style: top-right position, 10dip text, a 3dp margin and a
 * 5dp corner radius.
 */
package com.dalrerix.fieldview.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.dalrerix.fieldview.view.BadgeView;

public class BadgeUtil
{
    public static BadgeView getActionCountBadge(Context context, View target)
    {
        return getActionCountBadge(context, target, 0);
    }

    public static BadgeView getActionCountBadge(Context context, View target, int actionCount)
    {
        BadgeView badge = new BadgeView(context, target);
        badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        badge.setBadgeMargin(Dimension.convertDPtoPX(3));
        badge.setBadgeCornerRadius(Dimension.convertDPtoPX(5));

        // A count of zero or below leaves the text unset, so the one-argument overload always
        // returns a badge with no text.
        if (actionCount > 0)
            badge.setText(String.valueOf(actionCount));

        return badge;
    }
}

/*
 * Shows the short title of the compass direction for an orientation passed to onOrientationChange,
 * which LocationUtils.getDirection turns into a Direction. The view only replaces its text when
 * the direction changes, so the slide animation runs on changes of direction and not on every
 * orientation reading.
 */
package com.dalrerix.fieldview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.interfaces.OnOrientationChangeListener;
import com.dalrerix.fieldview.util.LocationUtils;

/**
 * The compass direction that displays the current direction
 * the user is facing. Update the direction using
 * {@link CompassDirectionView#onOrientationChange(float)}.
 * <br /><br />
 * See: {@link com.dalrerix.fieldview.util.LocationUtils#getDirection(float)} or
 * {@link com.dalrerix.fieldview.util.LocationUtils.Direction} for supported directions.
 *
 */
public class CompassDirectionView extends TextSwitcher implements OnOrientationChangeListener {

    private LocationUtils.Direction currentDirection;

    public CompassDirectionView(Context context) {
        super(context);
        init(context);
    }


    public CompassDirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    /* Initializes the animations and direction view factory */
    private void init(final Context context) {
        // These animations play on each setText call: the new title slides in from the left while
        // the old one slides out to the right.
        setInAnimation(context, android.R.anim.slide_in_left);
        setOutAnimation(context, android.R.anim.slide_out_right);

        // TextSwitcher builds the two TextViews it alternates between from this factory, so the
        // factory has to be set before any text is shown.
        setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return (TextView) LayoutInflater.from(context).inflate(R.layout.view_compass_direction_text, null);
            }
        });
    }


    @Override
    public void onOrientationChange(float orientation) {
        // This local shadows the field; the field holds the direction currently on screen.
        LocationUtils.Direction currentDirection = LocationUtils.getDirection(orientation);
        // Enum constants are compared by identity; a null result still counts as a change once and
        // shows an empty title.
        if (currentDirection != this.currentDirection) {
            setText(currentDirection != null ? currentDirection.shortTitle : "");
            // The field is stored only after the text is set, so the next reading is compared
            // against what is displayed.
            this.currentDirection = currentDirection;
        }
    }
}

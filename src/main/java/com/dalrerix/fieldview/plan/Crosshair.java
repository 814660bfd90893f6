package com.dalrerix.fieldview.plan;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.dalrerix.fieldview.R;

import java.lang.ref.WeakReference;

/**
 * Calculates the target drop point for a touch, offsetting the touch Y by
 * the crosshair bitmap's height and bottom padding.
 */
public class Crosshair{
    private final WeakReference<Context> context;
    private final int crosshairHeight;
    private final float crosshairPadding;

    private final float touchX;
    private final float touchY;

    public Crosshair(Context context, float touchX, float touchY){
        // Held weakly, so the context must still be alive when the constructor reads resources
        // below.
        this.context = new WeakReference<>(context);

        // Sizes are read once here; later resource or configuration changes are not picked up.
        crosshairHeight = getCrosshairHeight();
        crosshairPadding = getCrosshairPadding();

        this.touchX = touchX;
        this.touchY = touchY;
    }

    // Decodes only the bounds of the crosshair drawable to read its height
    private int getCrosshairHeight() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.get().getResources(),
                R.drawable.crosshair_ninepatch, options);
        return options.outHeight;
    }

    private float getCrosshairPadding() {
        return context.get().getResources().getDimension(R.dimen.cross_hair_padding_bottom);
    }

    /**
     * With padding 10 and height 40: topY 50, bottom-to-centre 25, centre 20, offset (10-25)+20 =
     * 5, so the target is 5 above the touch.
     */
    public float getTargetY() {
        final float crosshairBottomY = crosshairPadding;
        final float crosshairTopY = crosshairPadding + crosshairHeight;

        final float crosshairBottomToCentreY = crosshairTopY / 2;
        // Integer division: an odd height such as 41 gives 20, not 20.5.
        final float crosshairCentreY = crosshairHeight / 2;

        final float crosshairDropPointOffset = (crosshairBottomY - crosshairBottomToCentreY) + crosshairCentreY;

        final float targetY = touchY - crosshairDropPointOffset;

        return targetY;
    }

    public float getTargetX() {
        //Only the Y is adjusted.
        return touchX;
    }
}

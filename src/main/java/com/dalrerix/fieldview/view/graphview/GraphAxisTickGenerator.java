package com.dalrerix.fieldview.view.graphview;

/**
 * Picks a rounded axis range and tick step for the values, then maps the ticks to pixel positions
 * along the axis.
 */
public class GraphAxisTickGenerator {

    private final double minValue;
    private final double maxValue;
    private final double diff;
    private final int maxTicks;
    private final float axisStartPosition;
    private final float axisEndPosition;

    private double niceMinValue;
    private double niceMaxValue;
    private double niceDiff;
    private double niceTickValue;
    private float niceTickSpacing;

    public GraphAxisTickGenerator(double minValue, double maxValue, float axisStartPosition, float axisEndPosition, int maxTicks) {

        this.minValue = minValue;
        this.maxValue = maxValue;

        this.diff = (maxValue - minValue);

        this.axisStartPosition = axisStartPosition;
        this.axisEndPosition = axisEndPosition;

        // This must run after diff is set, because calculateMaxTicks reads it. The calculate()
        // call below needs maxTicks, so it must come after.
        this.maxTicks = calculateMaxTicks(maxTicks);

        this.calculate();
    }

    private void calculate() {
        double range = this.getRange();
        // Worked example: min 0, max 95 and 5 ticks give a range of 100. The step is niceValue(25)
        // = 20, so the nice min is 0 and the nice max is 100.
        this.niceTickValue = this.niceValue(range / (this.maxTicks - 1), true);
        if (range == 0) {
            // Equal min and max values leave no range, so the step is taken from the value itself.
            this.niceTickValue = this.niceValue(this.minValue != 0 ? Math.abs(this.minValue) : 1.0, true);
        }
        this.niceMinValue = Math.floor(this.minValue / this.niceTickValue) * this.niceTickValue;
        this.niceMaxValue = Math.ceil(this.maxValue / this.niceTickValue) * this.niceTickValue;
        if (this.niceMaxValue == this.niceMinValue) {
            this.niceMaxValue += this.niceTickValue;
        }
        this.niceDiff = this.niceMaxValue - this.niceMinValue;
        this.niceTickSpacing = this.calculateNiceTickSpacing();
    }

    /**
     * Rounds the value to a "nice" number of the form 1, 2, 5 or 10 times a power of ten.
     * @param range value to round
     * @param round true to round to the nearest nice number, false to round up
     * @return the nice value
     */
    private double niceValue(double range, boolean round) {
        double x = Math.log10(range);
        double expV = Math.floor(x);
        double fraction = range / Math.pow(10.0, expV);
    
        double niceFraction;
    
        if (round) {
            // With round set, the cut-offs 1.5, 3 and 7 snap the mantissa to the nearest of 1, 2,
            // 5 or 10. For example, 2.5 becomes 2.
            if (fraction < 1.5) {
                niceFraction = 1.0;
            }
            else if (fraction < 3.0) {
                niceFraction = 2.0;
            }
            else if (fraction < 7.0) {
                niceFraction = 5.0;
            }
            else {
                niceFraction = 10.0;
            }
        }
        else {
            if (fraction <= 1.0) {
                niceFraction = 1.0;
            }
            else if (fraction <= 2.0) {
                niceFraction = 2.0;
            }
            else if (fraction <= 5.0) {
                niceFraction = 5.0;
            }
            else {
                niceFraction = 10.0;
            }
        }
    
        return niceFraction * Math.pow(10.0, expV);
    }

    /**
     * Calculates the Nice tick spacing on screen, using the niceTickMax and niceTickMin value, 
     * NOT the real value values.  The nice tick spacing value is basically the pixel spacing
     * on the screen between two neighbouring ticks.
     * @return pixel spacing between ticks
     */
    private float calculateNiceTickSpacing() {
        // The tick count here is truncated, while getTickCount rounds up.
        int ticks = (int)(this.niceDiff / this.niceTickValue);
        double niceSpan = this.niceMaxValue - this.niceMinValue;
        // The spacing is scaled by niceDiff/diff. For example, 100/95 over 500 pixels and 5 ticks
        // gives about 105.3 pixels per tick.
        double spanScale = this.diff != 0 ? niceSpan / this.diff : 1.0;
        float screenPixels = Math.abs(this.axisEndPosition - this.axisStartPosition);
        return (float)spanScale * screenPixels / ticks;
    }

    /**
     * This is the value range, rounded up to a nice value
     * @return nice value range
     */
    private double getRange() {
        return this.niceValue(this.maxValue - this.minValue, false);
    }

    public int getTickCount() {
        // Rounding up counts a partial final step as a whole tick.
        return (int)Math.ceil(this.niceDiff / this.niceTickValue);
    }

    private int calculateMaxTicks(int theMaxTicks) {
        // When the span is wider than 1 but smaller than the requested count, the count is capped
        // at one tick per unit. For example, min 0, max 3 and 10 requested ticks give 4.
        if (theMaxTicks > this.diff && this.diff > 1.0) {
            theMaxTicks = (int)(this.diff + 1.0);
        }
        return theMaxTicks;
    }

    public double getNiceMaxValue() {
        return niceMaxValue;
    }

    public double getNiceMinValue() {
        return niceMinValue;
    }

    public float getNiceTickSpacing() {
        return niceTickSpacing;
    }

    public double getNiceTickValue() {
        return niceTickValue;
    }

    /**
     * Calculates the pixel location on the screen for the give tick index
     * @param tickIndex index of the tick.  0 = first tick
     * @return pixel position of the tick
     */
    public float getTickPosition(int tickIndex) {
        // Ticks are placed from axisStartPosition onward, in steps of niceTickSpacing.
        float tickOffset = this.niceTickSpacing * tickIndex;
        float theStart = this.axisStartPosition;
        return theStart + tickOffset;
    }
}

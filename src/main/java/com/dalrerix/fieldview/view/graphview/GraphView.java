/*
 * An abstract Android view that lays out a chart area, draws its grid, axis labels, title and
 * legend, and hands each data series to a subclass's drawSeries for plotting. Every onDraw
 * recomputes the pixel layout and the data ranges, using manual axis ranges when set and otherwise
 * the series values, then draws axes before series so the series paint over the grid. Axis labels
 * come in two modes: evenly spaced absolute labels cached in string arrays, or "nice" ticks from a
 * GraphAxisTickGenerator cached per axis. Both caches survive across draws until redraw(true)
 * clears them. Series can be added at once or animated by driving their Scale property from 0 to
 * 1, optionally queued behind a running animation.
 */
package com.dalrerix.fieldview.view.graphview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses supply only drawSeries; layout, ranges, labels, legend and animation bookkeeping are
 * handled here and passed in as arguments.
 */
public abstract class GraphView extends View {
    /**
     * Turns a tick's data value into label text; the default implementation below picks its
     * precision from the current axis span.
     */
    public interface LabelFormatter {
        String formatLabelForXAxis(double tickValue);

        String formatLabelForYAxis(double tickValue);
    }

    private class DefaultLabelFormatter implements LabelFormatter {
        @Override
        public String formatLabelForXAxis(double xAxisLabelNumber) {
            return formatLabel(xAxisLabelNumber, true);
        }

        @Override
        public String formatLabelForYAxis(double yAxisLabelNumber) {
            return formatLabel(yAxisLabelNumber, false);
        }

        /**
         * Precision comes from the span read through getMinX/getMaxX or getMinY/getMaxY, so it
         * reflects the ranges from the latest initVars. Example: minY 0 and maxY 50 give a
         * difference of 50, which lands in the under-100 branch, so 12.345 prints with one
         * fraction digit as 12.3. A negative span falls into the first branch and gets six digits.
         */
        private String formatLabel(double labelNumber, boolean isFormatForXAxis) {
            NumberFormat nf = NumberFormat.getNumberInstance();

            double axisMax = isFormatForXAxis ? getMaxX() : getMaxY();
            double axisMin = isFormatForXAxis ? getMinX() : getMinY();
            double difference = axisMax - axisMin;
            if (difference < 0.1) {
                nf.setMaximumFractionDigits(6);
            } else if (difference < 1) {
                nf.setMaximumFractionDigits(4);
            } else if (difference < 20) {
                nf.setMaximumFractionDigits(3);
            } else if (difference < 100) {
                nf.setMaximumFractionDigits(1);
            } else {
                nf.setMaximumFractionDigits(0);
            }

            return nf.format(labelNumber);
        }
    }

    /**
     * Holds a fixed axis range; a non-null instance makes calculateMin and calculateMax return
     * these values instead of scanning the series.
     */
    private static class MinMax {
        private MinMax(double min, double max) {
            this.min = min;
            this.max = max;
        }

        double min;
        double max;
    }

    /**
     * Used by addSeriesAnimated when no duration is given.
     */
    private static final long ANIMATION_DURATION_MILLIS = 1000;

    /**
     * Upper bounds on tick count, passed to the tick generators in nice mode only.
     */
    private int maxVerticalAxisTicks;
    private int maxHorizontalAxisTicks;

    /**
     * Drawn in insertion order, so later series paint over earlier ones; the same list is handed
     * to the legend.
     */
    private List<GraphViewSeries> graphSeries = new ArrayList<GraphViewSeries>();

    private Paint gridPaint;
    private Paint labelPaint;

    private LabelFormatter labelFormatter = new DefaultLabelFormatter();
    private GraphViewStyle graphViewStyle = new GraphViewStyle();

    private GraphViewLegend.Align legendAlign;
    private boolean showLegend;
    /**
     * When true, animated additions wait in queuedSeriesToAnimate while another animation is
     * running instead of starting in parallel.
     */
    private boolean queueAnimations;
    /**
     * Set by the animator listener on start and cleared only when an animation ends with nothing
     * left in the queue.
     */
    private boolean isCurrentlyAnimating;
    private LinkedList<GraphViewSeries> queuedSeriesToAnimate;

    private boolean showGrid;
    private boolean showLabels;
    private boolean niceAxisLabels;

    private float height;
    private float width;

    /**
     * Canvas y grows downward, so the start position is the bottom edge of the plot (the larger y)
     * and the end position is its top edge.
     */
    private float verticalAxisStartPosition;
    private float verticalAxisEndPosition;

    /**
     * Plot's left and right x edges; the left edge leaves room for the vertical label column when
     * labels are shown.
     */
    private float horizontalAxisStartPosition;
    private float horizontalAxisEndPosition;

    private double minX;
    private double minY;
    private double maxX;
    private double maxY;
    private double diffX;
    private double diffY;

    private int numberOfVerticalLabels;
    private int numberOfHorizontalLabels;

    private float graphWidth;
    private float graphHeight;
    /**
     * Margin above and below the plot, holding the title at the top and the horizontal labels at
     * the bottom.
     */
    private float verticalPadding;
    /**
     * Right edge of the vertical label column; labels are right-aligned at this x and the plot
     * begins 10 px to its right. Stays 0 until one of the width setters is called.
     */
    private float verticalLabelWidth;
    /**
     * Minimum pixels per horizontal label and per vertical label, used by calculateNumberOfLabels
     * to cap how many labels fit.
     */
    private float horizontalLabelWidth;
    private float verticalLabelHeight;
    private float labelTextSize;

    private String title;
    /**
     * Built once on first use and reused on later draws, so they do not follow data changes until
     * redraw(true) nulls them.
     */
    private String[] verticalLabels;
    private String[] horizontalLabels;

    /**
     * Cached like the label arrays and cleared only by redraw(true).
     */
    private GraphAxisTickGenerator horizontalAxisTickGenerator;
    private GraphAxisTickGenerator verticalAxisTickGenerator;

    private MinMax manualHorizontalAxis;
    private MinMax manualVerticalAxis;

    /**
     * Constructor used for layout inflation; sets every default explicitly.
     */
    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        queuedSeriesToAnimate = new LinkedList<GraphViewSeries>();
        legendAlign = GraphViewLegend.Align.TOP_LEFT;
        showLegend = true;
        queueAnimations = false;
        isCurrentlyAnimating = false;
        showGrid = true;
        showLabels = true;
        niceAxisLabels = false;
        maxVerticalAxisTicks = 5;
        maxHorizontalAxisTicks = 10;
        verticalPadding = 30;
        horizontalLabelWidth = 100;
        verticalLabelHeight = 80;
        labelTextSize = 16;
    }

    /**
     * Programmatic constructor; queueAnimations and isCurrentlyAnimating keep Java's default of
     * false.
     */
    public GraphView(Context context) {
        super(context);
        queuedSeriesToAnimate = new LinkedList<GraphViewSeries>();
        legendAlign = GraphViewLegend.Align.TOP_LEFT;
        showLegend = true;
        showGrid = true;
        showLabels = true;
        niceAxisLabels = false;
        maxVerticalAxisTicks = 5;
        maxHorizontalAxisTicks = 10;
        verticalPadding = 30;
        horizontalLabelWidth = 100;
        verticalLabelHeight = 80;
        labelTextSize = 16;
    }

    /**
     * initVars must run first because every later step reads the layout and ranges it sets, and
     * initPaint must precede any drawing. In nice mode the vertical axis step can widen maxY, so
     * it has to run before the series are drawn for them to use the widened range; the legend
     * comes last so it sits on top.
     */
    protected void onDraw(Canvas canvas) {
        initVars();
        initPaint();

        drawVerticalAxis(canvas);
        drawHorizontalAxis(canvas);

        drawTitle(canvas);

        drawAllSeries(canvas);
        drawLegendIfShown(canvas);
    }

    /**
     * Example: a 601 by 400 view with labels shown, padding 30 and verticalLabelWidth 40 gives
     * width 600, plot left 50, graphHeight 340, graphWidth 550, bottom y 370 and top y 30.
     */
    private void initVars() {
        // Writes 0 into the field itself, so padding stays 0 even after labels are shown again
        // unless setVerticalPadding is called.
        verticalPadding = showLabels ? verticalPadding : 0;

        height = getHeight();
        // Subtracting 1 keeps lines drawn at x = width on the last pixel column, since pixel
        // columns run from 0 to getWidth() minus 1.
        width = getWidth() - 1;

        horizontalAxisStartPosition = showLabels ? verticalLabelWidth + 10 : 0;
        horizontalAxisEndPosition = width;

        graphHeight = height - (showLabels ? verticalPadding * 2 : 0);
        graphWidth = width - horizontalAxisStartPosition;

        verticalAxisStartPosition = showLabels ? verticalPadding + graphHeight : height;
        verticalAxisEndPosition = showLabels ? verticalPadding : 0;

        initXAxisVars();
        initYAxisVars();
    }

    /**
     * Also re-run from initYAxisTickGenerator after it sets a manual Y range, so minY, maxY and
     * diffY pick up the new bounds.
     */
    private void initYAxisVars() {
        maxY = calculateMaxY();
        minY = calculateMinY();
        diffY = maxY - minY;
    }

    private void initXAxisVars() {
        maxX = calculateMaxX();
        minX = calculateMinX();
        diffX = maxX - minX;
    }

    /**
     * Paints are rebuilt on every draw, so style colors and label text size take effect on the
     * next draw. labelPaint copies gridPaint's anti-aliasing and stroke settings before overriding
     * color and size.
     */
    private void initPaint() {
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);

        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(graphViewStyle.getGridColor());
        // A stroke width of 0 draws hairlines one pixel wide.
        gridPaint.setStrokeWidth(0);

        labelPaint = new Paint(gridPaint);
        labelPaint.setColor(graphViewStyle.getLabelColor());
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawVerticalAxis(Canvas canvas) {

        if (niceAxisLabels) {
            drawNiceVerticalAxis(canvas);
        } else {
            drawAbsoluteVerticalAxis(canvas);
        }
    }

    /**
     * Labels are stored top to bottom, so index 0 sits at the top padding. Example: 5 labels over
     * graphHeight 340 give 4 gaps of 85 px, at y 30, 115, 200, 285 and 370.
     * calculateNumberOfLabels returns at least 1, so there are at least two labels and vertlines
     * is never 0.
     */
    private void drawAbsoluteVerticalAxis(Canvas canvas) {
        initVerticalLabels();
        int vertlines = verticalLabels.length - 1;
        for (int i = 0; i < verticalLabels.length; i++) {
            float y = ((graphHeight / vertlines) * i) + verticalPadding;

            // Make GraphView usable without grid
            if (showGrid || i == (verticalLabels.length - 1)) {
                drawHorizontalLine(canvas, y);
            }
            // Make GraphView usable without Labels
            if (showLabels) {
                drawVerticalLabel(canvas, y, verticalLabels[i]);
            }
        }
    }

    private void initVerticalLabels() {
        if (verticalLabels == null) {
            verticalLabels = generateVerticalLabels(graphHeight);
        }
    }

    /**
     * Ticks step upward from the bottom edge by the generator's pixel spacing; any tick that would
     * land above the top edge is skipped. Unlike absolute mode, no baseline is drawn when the grid
     * is off.
     */
    private void drawNiceVerticalAxis(Canvas canvas) {
        initYAxisTickGenerator();

        for (int i = 0; i <= verticalAxisTickGenerator.getTickCount(); i++) {
            float y = verticalAxisStartPosition - (i * verticalAxisTickGenerator.getNiceTickSpacing());
            if (y >= verticalAxisEndPosition) {
                if (showGrid) {
                    drawHorizontalLine(canvas, y);
                }
                if (showLabels) {
                    double yAxisLabelNumber = i * verticalAxisTickGenerator.getNiceTickValue();
                    drawVerticalLabel(canvas, y, labelFormatter.formatLabelForYAxis(yAxisLabelNumber));
                }
            }
        }

    }

    /**
     * When the generator's rounded maximum exceeds maxY, the Y range is pinned manually to run
     * from minY to that maximum, and the generator is rebuilt so the top tick meets the top edge.
     * For instance, if it rounds a maxY of 47 up to 50, the axis becomes manual with maximum 50.
     * This manual range stays in place after redraw(true), so later data no longer rescales Y
     * automatically.
     */
    private void initYAxisTickGenerator() {
        if (verticalAxisTickGenerator == null) {
            verticalAxisTickGenerator = new GraphAxisTickGenerator(minY, maxY, verticalAxisStartPosition,
                    verticalAxisEndPosition, maxVerticalAxisTicks);

            if (verticalAxisTickGenerator.getNiceMaxValue() > maxY) {
                setManualYAxis(minY, verticalAxisTickGenerator.getNiceMaxValue());
                initYAxisVars();
                verticalAxisTickGenerator = new GraphAxisTickGenerator(minY, maxY, verticalAxisStartPosition,
                        verticalAxisEndPosition, maxVerticalAxisTicks);
                return;
            }
        }
    }

    private void drawHorizontalAxis(Canvas canvas) {
        if (niceAxisLabels) {
            drawNiceHorizontalAxis(canvas);
        } else {
            drawAbsoluteHorizontalAxis(canvas);
        }
    }

    /**
     * Pixels per data unit are the tick spacing divided by the tick value, and multiplying by the
     * gap between minX and the nice minimum shifts the ticks into place. Example: spacing 55 px,
     * tick value 10, minX 3 and nice min 0 give 5.5 px per unit and an offset of 16.5. Tick 0 then
     * falls left of the plot and is skipped by the range check, and tick 10 lands at start plus
     * 38.5, which is 7 units from minX. This mode draws labels only, with no vertical grid lines.
     */
    private void drawNiceHorizontalAxis(Canvas canvas) {
        initXAxisTickGenerator();
        float offsetToNextNiceMinValue = (float) ((horizontalAxisTickGenerator.getNiceTickSpacing() / horizontalAxisTickGenerator
                .getNiceTickValue()) * (minX - horizontalAxisTickGenerator.getNiceMinValue()));

        for (int i = 0; i <= horizontalAxisTickGenerator.getTickCount(); i++) {
            float x = horizontalAxisStartPosition + (i * horizontalAxisTickGenerator.getNiceTickSpacing())
                    - offsetToNextNiceMinValue;

            double horizontalValue = horizontalAxisTickGenerator.getNiceMinValue() + (i * horizontalAxisTickGenerator
                    .getNiceTickValue());
            if (horizontalValue >= minX && horizontalValue <= maxX) {
                if (showLabels) {
                    drawHorizontalLabel(canvas, x, labelFormatter.formatLabelForXAxis(horizontalValue));
                }
            }
        }
    }

    /**
     * Unlike the Y generator, this one is never rebuilt and never changes the X range.
     */
    private void initXAxisTickGenerator() {
        if (horizontalAxisTickGenerator == null) {
            horizontalAxisTickGenerator = new GraphAxisTickGenerator(minX, maxX, horizontalAxisStartPosition,
                    horizontalAxisEndPosition, maxHorizontalAxisTicks);
        }
    }

    /**
     * Example: graphWidth 550 and 6 labels give 5 gaps of 110 px, starting at the plot's left
     * edge.
     */
    private void drawAbsoluteHorizontalAxis(Canvas canvas) {
        initHorizontalLabels();
        int horlines = horizontalLabels.length - 1;
        for (int i = 0; i < horizontalLabels.length; i++) {
            float x = graphWidth / horlines * i + horizontalAxisStartPosition;

            // Make GraphView usable without grid
            if (showGrid || i == 0) {
                drawVerticalLine(canvas, x);
            }
            // Make GraphView usable without Labels
            if (showLabels) {
                drawHorizontalLabel(canvas, x, horizontalLabels[i]);
            }
        }
    }

    private void initHorizontalLabels() {
        if (horizontalLabels == null) {
            horizontalLabels = generateHorizontalLabels(graphWidth);
        }
    }

    /**
     * Spans from the plot's left edge to the right edge of the view.
     */
    private void drawHorizontalLine(Canvas canvas, float y) {
        canvas.drawLine(horizontalAxisStartPosition, y, width, y, gridPaint);
    }

    private void drawVerticalLine(Canvas canvas, float x) {
        canvas.drawLine(x, verticalAxisStartPosition, x, verticalAxisEndPosition, gridPaint);
    }

    /**
     * Ascent is negative and descent positive, so subtracting half their sum centers the glyphs on
     * y. Example: ascent -15 and descent 4 move the baseline 5.5 px below y.
     */
    private void drawVerticalLabel(Canvas canvas, float y, String text) {
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        float xtext = verticalLabelWidth;
        float ytext = y - (labelPaint.descent() + labelPaint.ascent()) / 2;
        canvas.drawText(text, xtext, ytext, labelPaint);
    }

    /**
     * Keeps the centered text inside the plot's horizontal extent. Example: width 600, x 590 and a
     * 40 px label give a half-width of 20; 610 exceeds 600, so the text centers at 580. The
     * baseline sits 4 px above the view bottom, inside the bottom padding.
     */
    private void drawHorizontalLabel(Canvas canvas, float x, String text) {
        float textWidth = labelPaint.measureText(text);
        float otherWidth = textWidth / 2;
        float startX = horizontalAxisStartPosition;
        float endX = width;
        float xText = x;

        if ((x + otherWidth) > endX) {
            xText = endX - otherWidth;
        } else if ((x - otherWidth) < startX) {
            xText = startX + otherWidth;
        }

        labelPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, xText, height - 4, labelPaint);
    }

    /**
     * TextUtils.isEmpty covers both null and empty titles. The baseline sits 4 px above the plot
     * top, centered over the plot area.
     */
    private void drawTitle(Canvas canvas) {
        if (!TextUtils.isEmpty(title)) {
            labelPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, graphWidth / 2 + horizontalAxisStartPosition, verticalPadding - 4, labelPaint);
        }
    }

    private void drawAllSeries(Canvas canvas) {

        // Example: maxY and minY both 20 give a pad of 1, a range of 19 to 21 and diffY 2; with
        // both at 0 the pad is 1 and the range is -1 to 1. Because the fields change, getMinY and
        // getMaxY report the padded values until the next initVars.
        if (maxY == minY) {
            // if min/max is the same, fake it so that we can render a line
            double pad = maxY == 0 ? 1d : Math.abs(maxY) * 0.05d;
            maxY += pad;
            minY -= pad;
            diffY = maxY - minY;
        }

        // Each call gets the same layout and range values; border is verticalPadding and horstart
        // is the plot's left x.
        for (GraphViewSeries graphViewSeries : graphSeries) {
            drawSeries(canvas, graphViewSeries, graphWidth, graphHeight, verticalPadding, minX, minY, diffX, diffY,
                    horizontalAxisStartPosition);
        }
    }

    private void drawLegendIfShown(Canvas canvas) {
        if (!showLegend) {
            return;
        }
        // A new legend is built on each draw, sized to the current plot bounds.
        RectF graphBounds = getGraphBounds();
        GraphViewLegend legend = new GraphViewLegend(graphBounds);
        legend.setAlign(legendAlign);
        legend.draw(canvas, graphSeries);
    }

    /**
     * Reflects the last initVars, so every edge is 0 before the first draw.
     */
    public RectF getGraphBounds() {
        return new RectF(horizontalAxisStartPosition, verticalAxisEndPosition, horizontalAxisEndPosition,
                verticalAxisStartPosition);
    }

    private GraphViewData[] getSeriesValues(int seriesIndex) {
        return graphSeries.get(seriesIndex).getValues();
    }

    /**
     * Subclasses map data to pixels from these values: x runs from horstart over graphwidth for
     * diffX units starting at minX, and y over graphheight below the border for diffY units
     * starting at minY.
     */
    public abstract void drawSeries(Canvas canvas, GraphViewSeries graphViewSeries, float graphwidth,
            float graphheight, float border, double minX, double minY, double diffX, double diffY, float horstart);

    /**
     * Does not invalidate; call redraw to show the new series.
     */
    public void addSeries(GraphViewSeries series) {
        series.setGraphView(this);
        graphSeries.add(series);
    }

    public void addSeriesAnimated(final GraphViewSeries series) {
        addSeriesAnimated(series, ANIMATION_DURATION_MILLIS);
    }

    /**
     * A series is queued only when queueing is enabled and an animation has already started;
     * otherwise it animates immediately, alongside any others.
     */
    public void addSeriesAnimated(final GraphViewSeries series, long durationMillis) {
        series.setGraphView(this);
        series.setAnimationDurationMillis(durationMillis);
        if (queueAnimations && isCurrentlyAnimating) {
            queuedSeriesToAnimate.add(series);
        } else {
            initAnimatedSeries(series);
        }
    }

    /**
     * The series is added before animating, so it is drawn from scale 0 upward. ObjectAnimator
     * calls the series' setScale(float) on each frame. When an animation ends, the next queued
     * series starts, so isCurrentlyAnimating stays true across the whole chain.
     */
    private void initAnimatedSeries(final GraphViewSeries series) {
        graphSeries.add(series);
        ObjectAnimator animator = ObjectAnimator.ofFloat(series, "Scale", 0.0f, 1.0f);
        animator.setDuration(series.getAnimationDurationMillis());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isCurrentlyAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!queuedSeriesToAnimate.isEmpty()) {
                    GraphViewSeries seriesToStartNow = queuedSeriesToAnimate.pollFirst();
                    initAnimatedSeries(seriesToStartNow);
                } else {
                    isCurrentlyAnimating = false;
                }
            }
        });
        animator.start();
    }

    /**
     * Absolute-mode labels go through here, so a custom formatter set with setLabelFormatter
     * applies to both label modes.
     */
    protected String formatLabel(double labelNumber, boolean isFormatForXAxis) {
        if (isFormatForXAxis) {
            return labelFormatter.formatLabelForXAxis(labelNumber);
        } else {
            return labelFormatter.formatLabelForYAxis(labelNumber);
        }

    }

    /**
     * Produces one more label than intervals, evenly spaced from min to max. Example: min 0, max
     * 10, width 550 and a label width of 100 allow 5 labels; the span of 10 does not cap that, so
     * the labels read 0, 2, 4, 6, 8, 10.
     */
    private String[] generateHorizontalLabels(float width) {
        double min = getMinX();
        double max = getMaxX();
        double diffAxisValues = max - min;

        numberOfHorizontalLabels = calculateNumberOfLabels(width, horizontalLabelWidth, min, max);

        String[] labels = new String[numberOfHorizontalLabels + 1];
        for (int i = 0; i <= numberOfHorizontalLabels; i++) {
            double axisValue = (diffAxisValues * i) / numberOfHorizontalLabels + min;
            labels[i] = formatLabel(axisValue, true);
        }
        return labels;
    }

    /**
     * A flat range is widened by 5% on each side for the label values only; the fields stay
     * unchanged. Labels are stored in reverse so index 0 holds the top value. Example: min 0, max
     * 3, graphHeight 340 and a label height of 80 allow 4, capped to 3 by the span, giving the
     * array [3, 2, 1, 0].
     */
    private String[] generateVerticalLabels(float height) {
        double min = getMinY();
        double max = getMaxY();
        double diffAxisValues;
        if (max != min) {
            diffAxisValues = max - min;
        } else {
            max *= 1.05d;
            min *= 0.95d;
            diffAxisValues = max - min;
        }

        numberOfVerticalLabels = calculateNumberOfLabels(graphHeight, verticalLabelHeight, min, max);

        String[] labels = new String[numberOfVerticalLabels + 1];
        for (int i = 0; i <= numberOfVerticalLabels; i++) {
            double axisValue = (diffAxisValues * i) / numberOfVerticalLabels + min;
            labels[numberOfVerticalLabels - i] = formatLabel(axisValue, false);
        }
        return labels;
    }

    /**
     * Returns the number of intervals, capped at the ceiling of the span so steps do not fall
     * below one unit, with a floor of 1 so callers never divide by zero. Example: 340 px at 80 px
     * each allows 4, and a span of 2.5 caps it at 3. A negative span skips the cap.
     */
    private int calculateNumberOfLabels(float pixelsAvailable, float minPixelsPerLabel, double axisMin, double axisMax) {
        double diffAxisValues = axisMax - axisMin;
        int maxPossibleLabels = (int) (pixelsAvailable / minPixelsPerLabel);
        int realNumbersPossible = maxPossibleLabels;

        if (realNumbersPossible > diffAxisValues && diffAxisValues >= 0) {
            realNumbersPossible = (int) Math.ceil(diffAxisValues);
        }

        if (realNumbersPossible == 0) {
            realNumbersPossible = 1;
        }
        return realNumbersPossible;
    }

    /**
     * Takes each series' last point as its maximum X, so it depends on X values being in ascending
     * order. Integer.MIN_VALUE serves as the starting value, and an empty list or all-empty series
     * yields 0.
     */
    private double calculateMaxX() {
        if (hasManualXAxis()) {
            return manualHorizontalAxis.max;
        }

        if (graphSeries.size() == 0) {
            return 0;
        }

        boolean foundSomeData = false;
        double result = Integer.MIN_VALUE;
        for (int i = 0; i < graphSeries.size(); i++) {
            GraphViewData[] values = graphSeries.get(i).getValues();
            if (values.length > 0) {
                foundSomeData = true;
                result = Math.max(result, values[values.length > 1 ? values.length - 1 : 0].valueX);
            }
        }

        if (foundSomeData) {
            return result;
        } else {
            return 0;
        }
    }

    /**
     * Scans every point of every series; with no points at all it returns 0.
     */
    private double calculateMaxY() {
        if (hasManualYAxis()) {
            return manualVerticalAxis.max;
        }

        boolean foundSomeData = false;
        double result = Integer.MIN_VALUE;
        for (int i = 0; i < graphSeries.size(); i++) {
            GraphViewData[] values = getSeriesValues(i);
            for (int ii = 0; ii < values.length; ii++) {
                foundSomeData = true;
                result = Math.max(result, values[ii].valueY);
            }
        }

        if (foundSomeData) {
            return result;
        } else {
            return 0;
        }
    }

    /**
     * Scans every point, not just the first, for the smallest X; Integer.MAX_VALUE is the starting
     * value.
     */
    private double calculateMinX() {
        if (hasManualXAxis()) {
            return manualHorizontalAxis.min;
        }

        if (graphSeries.isEmpty()) {
            return 0;
        }

        boolean foundSomeData = false;
        double result = Integer.MAX_VALUE;
        for (int i = 0; i < graphSeries.size(); i++) {
            GraphViewData[] values = getSeriesValues(i);
            for (int ii = 0; ii < values.length; ii++) {
                foundSomeData = true;
                result = Math.min(result, values[ii].valueX);
            }
        }

        if (foundSomeData) {
            return result;
        } else {
            return 0;
        }
    }

    private double calculateMinY() {
        if (hasManualYAxis()) {
            return manualVerticalAxis.min;
        }

        if (graphSeries.isEmpty()) {
            return 0;
        }

        boolean foundSomeData = false;
        double result = Integer.MAX_VALUE;
        for (int i = 0; i < graphSeries.size(); i++) {
            GraphViewData[] values = getSeriesValues(i);
            for (int ii = 0; ii < values.length; ii++) {
                foundSomeData = true;
                result = Math.min(result, values[ii].valueY);
            }
        }

        if (foundSomeData) {
            return result;
        } else {
            return 0;
        }
    }

    // Getter
    public GraphViewStyle getGraphViewStyle() {
        return graphViewStyle;
    }

    public GraphViewLegend.Align getLegendAlign() {
        return legendAlign;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    public double getMinX() {
        return minX;
    }

    public double getMinY() {
        return minY;
    }

    public int getNumberOfHorizontalLabels() {
        return numberOfHorizontalLabels;
    }

    public int getNumberOfVerticalLabels() {
        return numberOfVerticalLabels;
    }

    public boolean hasManualXAxis() {
        return manualHorizontalAxis != null;
    }

    public boolean hasManualYAxis() {
        return manualVerticalAxis != null;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    /**
     * Passing true drops the cached labels and tick generators so the next onDraw rebuilds them
     * from current ranges. A manual Y range set in nice mode is not cleared.
     */
    public void redraw(boolean clearAllAxes) {
        if (clearAllAxes) {
            horizontalLabels = null;
            verticalLabels = null;
            horizontalAxisTickGenerator = null;
            verticalAxisTickGenerator = null;
        }
        invalidate();
    }

    /**
     * Neither removal invalidates the view; call redraw afterwards.
     */
    public void removeSeries(GraphViewSeries series) {
        graphSeries.remove(series);
    }

    public void removeSeries(int index) {
        graphSeries.remove(index);
    }

    /**
     * Clearing the queue keeps pending animated series from being added back later; an animation
     * already running still finishes.
     */
    public void removeAllSeries() {
        graphSeries.clear();
        queuedSeriesToAnimate.clear();
    }

    /**
     * Takes effect at the next onDraw through calculateMinY and calculateMaxY; cached labels also
     * need redraw(true).
     */
    public void setManualYAxis(double min, double max) {
        manualVerticalAxis = new MinMax(min, max);
    }

    public void setManualXAxis(double min, double max) {
        manualHorizontalAxis = new MinMax(min, max);
    }

    /**
     * Measures emsWidth copies of "m" at the current labelTextSize, so call it after
     * setLabelTextSize for a matching width; 0 gives a width of 0.
     */
    public void setVerticalLabelWidthEms(int emsWidth) {
        Paint tempPaint = new Paint();
        tempPaint.setTextSize(labelTextSize);
        String ems = "";
        for (int i = 0; i < emsWidth; i++) {
            ems += "m";
        }
        this.verticalLabelWidth = tempPaint.measureText(ems);
    }

    // Setter
    public void setGraphViewStyle(GraphViewStyle graphViewStyle) {
        this.graphViewStyle = graphViewStyle;
    }

    /**
     * Only affects label count when the horizontal label cache is rebuilt, for example after
     * redraw(true).
     */
    public void setHorizontalLabelWidth(float horizontalLabelWidth) {
        this.horizontalLabelWidth = horizontalLabelWidth;
    }

    public void setLabelFormatter(LabelFormatter labelFormatter) {
        this.labelFormatter = labelFormatter;
    }

    public void setLabelTextSize(float labelTextSize) {
        this.labelTextSize = labelTextSize;
    }

    public void setLegendAlign(GraphViewLegend.Align legendAlign) {
        this.legendAlign = legendAlign;
    }

    public void setMaxHorizontalAxisTicks(int maxHorizontalAxisTicks) {
        this.maxHorizontalAxisTicks = maxHorizontalAxisTicks;
    }

    public void setMaxVerticalAxisTicks(int maxVerticalAxisTicks) {
        this.maxVerticalAxisTicks = maxVerticalAxisTicks;
    }

    /**
     * Switches both axes between cached absolute labels and tick-generator labels.
     */
    public void setNiceAxisLabels(boolean niceAxisLabels) {
        this.niceAxisLabels = niceAxisLabels;
    }

    public void setQueueAnimations(boolean queueAnimations) {
        this.queueAnimations = queueAnimations;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setVerticalLabelHeight(float verticalLabelHeight) {
        this.verticalLabelHeight = verticalLabelHeight;
    }

    public void setVerticalLabelWidth(float verticalLabelWidth) {
        this.verticalLabelWidth = verticalLabelWidth;
    }

    public void setVerticalPadding(float verticalPadding) {
        this.verticalPadding = verticalPadding;
    }

}

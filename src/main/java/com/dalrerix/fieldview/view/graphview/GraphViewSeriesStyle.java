package com.dalrerix.fieldview.view.graphview;

/**
 * Immutable colours and thickness for one series; fields and getters expose the same values.
 */
public class GraphViewSeriesStyle {
    /**
     * The thickness of the line that is drawn.
     */
    public final int lineThickness;
    /**
     * The colour used to fill the area below the line (0 for no fill).
     */
    public final int lineFill;
    private static final int COLOUR_TRANSPARENT = 0;
    /**
     * The colour of the line.
     */
    public final int lineColour;

    /**
     * The line colour is also used as fill colour; the second argument is not used.
     */
    public GraphViewSeriesStyle(int lineColour, int secondColour) {
        this(lineColour, lineColour, 0);
    }

    /**
     * Constructs a new GraphViewSeriesStyle.
     *
     * @param lineColour    The colour of the line.
     * @param lineFill      The colour of the area below the line.
     * @param lineThickness The thickness of the line.
     */
    public GraphViewSeriesStyle(int lineColour, int lineFill, int lineThickness) {
        this.lineColour = lineColour;
        this.lineFill = lineFill;
        this.lineThickness = lineThickness;
    }

    public int getLineColour() {
        return lineColour;
    }

    public int getLineFill() {
        return lineFill;
    }

    public int getLineThickness() {
        return lineThickness;
    }

    /**
     * A fill colour of 0, fully transparent, means no fill is drawn.
     */
    public boolean hasLineFill() {
        return lineFill != 0;
    }
}

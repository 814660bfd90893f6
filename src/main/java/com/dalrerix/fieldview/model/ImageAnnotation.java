package com.dalrerix.fieldview.model;

/**
 * The drawing tools of the photo annotation screen: the shapes that can be drawn, the straight
 * line being dragged out and the stroke width.
 */
public class ImageAnnotation {

    private ImageAnnotation() {
    }

    /**
     * The shape a touch draws. The _FILLED shapes are drawn with a fill instead of a stroke, and
     * TEXT places a text box instead of drawing.
     */
    public enum Shape {
        PEN, RECT, OVAL, LINE, ARROW, RECT_FILLED, OVAL_FILLED, TEXT
    }

    /**
     * A straight line from its start point to its end point, in view coordinates.
     */
    public static class Line {
        public float startX;
        public float startY;
        public float endX;
        public float endY;

        /**
         * Starts as a zero-length line at the origin, the same state reset() returns it to.
         */
        public Line() {
        }

        public Line(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }

        /**
         * Collapses the line to a zero-length line at the origin.
         */
        public void reset() {
            startX = 0;
            startY = 0;
            endX = 0;
            endY = 0;
        }
    }

    /**
     * Stroke widths in pixels.
     */
    public static class Width {
        /**
         * 8 pixels. It must stay equal to the drawing view's initial stroke, or a new annotation
         * will start at a different width than the view shows.
         */
        private static final float DEFAULT = 8f;

        private Width() {
        }

        /**
         * The width a new annotation starts with, the same as the drawing view's initial stroke.
         */
        public static float getDefault() {
            return DEFAULT;
        }
    }
}

/*
 * Builds a preview pin icon from the unselected marker drawable, redrawn onto a fresh bitmap. A
 * coloured shape chosen by POI type and a white one-character label are drawn on top. All state is
 * static: loading the drawable sets width and height, calculateSizes derives every inner size from
 * them, and the shapes and label draw onto the shared canvas with the shared paint. Each call
 * replaces the paint, canvas and sizes, so one icon must be finished before the next begins.
 */
package com.dalrerix.fieldview.plan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.POIType;

import java.lang.ref.WeakReference;

public class PreviewMarkerIconRenderer {


    private static int width;
    private static int height;

    private static WeakReference<Context> context;
    private static Paint paint;
    private static Canvas canvas;

    private static int innerShapeSquareWidth;
    private static int innerShapeSquareHeight;
    private static int innerShapeCircleSize;
    private static int innerShapeDiamondSize;
    private static int marginOnSquareInnerShapeWidth;
    private static int marginOnSquareInnerShapeHeight;
    private static int innerShapeOffsetFromTop;
    private static int innerLabelTextHeightInPixels;

    private static int innerTextLabelOffsetFromTop;

    /**
     * Every size is a fraction of the bitmap, and both square margins use the width, so the shapes
     * are centred in the top width-by-width area. For a 40x60 bitmap this gives a 20x24 square
     * with margins 10 and 8, a circle of 30, a diamond of 34, a circle centre at y 19, a label
     * baseline at 25 and a text size of 16.
     */
    private static void calculateSizes() {

        int markerW = PreviewMarkerIconRenderer.width;
        innerShapeSquareWidth = (int)(markerW * 0.5f);
        innerShapeSquareHeight = (int)(markerW * 0.6f);
        innerShapeCircleSize = (int)(markerW * 0.75f);
        innerShapeDiamondSize = (int)(markerW * 0.85f);
        innerShapeOffsetFromTop = (int)(PreviewMarkerIconRenderer.height * 0.32);
        marginOnSquareInnerShapeWidth = (markerW - innerShapeSquareWidth) / 2;
        marginOnSquareInnerShapeHeight = (markerW - innerShapeSquareHeight) / 2;

        innerTextLabelOffsetFromTop = (int)((PreviewMarkerIconRenderer.height * 0.42f));
        innerLabelTextHeightInPixels = (int)(markerW * 0.4f);
    }


    public static Bitmap makePreviewIcon(Context context, POIType type, final String label) {
        return makePreviewIcon(context, type, Color.RED, label);
    }

    public static Bitmap makePreviewIcon(Context context, POIType type, final int colorOfIcon, final String label) {

        // Only the first character is kept, and a null or empty label draws nothing visible.
        String labelToDisplay = !TextUtils.isEmpty(label) ? TextUtils.substring(label, 0, 1) : "";
        return make(context, false, type, colorOfIcon, labelToDisplay);
    }

    private static Bitmap make(Context context, boolean marker, POIType type, int colorOfIcon, String label) {
        // The outline step must run first, because it creates the canvas and sets the sizes that
        // the shape and label steps read.
        Bitmap resizeAbleBitmap = setUpAndDrawOutline(context, marker);
        drawTypeShape(type, colorOfIcon);
        drawPoiLabel(label);
        return resizeAbleBitmap;
    }

    private static Bitmap setUpAndDrawOutline(Context context, boolean selected) {
        PreviewMarkerIconRenderer.context = new WeakReference<Context>(context);
        setUpPainter();
        return drawMarkerOutline(selected);
    }


    private static void drawTypeShape(POIType markerType, int colorOfIcon) {
        // A type without a case here gets no shape, leaving only the outline and the label.
        switch (markerType) {
            case TASK:
                drawCircle(colorOfIcon);
                break;
            case FORM:
                drawSquare(colorOfIcon);
                break;
            case PROCESS:
                drawDiamond(colorOfIcon);
                break;
            case ASSET:
                drawTag(colorOfIcon);
                break;
        }
    }

    private static void drawCircle(int colorOfIcon) {
        paint.setColor(colorOfIcon);
        // The circle is centred horizontally, with its centre at innerShapeOffsetFromTop, and the
        // fresh paint's default style fills it.
        canvas.drawCircle(width / 2, innerShapeOffsetFromTop, innerShapeCircleSize / 2, paint);
    }

    private static void drawDiamond(int colorOfIcon) {

        Point[] points = getDiamondCoordinates();

        paint.setColor(colorOfIcon);
        Path path = new Path();
        paint.setStyle(Paint.Style.FILL);
        path.moveTo(points[0].x, points[0].y);
        path.lineTo(points[1].x, points[1].y);
        path.lineTo(points[2].x, points[2].y);
        path.lineTo(points[3].x, points[3].y);
        path.lineTo(points[0].x, points[0].y);

        canvas.drawPath(path, paint);
    }

    private static Point[] getDiamondCoordinates() {
        // The points lie on a width-by-width square. For width 40 and a diamond size of 34 the
        // offset is 3, giving (20,3), (37,20), (20,37) and (3,20).
        int offset = (width - innerShapeDiamondSize) / 2;
        Point p1 = new Point(width / 2, offset);
        Point p2 = new Point(width - offset, width / 2);
        Point p3 = new Point(width / 2, width - offset);
        Point p4 = new Point(offset, width / 2);
        return new Point[]{p1, p2, p3, p4};
    }

    private static void drawSquare(int colorOfIcon) {
        paint.setColor(colorOfIcon);

        float left = marginOnSquareInnerShapeWidth;
        float top = marginOnSquareInnerShapeHeight;
        float right = marginOnSquareInnerShapeWidth + innerShapeSquareWidth;
        float bottom = marginOnSquareInnerShapeHeight + innerShapeSquareHeight;
        canvas.drawRect(left, top, right, bottom, paint);
    }

    private static void drawTag(int colorOfIcon) {
        //Draw a tag with a point at the bottom
        paint.setColor(colorOfIcon);
        paint.setStyle(Paint.Style.FILL);

        // This local width shadows the static field, hence the qualified name below. With a square
        // width of 20, a height of 24 and a margin of 8, the tag spans x 11 to 29 and y 8 to 32.
        // Its tip sits at bottom * 1.25 = 40, and filling closes the path back to its start.
        float width = innerShapeSquareWidth * 0.9f;
        float left = (PreviewMarkerIconRenderer.width - width) / 2;
        float right = left + width;
        float top = marginOnSquareInnerShapeHeight;
        float bottom = marginOnSquareInnerShapeHeight + innerShapeSquareHeight;
        Path path = new Path();
        path.moveTo(left, bottom);
        path.lineTo(left, top);
        path.lineTo(right, top);
        path.lineTo(right, bottom);
        path.lineTo((left + right) / 2, (float)(bottom * 1.25));
        canvas.drawPath(path, paint);
    }

    private static void drawPoiLabel(String label) {
        drawLabel(label, Color.WHITE, innerLabelTextHeightInPixels, innerTextLabelOffsetFromTop);
    }

    private static void drawLabel(String label, int color, int textHeight, int labelOffsetFromTop) {
        label = label == null ? "" : label;
        paint.setColor(color);
        paint.setTextSize(textHeight);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        // The text is centred on the given x, one pixel left of the middle, with its baseline at
        // labelOffsetFromTop.
        canvas.drawText(label, (PreviewMarkerIconRenderer.width / 2) - 1, labelOffsetFromTop, paint);
    }

    private static void setUpPainter() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    // Must return a new Bitmap, otherwise we get a Exception
    private static Bitmap drawMarkerOutline(boolean selected) {
        // Decoding sets width and height, which both the new bitmap and calculateSizes need, so it
        // has to come first. The drawable is then scaled into a rect that covers the whole new
        // bitmap.
        Bitmap bitmap = loadMarkerBitmap(selected);
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap resizedBitmap = Bitmap.createBitmap(width, height, conf);

        canvas = new Canvas(resizedBitmap);
        Rect rect = new Rect(0, 0, width, height);

        calculateSizes();
        canvas.drawBitmap(bitmap, null, rect, paint);
        return resizedBitmap;
    }

    private static Bitmap loadMarkerBitmap(boolean selected) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        // Decodes at the resource's own pixel size with no density scaling, so the icon's size
        // follows the resource.
        options.inScaled = false;
        // makePreviewIcon passes false, so previews use the unselected drawable.
        int markerResource = selected ? R.drawable.ic_marker_selected : R.drawable.ic_marker_unselected;

        Bitmap bitmap = BitmapFactory.decodeResource(context.get().getResources(), markerResource, options);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        return bitmap;
    }

}

/*
 * Builds marker icon bitmaps in three steps. First it loads the state's marker drawable and draws
 * it onto a new ARGB_8888 bitmap of the same size. Then it optionally draws a filled shape chosen
 * by POI type. Finally it draws a bold label centred across the top of the marker. The context,
 * canvas, paint, width, height and every derived size are static fields shared by all calls. Each
 * icon overwrites them, and the shape and label helpers only work after setUpAndDrawOutline has
 * filled them in for the current icon.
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
import com.dalrerix.fieldview.model.Marker;
import com.dalrerix.fieldview.model.POIType;
import com.dalrerix.fieldview.util.Colour;

import java.lang.ref.WeakReference;

public class MarkerIconRenderer {
    /**
     * Held weakly and replaced on every icon build. drawMultiplePoiLabel and loadMarkerBitmap read
     * it back through get().
     */
    private static WeakReference<Context> context;
    private static Canvas canvas;
    private static Paint paint;

    public static enum MarkerIconState {
        SELECTED, UNSELECTED, PENDING_CUT
    }

    private static int height;
    private static int width;

    private static int innerShapeSquareWidth;
    private static int innerShapeSquareHeight;
    private static int innerShapeCircleSize;
    private static int innerShapeDiamondSize;
    private static int innerShapeOffsetFromTop;
    private static int marginOnSquareInnerShapeWidth;
    private static int marginOnSquareInnerShapeHeight;
    private static int innerTextLabelOffsetFromTop;
    private static int innerLabelTextHeightInPixels;
    private static int multiplePoiLabelTextHeightInPixels;
    private static int innerTextLabelOffsetFromTopForMultiplePOI;

    /**
     * Must run after width and height come from the loaded marker. Example, width 100 and height
     * 120: the square is 50x60, the circle 75, the diamond 85, the shape offset 38, the margins 25
     * and 20, the label offsets 50 and 57, and the text sizes 40 and 65. The square height and
     * both margins come from width, not height.
     */
    private static void calculateSizes() {
        // Inner shape and label sizes as fractions of the marker bitmap's size

        innerShapeSquareWidth = (int) (width*0.5F);
        innerShapeSquareHeight = (int) (width*0.6F);
        innerShapeCircleSize = (int) (width*0.75F);
        innerShapeDiamondSize = (int) (width*0.85F);

        innerShapeOffsetFromTop = (int) (height*0.32);
        marginOnSquareInnerShapeWidth = (width-innerShapeSquareWidth)/2;
        marginOnSquareInnerShapeHeight = (width-innerShapeSquareHeight)/2;

        innerTextLabelOffsetFromTop = (int) (height*0.42F);
        innerTextLabelOffsetFromTopForMultiplePOI = (int) (height*0.48F);
        innerLabelTextHeightInPixels = (int) (width*0.4F);
        multiplePoiLabelTextHeightInPixels = (int)(width*0.65F);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse. A null or
     * empty colour falls back to gray.
     */
    public static Bitmap makeIconForOnePOI(Context context, Marker markerToShow, String label) {
        POIType taskOrForm = getTypeFromTaskTypeId(markerToShow.getTaskTypeId());
        String markerColour = markerToShow.getColour();

        int colour;
        if (!TextUtils.isEmpty(markerColour)) {
            colour = Color.parseColor(markerColour);
        } else {
            //TODO: Get this from FieldView colours.
            colour = Color.GRAY;
        }

        MarkerIconState state = markerToShow.isSelected() ? MarkerIconState.SELECTED : MarkerIconState.UNSELECTED;
        return make(context, state, taskOrForm, colour, label);
    }

    private static POIType getTypeFromTaskTypeId(int taskTypeId) {
        // Task type 750 is drawn as a form; anything else is drawn as a task.
        switch (taskTypeId) {
            case 750:
                return POIType.FORM;
            default:
                return POIType.TASK;
        }
    }

    /**
     * Draws no type shape, only the count text over the outline.
     */
    public static Bitmap makeIconForPOICount(Context context, Marker markerToShow, String number) {
        MarkerIconState state = markerToShow.isSelected() ? MarkerIconState.SELECTED : MarkerIconState.UNSELECTED;
        Bitmap bitmap = setUpAndDrawOutline(context, state);
        drawMultiplePoiLabel(number, markerToShow.isSelected());
        return bitmap;
    }

    /**
     * The steps must run in this order. drawTypeShape and drawPoiLabel paint onto the canvas and
     * use the sizes that setUpAndDrawOutline prepares.
     */
    protected static Bitmap make(Context context, MarkerIconState state, POIType pinType, int colour, String innerText) {
        Bitmap bitmap = setUpAndDrawOutline(context, state);
        drawTypeShape(pinType, colour);
        drawPoiLabel(innerText, colour);
        return bitmap;
    }

    /**
     * Stores the context before anything reads it, and gives each icon a fresh paint before the
     * outline is drawn.
     */
    private static Bitmap setUpAndDrawOutline(Context context, MarkerIconState state) {
        MarkerIconRenderer.context = new WeakReference<>(context);
        setUpPainter();
        return drawMarkerOutline(state);
    }

    private static void drawTypeShape(POIType type, int colour) {
        switch (type) {
            case TASK:
                drawCircle(colour);
                break;
            case FORM:
                drawSquare(colour);
                break;
            // getTypeFromTaskTypeId yields only TASK or FORM, so the diamond is drawn only when
            // make is called with PROCESS directly.
            case PROCESS:
                drawDiamond(colour);
                break;
            default:
                // None, error.
                break;
        }
    }

    private static void drawCircle(int colour){
        paint.setColor(colour);
        // With integer division, a width of 100 and a circle size of 75 give centre (50, shape
        // offset) and radius 37.
        canvas.drawCircle(width /2, innerShapeOffsetFromTop, innerShapeCircleSize /2, paint);
    }

    private static void drawDiamond(int colour){
        final Point[] polygonPoints = getDiamondCoordinates();

        paint.setColor(colour);
        Path diamondPath = new Path();
        paint.setStyle(Paint.Style.FILL);
        diamondPath.moveTo(polygonPoints[0].x, polygonPoints[0].y);
        diamondPath.lineTo(polygonPoints[1].x, polygonPoints[1].y);
        diamondPath.lineTo(polygonPoints[2].x, polygonPoints[2].y);
        diamondPath.lineTo(polygonPoints[3].x, polygonPoints[3].y);
        diamondPath.lineTo(polygonPoints[0].x, polygonPoints[0].y);
        canvas.drawPath(diamondPath,paint);
    }

    private static Point[] getDiamondCoordinates() {
        // With width 100 and diamond size 85, the inset is 7 and the points are (50,7), (93,50),
        // (50,93) and (7,50). The vertical positions come from width too.
        int diamondInset = (width - innerShapeDiamondSize)/2;
        Point topPoint = new Point(width /2, diamondInset);
        Point rightPoint = new Point(width -diamondInset, width /2);
        Point leftPoint = new Point(width /2, width -diamondInset);
        Point bottomPoint = new Point(diamondInset, width /2);

        return new Point[]{topPoint, rightPoint, leftPoint, bottomPoint};
    }

    private static void drawSquare(int colour){
        paint.setColor(colour);
        // With width 100, this rectangle runs from (25,20) to (75,80).
        canvas.drawRect(marginOnSquareInnerShapeWidth, marginOnSquareInnerShapeHeight,
                marginOnSquareInnerShapeWidth+ innerShapeSquareWidth, marginOnSquareInnerShapeHeight + innerShapeSquareHeight, paint);
    }

    private static void drawPoiLabel(String label, int shapeColour){
        // The text colour is taken from Colour.visibleContrast of the shape's fill colour.
        int textColour = Colour.visibleContrast(shapeColour);
        drawLabel(label, textColour, innerLabelTextHeightInPixels, innerTextLabelOffsetFromTop);
    }

    private static void drawMultiplePoiLabel(String label, boolean isSelected){
        // White text on a selected marker, otherwise the app's blue colour resource.
        final int selectedColor = context.get().getResources().getColor(R.color.blue);
        final int textColor = isSelected ? Color.WHITE : selectedColor;
        drawLabel(label, textColor, multiplePoiLabelTextHeightInPixels, innerTextLabelOffsetFromTopForMultiplePOI);
    }

    private static void drawLabel(String label, int textColour, int fontSize, int textPaddingTop) {
        // Null becomes an empty string, so drawText is never given null.
        if (label == null) {
            label = "";
        }

        paint.setColor(textColour);
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        // The y value is the text baseline, and x sits one pixel left of the bitmap's centre.
        // These paint settings last until the next setUpPainter call.
        canvas.drawText(label,(width / 2) - 1, textPaddingTop, paint);
    }

    /**
     * A new Paint per icon keeps the previous icon's colour, text size and bold setting from
     * carrying over.
     */
    private static void setUpPainter(){
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private static Bitmap drawMarkerOutline(MarkerIconState state){
        // This call must come first: it sets width and height, which the bitmap, the rect and
        // calculateSizes all use.
        Bitmap markerBitmap = MarkerIconRenderer.loadMarkerBitmap(state);
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bmp = Bitmap.createBitmap(width, height, conf);
        canvas= new Canvas(bmp);
        Rect rect = new Rect(0, 0, width, height);

        calculateSizes();

        // A null source rect draws the whole marker. It is scaled into rect, which matches its own
        // size.
        canvas.drawBitmap(markerBitmap, null, rect, paint);
        return bmp;
    }

    private static Bitmap loadMarkerBitmap(MarkerIconState state) {
        final BitmapFactory.Options bitmapLoadOptions = new BitmapFactory.Options();
        bitmapLoadOptions.outWidth = width;
        bitmapLoadOptions.outHeight = height;
        // inScaled false keeps the drawable's pixel size, with no density scaling. The loaded
        // bitmap, not these options, sets the final size.
        bitmapLoadOptions.inScaled = false;

        int markerResId = getMarkerResIdFromState(state);

        final Bitmap bitmap = BitmapFactory.decodeResource(context.get().getResources(), markerResId, bitmapLoadOptions);

        // These static sizes are replaced by every load, so each icon takes its size from its own
        // marker drawable.
        width = bitmap.getWidth();
        height = bitmap.getHeight();

        return bitmap;
    }

    private static int getMarkerResIdFromState(MarkerIconState state) {
        switch (state) {
            case SELECTED:
                return R.drawable.ic_marker_selected;
            case PENDING_CUT:
                return R.drawable.ic_marker_pending_cut;
            case UNSELECTED:
            default:
                return R.drawable.ic_marker_unselected;
        }
    }

    /**
     * Always gray and always PENDING_CUT, whatever colour or selection the marker carries.
     */
    public static Bitmap makeIconForMarkerToBeCut(Context context, Marker markerToShow, String label) {
        final POIType taskOrForm = getTypeFromTaskTypeId(markerToShow.getTaskTypeId());

        final int colour = Color.GRAY;
        MarkerIconState state = MarkerIconState.PENDING_CUT;
        return make(context, state, taskOrForm, colour, label);
    }
}

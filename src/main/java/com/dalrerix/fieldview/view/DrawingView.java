/*
 * Draws annotations onto a mutable copy of a bitmap and hosts an editable text box whose text is
 * later rendered into the same bitmap. Touch events flow from onTouchEvent through touch_start,
 * touch_move and touch_up, which update the shared path, rect and line for the current Shape.
 * onDraw previews the shape over the bitmap, and touch_up paints it into the bitmap for good. In
 * TEXT mode, taps instead create, unfocus or commit an EditText and two resize handles, which are
 * added to the parent FrameLayout. setBitmap must be called before drawing, because the bitmap
 * canvas it creates is where shapes and text are committed.
 */
package com.dalrerix.fieldview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.ImageAnnotation.Line;
import com.dalrerix.fieldview.model.ImageAnnotation.Shape;

public class DrawingView extends View {

    /**
     * A move counts only when the finger is at least this far from the reference point on both
     * axes; touch_move checks x and y separately.
     */
    private static final float TOUCH_TOLERANCE = 0.5f;

    /**
     * Mutable copy made by setBitmap; it holds every committed shape and text box. Null until
     * then, so onDraw draws nothing.
     */
    private Bitmap canvasBitmap;

    private Paint paint;
    private Paint bitmapPaint;

    private Path path;
    private RectF rect;
    /**
     * Scratch geometry for the shape being dragged; touch_start replaces it and resetShapes clears
     * it once the shape is committed.
     */
    private Line line;

    /**
     * Set on touch down; PEN mode moves this to the latest point, so for pens it is the last
     * sample rather than the start.
     */
    private float initialTouchX, initialTouchY;
    /**
     * Set after any touch_up and cleared by setBitmap, so hasBeenTouched reports edits made to the
     * current image.
     */
    private boolean hasTouched = false;
    private boolean hasMoved = false;
    private boolean drawingEnabled = true;

    private EditText currentTextEntry;
    private DrawingTextResizeHandleView leftHandle;
    private DrawingTextResizeHandleView rightHandle;
    /**
     * Draws into canvasBitmap; null until setBitmap, and commitTextEntry and touch_up rely on it.
     */
    private Canvas canvas;

    private Shape drawingShape;

    /**
     * Sizes in dp; adjustForDensity converts them to pixels once per construction.
     */
    private int handleSize = 10;
    private int handleArea = 45;
    private int initialWidth = 300;
    private int minimumWidth = 150;
    private int minimumHeight = 150;
    private float textboxTouchTolerance = 5;

    /**
     * Drag state for the text box and its handles; each value is an offset or raw screen
     * coordinate recorded on ACTION_DOWN.
     */
    int lastTextBoxTouchAction;
    float dragStartX;
    float dragStartY;
    float textBoxDragStartX;
    float textBoxDragStartY;
    float handleDragStartX;
    float handleDragStartWidth;
    float handleDragStartTextX;

    private int lastKnownTextHeight = 0;

    public DrawingView(Context context) {
        super(context);
        adjustForDensity(context);
        initComponents();
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adjustForDensity(context);
        initComponents();
    }

    /**
     * Scales the dp defaults to pixels, e.g. at density 2.0 handleArea goes from 45 to 90. The int
     * casts truncate.
     */
    private void adjustForDensity(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        handleSize = (int)(handleSize * density);
        handleArea = (int)(handleArea * density);
        initialWidth = (int)(initialWidth * density);
        minimumWidth = (int)(minimumWidth * density);
        minimumHeight = (int)(minimumHeight * density);
        textboxTouchTolerance = textboxTouchTolerance * density;
    }

    private void initComponents() {
        initPaint();
        initShapes();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(8);
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
    }

    private void initShapes() {
        path = new Path();
        rect = new RectF();
        line = new Line();
        drawingShape = Shape.PEN;
    }

    /**
     * Assumes the parent is a FrameLayout; text boxes and handles are placed in it using margins.
     */
    private FrameLayout getFrameLayout() {
        return (FrameLayout)getParent();
    }

    /**
     * Committed work comes from the bitmap and the in-progress shape is drawn over it as a live
     * preview, without changing the bitmap.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if(canvasBitmap == null) return;
        canvas.drawBitmap(canvasBitmap, 0, 0, bitmapPaint);
        drawCurrentShape(canvas);
    }

    /**
     * A new gesture restarts every shape at the touch point, so a preview never carries geometry
     * from an earlier stroke.
     */
    private void touch_start(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        rect = new RectF(x, y, x, y);
        line = new Line(x, y,x,y);
        initialTouchX = x;
        initialTouchY = y;
    }

    /**
     * Example: from (100,100), moving to (110,100.2) gives dy 0.2 and is ignored, even though dx
     * is 10.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - initialTouchX);
        float dy = Math.abs(y - initialTouchY);
        if (dx >= TOUCH_TOLERANCE && dy >= TOUCH_TOLERANCE) {
            switch (drawingShape) {
                case PEN:
                    handlePathMove(x, y);
                    break;
                case RECT:
                case OVAL:
                case RECT_FILLED:
                case OVAL_FILLED:
                    handleRectMove(x, y);
                    break;
                case LINE:
                    handleLineMove(x, y);
                    break;
                case ARROW:
                    handleArrowMove(x, y);
                    break;
            }
            hasMoved = true;
        }
    }

    /**
     * Uses the previous point as the control and the midpoint to the new point as the end, which
     * smooths the stroke. The reference then advances, so the next segment starts there.
     */
    private void handlePathMove(float x, float y) {
        path.quadTo(initialTouchX, initialTouchY, (x + initialTouchX) / 2, (y + initialTouchY) / 2);
        initialTouchX = x;
        initialTouchY = y;
    }

    private void handleRectMove(float x, float y) {
        float left = initialTouchX > x ? x : initialTouchX;
        float right = initialTouchX > x ? initialTouchX : x;
        float top = initialTouchY > y ? y : initialTouchY;
        float bottom = initialTouchY > y ? initialTouchY : y;
        rect = new RectF(left, top, right, bottom);
    }

    /**
     * The line ends at 90% of the drag, e.g. from (100,100) dragged to (200,100) it ends at
     * (190,100).
     */
    private void handleLineMove(float x, float y) {
        float startX = initialTouchX;
        float startY = initialTouchY;
        line.endX = startX + 0.9f * (x - startX);
        line.endY = startY + 0.9f * (y - startY);
    }

    /**
     * Builds the shaft and two head strokes in path, which is why PEN and ARROW share a drawing
     * case. The shaft is 90% of the drag, and each head stroke reaches about 20 units back from
     * the tip and 20 to the side.
     */
    private void handleArrowMove(float x, float y) {
        float startX = initialTouchX;
        float startY = initialTouchY;
        float dx = (x - startX) * 0.9f;
        float dy = (y - startY) * 0.9f;
        float endX = startX + dx;
        float endY = startY + dy;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);

        float length = 20;
        float headRatio;

        // Short drags use a ratio of 1. Example: from (0,0) dragged to (100,0), dx=90 and dist=90,
        // so headRatio is 20/90. That puts the head points at (70,20) and (70,-20), with the tip
        // at (90,0).
        if(length < dist) {
            headRatio = length / dist;
        } else {
            headRatio = 1.0f;
        }

        // Arrow head lines go back from the tip and out to either side of the shaft
        float backX = (1.0f - headRatio) * dx;
        float sideX = headRatio * dy;
        float backY = (1.0f - headRatio) * dy;
        float sideY = headRatio * dx;
        path.reset();
        path.moveTo(initialTouchX, initialTouchY);
        path.lineTo(endX, endY);
        // The first head stroke continues from the tip. Then moveTo returns to the tip so the
        // second stroke is not joined to the first.
        path.lineTo(startX + (backX - sideX), startY + (backY + sideY));
        path.moveTo(endX, endY);
        path.lineTo(backX + sideX + startX, backY - sideY + startY);
    }

    /**
     * Centres both handles vertically on the text box and horizontally on its left and right
     * edges. It reads the box's measured width and height, so results follow the latest layout.
     */
    private void updateTextHandles() {
        FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams)currentTextEntry.getLayoutParams();
        FrameLayout.LayoutParams leftHandleLayoutParams = (FrameLayout.LayoutParams)leftHandle.getLayoutParams();
        FrameLayout.LayoutParams rightHandleLayoutParams = (FrameLayout.LayoutParams)rightHandle.getLayoutParams();

        leftHandleLayoutParams.width = handleArea;
        leftHandleLayoutParams.height = handleArea;
        rightHandleLayoutParams.width = handleArea;
        rightHandleLayoutParams.height = handleArea;

        int topMargin = textLayoutParams.topMargin + currentTextEntry.getHeight() / 2 - handleArea / 2;
        int leftMargin =  textLayoutParams.leftMargin - handleArea / 2;

        leftHandleLayoutParams.setMargins(leftMargin, topMargin, 0, 0);
        rightHandleLayoutParams.setMargins(leftMargin + currentTextEntry.getWidth(), topMargin, 0, 0);

        leftHandle.setLayoutParams(leftHandleLayoutParams);
        rightHandle.setLayoutParams(rightHandleLayoutParams);
    }

    /**
     * Offsets recorded on down let a move apply the raw finger delta. For the left handle, lMod of
     * -1 makes a leftward drag widen the box. Example: width 300 and a 50px drag left gives 350,
     * and the box's left margin moves 50px left so its right edge stays put.
     */
    private boolean onTextHandleTouch(View v, MotionEvent event) {
        /* If left, then -1 for anti-mirroring. */
        boolean leftHandleBeingDragged = v == leftHandle;
        int lMod = leftHandleBeingDragged ? -1 : 1;

        FrameLayout.LayoutParams handleLayoutParams = (FrameLayout.LayoutParams)v.getLayoutParams();
        FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams)currentTextEntry.getLayoutParams();

        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleDragStartX = handleLayoutParams.leftMargin - event.getRawX();
                handleDragStartTextX = textLayoutParams.leftMargin - event.getRawX();
                handleDragStartWidth = textLayoutParams.width - lMod * event.getRawX();
                break;

            case MotionEvent.ACTION_MOVE:
                int draggedWidth = (int)(handleDragStartWidth + lMod * event.getRawX());

                // Moves that would make the width not greater than minimumWidth are ignored, and
                // the handle stays where it was.
                if(draggedWidth > minimumWidth) {
                    handleLayoutParams.setMargins((int)(handleDragStartX + event.getRawX()), handleLayoutParams.topMargin, 0, 0);
                    v.setLayoutParams(handleLayoutParams);

                    textLayoutParams.width = draggedWidth;

                    if(leftHandleBeingDragged) {
                        textLayoutParams.setMargins((int)(handleDragStartTextX + event.getRawX()), textLayoutParams.topMargin, 0, 0);
                    }

                    currentTextEntry.setLayoutParams(textLayoutParams);
                }
                break;
        }

        return true;
    }

    /**
     * A focused box returns false so the EditText handles touches itself, for cursor placement and
     * typing. Raw coordinates are used because the box moves under the finger.
     */
    private boolean onTextEntryTouch(View v, MotionEvent event) {
        if(currentTextEntry.hasFocus()) {
            return false;
        }

        FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams)v.getLayoutParams();

        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStartX = event.getRawX();
                dragStartY = event.getRawY();
                textBoxDragStartX = textLayoutParams.leftMargin - dragStartX;
                textBoxDragStartY = textLayoutParams.topMargin - dragStartY;
                lastTextBoxTouchAction = MotionEvent.ACTION_DOWN;
                break;

            case MotionEvent.ACTION_MOVE:
                // Dragging starts only after the finger passes the tolerance; once a move has been
                // applied, later moves follow without the check.
                if(lastTextBoxTouchAction == MotionEvent.ACTION_MOVE ||
                        Math.abs(event.getRawX() - dragStartX) > textboxTouchTolerance ||
                        Math.abs(event.getRawY() - dragStartY) > textboxTouchTolerance) {
                    textLayoutParams.setMargins((int)(event.getRawX() + textBoxDragStartX), (int)(event.getRawY() + textBoxDragStartY), 0, 0);
                    v.setLayoutParams(textLayoutParams);
                    updateTextHandles();
                    lastTextBoxTouchAction = MotionEvent.ACTION_MOVE;
                }
                break;

            case MotionEvent.ACTION_UP:
                // A release with no drag in between counts as a tap: it focuses the box and opens
                // the keyboard.
                if(lastTextBoxTouchAction == MotionEvent.ACTION_DOWN) {
                    currentTextEntry.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(currentTextEntry, 0);
                }
                break;

            default :
                return false;
        }

        return true;
    }

    /**
     * Creates the box at the touch point with initialWidth, focuses it and opens the keyboard,
     * then adds both handles. Creation has to come before anything reads currentTextEntry,
     * leftHandle or rightHandle.
     */
    private void setupTextEntry(int x, int y) {
        currentTextEntry = new EditText(getContext());
        currentTextEntry.setBackgroundResource(R.drawable.textborder);
        currentTextEntry.setMovementMethod(null);
        currentTextEntry.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        currentTextEntry.setMinimumHeight(minimumHeight);
        currentTextEntry.setGravity(Gravity.TOP);
        getFrameLayout().addView(currentTextEntry);

        FrameLayout.LayoutParams textLayoutParams =
                new FrameLayout.LayoutParams(initialWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.setMargins(x, y, 0, 0);
        currentTextEntry.setLayoutParams(textLayoutParams);
        setTextSettings();
        currentTextEntry.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(currentTextEntry, 0);

        lastKnownTextHeight = 0;

        currentTextEntry.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTextEntryTouch(v, event);
            }
        });

        leftHandle = new DrawingTextResizeHandleView(getContext(), handleArea, handleSize);
        rightHandle = new DrawingTextResizeHandleView(getContext(), handleArea, handleSize);

        getFrameLayout().addView(leftHandle);
        getFrameLayout().addView(rightHandle);

        leftHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTextHandleTouch(v, event);
            }
        });

        rightHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTextHandleTouch(v, event);
            }
        });

        // Handles are repositioned only when the box height changes, e.g. as typed text wraps onto
        // a new line.
        currentTextEntry.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int textHeight = bottom - top;
                if(textHeight != lastKnownTextHeight) {
                    lastKnownTextHeight = textHeight;
                    updateTextHandles();
                }
            }
        });

        // Long clicks are consumed so nothing else acts on them.
        currentTextEntry.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        updateTextHandles();
    }

    /**
     * Geometry is captured before the views are removed from the layout. The box is then laid out
     * at the origin with its former size and drawn through a translated canvas, so its text lands
     * in the bitmap where it appeared. The transparent background keeps the border out of the
     * image.
     */
    private void commitTextEntry() {
        int originalLeft = currentTextEntry.getLeft();
        int originalTop = currentTextEntry.getTop();
        int originalWidth = currentTextEntry.getWidth();
        int originalHeight = currentTextEntry.getHeight();

        currentTextEntry.clearFocus();
        currentTextEntry.setBackgroundResource(android.R.color.transparent);
        currentTextEntry.setInputType(currentTextEntry.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        getFrameLayout().removeView(currentTextEntry);
        getFrameLayout().removeView(leftHandle);
        getFrameLayout().removeView(rightHandle);
        currentTextEntry.layout(0, 0, originalWidth, originalHeight);
        canvas.save();
        canvas.translate(originalLeft, originalTop);
        currentTextEntry.draw(canvas);
        canvas.restore();
        currentTextEntry = null;
        leftHandle = null;
        rightHandle = null;
    }

    /**
     * Commits any open text box; with none, nothing happens.
     */
    public void endCurrentDrawing() {
        if(currentTextEntry != null) {
            commitTextEntry();
        }
    }

    private void unfocusTextEntry() {
        currentTextEntry.clearFocus();
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentTextEntry.getWindowToken(), 0);
    }

    /**
     * Each tap on the drawing area moves the text state on by one step: no box creates one, a
     * focused box loses focus and hides the keyboard, and an unfocused box is committed.
     */
    private void handleTextTouch(float x, float y) {
        if(currentTextEntry == null) {
            setupTextEntry((int)x, (int)y);
        }
        else if(currentTextEntry.hasFocus()) {
            unfocusTextEntry();
        }
        else {
            commitTextEntry();
        }
    }

    /**
     * Shapes reach the bitmap only if the finger moved. A tap without movement draws a dot, and
     * only in PEN mode.
     */
    private void touch_up(float x, float y) {
        if(drawingShape == Shape.TEXT) {
            handleTextTouch(x, y);
        }
        else if(hasMoved) {
            drawCurrentShape(canvas);
            resetShapes();
        }
        else {
            drawDot(canvas);
        }

        hasTouched = true;
        hasMoved = false;
    }

    private void resetShapes() {
        path.reset();
        rect.setEmpty();
        line.reset();
    }

    private void drawCurrentShape(Canvas canvas) {
        switch (drawingShape) {
            case PEN:
            case ARROW:
                canvas.drawPath(path, paint);
                break;
            case RECT:
            case RECT_FILLED:
                canvas.drawRect(rect, paint);
                break;
            case OVAL:
            case OVAL_FILLED:
                canvas.drawOval(rect, paint);
                break;
            case LINE:
                canvas.drawLine(line.startX, line.startY, line.endX, line.endY, paint);
                break;
        }
    }

    private void drawDot(Canvas canvas) {
        // The dot's radius equals the stroke width, so its diameter is twice the line thickness.
        if(drawingShape.equals(Shape.PEN)) {
            Paint fillPaint = new Paint(paint);
            fillPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(initialTouchX, initialTouchY, fillPaint.getStrokeWidth(), fillPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!drawingEnabled) return false;

        float x = event.getX();
        float y = event.getY();

        // Returns true even for unhandled actions so the view keeps receiving the rest of the
        // gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up(x, y);
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Any open text box is committed before the mode changes, and the paint style follows the new
     * shape, filled or stroked.
     */
    public void setDrawingShape(Shape shape) {
        endCurrentDrawing();
        drawingShape = shape;
        setFill(isFillable(drawingShape));
    }

    private boolean isFillable(Shape shape) {
        return shape.equals(Shape.RECT_FILLED) || shape.equals(Shape.OVAL_FILLED);
    }

    public void setDrawingColour(int colour) {
        paint.setColor(colour);
        setTextSettings();
    }

    /**
     * Drawing happens on a new ARGB_8888 copy, so the passed bitmap is not drawn on. Edits on the
     * previous bitmap are replaced.
     */
    public void setBitmap(Bitmap b) {
        canvasBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(b, 0, 0, new Paint());
        hasTouched = false;
        invalidate();
    }

    public void setFill(boolean fill) {
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
    }

    public void setLineWidth(float width) {
        paint.setStrokeWidth(width);
        setTextSettings();
    }

    /**
     * Text size follows stroke width plus 8, e.g. the default width of 8 gives size 16.
     */
    private void setTextSettings() {
        if(currentTextEntry == null)
            return;

        currentTextEntry.setTextColor(paint.getColor());
        currentTextEntry.setTextSize(paint.getStrokeWidth() + 8);
    }


    /**
     * Returns the live backing bitmap that later drawing keeps modifying.
     */
    public Bitmap getBitmap() { return canvasBitmap; }

    public boolean hasBeenTouched() { return hasTouched; }

    public void setDrawingEnabled(boolean enabled) {
        drawingEnabled = enabled;
    }

}

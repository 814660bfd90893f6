/*
 * Captures a finger-drawn signature in an offscreen bitmap. Each stroke is built as a smoothed
 * path; when the finger lifts, the stroke, or a dot for a tap, is baked into the bitmap. Every
 * lift restarts a 1.5-second timer, and every new press cancels it, so the listener gets the
 * bitmap only once drawing pauses. Until the first touch, a prompt string is drawn instead of the
 * bitmap. The bitmap is recreated blank on each size change, which drops earlier strokes.
 */
package com.dalrerix.fieldview.view.form;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.interfaces.OnSignatureDrawnListener;

/** @noinspection WeakerAccess, FieldCanBeLocal, unused */
public class SignatureDrawingView extends View
{
	/**
	 * Minimum movement in pixels, on either axis, before a move extends the path; smaller jitter
	 * is ignored.
	 */
	private static final int TOUCH_TOLERANCE        = 4;
	private static final int TEXT_SIZE              = 16;
	private static final int TEXT_COLOUR            = 0xffaaaaaa;
	private static final int BACKGROUND_COLOUR      = 0xffffffff;
	private static final int LINE_COLOUR            = 0xff000000;
	private static final int LINE_WIDTH             = 2;
	/**
	 * Milliseconds after a finger lift before the listener receives the bitmap.
	 */
	private static final int CALLBACK_RUNNABLE_DELAY= 1500;

	private Paint                       backgroundPaint;
	private Paint                       bitmapPaint;
	private Paint                       dotPaint;
	private Paint                       pathPaint;
	private Paint                       textPaint;
	private Bitmap                      bitmap;
	private Canvas                      canvas;
	private Path                        path;
	private float                       touchX;
	private float                       touchY;
	/**
	 * Set once a stroke passes the tolerance; at lift it decides between a line and a dot, then
	 * resets.
	 */
	private boolean                     hasMoved                = false;
	/**
	 * Switches onDraw from the prompt to the drawing; only clearDrawing sets it back to false.
	 */
	private boolean                     userHasTouched          = false;
	/**
	 * When false, touches are still consumed, but nothing is drawn and no callback is scheduled.
	 */
	private boolean                     canDraw                 = true;
	private String                      defaultText;
	private OnSignatureDrawnListener    onSignatureDrawnListener;
	/**
	 * Handler() binds to the looper of the constructing thread, normally the UI thread.
	 */
	private Handler                     handler                 = new Handler();
	private Runnable                    callbackRunnable        = new Runnable()
	{
		@Override
		public void run()
		{
			if(onSignatureDrawnListener != null)
			{
				// Passes the same bitmap object the view keeps drawing into.
				onSignatureDrawnListener.signatureDrawn(getBitmap());
			}
		}
	};


	public SignatureDrawingView(Context context)
	{
		super(context);
		initialize();
	}

	public SignatureDrawingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	private void initialize()
	{
		initDefaultText();
		initBitmapPaint();
		initPathPaint();
		initTextPaint();
		initDotPaint();
		initBackgroundPaint();
	}

	private void initDefaultText()
	{
		Context context = this.getContext();
		// In the layout editor the string lookup is skipped; defaultText stays null and onDraw
		// takes the bitmap branch.
		if(context!=null && !isInEditMode())
		{
			defaultText = context.getString(R.string.please_sign_here);
		}
	}

	private void initBitmapPaint()
	{
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
	}

	private void initPathPaint()
	{
		path = new Path();
		pathPaint = new Paint();
		pathPaint.setAntiAlias(true);
		pathPaint.setDither(true);
		pathPaint.setColor(LINE_COLOUR);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeWidth(LINE_WIDTH);
	}

	private void initTextPaint()
	{
		textPaint = new Paint();
		textPaint.setColor(TEXT_COLOUR);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(TEXT_SIZE);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	private void initDotPaint()
	{
		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setDither(true);
		dotPaint.setStyle(Paint.Style.FILL);
	}

	private void initBackgroundPaint()
	{
		backgroundPaint = new Paint();
		backgroundPaint.setColor(BACKGROUND_COLOUR);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// The new bitmap is filled with the background colour, and the old contents are discarded.
		bitmap  = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas  = new Canvas(bitmap);
		canvas.drawPaint(backgroundPaint);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(!userHasTouched && defaultText!=null)
		{
			float defaultTextWidth  = textPaint.measureText(defaultText);
			// Centres the prompt horizontally with its baseline 20 px above the bottom, e.g. width
			// 300 and text width 100 give left 100.
			float left              = (canvas.getWidth() - defaultTextWidth) / 2;
			float bottom            = canvas.getHeight()-20;

			canvas.drawColor(BACKGROUND_COLOUR);
			canvas.drawText(defaultText,left, bottom, textPaint);
		}
		else
		{
			canvas.drawColor(BACKGROUND_COLOUR);
			// The bitmap holds finished strokes, while the path holds the stroke still in
			// progress.
			canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
			canvas.drawPath(path, pathPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(!canDraw)
		{
			return true;
		}

		userHasTouched = true;
		// Stops parents such as scroll views from taking over the gesture in the middle of a
		// stroke.
		getParent().requestDisallowInterceptTouchEvent(true);
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				// A new press cancels any pending callback.
				clearPendingCallback();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				clearPendingCallback();
				// Cleared first so each lift leaves exactly one pending callback.
				postDelayedCallback();
				break;
		}
		return true;
	}

	private void touch_start(float x, float y)
	{
		path.reset();
		path.moveTo(x, y);
		touchX = x;
		touchY = y;
	}

	private void touch_move(float x, float y)
	{
		float dx = Math.abs(x - touchX);
		float dy = Math.abs(y - touchY);
		if(dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
		{
			// Draws a curve to the midpoint, using the last point as the control. For example,
			// last (10,10) and now (20,10) give a curve to (15,10); dx is 10, which passes the
			// tolerance of 4.
			path.quadTo(touchX, touchY, (x + touchX) / 2, (y + touchY) / 2);
			touchX = x;
			touchY = y;
			hasMoved = true;
		}
	}

	private void touch_up()
	{
		if(hasMoved)
		{
			// The path is reset after baking so onDraw does not draw the stroke a second time on
			// top of the bitmap.
			path.lineTo(touchX, touchY);
			canvas.drawPath(path, pathPaint);
			path.reset();
		}
		else
		{
			// A tap without movement leaves a dot of radius 2 at the press point.
			canvas.drawCircle(touchX, touchY, 2, dotPaint);
		}
		hasMoved = false;
	}

	public void clearPendingCallback()
	{
		handler.removeCallbacks(callbackRunnable);
	}

	public void postDelayedCallback()
	{
		postDelayedCallback(CALLBACK_RUNNABLE_DELAY);
	}

	public void postDelayedCallback(int delayMillis)
	{
		handler.postDelayed(callbackRunnable, delayMillis);
	}

	public void clearDrawing()
	{
		handler.removeCallbacks(callbackRunnable);
		// Before the first size change there is no canvas, so only the pending callback is
		// cancelled.
		if(canvas!=null)
		{
			canvas.drawPaint(backgroundPaint);
			this.invalidate();
			userHasTouched = false;
		}
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public boolean getCanDraw()
	{
		return canDraw;
	}

	public void setCanDraw(boolean canDraw)
	{
		this.canDraw = canDraw;
	}

	public void setOnSignatureDrawnListener(OnSignatureDrawnListener onSignatureDrawnListener)
	{
		this.onSignatureDrawnListener = onSignatureDrawnListener;
	}

	public boolean userHasTouched()
	{
		return userHasTouched;
	}
}

/*
 * Draws a round compass that points from the device's current location towards a destination and
 * shows the distance to it in metres or kilometres. Until a location pair arrives it shows a
 * centred "waiting" message, which fades out on the first setBearing call before the bearing is
 * applied. onMeasure forces a square size and derives every drawing dimension from that width.
 * Location updates (setBearing) and orientation updates (onOrientationChange) both feed
 * onDirectionChange, which turns bearing, azimuth and declination into the pointer angle and
 * redraws the view.
 */
package com.dalrerix.fieldview.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.interfaces.OnOrientationChangeListener;
import com.dalrerix.fieldview.util.Dimension;
import com.dalrerix.fieldview.util.LocationUtils;
import com.dalrerix.fieldview.util.SimpleAnimatorListener;
import com.dalrerix.fieldview.util.TypefaceUtil;

import java.text.DecimalFormat;

public class CompassView extends View implements OnOrientationChangeListener {

	private static final int ALPHA_ANIMATION_DURATION = 500;

	private static final int CIRCLE_STROKE_COLOUR = 0xFF33B5E5;
	private static final int CIRCLE_STROKE_WIDTH_DP = 8;
	private static final int DISTANCE_TEXT_COLOUR = 0xFFAAAAAA;

	private Location currentLocation;
	private Location destination;

	/**
	 * All angles are in degrees. bearing is from currentLocation to destination, distance is in
	 * metres, orientation is the latest azimuth and direction is the screen angle at which the
	 * pointer is drawn.
	 */
	private float bearing, distance, direction, declination, orientation;

	/**
	 * These are set in initSizeValues from the measured width, so they stay zero until the first
	 * measure pass.
	 */
	private float centerX, centerY, radius, pointerHeightPx, pointerBaseSweepAngle, bearingTextPaddingPx;

	private Paint circlePaint, distanceValuePaint, distanceUnitPaint, pointerPaint, bearingTextPaint;
	private Paint debugPaint;

	private boolean drawPointer = true;
	private boolean drawBearingText = false;
	private boolean drawDebugInfo = false;

	/**
	 * Built lazily on the first waiting draw; setBearing also reads a non-null value as a sign
	 * that the message was shown and needs fading out.
	 */
	private StaticLayout waitingTextLayout;

	/**
	 * Created only once, so the fade runs at most once; after it ends the field stays non-null but
	 * not running.
	 */
	private ValueAnimator alphaAnimator;

	public CompassView(Context context) {
		super(context);
		init();
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CompassView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(Dimension.convertDPtoPX(CIRCLE_STROKE_WIDTH_DP));
		circlePaint.setColor(CIRCLE_STROKE_COLOUR);

		distanceValuePaint = new Paint();
		distanceValuePaint.setAntiAlias(true);
		distanceValuePaint.setColor(DISTANCE_TEXT_COLOUR);

		distanceUnitPaint = new Paint();
		distanceUnitPaint.setAntiAlias(true);
		distanceUnitPaint.setColor(DISTANCE_TEXT_COLOUR);

		pointerPaint = new Paint();
		pointerPaint.setAntiAlias(true);
		pointerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		pointerPaint.setColor(CIRCLE_STROKE_COLOUR);

		bearingTextPaint = new Paint();
		bearingTextPaint.setAntiAlias(true);
		bearingTextPaint.setColor(DISTANCE_TEXT_COLOUR);
		bearingTextPaint.setTextAlign(Paint.Align.CENTER);
		bearingTextPaint.setTypeface(TypefaceUtil.get(getContext(), "Roboto-Light.ttf"));

		// debugPaint exists only when drawDebugInfo is already true here, and drawDebug relies on
		// it.
		if (drawDebugInfo) {
			debugPaint = new Paint();
			debugPaint.setColor(0xFF00FF00);
			debugPaint.setTextAlign(Paint.Align.CENTER);
			debugPaint.setTextSize(Dimension.convertDPtoPX(18));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Takes the smaller of the measured width and height so the view is always square and the
		// circle fits both ways.
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if (width > height) {
			width = height;
		}
		setMeasuredDimension(width, width);
		initSizeValues(width);
	}

	/**
	 * Every size scales with width; e.g. width 1000 gives centre 500, radius 400, distance text
	 * about 226, unit text about 113, bearing text about 57 and a 75 px pointer.
	 */
	private void initSizeValues(float width) {
		centerX = centerY = width / 2;
		radius = width / 2 * .8f;

		distanceValuePaint.setTextSize(calculateDistanceTextSize(radius));
		distanceUnitPaint.setTextSize(distanceValuePaint.getTextSize() * .5f);
		bearingTextPaint.setTextSize(distanceValuePaint.getTextSize() * .25f);

		// Pointer height is 0.15 of the half-width while the radius is 0.8 of it, so the
		// height-to-radius ratio is always 0.1875.
		pointerHeightPx = centerX * .15f;
		pointerBaseSweepAngle = getPointerSweepAngle(radius, pointerHeightPx);

		bearingTextPaddingPx = bearingTextPaint.getTextSize() / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawCircle(canvas);

		// Nothing is drawn for the distance or the pointer until onBearingChange has stored both
		// locations; during the fade only the waiting text is shown.
		if (hasBearing()) {
			drawCompassText(canvas);
			if (drawPointer) {
				drawPointer(canvas);
			}
		} else {
			drawWaitingText(canvas);
		}

		if (drawDebugInfo) {
			drawDebug(canvas);
		}
	}

	private void drawCircle(Canvas canvas) {
		canvas.drawCircle(centerX, centerX, radius, circlePaint);
	}

	/**
	 * The pointer is a shape whose base follows the circle between the two tangent points seen
	 * from its tip, and whose tip sits pointerHeightPx outside the circle at direction.
	 */
	private void drawPointer(Canvas canvas) {
		PointF outer = getPerimeterPoint(radius + pointerHeightPx, direction);
		PointF inner = getPerimeterPoint(radius, direction + pointerBaseSweepAngle / 2);

		RectF rect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		// getPerimeterPoint counts angles anticlockwise from the top, whereas arcTo wants canvas
		// degrees measured clockwise from the positive x axis, so the start is recomputed with
		// atan2 from the inner point.
		float startAngle = (float) Math.toDegrees(Math.atan2((inner.y - centerY), (inner.x - centerX)));

		Path path = new Path();
		path.moveTo(inner.x, inner.y);
		// Sweeping clockwise by the full base angle from the direction + half-sweep point ends at
		// the direction - half-sweep point, so the base is centred on direction.
		path.arcTo(rect, startAngle, pointerBaseSweepAngle);
		path.lineTo(outer.x, outer.y);
		path.close();

		canvas.drawPath(path, pointerPaint);
	}

	/**
	 * sinTheta reduces to radius / h, the sine of the angle at the tip between the centre line and
	 * a tangent; the arc between the tangent points is 180 - 2·asin(r/h). With the 0.1875 ratio,
	 * r/h ≈ 0.842, asin ≈ 57.4°, giving a sweep of about 65.2°.
	 */
	private float getPointerSweepAngle(float radius, float heightPx) {
		float h = heightPx + radius;

		double sinTheta = 1 / Math.sqrt(Math.pow(h, 2) / Math.pow(radius, 2));

		return (float) (180 - Math.toDegrees(Math.asin(sinTheta) * 2));
	}

	/**
	 * Angle 0 is the top of the circle and positive angles run anticlockwise on screen: 90 gives
	 * (centerX - radius, centerY) and 270 gives (centerX + radius, centerY).
	 */
	private PointF getPerimeterPoint(float radius, float angle) {
		float x = (float) (centerX + radius * Math.sin(-angle / 180.0 * Math.PI));
		float y = (float) (centerY - radius * Math.cos(-angle / 180.0 * Math.PI));
		return new PointF(x, y);
	}

	private void drawCompassText(Canvas canvas) {
		int distanceMeters = (int) distance;
		// Only distances above 1000 m switch to km with one decimal; 1549 m shows as "1.5" km,
		// while exactly 1000 m stays "1000" m.
		String distance = String.valueOf(distanceMeters > 1000 ? formatDistance((float) distanceMeters / 1000) : distanceMeters);
		String unit = distanceMeters > 1000 ? "km" : "m";

		Rect distanceBounds = new Rect();
		Rect unitBounds = new Rect();

		distanceValuePaint.getTextBounds(distance, 0, distance.length(), distanceBounds);
		distanceUnitPaint.getTextBounds(unit, 0, unit.length(), unitBounds);

		float distanceWidth = distanceValuePaint.measureText(distance);
		float unitWidth = distanceUnitPaint.measureText(unit);

		// Starting half the combined width of number and unit left of centre centres the pair
		// horizontally.
		float xDistance = centerX - (distanceWidth / 2) - (unitWidth / 2);
		// Adding half the glyph height to the baseline centres the number vertically on the
		// circle.
		float yDistance = centerY + (distanceBounds.height() / 2f);
		if (drawBearingText) {
			// With a bearing line below, the distance is raised by half of that line's height plus
			// padding, so the two lines are centred as a block.
			yDistance -= (bearingTextPaint.getTextSize() + bearingTextPaddingPx) / 2;
		}
		float xUnit = xDistance + distanceWidth;

		canvas.drawText(distance, xDistance, yDistance, distanceValuePaint);
		canvas.drawText(unit, xUnit, yDistance, distanceUnitPaint);

		if (drawBearingText) {
			// Draw bearing text centered below distance text
			float yBearing = yDistance + (bearingTextPaint.getTextSize() + bearingTextPaddingPx);
			int bearing = (int) normalizeDegrees(this.bearing);
			String bearingText = bearing + "\u00b0 " + LocationUtils.getDirection(bearing).shortTitle;
			canvas.drawText(bearingText, centerX, yBearing, bearingTextPaint);
		}
	}

	private float calculateDistanceTextSize(float radius) {
		// sqrt((2r)² / 2) equals r·√2, the side of the square inscribed in the circle; e.g. radius
		// 400 gives about 565.7, then 226.3 after the 0.4 factor.
		return (float) Math.sqrt(Math.pow(radius * 2, 2) / 2) * .4f;
	}

	private String formatDistance(float distance) {
		// "#.#" keeps at most one decimal and drops a trailing zero, so 2.0 prints as "2".
		DecimalFormat df = new DecimalFormat("#.#");
		return df.format(distance);
	}

	private void drawWaitingText(Canvas canvas) {
		// Built on first draw rather than in init because its text size comes from
		// distanceUnitPaint, which is only sized in onMeasure.
		if (waitingTextLayout == null) {
			initWaitingTextLayout();
		}

		// calculate x and y position where your text will be placed and save the canvas
		canvas.save();
		canvas.translate((canvas.getWidth() / 2f) - (waitingTextLayout.getWidth() / 2f),
						 (canvas.getHeight() / 2f) - (waitingTextLayout.getHeight() / 2f));

		waitingTextLayout.draw(canvas);
		canvas.restore(); // restore the canvas
	}

	private  void initWaitingTextLayout() {
		String text = getContext().getString(R.string.compass_waiting_for_gps);
		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(DISTANCE_TEXT_COLOUR);
		textPaint.setTextSize(distanceUnitPaint.getTextSize() * .8f);
		// The wrap width is 1.8 × radius so the wrapped message fits inside the circle.
		waitingTextLayout = new StaticLayout(text, 0, text.length(), textPaint, (int) (radius * 1.8), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
	}

	private void drawDebug(Canvas canvas) {
		String text = "Azimuth: " + (int) orientation + ", "
				+ "Bearing: " + (int) bearing + ", "
				+ "Direction: " + (int) direction;
		// The debug line is centred horizontally and placed half a text height above the bottom
		// edge.
		canvas.drawText(text, centerX, getMeasuredHeight() - (debugPaint.getTextSize() / 2), debugPaint);
	}

	public void setBearing(Location currentLocation, Location destination) {

		// A call with either location missing is ignored and leaves the previous bearing in place.
		if (currentLocation == null || destination == null) {
			return;
		}

		// Initialize fade out animation for waiting text if needed
		if (alphaAnimator == null && waitingTextLayout != null) {
			alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
			alphaAnimator.setDuration(ALPHA_ANIMATION_DURATION);
			alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Alpha comes from the animated fraction rather than the animated value,
					// running from 255 down to 0 over ALPHA_ANIMATION_DURATION ms.
					float alphaFactor = 1.0f - animation.getAnimatedFraction();
					int newAlpha = (int) (alphaFactor * 255);
					waitingTextLayout.getPaint().setAlpha(newAlpha);

					invalidate();
				}
			});
			alphaAnimator.addListener(new SimpleAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animator) {
					// The bearing is applied only when the fade ends, using the locations captured
					// from the call that started it.
					onBearingChange(currentLocation, destination);
				}
			});
			alphaAnimator.start();
		} else if (alphaAnimator == null || !alphaAnimator.isRunning()) {
			onBearingChange(currentLocation, destination);
		}
	}

	private void onBearingChange(Location currentLocation, Location destination) {
		this.currentLocation = currentLocation;
		this.destination = destination;

		// Location.bearingTo gives degrees east of true north and distanceTo gives metres.
		bearing = currentLocation.bearingTo(destination);
		distance = currentLocation.distanceTo(destination);

		// Get magnetic field to account for declination (NB. To be accurate must be relative to a location)
		GeomagneticField gmf = new GeomagneticField(
			toFloat(currentLocation.getLatitude()), toFloat(currentLocation.getLongitude()),
			toFloat(currentLocation.getAltitude()), currentLocation.getTime());
		// Declination in degrees east is added to the magnetic azimuth to get a heading against
		// true north, matching bearingTo.
		declination = gmf.getDeclination();

		onDirectionChange();
	}

	/**
	 * direction is -(bearing - (azimuth + declination)) kept in 0–360; e.g. bearing 90, azimuth 0,
	 * declination 0 gives 270, which getPerimeterPoint places on the right, so an eastward target
	 * points right when facing north.
	 */
	private void onDirectionChange() {
		// Calculate direction to draw pointer
		direction = normalizeDegrees((bearing - (orientation + declination)) * -1);

		invalidate();
	}

	private float toFloat(double dbl) {
		return (float) dbl;
	}

	/**
	 * The azimuth is used as degrees; a repeated value skips the recalculation and the redraw.
	 */
	@Override
	public void onOrientationChange(float azimuth) {
		// Only notify on direction change if azimuth has changed
		if (orientation != azimuth) {
			orientation = azimuth;
			onDirectionChange();
		}
	}

	private boolean hasBearing() {
		return currentLocation != null && destination != null;
	}

	/**
	 * Keeps the result in 0 to 360 even for negative input; e.g. -30 gives (-30 + 360) % 360 =
	 * 330, and 720 gives 0.
	 */
	private float normalizeDegrees(float rads) {
		return (rads % 360 + 360) % 360;
	}

	/**
	 * Neither flag setter invalidates, so the change shows on the next redraw.
	 */
	public void setDrawBearingText(boolean drawBearingText) {
		this.drawBearingText = drawBearingText;
	}

	public void setDrawPointer(boolean drawPointer) {
		this.drawPointer = drawPointer;
	}
}

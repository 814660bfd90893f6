/*
 * A view that fills a grey square of side handleWidth, centred in a square frame of side
 * frameWidth. The rectangle is fixed in the constructor, so the handle's size and position never
 * change after creation.
 */
package com.dalrerix.fieldview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class DrawingTextResizeHandleView extends View {
	Paint paint;
	RectF rect;

	public DrawingTextResizeHandleView(Context context, int frameWidth, int handleWidth) {
		super(context);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.parseColor("#858A8C"));
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(8);

		// Half the spare space goes on each side; e.g. frame 40 and handle 20 give offset 10 and a
		// square from 10 to 30.
		int offset = (frameWidth - handleWidth) / 2;
		rect = new RectF(offset, offset, offset + handleWidth, offset + handleWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(rect, paint);
	}
}

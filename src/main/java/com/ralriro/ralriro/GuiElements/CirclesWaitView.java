/*
 * Draws a waiting indicator of numberOfCircles stroked circles spaced evenly around the view's
 * center, each growing and shrinking as it turns. A Runnable on a Handler advances a shared
 * rotation angle and invalidates the view about every 16 ms. onDraw starts that loop on the first
 * draw, and onDetachedFromWindow stops it. The animationStarted flag keeps the loop from being
 * scheduled twice.
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ralriro.ralriro.Utils.GuiFunctions;

import org.joda.time.DateTime;

public class CirclesWaitView extends View {
	float mainRadius;
	float circlesRadius;
	int numberOfCircles;
	int circleColor;
	
	Paint paint;
	String text;
	Handler handler;
	float startPosition;
	Runnable animationThread;
	DateTime showTime;
	float minTimeToShowInSeconds;
	boolean animationStarted;

	public CirclesWaitView(@NonNull Context context) {
		super(context);
		// Each constructor sets these defaults before init, because init reads circleColor when it
		// builds the paint.
		mainRadius = GuiFunctions.getDP(48);
		circlesRadius = GuiFunctions.getDP(24);
		numberOfCircles = 3;
		circleColor = Color.WHITE;

		init();
	}

	public CirclesWaitView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		mainRadius = GuiFunctions.getDP(48);
		circlesRadius = GuiFunctions.getDP(24);
		numberOfCircles = 3;
		circleColor = Color.WHITE;

		init();
	}

	public CirclesWaitView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mainRadius = GuiFunctions.getDP(48);
		circlesRadius = GuiFunctions.getDP(24);
		numberOfCircles = 3;
		circleColor = Color.WHITE;

		init();
	}
	
	void init() {
		paint = new Paint();
		paint.setColor(circleColor);
		paint.setStrokeWidth(GuiFunctions.getDP(3));
		paint.setStyle(Paint.Style.STROKE);
		text = "";
		startPosition = 0;
		// A Handler created with no arguments binds to the creating thread's looper, so the
		// animation steps run on that thread.
		handler = new Handler();
		showTime = DateTime.now();
		minTimeToShowInSeconds = 5;

		animationThread = new Runnable() {
			@Override
			public void run() {
				// The step ranges from 2 degrees near 0 and 180 to 6 degrees near 90 and 270, e.g.
				// 90 becomes 96, so the spin speeds up and slows down.
				startPosition += (2 + Math.abs(Math.sin(Math.toRadians(startPosition)) * 4));
				// Wraps to 0 instead of subtracting 360, so the overshoot past 360 is dropped.
				startPosition = startPosition >= 360 ? 0 : startPosition;
				if (CirclesWaitView.this.getVisibility() == VISIBLE)
					invalidate();
				// Reschedules about every 16 ms, roughly 60 frames per second. This keeps running
				// even while the view is hidden (only the redraw is skipped), until it is detached.
				handler.postDelayed(this, 16);
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Starting from the negated angle and adding 360/numberOfCircles per circle spaces three
		// circles 120 degrees apart.
		float angle = -startPosition;
		for (int i = 0; i < numberOfCircles; i++) {
			double rad = Math.toRadians(angle);
			canvas.drawCircle(
					(float)((canvas.getWidth() / 2.0) + (Math.sin(rad) * mainRadius)),
					(float)((canvas.getHeight() / 2.0) + (Math.cos(rad) * mainRadius) - (mainRadius / 2f)),
					(float)((circlesRadius/2.0) + Math.abs((circlesRadius/2.0) * Math.sin((rad/2)))),
					paint);
			angle += 360f / numberOfCircles;
		}

		// The animation loop starts on the first draw and is started only once while attached.
		if (!animationStarted) {
			animationStarted = true;
			handler.postDelayed(animationThread, 0);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop; the next draw after the view is attached again starts it again.
		handler.removeCallbacks(animationThread);
		animationStarted = false;
		super.onDetachedFromWindow();
	}
}

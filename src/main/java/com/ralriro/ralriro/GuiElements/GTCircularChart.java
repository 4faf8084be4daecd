/*
 * Draws a percentage as a ring arc over a filled disc, with the number in the middle, and animates
 * the arc growing over durationInMillis. setValue creates the paints, works out the arc angle and
 * sets a target time. Each onDraw draws at the progress in animationPercentage and then runs the
 * animate task, whose invalidate asks for the next frame, so drawing and animation drive each
 * other until progress reaches 1. While showoff mode is on, progress keeps swinging and the loop
 * keeps going.
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ralriro.ralriro.R;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;

public class GTCircularChart extends View {
    Paint   paintBackground;
    Paint   paintCircle;
    Paint   paintArc;
    Paint   paintText;
    float   startSweep = -75;
    String  text;
    float   percent;
    float   angle;
    long    targetMillis = 0;
    int     durationInMillis = 2000;
    float   animationPercentage = 0;
    float   innerArcMArgin = 10;
    float   arcWidth = 10;
    float   size;
    float   radius_out;
    RectF   rectF = new RectF();
    boolean isShowoffMode;

    Runnable animate = new Runnable() {
        @Override
        public void run() {

            double currentMillis = DateTime.now().getMillis();
            // Remaining time as a fraction: 1 when setValue runs, 0 at the target, and negative
            // after it.
            float percentage = (float)(targetMillis - currentMillis) / durationInMillis;

            if (animationPercentage < 1 || isShowoffMode) {
                if(isShowoffMode) {
                    // The sine of an ever-falling time swings progress between 0 and 1 for as long
                    // as showoff mode is on.
                    animationPercentage = (float) (Math.sin(percentage * (float) (Math.PI / 2)) / 2) + .5f;
                } else {
                    // Eases out from 0 to 1 as time runs out. The +0.01 lets the value reach 1,
                    // where it is capped, on the final frame, which ends the loop.
                    animationPercentage = Math.min(1, Math.max(0, (float) Math.sin((float) (Math.PI / 2) - (percentage * (float) (Math.PI / 2)))) + .01f);
                }

                // Frames keep coming only through this invalidate; outside showoff mode nothing is
                // asked for once progress is 1, and the animation stops.
                invalidate();
            }
        }
    };

    public GTCircularChart(Context context) {
        super(context);
    }

    public GTCircularChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GTCircularChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setValue(double value){
        percent = (float)value;
        text = value + "%";
        // For example, 25 gives a 90° arc.
        angle = (percent / 100) * 360f;
        animationPercentage = 0;
        paintCircle = new Paint();
        paintBackground = new Paint();
        paintArc = new Paint();
        paintText = new Paint();
        startSweep = -75f;
        // The animation ends durationInMillis, 2000 ms by default, after this call.
        targetMillis = DateTime.now().withFieldAdded(DurationFieldType.millis(), durationInMillis).getMillis();
        paintCircle.setAntiAlias(true);
        paintCircle.setColor(getResources().getColor(R.color.gtBlue));
        paintCircle.setStyle(Paint.Style.STROKE);
        paintCircle.setStrokeWidth(1);
        paintBackground.setAntiAlias(true);
        paintBackground.setColor(getResources().getColor(R.color.gtLightGray));
        paintBackground.setStyle(Paint.Style.FILL);
        paintBackground.setStrokeWidth(1);
        paintText.setAntiAlias(true);
        paintText.setColor(getResources().getColor(R.color.white));
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintArc.setAntiAlias(true);
        paintArc.setStyle(Paint.Style.STROKE);
        paintArc.setColor(getResources().getColor(R.color.gtBlue));
        paintArc.setStrokeWidth(arcWidth);
        this.invalidate();
    }

    public void deactivateShowoffMode(){
        isShowoffMode = false;
    }

    public void activateShowoffMode(){
        isShowoffMode = true;
        // Shows a fixed 30% arc, 108°, drawn in full while its start angle swings with the
        // progress.
        this.setValue(30);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paints exist only after setValue, so nothing is drawn before it is called.
        if (paintCircle == null) {
            return;
        }

        // Fits the shorter side less 2 px: a 200×150 view gives size 148, radius 74, an arc inset
        // of 7.4 and a text size of about 24.7.
        size = getWidth() > getHeight() ? getHeight() : getWidth();
        size -= 2;
        radius_out = size / 2;
        innerArcMArgin = size * .05f;
        paintText.setTextSize(size / 6);
        canvas.translate(getWidth() / 2, getHeight() / 2);
        canvas.drawCircle(0, 0, radius_out, paintCircle);
        canvas.drawCircle(0, 0, radius_out, paintBackground);
        rectF.set(-radius_out + innerArcMArgin, -radius_out + innerArcMArgin, radius_out - innerArcMArgin, radius_out - innerArcMArgin);
        // The arc's start turns 75° as it grows: from −240° at progress 0 to −165° at progress 1.
        float start = startSweep - (1 - animationPercentage) * 75 - 90;
        canvas.drawArc(rectF, start, angle * (!isShowoffMode ? animationPercentage : 1), false, paintArc);
        // The number counts up with the arc: a value of 40 at progress 0.5 reads 20%.
        canvas.drawText(isShowoffMode ? "?" : String.valueOf(Math.round(percent * animationPercentage)) + "%", getScaleX() / 2, getScaleY() / 2 + paintText.getTextSize() / 4 , paintText);
        animate.run();
    }
}

/*
 * Draws one step marker: a grey circle with an optional centred label, whose size and shade follow
 * the selected state. Changing the selection resets animationStage to 0, then a Runnable steps it
 * by 10 every 10 ms up to 120 and back down to 100, so onDraw shows a short overshoot before the
 * circle settles.
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class ProgressIndicator extends View implements View.OnClickListener {

    String text = null;
    boolean isSelected;
    /**
     * Animation progress in percent; 100 means at rest, and values above 100 during the bump push
     * the circle past its resting size and shade.
     */
    int animationStage = 100;
    boolean afterBumpAnimation = false;
    Paint circlePaint = new Paint();
    Paint textPaint = new Paint();

    public ProgressIndicator(Context context) {
        super(context);
        init();
    }

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        circlePaint.setAntiAlias(true);
        textPaint.setColor(Color.argb((int)(animationStage * 255.0f), 0, 0, 0));

        textPaint.setAntiAlias(true);
        setOnClickListener(this);
    }

    public void setText(String text){
        // Null, empty or whitespace-only text is stored as null, which makes onDraw skip the
        // label.
        this.text = text != null && text.trim().length() > 0 ? text : null;
    }

    @Override
    public void setSelected(boolean value){
        // Setting the same state again does nothing, so the animation restarts only on a real
        // change.
        if (value != isSelected)
        {
            isSelected = value;
            startAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
          super.onDraw(canvas);
        float percentage = animationStage / 100f;
          // Alpha runs from 0 to 128 while selecting (153 at the 120 peak), and from 128 down to
          // 64 while deselecting.
          int paintColor = (int)(isSelected ? 128 * percentage : 128 - 64 * percentage);
          circlePaint.setColor(Color.argb(paintColor, 0, 0, 0));
          // The shorter side is divided by 2 once a selection settles and by 3 once a deselection
          // settles; at the selected peak of 120 it is divided by 1.8, which gives the bump.
          float diameter = (canvas.getWidth() <= canvas.getHeight() ? canvas.getWidth() : canvas.getHeight()) / (isSelected ? (3 - percentage) : (percentage + 2));
          canvas.drawCircle((int)(canvas.getWidth() / 2.0f), (int)(canvas.getHeight() / 2.0f), diameter * 0.8f, circlePaint);
          if (text != null) {
              textPaint.setTextSize((int)((float)canvas.getHeight() * 0.8));
              Rect bounds = new Rect();
              textPaint.getTextBounds(text, 0, text.length(), bounds);
              // The bounds are relative to the text's origin on its baseline, so they are
              // subtracted from the view's centre to centre the text in the view.
              canvas.drawText(text, canvas.getWidth() / 2f - bounds.centerX(), canvas.getHeight() / 2f - bounds.centerY(), textPaint);
          }
    }

    private void startAnimation(){
        animationStage = 0;
        afterBumpAnimation = false;
        animate.run();
    }

    @Override
    public void onClick(View v) {

    }

    Handler handler = new Handler();
    Runnable animate = new Runnable() {
        @Override
        public void run() {
            // The stage climbs 0, 10 ... 120, flips to counting down, and stops once it is back at
            // 100 with the flag set.
            if (animationStage != 100 || !afterBumpAnimation) {
                    animationStage += afterBumpAnimation ? -10 : 10;
                invalidate();
                if (animationStage >= 120)
                    afterBumpAnimation = true;
                handler.postDelayed(this, 10);
            }
        }
    };
}

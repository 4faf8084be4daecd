package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

/**
 * Page title that also shows the page's progress as a bar along its bottom edge, e.g. 0.5 fills
 * half the width; 0 removes the bar.
 */
public class GTTitle extends AppCompatTextView {

    float progress = 0;
    /**
     * One Paint is reused so onDraw allocates nothing.
     */
    Paint paint = new Paint();

    public GTTitle(Context context) {
        super(context);
    }

    public GTTitle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GTTitle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Values are kept within 0..1.
     */
    public void setProgress(float value) {
        // NaN fails every comparison, so it is checked by itself; e.g. 1.7 gives 1, -0.2 gives 0.
        progress = value < 0 || Float.isNaN(value) ? 0 : (value > 1 ? 1 : value);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress <= 0)
            return;
        int barHeight = GuiFunctions.getDP(3);
        paint.setColor(getResources().getColor(R.color.gtBlue));
        // A bar 3dp high on the bottom edge; e.g. 300px wide at 0.5 draws 150px.
        canvas.drawRect(0, getHeight() - barHeight, getWidth() * progress, getHeight(), paint);
    }
}

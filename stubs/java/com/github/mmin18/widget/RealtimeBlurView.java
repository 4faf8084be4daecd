// Stand-in for RealtimeBlurView: blurs nothing, paints its overlay colour over what lies behind.
package com.github.mmin18.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {
    private int overlayColor;
    private float blurRadius;
    private float downsampleFactor;

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored here; the library redraws its blur with the new radius.
     */
    public void setBlurRadius(float radius) {
        blurRadius = radius;
    }

    public void setDownsampleFactor(float factor) {
        downsampleFactor = factor;
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(overlayColor);
    }
}

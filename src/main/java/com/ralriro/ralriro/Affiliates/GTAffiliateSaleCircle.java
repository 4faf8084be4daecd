/*
 * A TextView that always measures square and sets up a blue outline paint in init, which both
 * constructors call.
 */
package com.ralriro.ralriro.Affiliates;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralriro.ralriro.R;

public class GTAffiliateSaleCircle extends TextView {

    Paint mCirclePaint;
    Paint mTextPaint;

    public GTAffiliateSaleCircle(Context context) {
        super(context);
        init();
    }

    public GTAffiliateSaleCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        // Initialize paint
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Stroke style draws only the outline, in the colour taken from the gtBlue resource.
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(getResources().getColor(R.color.gtBlue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //Pick the larger of the two explicit sizes
        //and use for both width and height
        int d = Math.max(getMeasuredWidth(), getMeasuredHeight());
        // A 120 by 80 measurement becomes 120 by 120, so the view never goes below the size its
        // text asked for.
        setMeasuredDimension(d, d);
    }
}

package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

/**
 * Animated view: a title, a subtitle, a centre circle with text, and eight arrows with stage
 * labels placed every 45 degrees. Their opacity sweeps around the circle.
 */
public class PlanImage extends View {

    public PlanImage(Context context) {
        super (context);
        init();
    }
    public PlanImage(Context context, AttributeSet attributeSet) {
        super (context, attributeSet);
        init();
    }
    public PlanImage(Context context, AttributeSet attributeSet, int defStyle){
        super (context, attributeSet, defStyle);
        init();
    }

    /**
     * This method is used for defining value for the label fields and
     * it will also start the animation
     */
    private void init() {
        // The order of labels fixes their positions. Index i is drawn at i*45 degrees clockwise
        // from the top.
        stageLabels = new String[8];
        stageLabels[0] = GuiFunctions.GetLabel("HowToGetAccepted");
        stageLabels[1] = GuiFunctions.GetLabel("LifeStyle");
        stageLabels[2] = GuiFunctions.GetLabel("Location");
        stageLabels[3] = GuiFunctions.GetLabel("Immigration");
        stageLabels[4] = GuiFunctions.GetLabel("Scholarships");
        stageLabels[5] = GuiFunctions.GetLabel("Career");
        stageLabels[6] = GuiFunctions.GetLabel("Program");
        stageLabels[7] = GuiFunctions.GetLabel("Visa");
        mainTitleText = GuiFunctions.GetLabel("SearchingCoach");
        subTitleText = GuiFunctions.GetLabel("YouWillMeet");
        circleText = GuiFunctions.GetLabel("Searching").toUpperCase();
        paint.setAntiAlias(true);
        // Starts the redraw loop as soon as the view is constructed; it repeats only while the view
        // is attached.
        handler.postDelayed(animationThread, 1);
    }

    /**
     * margin value
     */
    float margin;
    /**
     * width pic of plan
     */
    float width;
    /**
     * height of pic of plan
     */
    float height;
    /**
     * radius of circle
     */
    float circleRadius;
    /**
     * X pointer
     */
    float circleCenterX;
    /**
     * Y pointer
     */
    float circleCenterY;
    /**
     * margin of title
     */
    float titleMargin;
    /**
     * text radius
     */
    float textRadius;
    /**
     * arrow radius such that it will indicate every points defined for them
     */
    float arrowsRadius;
    /**
     * text of circle
     */
    String circleText;
    /**
     * sub title of each plan picture
     */
    String subTitleText;
    /**
     * main title for plan picture
     */
    String mainTitleText;
    /**
     * label of stages such as program students select as a plan for searching
     */
    String[] stageLabels;
    /**
     * text bound for lable of subtitle and main title
     */
    Rect textBounds = new Rect();
    /**
     * paint to specifies the graphics style of plotting shapes backaraunds
     */
    Paint paint = new Paint();
    /**
     * on draw method to draw shapes
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All sizes are recomputed on every draw, so they follow the canvas size. Example: with a
        // 300px tall canvas and a 10px margin, height is 280, the circle radius is 56, the text
        // radius is 100.8 and the arrows end at 86.8.
        margin = GuiFunctions.getPixels(10);
        width = canvas.getWidth() - (2 * margin);
        height = canvas.getHeight() - (2 * margin);
        circleRadius = height * 0.2f;
        textRadius = height * 0.36f;
        arrowsRadius = height * 0.31f;
        setColor(planImageColors.TITLE_TEXT);
        paint.setTextSize(GuiFunctions.getPixels(14));
        paint.getTextBounds(mainTitleText, 0, mainTitleText.length(), textBounds);
        // The x position centres the title inside the margins. The baseline sits one text height
        // below the top margin.
        canvas.drawText(mainTitleText, margin + (width - textBounds.width()) / 2, margin + textBounds.height(), paint);
        paint.setTextSize(GuiFunctions.getPixels(10));
        paint.getTextBounds(subTitleText, 0, subTitleText.length(), textBounds);
        // The subtitle baseline is three text heights down, which leaves a gap below the title.
        canvas.drawText(subTitleText, margin + (width - textBounds.width()) / 2, margin + textBounds.height() * 3, paint);
        circleCenterX = margin + width / 2;
        circleCenterY = margin + height * 0.6f;
        paint.setTextSize(GuiFunctions.getPixels(12));
        setColor(planImageColors.CIRCLE_TEXT);
        paint.getTextBounds(circleText, 0, circleText.length(), textBounds);
        // Subtracting exactCenterY (negative for text above the baseline) centres the text
        // vertically on the circle's centre.
        canvas.drawText(circleText, margin + (width - textBounds.width()) / 2, circleCenterY - textBounds.exactCenterY(), paint);
        setColor(planImageColors.CIRCLE);
        canvas.drawCircle(circleCenterX, circleCenterY, circleRadius, paint);
        for (int i=0; i < 8; i++)
        {
            // The phase is offset by 45 degrees per arrow and shifted by animationCycle. The
            // result runs from -1 to 255, and setColor raises it to at least 128.
            int alpha = (int)(Math.sin((i * 45.0f * (float)Math.PI / 180) - (animationCycle * (float)Math.PI / 180)) * 128) + 127;
            drawArrow(canvas, i, alpha);
            drawText(canvas, i, alpha);
        }
    }

    /**
     * This method is used to draw text in canvas
     * @param canvas using for draw
     * @param index number of index
     * @param alpha level of line alpha
     */
    private void drawText(Canvas canvas, float index, int alpha)
    {
        // Labels only grow when alpha is above 192. At alpha 255 the zoom is about 1.33, and it
        // never goes below 1.
        float zoom = alpha / 192.0f;
        zoom = zoom < 1 ? 1 : zoom;
        paint.setTextSize(GuiFunctions.getPixels(12) * zoom);
        String text = stageLabels[(int)index].toUpperCase();
        float angle = index * 45;
        float sinAngle = (float)(Math.sin(angle * Math.PI / 180));
        float cosAngle = (float)(Math.cos(angle * Math.PI / 180));
        // Sine goes to x and cosine to y, so 0 degrees points up and the angle grows clockwise. y
        // is subtracted when drawing because screen y runs downward.
        float x = sinAngle * textRadius;
        float y = cosAngle * textRadius;
        setColor(planImageColors.STAGE_TEXT, alpha);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Labels straight above or below are centred horizontally. Labels on the left half are
        // shifted by their full width so they end at the anchor point.
        if (angle % 180 == 0)
            x = - textBounds.exactCenterX();
        else if (angle > 180)
            x = x - textBounds.width();
        y = y + textBounds.exactCenterY();
        canvas.drawText(text, circleCenterX + x, circleCenterY - y, paint);
    }

    /**
     * This method is used to draw every arrow
     *
     * @param canvas
     * @param index   the arrow's index; it is turned by index * 45 degrees about the circle centre
     * @param alpha level of line alpha
     */
    private void drawArrow(Canvas canvas, float index, int alpha) {
        Path path = new Path();
        // The arrow reaches from the arrow radius back toward the circle, stopping one margin
        // short of it.
        float arrowHeight = arrowsRadius - circleRadius - margin;
        float arrowWidth = width / 100;
        path.moveTo(circleCenterX, circleCenterY - arrowsRadius);
        // The head is twice the shaft width wide and twice the shaft width tall.
        path.lineTo(circleCenterX - arrowWidth / 2 * 2, circleCenterY - arrowsRadius + arrowWidth * 2);
        path.lineTo(circleCenterX - arrowWidth / 2, circleCenterY - arrowsRadius + arrowWidth * 2);
        path.lineTo(circleCenterX - arrowWidth / 2, circleCenterY - arrowsRadius + arrowHeight);
        path.lineTo(circleCenterX + arrowWidth / 2, circleCenterY - arrowsRadius + arrowHeight);
        path.lineTo(circleCenterX + arrowWidth / 2, circleCenterY - arrowsRadius + arrowWidth * 2);
        path.lineTo(circleCenterX + arrowWidth / 2 * 2, circleCenterY - arrowsRadius + arrowWidth * 2);
        path.lineTo(circleCenterX, circleCenterY - arrowsRadius);
        setColor(planImageColors.ARROW, alpha);
        Matrix transform = new Matrix();
        // The arrow is built pointing up, then rotated about the circle centre. The index is
        // multiplied by 45 to give degrees.
        transform.postRotate(index * 45, this.circleCenterX, circleCenterY);
        path.transform(transform);
        canvas.drawPath(path, paint);
    }

    /**
     * This method is used to define colors of text in canvas
     * @param element the select element which we will define the proper color
     */
    private void setColor(planImageColors element)
    {
        setColor(element, null);
    }

    /**
     * This method is used to define colors of text in canvas
     * and for each element we will define a set rgb color
     * @param element the select element which we will define the proper color
     * @param alpha level of line alpha
     */
    private void setColor(planImageColors element, Integer alpha)
    {
        if (alpha == null)
            alpha = 255;
        // Alpha is clamped to at least 128, so no element fades below half opacity.
        alpha = alpha >= 128 ? alpha : 128;
        paint.setStyle(Paint.Style.FILL);
        switch (element)
        {
            case TITLE_TEXT:
                paint.setColor(getResources().getColor(R.color.gtGreen));
                break;
            case CIRCLE:
                paint.setColor(Color.argb(alpha, 40, 94, 147));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(GuiFunctions.getPixels(5));
                break;
            case CIRCLE_TEXT:
            case STAGE_TEXT:
                paint.setColor(Color.argb(alpha, 40, 94, 147));
                break;
            case ARROW:
                paint.setColor(Color.argb(alpha, 77, 166, 75));
                break;
        }

    }

    enum planImageColors{
        TITLE_TEXT, STAGE_TEXT, CIRCLE_TEXT, ARROW, CIRCLE
    }

    /**
     * cycle of arrow animation
     */
    float animationCycle = 0;
    /**
     * runnable for the animation, repeated with a delay of 20 miliseconds while the view is attached
     */
    Runnable animationThread = new Runnable() {
        @Override
        public void run() {
            invalidate();
            animationCycle += 5;
            // Once the cycle passes 360 it wraps back to 0, with a new frame about every 20 ms.
            animationCycle = animationCycle > 360 ? 0 : animationCycle;
            if (isAttachedToWindow())
                handler.postDelayed(this, 20);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the loop again (once) for a view attached after it stopped.
        handler.removeCallbacks(animationThread);
        handler.postDelayed(animationThread, 1);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(animationThread);
        super.onDetachedFromWindow();
    }
    /**
     * is used for handling of animation thread
     */
    Handler handler = new Handler();
}

/*
 * Draws a horizontal bar chart of key/value rows whose bars grow in an animation. init stores the
 * rows, sizes the view to 28 dp per row and starts a Handler loop that raises precentage by 5
 * about every millisecond and invalidates. Each onDraw passes the canvas to drawChart, which
 * scales every bar by precentage, so the loop and the drawing share items and precentage.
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

import com.ralriro.ralriro.Models.KeyValue;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.util.ArrayList;

public class GTBarChart extends View {

    Canvas canvas;
    Paint  paint = new Paint();
    Paint  textPaint = new Paint();
    final Rect textBounds = new Rect();
    final Rect valueBounds = new Rect();
    public int topButtomMargin = GuiFunctions.getDP(2);
    public int leftRightInidicatorsWidth = GuiFunctions.getDP(2);
    public int leftRightMargin = GuiFunctions.getDP(3);
    public int textMargin = GuiFunctions.getDP(6);
    public int color = Color.rgb(51 , 153,50);
    public ArrayList<KeyValue> items = new ArrayList<>();
    Handler handler = new Handler();
    /**
     * Animation progress from 0 to 100; each bar is drawn at its value times this fraction.
     */
    public double precentage = 0;

    public GTBarChart(Context context) {
        super(context);
    }

    public GTBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GTBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(ArrayList<KeyValue> items) {
        init(items, color);
    }

    public void init(ArrayList<KeyValue> items, int color) {
        this.items = items;
        precentage = 0;
        this.color = color;
        paint.setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setShadowLayer(2F, 0, 0, Color.BLACK);
        // The view must already have layout params, because their height is changed in place; for
        // example, 5 rows give 140 dp. Calling setLayoutParams again makes the new height take
        // effect.
        this.getLayoutParams().height = items.size() * GuiFunctions.getDP(28);
        setLayoutParams(getLayoutParams());

        // Grows the bars in steps of 5% until they reach their full length
        Runnable redrawTask = new Runnable() {
            @Override
            public void run() {
                // The last step runs at 95 and brings precentage to 100, so a finished chart
                // draws bars at their values.
                if (precentage < 100) {
                    precentage += 5;
                    GTBarChart.this.invalidate();
                    handler.postDelayed(this, 1);
                }
            }
        };
        handler.postDelayed(redrawTask, 1);
    }

    @Override protected void onDraw(Canvas canvas) {
        this.canvas = canvas;
        this.drawChart();
    }

    private void drawChart() {
        double height = this.canvas.getHeight() - ((this.topButtomMargin * this.items.size()) - 1);
        double rowHeight = height / this.items.size();
        double length = this.canvas.getWidth() - (this.leftRightInidicatorsWidth * 2) - (this.leftRightMargin * 2);
        int textSize = (int) (rowHeight / 2.2);
        textPaint.setTextSize(textSize);
        int i = 0;
        for (KeyValue item : items){
            // Each Value must be a Double on a 0–100 scale; for example, 40 at precentage 50 gives
            // 40 × 0.5 / 100 = 0.2 of the bar length.
            double value = ((Double) item.Value * (precentage / 100)) / 100;
            String text = Integer.toString((int) ((Double) item.Value).doubleValue()) + "%";

            // Floors the fraction at 1% so a zero or tiny value still shows a sliver of bar.
            if (value <= .01) {
                value = .01;
            }

            // Right edge of the bar in pixels, offset by the left indicator and margin where the
            // bar starts.
            int width = (int) (value * length) + leftRightInidicatorsWidth + leftRightMargin;
            textPaint.getTextBounds(item.Key, 0, item.Key.length(), textBounds);
            textPaint.getTextBounds(text, 0, text.length(), valueBounds);
            int left = leftRightInidicatorsWidth + leftRightMargin + textMargin;
            int valueLeft = width - valueBounds.width() - textMargin;
            // The value label sits just inside the end of the bar, but on a short bar it is pushed
            // right past the key text so the two never overlap.
            valueLeft = valueLeft > textBounds.width() + left + textMargin ? valueLeft : textBounds.width() + left + textMargin;
            double top = (rowHeight * i);
            int bottom = (int) (top + rowHeight) - topButtomMargin;
            int topInt = (int) top;

            // Narrow marks in the bar colour at the left and right edges of every row.
            canvas.drawRect(new Rect(0, topInt + topButtomMargin, leftRightInidicatorsWidth, bottom), paint);
            canvas.drawRect(new Rect(canvas.getWidth() - leftRightInidicatorsWidth, topInt + topButtomMargin, canvas.getWidth(), bottom), paint);
            Rect barRect = new Rect(leftRightInidicatorsWidth + leftRightMargin, topInt + topButtomMargin, width,  bottom);
            canvas.drawRect(barRect, paint);
            // Subtracting the centerY of the key's bounds centres its text vertically in the row.
            canvas.drawText(item.Key, left , (float) (top + ((rowHeight / 2)) - textBounds.centerY()), textPaint);
            // For digits and %, whose bounds end at the baseline, height plus centerY is half the
            // height, so the value is centred as well.
            canvas.drawText(text, valueLeft, (float) (top + ((rowHeight / 2)) + valueBounds.height() + valueBounds.centerY()), textPaint);
            i++;
        }
    }
}

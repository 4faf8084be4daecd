/*
 * Draws a filled circle with short centred text inside it, like a numbered bullet. The
 * constructors read the text and colours from XML attributes through init, and draw paints the
 * circle and the text over whatever the base View draws.
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.Globals;

public class GTBulletLabel extends View {

    String  text = "A";
    int     backgroundColor = Color.GRAY;
    int     textColor = Color.WHITE;
    float   margin = 1;
    Paint   paint = new Paint();
    Rect    textBounds = new Rect();

    public GTBulletLabel(Context context) {
        super(context);
        init(null);
    }

    public GTBulletLabel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GTBulletLabel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    void init(@Nullable AttributeSet attrs) {
        paint.setAntiAlias(true);

        if(attrs != null) {
            if (!isInEditMode()) {
                // Attributes are read only outside the layout editor, so previews show the
                // defaults "A", gray and white. An exception keeps the values already read, and
                // the array is always recycled.
                TypedArray a = Globals.appContext.obtainStyledAttributes(attrs, R.styleable.GTBulletLabel);
                try {
                    text = a.getString(R.styleable.GTBulletLabel_gt_bulletlabel_text);
                    // A missing text attribute becomes an empty string, so text is not null when
                    // draw measures it.
                    text = text != null ? text : "";
                    backgroundColor = a.getColor(R.styleable.GTBulletLabel_gt_bulletlabel_background, Color.GRAY);
                    textColor = a.getColor(R.styleable.GTBulletLabel_gt_bulletlabel_textcolor, Color.WHITE);

                } catch (Exception ex) {

                } finally {
                    a.recycle();
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The circle fits the shorter side, less twice the margin: a 40×30 view gives 30 / 2 − 2 =
        // 13.
        float radius = getHeight() > getWidth() ? getWidth() : getHeight();
        radius /= 2;
        radius -= (margin * 2);
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(0);
        canvas.drawCircle(getWidth() / 2F, getHeight() / 2F, radius, paint);
        paint.setColor(textColor);
        // The text size equals the radius, and the measured bounds centre the text both ways on
        // the circle.
        paint.setTextSize(radius);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, getWidth() / 2F - textBounds.width() / 2F, getHeight() / 2F + textBounds.height() / 2F, paint);
    }
}

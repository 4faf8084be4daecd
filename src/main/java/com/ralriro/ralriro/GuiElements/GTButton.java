/*
 * A button with a rounded solid background that plays a scale animation when pressed and dims to
 * half opacity when disabled. init reads an optional corner radius and removes the minimum sizes
 * so the 8 dp padding decides the size. It then swaps the background for a rounded
 * GradientDrawable in the same colour.
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class GTButton extends AppCompatButton {
    float    cornerRadius = getResources().getDimension(R.dimen.roundCornerRadius);
    int      backgroundColor = getResources().getColor(R.color.gtOrange);
    int      padding = GuiFunctions.getDP(8);

    public GTButton(Context context) {
        // Borderless style is the default when no style is passed.
        super(context, null, R.attr.borderlessButtonStyle);
        init(null);
    }

    public GTButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.borderlessButtonStyle);
        init(attrs);
    }
    public GTButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            if (!isInEditMode()) {
                TypedArray a = Globals.appContext.obtainStyledAttributes(attrs, R.styleable.GTButton);
                try {
                    cornerRadius = a.getDimensionPixelSize(R.styleable.GTButton_gt_button_cornerradius, (int) cornerRadius);
                } catch (Exception ex) {

                } finally {
                    a.recycle();
                }
            }
        }
        // Both the TextView and the View minimums are cleared, because either one alone would
        // still hold the button to its theme's minimum size.
        this.setMinHeight(0);
        this.setMinWidth(0);
        this.setMinimumHeight(0);
        this.setMinimumWidth(0);
        this.setAllCaps(false);
        this.setPadding(padding, padding , padding, padding);
        setRoundCornersBackground();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The animation starts on a press only while the button is enabled; the event still
        // reaches the base class, so clicks work as usual.
        if (isEnabled() && e.getAction() == MotionEvent.ACTION_DOWN) {
            Animation scaleDown = AnimationUtils.loadAnimation(getContext(), R.anim.emphasize_scale);
            startAnimation(scaleDown);
        }

        return super.onTouchEvent(e);
    }

    protected void setRoundCornersBackground(){
        GradientDrawable gd = new GradientDrawable();

        try {
            // Keeps the colour of a plain colour background, such as one set in XML. For any other
            // background the cast throws and the previous colour, gtOrange at first, is kept.
            backgroundColor = ((ColorDrawable)this.getBackground()).getColor();
        }catch (Exception e){
        }

        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(cornerRadius);
        gd.setColor(backgroundColor);
        this.setBackground(gd);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : .5f);
    }
}

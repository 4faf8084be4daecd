/*
 * Button-like FrameLayout that centres a horizontal holder containing an icon and, when text is
 * set, a label beside it. Each constructor calls init, which reads optional XML attributes and
 * then calls set to build the children; set ends with setRoundCornersBackground, which replaces
 * the background with a rounded rectangle. A press scales the view through an animation, and
 * disabling it fades it to half opacity. setText either changes the existing label or, if there is
 * none, clears the views and runs set again.
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

/**
 * FrameLayout replacing standard buttons in order to accomodate both Image and Text label.
 */


public class GTImageButton extends FrameLayout {
    /**
     * Field initializers run after the FrameLayout constructor has set the context, so
     * getResources works here; these values are the defaults that init may override from XML
     * attributes.
     */
    float cornerRadius = getResources().getDimension(R.dimen.roundCornerRadius);
    Drawable src;
    int iconSize = GuiFunctions.getDP(24);
    int fontSize = GuiFunctions.getDP(5);
    int textColor;
    ImageView img;
    TextView label;
    int backgroundColor = getResources().getColor(R.color.gtOrange);
    String text = "ImageButton";

    public GTImageButton(Context context) {
        // Without an explicit style, the one- and two-argument constructors pass the borderless
        // button style as the default style attribute.
        super(context, null, R.attr.borderlessButtonStyle);
        init(null);
    }

    public GTImageButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.borderlessButtonStyle);
        init(attrs);
    }

    public GTImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale animation plays only on the initial press of an enabled button; calling super
        // afterwards keeps normal click handling.
        if (isEnabled() && event.getAction() == MotionEvent.ACTION_DOWN) {
            this.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.emphasize_scale));
        }
        return super.onTouchEvent(event);
    }

    private void init(AttributeSet attrs) {

        // With no attributes, or in the layout editor preview, the defaults stay. Otherwise the
        // attributes are resolved through Globals.appContext rather than the view's own context.
        if (attrs != null && !isInEditMode()) {

            // A missing text attribute leaves text null, so set builds no label and the button
            // shows only the icon.
            TypedArray layoutArgs = Globals.appContext.obtainStyledAttributes(attrs, R.styleable.GTImageButton);
            // If reading an attribute throws, the fields read before it keep their new values and
            // the rest keep their defaults; recycle in finally runs in every case.
            try {
                cornerRadius = layoutArgs.getDimensionPixelSize(R.styleable.GTImageButton_cornerRadius, (int) cornerRadius);
                iconSize = layoutArgs.getDimensionPixelSize(R.styleable.GTImageButton_iconSize, iconSize);
                fontSize = layoutArgs.getDimensionPixelSize(R.styleable.GTImageButton_fontSize, fontSize);
                text = layoutArgs.getString(R.styleable.GTImageButton_text);
                src = layoutArgs.getDrawable(R.styleable.GTImageButton_src);
                textColor = layoutArgs.getColor(R.styleable.GTImageButton_textColor, Color.BLACK);
            } catch (Exception ex) {

            } finally {
                layoutArgs.recycle();
            }

        }
        set();
    }

    /**
     * Each call builds a new holder, but img is created and added only when it is null, so setText
     * clears img before calling this again.
     */
    private void set() {
        setClickable(true);
        LinearLayout holder = new LinearLayout(this.getContext());
        if (img == null) {
            img = new ImageView(this.getContext());
            holder.addView(img);
        }
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The layout params exist because addView gave img default LinearLayout params.
        img.getLayoutParams().width = iconSize;
        img.getLayoutParams().height = iconSize;
        // The 5dp right padding on the icon and the label's 5dp left padding separate icon and
        // text only when both are present.
        img.setPadding(0, 0, GuiFunctions.IsNullOrEmptyString(text) ? 0 : GuiFunctions.getDP(5), 0);
        if (src != null) {
            img.setImageDrawable(src);
        }
        if (!GuiFunctions.IsNullOrEmptyString(text)) {
            label = new TextView(this.getContext());
            holder.addView(label);
            LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setLayoutParams(textParam);
            label.setText(text);
            label.setTextColor(textColor);
            label.setPadding((src == null) ? 0 : GuiFunctions.getDP(5), 0, 0, 0);
            // fontSize is in pixels, so it is applied as a pixel size.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
        // The holder wraps its content and is centred inside the frame.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        holder.setLayoutParams(layoutParams);
        this.addView(holder);
        setRoundCornersBackground();
    }

    /**
     * Plays the bounce animation on demand, separate from the scale played on touch.
     */
    public void startAnimation() {
        this.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale_bounce));
    }

    /**
     * The cast succeeds only for a plain colour background. For any other background it throws,
     * and backgroundColor keeps its default or the value from an earlier call.
     */
    private void setRoundCornersBackground() {
        try {
            ColorDrawable viewColor = (ColorDrawable) this.getBackground();
            backgroundColor = viewColor.getColor();
        } catch (Exception ex) {
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setColor(backgroundColor);
        this.setBackground(gradientDrawable);
    }


    public String getText() {
        // label only exists once the button has had text; without it the text is empty.
        return label == null ? "" : label.getText().toString();
    }

    /**
     * When a label already exists, only its text changes, even to an empty string; the icon is not
     * rebuilt.
     */
    public void setText(String text) {
        this.text = text;
        if (label == null) {
            // No label yet: the icon and label are built again with the text.
            removeAllViews();
            img = null;
            set();
        } else
            this.label.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled button is drawn at 50% opacity and does not play the press animation.
        this.setAlpha(enabled ? 1f : 0.5f);
    }
}

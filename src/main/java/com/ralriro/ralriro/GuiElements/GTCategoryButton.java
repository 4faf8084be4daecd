/*
 * A square, clickable tile that shows an icon and a caption on a rounded coloured panel and can be
 * bound to a field of study. The constructors read sizes, text, icon and text colour from XML,
 * then set builds the children: a container inset by margin that holds an optional faded, centred
 * icon and a caption at the bottom. set creates each child only once and reapplies the current
 * fields on later calls, which is how setDrawable and setModel refresh the tile.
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
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralriro.ralriro.Models.FieldOfStudyModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.ResourceFunctions;

import java.lang.ref.WeakReference;

public class GTCategoryButton extends FrameLayout {
    /**
     * Every one of the five sizes can be replaced by an XML attribute in init.
     */
    int     margin = GuiFunctions.getPixels(8);
    int     cornerRadius = GuiFunctions.getPixels(20);
    int     fontSize = GuiFunctions.getDP(5);
    int     iconMargin = GuiFunctions.getDP(22);
    int     textMargin = GuiFunctions.getDP(6);
    /**
     * Panel colour; it is replaced by the view's own background colour when that is a plain
     * colour.
     */
    int     backgroundColor = getResources().getColor(R.color.gtBlue);
    String  text = "CategoryButton";
    int     textColor = Color.WHITE;
    FrameLayout container;
    TextView label;
    ImageView img;
    Drawable src;
    FieldOfStudyModel fieldOfStudyModel;
    WeakReference<View.OnClickListener> onClickListener;

    public GTCategoryButton(Context context) {
        super(context, null, R.attr.borderlessButtonStyle);
        init(null);
    }

    public GTCategoryButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.borderlessButtonStyle);
        init(attrs);
    }

    public GTCategoryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    // Keeps the button square by using the width spec for both dimensions
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            if (!isInEditMode()) {
                TypedArray a = Globals.appContext.obtainStyledAttributes(attrs, R.styleable.GTCategoryButton);

                try {
                    cornerRadius = a.getDimensionPixelSize(R.styleable.GTCategoryButton_cornerRadius, cornerRadius);
                    margin = a.getDimensionPixelSize(R.styleable.GTCategoryButton_margin, margin);
                    iconMargin = a.getDimensionPixelSize(R.styleable.GTCategoryButton_iconMargin, iconMargin);
                    textMargin = a.getDimensionPixelSize(R.styleable.GTCategoryButton_textMargin, textMargin);
                    fontSize = a.getDimensionPixelSize(R.styleable.GTCategoryButton_fontSize, fontSize);
                    // getString returns null for an absent attribute, so the default caption is
                    // replaced.
                    text = a.getString(R.styleable.GTCategoryButton_text);
                    src = a.getDrawable(R.styleable.GTCategoryButton_src);
                    textColor = a.getColor(R.styleable.GTCategoryButton_textColor, textColor);
                } catch (Exception ex) {

                } finally {
                    a.recycle();
                }
            }
        }

        this.set();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Plays the press animation on each ACTION_DOWN, then lets FrameLayout handle the event so
        // clicks are still delivered.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            Animation scaleDown = AnimationUtils.loadAnimation(getContext(), R.anim.emphasize_scale);
            startAnimation(scaleDown);
        }

        return super.onTouchEvent(e);
    }

    private void set(){
        // A FrameLayout is not clickable by default and would not take the rest of the gesture;
        // this lets onTouchEvent receive it and fire click listeners.
        this.setClickable(true);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        if (container == null) {
            container = new FrameLayout(this.getContext());
            LayoutParams containerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The margin insets the rounded panel from the edges of the tile.
            containerLayoutParams.setMargins(margin, margin, margin, margin);
            container.setLayoutParams(containerLayoutParams);
            // This runs only when the container is first built, so later background changes are
            // not picked up.
            setRoundCornersBackground(container);
            this.addView(container);
        }

        // On the first call the ImageView is added before the label, so the caption draws over it.
        // If the first icon comes on a later call, the ImageView is added after the label and
        // draws above it.
        if (src != null) {
            if(img == null) {
                img = new ImageView(this.getContext());
                container.addView(img);
            }

            img.setImageDrawable(src);
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
            img.setLayoutParams(layoutParams);
            // 86 of 255 leaves the icon at about a third of full opacity.
            img.setImageAlpha(86);
        }

        if (label == null) {
            label = new TextView(this.getContext());
            container.addView(label);
        }

        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setText(text);
        label.setTextColor(textColor);
        // fontSize is in pixels, so it is applied as a pixel size.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The caption sits at the bottom centre, raised by textMargin and kept 2 dp from the
        // sides.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.setMargins(GuiFunctions.getDP(2), 0, GuiFunctions.getDP(2), textMargin);
        label.setLayoutParams(layoutParams);
    }

    @Override
    public ViewPropertyAnimator animate() {
        return super.animate();
    }

    private void setRoundCornersBackground(FrameLayout layout){
        try {
            // Moves a plain colour background onto the panel and clears the tile's own background,
            // so the colour shows only inside the rounded, inset panel. Any other drawable makes
            // the cast throw, and gtBlue is kept.
            backgroundColor = ((ColorDrawable)this.getBackground()).getColor();
        }catch (Exception e){
        }

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(cornerRadius);
        gd.setColor(backgroundColor);
        layout.setBackground(gd);
        this.setBackground(null);
    }

    public String getText(){
        // Reads from the label, which init always creates through set.
        return label.getText().toString();
    }

    public void setText(String text){
        this.text = text;
        label.setText(text);
    }

    public void setDrawable(Drawable drawable){
        this.src = drawable;
        this.set();
    }

    public void setModel(FieldOfStudyModel fieldOfStudyModel){
        this.fieldOfStudyModel = fieldOfStudyModel;
        this.text = fieldOfStudyModel.Name;
        // A null or empty ImageName falls back to the world drawable; otherwise ResourceFunctions
        // resolves the name to a drawable id.
        this.src = getResources().getDrawable(GuiFunctions.IsNullOrEmptyString(fieldOfStudyModel.ImageName) ? R.drawable.world : ResourceFunctions.getResId(fieldOfStudyModel.ImageName, R.drawable.class));
        set();
    }

    public FieldOfStudyModel getModel(){
        return this.fieldOfStudyModel;
    }
}

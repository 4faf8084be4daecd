/*
 * A CardView that turns on compatibility padding in every constructor, so room for the card's
 * shadow is added to its padding on all Android versions.
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class GTCardView extends CardView {

    public GTCardView(Context context) {
        super(context);
        init();
    }

    public GTCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GTCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void init() {
        // Without this, Lollipop and later add no padding for the shadow.
        this.setUseCompatPadding(true);
    }
}

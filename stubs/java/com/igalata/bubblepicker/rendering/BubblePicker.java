// Stand-in for bubblepicker's animated picker: a plain list of the adapter's items, one row each;
// a selected row is filled with the item's colour, a tap toggles it and tells the listener.
package com.igalata.bubblepicker.rendering;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igalata.bubblepicker.BubblePickerListener;
import com.igalata.bubblepicker.adapter.BubblePickerAdapter;
import com.igalata.bubblepicker.model.PickerItem;

public class BubblePicker extends LinearLayout {
    private BubblePickerListener listener;

    public BubblePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Does nothing here; the library uses it to place bubbles at the centre without animating
     * them.
     */
    public void setCenterImmediately(boolean centerImmediately) {
    }

    /**
     * Ignored; in the library this is SurfaceView's call that puts the drawing surface above the
     * window.
     */
    public void setZOrderOnTop(boolean onTop) {
    }

    public void setListener(BubblePickerListener listener) {
        this.listener = listener;
    }

    public void setAdapter(BubblePickerAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getTotalCount(); i++) {
            final PickerItem item = adapter.getItem(i);
            if (item == null)
                continue;
            final TextView row = new TextView(getContext());
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(Gravity.CENTER);
            row.setText(item.getTitle());
            paint(row, item);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setSelected(!item.isSelected());
                    paint(row, item);
                    if (listener == null)
                        return;
                    if (item.isSelected())
                        listener.onBubbleSelected(item);
                    else
                        listener.onBubbleDeselected(item);
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private static void paint(TextView row, PickerItem item) {
        row.setSelected(item.isSelected());
        row.setBackgroundColor(item.isSelected() ? item.getColor() : Color.LTGRAY);
        row.setTextColor(item.isSelected() ? item.getTextColor() : Color.BLACK);
    }
}

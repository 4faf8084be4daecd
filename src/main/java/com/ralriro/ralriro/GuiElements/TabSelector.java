package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * A horizontal tab strip that draws equal-width item labels and an indicator bar. The bar slides
 * from the previous tab to the selected one.
 */
public class TabSelector extends View {

    public TabSelector(Context context) {
        super(context);
        init();
    }

    public TabSelector(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public TabSelector(Context context, AttributeSet attributeSet, int defStyleAttribute)
    {
        super(context, attributeSet, defStyleAttribute);
        init();
    }
    /**
     * paint used for drawing
     */
    Paint paint = new Paint();
    /**
     * an arraylist of strings for item
     */
    ArrayList<String> items;
    /**
     * index the indicator bar animates from when a new item is selected
     */
    int previousIndicatorIndex = 0;
    /**
     * for the number of position of selected item index
     */
    int selectedIndex = 0;
    /**
     * height amount of indicator bar
     */
    int lineHeight;
    /**
     * width of each layout button
     */
    int itemWidth;
    /**
     * animation to display it when selecting new item
     */
    double animationPercentage = 100;
    /**
     * height of whole of layout for all fields and positions
     */
    double height;
    /**
     * width of whole of layout for all fields and positions
     */
    double width;
    /**
     * a main canvas of all dra plot and shapes are postioned in after a proper computing for thier position
     */
    Canvas canvas;
    /**
     * sets the default items and the touch listener that selects the tapped item
     */
    private void init(){
        // Placeholder items until setItems is called.
        items = new ArrayList<String>(Arrays.asList("Item1","Item2"));
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // The tab index comes from the x position over the width per item. width is 0
                    // until the first draw.
                    int tappedIndex = (int)Math.floor(event.getX() / (width / items.size()));
                    if (tappedIndex != selectedIndex) {
                        previousIndicatorIndex = selectedIndex;
                        selectedIndex = tappedIndex;
                        selectionChanged();
                        if (onItemSelectedListener != null)
                            onItemSelectedListener.onItemSelected(selectedIndex, selectedIndex);
                    }
                }
                // Returning false leaves the touch event unconsumed for other handlers.
                return false;
            }
        });
    }

    /**
     * recent selected index
     */
    public int getSelectedIndex(){ return selectedIndex; }

    /**
     * recent selected indextype value
     */
    public void setSelectedIndex(int value){
        // No animation runs here. The indicator jumps if previousIndicatorIndex differs.
        selectedIndex = value;
        invalidate();
    }

    /**
     * This method is used to set the items to display
     * @param arrayList
     */
    public void setItems(ArrayList<String> arrayList){
        // The list passed in is stored as is, so later changes to it affect the view.
        items = arrayList;
    }

    /**
     * This method is used to convert an array of string to an array list
     * @param array array of item texts
     */
    public void setItems(String[] array){
        items = new ArrayList<String>();
        Collections.addAll(items, array);
    }

    /**
     * This method is used to add an item to display
     * @param text text of item to display
     */
    public void addItem(String text){
        items.add(text);
    }

    /**
     * This method is used to start the indicator animation after the selection changed
     */
    private void selectionChanged(){
        animationPercentage = 0;
        // Restarts the slide from 0 percent on the handler.
        handler.postDelayed(animation, 1);
    }

    /**
     * This method is used to draw the tab selector
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The height is set to 46dp once, on the first draw, because the layout params are needed
        // for it.
        if (!layoutInitiated)
        {
            layoutInitiated = true;
            getLayoutParams().height = GuiFunctions.getDP(46);
            setLayoutParams(getLayoutParams());
            lineHeight = GuiFunctions.getDP(2);
        }
        this.canvas = canvas;
        drawItems();
    }

    /**
     * state whether the height of the layout has been initiated
     */
    boolean layoutInitiated = false;

    /**
     * this method is used in order to have proper postion inside an layout to display its information and contents and style inside it
     */
    private void drawItems()
    {
        height = canvas.getHeight();
        width = canvas.getWidth();
        // Integer item width, so the indicator can leave up to items.size()-1 pixels uncovered at
        // the right.
        itemWidth = (int)(width / items.size());
        paint.setColor(Color.rgb(240, 240, 240));
        canvas.drawRect(new Rect(0, 0, (int)width, (int)height), paint);
        paint.setAntiAlias(true);
        Rect bounds = new Rect();
        int i = 0;
        paint.setTextSize(GuiFunctions.getDP(11));
        for (String item : items)
        {
            paint.getTextBounds(item, 0, item.length(), bounds);
            paint.setColor(Color.BLACK);
            canvas.drawText(item, (float)(i * (width / items.size()) + (((width / items.size()) - bounds.width()) / 2)), (float)(height / 2 + bounds.height() / 2.0), paint);
            i++;
        }
        paint.setColor(Color.rgb(127, 127, 178));
        double start = previousIndicatorIndex * itemWidth;
        double end = selectedIndex * itemWidth;
        // The position is interpolated from start to end. Example: from tab 0 to tab 2 at 100px
        // per item and 50 percent, it is at 100.
        int indicatorLocation = (int)(end - (end - start) * (1 - (animationPercentage / 100)));
        canvas.drawRect(new Rect(indicatorLocation, (int)(height - lineHeight), indicatorLocation + itemWidth, (int)(height)), paint);
    }

    /**
     * listener notified when an item is selected
     */
    gtOnItemSelectedListener onItemSelectedListener;

    /**
     * set listener for an item selected
     */
    public void setOnItemSelectedListener(gtOnItemSelectedListener listener){
        onItemSelectedListener = listener;
    }

    /**
     * handler is used to run the indicator animation
     */
    Handler handler = new Handler();
    /**
     * animates the indicator bar moving to the selected item
     */
    Runnable animation = new Runnable() {
        @Override
        public void run() {
            // Steps of 12, posted every 1 ms. The last step is cut to 100, which ends them.
            if (animationPercentage < 100) {
                animationPercentage = Math.min(100, animationPercentage + 12);
                invalidate();
            }
            else
                return;
            handler.postDelayed(this, 1);
        }
    };
}

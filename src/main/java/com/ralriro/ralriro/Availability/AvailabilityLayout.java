/*
 * Draws a weekly grid of 7 day columns by 24 hour rows, with day names above and hour labels to
 * the right, and lets the user drag a rectangle over it to add or remove availability. Items load
 * through AvailabilityWrapper into a [day][hour] array. Each draw sizes the grid from the canvas,
 * repositions the items and, during a delete drag, marks the items the selection rectangle
 * touches. On release, a drag that began on an item deletes the marked items; otherwise the
 * rectangle is turned into day and hour ranges and saved. The canvas and cell sizes stored while
 * drawing are read by the selection code, so a draw must come before any touch handling.
 */
package com.ralriro.ralriro.Availability;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Models.GTDateTime;
import com.ralriro.ralriro.Server.AvailabilityWrapper;
import com.ralriro.ralriro.Utils.Globals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class AvailabilityLayout extends View implements View.OnClickListener {

    /**
     * Indexed [day][hour]; a null cell has no availability and is drawn with a red cross.
     */
    AvailabilityItem[][] availabilityItems;

    boolean editable = true;

    /**
     * These starting sizes are replaced on every draw by values scaled to the canvas.
     */
    float cellMargin = 1;
    float hourMargin = 2;
    float margin = 10;
    float xTextMargin = 96;
    float yTextMargin = 48;
    Paint textPaint = new Paint();
    Paint cellPaint = new Paint();
    Paint itemPaint = new Paint();
    Paint selectedItemPaint = new Paint();
    Paint markerPaint = new Paint();
    Paint xPaint = new Paint();

    /**
     * Shared scratch bounds used to measure every day and hour label.
     */
    final Rect textBounds = new Rect();

    /**
     * Set when a press lands inside an existing item; it switches the drag from adding to deleting
     * and enables marking during drawing.
     */
    boolean deleteAction = false;



    public AvailabilityLayout(Context context) {
        super(context);
        availabilityItems = new AvailabilityItem[7][24];
        Init();
    }

    public AvailabilityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        availabilityItems = new AvailabilityItem[7][24];
        Init();
    }

    /******************
     *  Initialization
     *****************/
    public void Init() {
        cellPaint.setColor(Color.rgb(64, 64, 64));
        cellPaint.setStyle(Paint.Style.STROKE);

        itemPaint.setColor(Color.argb(153, 68, 170, 1));

        markerPaint.setColor(Color.argb(153, 68, 170, 1));

        selectedItemPaint.setColor(Color.rgb(170, 68, 1));

        textPaint.setColor(Color.rgb(32, 32, 32));
        textPaint.setAntiAlias(true);

        xPaint.setColor(Color.RED);
        xPaint.setAntiAlias(true);
        xPaint.setStyle(Paint.Style.STROKE);

        // Load data
        if(!isInEditMode()) {
            // Skipped when rendered in an editing tool's preview, since loading starts a server
            // request.
            GetAvailabilityItems();
        }
    }

    public void resetItemArray() {
        availabilityItems = new AvailabilityItem[7][24];
    }

    public void GetAvailabilityItems() {
        // Old entries are cleared before loading, so cells missing from the response end up empty.
        resetItemArray();
        // The view is dimmed and ignores input until the response arrives; both are restored in
        // the continuation.
        setAlpha(0.5f);
        setEnabled(false);
        // The parent is passed only when it is a BaseActivity; otherwise null is sent.
        AvailabilityWrapper.getItems(new GTDateTime(),getParent() instanceof BaseActivity ? (BaseActivity)getParent(): null).onSuccess(new Continuation<JSONArray, Void>() {
            @Override
            public Void then(Task<JSONArray> task) throws Exception {
                try {
                    JSONArray serverData = task.getResult();
                    for (int i = 0; i < serverData.length(); i++) {
                        AvailabilityItem s = new AvailabilityItem(serverData.getJSONObject(i));
                        // Each item lands in the cell given by its own Day and Hour, and a later
                        // duplicate overwrites an earlier one. An index outside 0 to 6 or 0 to 23
                        // throws, which silently ends the loop and keeps the items read so far.
                        availabilityItems[s.data.Day][s.data.Hour] = s;
                    }
                } catch (Exception err) {}

                // Runs whether or not parsing failed, so the view is re-enabled after every
                // successful request.
                invalidate();
                setAlpha(1f);
                setEnabled(true);
                return null;
            }
        });
    }

    /******************
     *  Drawing
     *****************/
    Canvas canvas;

    float hourWidth, hourHeight;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Kept for getSelectionRect, which is also called from touch handling and needs the size
        // of the last canvas.
        this.canvas = canvas;

        // Set relative sizes
        cellMargin = 0;
        // Example: a canvas 800 px high and 700 px wide gives hourMargin 4, text size 20,
        // yTextMargin 25 and a 100 px label column on the right.
        hourMargin = canvas.getHeight() / 200.0f;
        margin = 1;
        textPaint.setTextSize(canvas.getHeight() / 40.0f);
        yTextMargin = canvas.getHeight() / 32.0f;
        xTextMargin = canvas.getWidth() / 7.0f;

        drawAvailability();
    }

    public void setEditable(boolean editable) { this.editable = editable; }

    private void drawAvailability() {
        RectF selection = getSelectionRect();

        // Continuing the example with margin 1, width is 598 and height is 773, so each cell is
        // about 85.4 by 32.2 px.
        float width = canvas.getWidth() - (margin*2) - xTextMargin;
        float height = canvas.getHeight() - (margin*2) - yTextMargin;

        hourWidth = width / 7f;
        hourHeight = height / 24f;

        // With cellMargin 0 and hourMargin 4 this is 2, so items sit 2 px inside their cell;
        // itemSize is the half-length of the red cross arms.
        float itemInset = (cellMargin / 2) + (hourMargin / 2);
        float itemSize = hourMargin;
        for(int hour = 0; hour < 24; hour++) {
            // Rows start below the day header, hence yTextMargin; columns start at the left margin
            // because the labels sit on the right.
            float y = margin + hour*hourHeight + (cellMargin / 2) + yTextMargin;

            // Draw hour label to the right of the grid
            String hourText;
            // Hour 0 becomes 12 AM and 12 becomes 12 PM; other hours show their 12-hour number
            // alone, so 15 shows 3.
            if(hour != 0) {
                hourText = Integer.toString(hour < 12 ? hour : hour - 12);
            } else {
                hourText = "12 AM";
            }
            if(hour == 12) {
                hourText = "12 PM";
            }
            textPaint.getTextBounds(hourText, 0, hourText.length(), textBounds);
            // Subtracting the text bounds' centerY lines up the label's vertical center with the
            // row's center.
            canvas.drawText(hourText, hourWidth * 7 + hourMargin * 2, y + (hourHeight / 2) - textBounds.centerY(), textPaint);

            for (int day = 0; day < 7; day++) {
                float x = margin + day*hourWidth + (cellMargin / 2);
                if(hour == 0) {
                    // Draw Day header
                    Calendar c = Calendar.getInstance();
                    c.setFirstDayOfWeek(Calendar.SATURDAY);
                    // Columns 0 to 5 map to Calendar.SUNDAY (1) through FRIDAY (6); column 6
                    // passes 0 and depends on the calendar's normalization of that value.
                    c.set(Calendar.DAY_OF_WEEK, (day < 6) ? day + 1 : 0);
                    String dayOfWeek = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).trim();
                    textPaint.getTextBounds(dayOfWeek, 0, dayOfWeek.length(), textBounds);
                    // Centers the name horizontally in its column and puts its baseline one text
                    // height below the top margin.
                    float textX = margin + day*hourWidth + ((hourWidth - textBounds.width()) / 2);
                    canvas.drawText(dayOfWeek, textX, margin + textBounds.height(), textPaint);
                }

                RectF cell = new RectF(
                    x,
                    y,
                    x + hourWidth - (cellMargin / 2),
                    y + hourHeight - (cellMargin / 2)
                );
                canvas.drawRect(cell, cellPaint);

                AvailabilityItem item = availabilityItems[day][hour];
                if (item != null && item.data != null) {
                    // Resize item
                    float left = (margin + (item.data.Day * hourWidth) + itemInset);
                    float top = (margin + (item.data.Hour * hourHeight) + itemInset + yTextMargin);
                    item.set(
                        left,
                        top,
                        left + hourWidth - 2 * itemInset,
                        top + hourHeight - 2 * itemInset
                    );

                    // Marks are recomputed on every draw, and only during a delete drag;
                    // deleteSelection reads these flags, so it acts on the state of the last draw.
                    item.isMarked = deleteAction && item.intersects(selection.left, selection.top, selection.right, selection.bottom);
                    canvas.drawRoundRect(
                        item,
                        3,
                        3,
                        item.isMarked ? selectedItemPaint : itemPaint
                    );
                } else {
                    // Empty cells get a small red X centered in the cell.
                    canvas.drawLine(
                        ((hourWidth / 2) + x - itemSize), ((hourHeight / 2) + y - itemSize),
                        ((hourWidth / 2) + x + itemSize), ((hourHeight / 2) + y + itemSize),
                        xPaint
                    );
                    canvas.drawLine(
                            ((hourWidth / 2) + x - itemSize), ((hourHeight / 2) + y + itemSize),
                            ((hourWidth / 2) + x + itemSize), ((hourHeight / 2) + y - itemSize),
                            xPaint
                    );
                }
            }

        }

        // The translucent selection rectangle is shown only while a finger is down.
        if(touchDown) {
            canvas.drawRect(
                selection,
                markerPaint
            );
        }
    }


    /******************
     *  General
     *****************/
    float touchDownX, touchDownY;
    /**
     * Current drag corner; touchDownX and touchDownY hold the corner where the press began.
     */
    float moveDownX, moveDownY;
    /**
     * True between press and release, and controls drawing of the selection overlay.
     */
    boolean touchDown;

    /**
     * Converts the clamped selection rectangle into inclusive day and hour cell indices by
     * subtracting the margins and dividing by the cell size from the last draw. Example with
     * margin 1, yTextMargin 25 and cells 85.4 by 32.2: a left edge at 100 gives startDay
     * floor(99/85.4) = 1, and a top at 100 gives startHour floor(74/32.2) = 2.
     */
    private AvailabilitySelection GetSelection() {
        RectF selection = getSelectionRect();
        float width = selection.right - selection.left;
        float height = selection.bottom - selection.top;
        float x = selection.left;
        float y = selection.top;

        // return start/end day/hour + x,y,height,width
        AvailabilitySelection s = new AvailabilitySelection();
        s.startDay = (int)Math.floor((x - margin) / hourWidth);
        s.startHour = (int)Math.floor((y - margin - yTextMargin) / hourHeight);
        s.endDay = (int)Math.floor((x + width - margin) / hourWidth);
        s.endHour = (int)Math.floor((y + height - margin - yTextMargin) / hourHeight);
        s.x = x;
        s.y = y;
        s.width = width;
        s.height = height;
        return s;
    }

    private void resetSelection() {
        // Collapses both corners to the origin once a request completes.
        moveDownX = moveDownY = touchDownX = touchDownY = 0;
    }
    
    /**
     * Orders the two corners so that left <= right and top <= bottom whatever the drag direction,
     * then clamps the rectangle to the grid area: right stops before the hour label column and top
     * stops below the day header.
     */
    private RectF getSelectionRect() {
        // Selection rectangle adjusted to remove cutoffs and locked to the layout
        RectF selection = new RectF(
                (touchDownX < moveDownX) ? touchDownX : moveDownX,
                (touchDownY < moveDownY) ? touchDownY : moveDownY,
                (touchDownX < moveDownX) ? moveDownX : touchDownX,
                (touchDownY < moveDownY) ? moveDownY : touchDownY

        );
        selection.left = Math.max(selection.left, margin);
        selection.right = Math.min(selection.right, canvas.getWidth() - margin - xTextMargin);
        selection.top = Math.max(selection.top, margin + yTextMargin);
        selection.bottom = Math.min(selection.bottom, canvas.getHeight() - margin);
        return selection;
    }

    /**
     * Sends the selected day and hour range, then fills cells from the returned items, overwriting
     * any existing entry; cells absent from the response keep their items. The selection is reset
     * before parsing.
     */
    private void saveSelection() {
        AvailabilityWrapper.saveSelection(GetSelection(), null).onSuccess(new Continuation<JSONArray, Void>() {
            @Override
            public Void then(Task<JSONArray> task) throws Exception {
                resetSelection();
                try {
                    JSONArray serverData = task.getResult();
                    for (int i = 0; i < serverData.length(); i++) {
                        AvailabilityItem s = new AvailabilityItem(serverData.getJSONObject(i));
                        availabilityItems[s.data.Day][s.data.Hour] = s;
                    }
                } catch (Exception err) {}

                invalidate();
                return null;
            }
        });
    }


    /**
     * Sends the IDs of items marked during the last draw as a list string such as [4, 9], or []
     * when none are marked.
     */
    private void deleteSelection() {
        List<Integer> ids = new ArrayList<>();
        for(int i = 0; i < 7; i++) {
            for(int j = 0; j < 24; j++) {
                AvailabilityItem ai = availabilityItems[i][j];
                if(ai != null && ai.isMarked) {
                    ids.add(ai.data.ID);
                }
            }
        }

        AvailabilityWrapper.deleteSelection(ids.toString(), null).onSuccess(new Continuation<JSONArray, Void>() {
            @Override
            public Void then(Task<JSONArray> task) throws Exception {
                resetSelection();
                try {
                    // Only IDs returned in the response are removed from the grid, each by a full
                    // scan of all 168 cells.
                    JSONArray deletedIDs = task.getResult();
                    for (int i = 0; i < deletedIDs.length(); i++) {
                        int id = deletedIDs.getInt(i);
                        for(int j = 0; j < 7; j++) {
                            for(int k = 0; k < 24; k++) {
                                AvailabilityItem ai = availabilityItems[j][k];
                                if(ai != null && ai.data.ID == id) {
                                    availabilityItems[j][k] = null;
                                }
                            }
                        }
                    }
                } catch(Exception err) {
                    // Unlike loading and saving, parse failures here are reported.
                    Globals.reportError(err);
                }

                invalidate();
                return null;
            }
        });
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(editable) {
                    touchDown = true;
                    // Both corners start at the press point, so the selection begins as an empty
                    // rectangle.
                    moveDownX = touchDownX = event.getX();
                    moveDownY = touchDownY = event.getY();

                    // Check if we touched an item
                    for(int i = 0; i < 7; i++) {
                        for(int j = 0; j < 24; j++) {
                            AvailabilityItem ai = availabilityItems[i][j];
                            // Hit-tests against bounds set by the last draw; a press inside any
                            // item turns this drag into a delete.
                            if(ai != null && ai.contains(touchDownX, touchDownY)) {
                                deleteAction = true;
                                break;
                            }
                        }
                    }

                    invalidate();
                } else {
                    // When not editable, a press goes to onClick instead of starting a selection.
                    onClick(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(editable) {
                    moveDownX = event.getX();
                    moveDownY = event.getY();

                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if(editable) {
                    touchDown = false;

                    // The choice made at press time decides the request; deleteAction is cleared
                    // only after the request starts.
                    if(deleteAction) {
                        deleteSelection();
                    } else {
                        saveSelection();
                    }

                    deleteAction = false;
                    invalidate();
                }
                break;
            default:
                break;
        }

        // Returning true for every event keeps the view receiving the move and release events of
        // the gesture.
        return true;
    }

    @Override
    public void onClick(View view) {

    }
}

/*
 * Custom View that draws a six-week month grid under a row of weekday headers. It records where a
 * touch is released and, on the click that follows, reports the date of the enabled cell under
 * that point. init sets today's date and the first grid date. onDraw lays out seven columns by
 * seven rows, rebuilding calendarItems with each cell's bounds, date and enabled flag. onClick
 * then hit-tests those items, so a click only works against the grid from the last draw. getColor
 * builds a fresh Paint for each drawing role; dates before today are drawn grey and cannot be
 * picked.
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralriro.ralriro.Listeners.onDateSelectedListener;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.DateTimeFunctions;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

import org.joda.time.DateTime;

public class GTMonthCalendar extends View implements View.OnClickListener, View.OnTouchListener {
    String[] weekday;
    Paint paint;
    float margin;
    float width;
    float height;
    float textSize;
    float itemWidth;
    float itemHeight;
    Rect textBounds;
    DateTime currentDate = DateTimeFunctions.trimDate(new DateTime());
    DateTime selectedDate;
    Point touchPoint;
    ArrayList<CalendarItem> calendarItems = new ArrayList<>();
    DateTime minDate;
    DateTime maxDate;
    int displayingMonth;
    DateTime firstDate;
    onDateSelectedListener dateSelectedListener;

    //Colors
    // 1. Date Field - background, border, text
    // 2. Item Background, text (normal, unavailable, selectable, selected,).

    public GTMonthCalendar(Context context) {
        super(context);
        init();
    }

    public GTMonthCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GTMonthCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        textBounds = new Rect();
        // getShortWeekdays is indexed by Calendar constants, so index 1 is Sunday and index 0 is
        // unused; the header reads indices 1 to 7.
        weekday = new DateFormatSymbols().getShortWeekdays();
        currentDate = new DateTime().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
        // Zero-based month index: Joda months run 1 to 12, so month 3 gives 2.
        displayingMonth = currentDate.getMonthOfYear() - 1;
        setMonth(currentDate);
        minDate = firstDate;
        // The upper bound is day 1 of the month after the current one, one year ahead; for
        // example, month 3 gives month 4 of the next year.
        maxDate = new DateTime(currentDate.getYear() + 1, (currentDate.getMonthOfYear() < 12) ? currentDate.getMonthOfYear() + 1 : 1, 1, 0, 0);
        this.setOnTouchListener(this);
        this.setOnClickListener(this);

    }

    /**
     * Sets firstDate to the date shown in the top-left cell of the grid.
     */
    public void setMonth(DateTime date) {
        firstDate = DateTimeFunctions.trimDate(new DateTime(date.getYear(), date.getMonthOfYear(), 1, 0, 0));
        // Joda numbers Monday 1 to Sunday 7, so subtracting the weekday steps back to a Sunday; a
        // month starting on Wednesday (3) begins the grid three days earlier, on Sunday, matching
        // the Sunday-first header.
        firstDate = firstDate.minusDays(firstDate.getDayOfWeek());
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes are recomputed on every draw, and textSize must be set before any getColor call
        // because each new Paint copies it.
        margin = GuiFunctions.getPixels(10);
        width = canvas.getWidth() - 2 * margin;
        height = canvas.getHeight() - 2 * margin;
        itemWidth = width / 7f;
        // Seven rows hold one header row plus six week rows; for example, 700 by 560 inner pixels
        // give 100 by 80 cells.
        itemHeight = height / 7f;
        // Text is 30% of the smaller cell side, so 100 by 80 cells give a text size of 24.
        textSize = 0.3f * ((itemWidth >= itemHeight) ? itemHeight : itemWidth);
        DateTime tempDate = DateTimeFunctions.trimDate(firstDate);
        //CONTAINER
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), getColor(calendarElements.CONTAINER_BACKGROUND));
        //BORDER OUTLINE
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), getColor(calendarElements.BORDER));

        //HEADER
        ////Text
        paint = getColor(calendarElements.HEADER_TEXT);
        for (int i = 0; i < 7; i++) {
            String text = weekday[i + 1];
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // Each day name is centred horizontally in its column; its baseline sits half a cell
            // plus the text height below the top margin.
            canvas.drawText(text, margin + i * itemWidth + (itemWidth - textBounds.width()) / 2, margin + textBounds
                    .height() + itemHeight / 2, paint);
        }
        // Clearing before rebuilding keeps exactly the 42 items of the latest draw for onClick to
        // hit-test.
        calendarItems.clear();
        for (int wk = 0; wk < 6; wk++) {
            for (int i = 0; i < 7; i++) {
                float left = (i * itemWidth) + margin;
                // Week rows start one cell height down, below the header row.
                float top = (wk * itemHeight) + margin + itemHeight;
                float right = left + itemWidth;
                float bottom = top + itemHeight;
                CalendarItem calendarItem = new CalendarItem(left, top, right, bottom, tempDate, GTEnumerators
                        .DateTimeModes.Date);
                calendarItems.add(calendarItem);
                //CALENDAR ITEM BACKGROUND AND TEXT COLOR
                Paint itemBackgroundColor = getColor(calendarElements.ITEM_BACKGROUND);
                Paint itemTextColor = getColor(calendarElements.ITEM_TEXT_ENABLED);
                // The checks run in priority order: any date before today is disabled and never
                // shows as selected, then the selected date, then today.
                if (tempDate.getMillis() < currentDate.getMillis()) {
                    itemTextColor = getColor(calendarElements.ITEM_TEXT_DISABLED);
                    calendarItem.isEnabled = false;
                } else if (selectedDate != null && tempDate.getMillis() == selectedDate.getMillis()) {
                    itemBackgroundColor = getColor(calendarElements.ITEM_BACKGROUND_SELECTED);
                    itemTextColor = getColor(calendarElements.ITEM_TEXT_SELECTED);
                } else if (tempDate.getMillis() == currentDate.getMillis()) {
                    itemBackgroundColor = getColor(calendarElements.ITEM_BACKGROUND_CURRENT);
                    itemTextColor = getColor(calendarElements.ITEM_TEXT_CURRENT);
                }
                //ITEM BACKGROUND
                canvas.drawCircle(left + itemWidth / 2, top + itemHeight / 2, ((itemWidth >= itemHeight) ? itemHeight : itemWidth) / 2, itemBackgroundColor);


                //ITEM TEXT
                String text = Integer.toString(calendarItem.date.getDayOfMonth());
                itemTextColor.getTextBounds(text, 0, text.length(), textBounds);
                // The baseline is placed so the day number's bounds sit centred vertically within
                // the cell.
                canvas.drawText(text, calendarItem.left + (itemWidth - textBounds.width()) / 2, (itemHeight - textBounds.height()) / 2 + textBounds.height() +
                        calendarItem.top, itemTextColor);
                tempDate = tempDate.plusDays(1);

            }
        }

    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Redraws the view whenever window focus changes.
        invalidate();
    }


    private Paint getColor(calendarElements element) {
        // Every call returns a new anti-aliased fill Paint at the current textSize; only BORDER
        // switches to a stroke one unit from getPixels wide.
        Paint newPaint = new Paint();
        newPaint.setAntiAlias(true);
        newPaint.setTextSize(textSize);
        newPaint.setStyle(Paint.Style.FILL);
        switch (element) {
            case CONTAINER_BACKGROUND:
                newPaint.setColor(Color.WHITE);
                break;
            case BORDER:
                newPaint.setColor(getResources().getColor(R.color.gtGray));
                newPaint.setStyle(Paint.Style.STROKE);
                newPaint.setStrokeWidth(GuiFunctions.getPixels(1));
                break;
            case HEADER_BACKGROUND:
                newPaint.setColor(getResources().getColor(R.color.gtGray));
                break;
            case HEADER_TEXT:
                newPaint.setColor(Color.BLACK);
                break;
            case ITEM_BACKGROUND:
                newPaint.setColor(Color.TRANSPARENT);
                break;
            case ITEM_TEXT_ENABLED:
                newPaint.setColor(Color.BLACK);
                break;
            case ITEM_TEXT_DISABLED:
                newPaint.setColor(Color.LTGRAY);
                break;
            case ITEM_BACKGROUND_CURRENT:
                newPaint.setColor(Color.TRANSPARENT);
                break;
            case ITEM_TEXT_CURRENT:
                newPaint.setColor(getResources().getColor(R.color.colorAccent));
                break;
            case ITEM_BACKGROUND_SELECTED:
                newPaint.setColor(getResources().getColor(R.color.colorAccent));
                break;
            case ITEM_TEXT_SELECTED:
                newPaint.setColor(Color.WHITE);
                break;
        }
        return newPaint;
    }

    public void setMinDate(DateTime date) {
        // Stores the bound with its time trimmed by trimDate.
        minDate = DateTimeFunctions.trimDate(date);
    }

    public void setMaxDate(DateTime date) {
        maxDate = DateTimeFunctions.trimDate(date);
    }

    public DateTime getMinDate() {
        return minDate;
    }

    public DateTime getMaxDate() {
        return maxDate;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Saves where the finger lifted so the click that follows can tell which cell was
            // tapped.
            touchPoint = new Point((int) event.getX(), (int) event.getY());
        }
        // Returning false lets the view's normal touch handling run, which is what raises onClick
        // after this listener.
        return false;
    }

    public void setOnDateSelectedListener(onDateSelectedListener dateSelectedListener) {
        this.dateSelectedListener = dateSelectedListener;
    }

    @Override
    public void onClick(View v) {
        // A click without a touch release (keyboard or accessibility) has no point and picks nothing.
        if (dateSelectedListener != null && touchPoint != null) {
            // The loop stops at the first enabled item containing the point; it stores
            // selectedDate, notifies the listener and redraws so the selection is highlighted.
            for (CalendarItem calendarItem : calendarItems) {
                if (calendarItem.isEnabled && calendarItem.contains(touchPoint.x, touchPoint.y)) {
                    selectedDate = calendarItem.date;
                    dateSelectedListener.timeSelected(selectedDate);
                    invalidate();
                    break;
                }
            }
        }
    }

    /**
     * Drawing roles that getColor maps to paint colours and styles.
     */
    enum calendarElements {
        CONTAINER_BACKGROUND,
        BORDER,
        HEADER_BACKGROUND,
        HEADER_TEXT,
        ITEM_BACKGROUND,
        ITEM_TEXT_ENABLED,
        ITEM_TEXT_DISABLED,
        ITEM_BACKGROUND_CURRENT,
        ITEM_TEXT_CURRENT,
        ITEM_BACKGROUND_SELECTED,
        ITEM_TEXT_SELECTED
    }
}

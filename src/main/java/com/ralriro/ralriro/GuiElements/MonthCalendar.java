package com.ralriro.ralriro.GuiElements;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.Listeners.onDateSelectedListener;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.DateTimeFunctions;
import com.ralriro.ralriro.Utils.Globals;

import java.text.DateFormatSymbols;

import org.joda.time.DateTime;

/**
 * Fragment that shows one month at a time, with previous and next buttons bounded by the minimum
 * and maximum dates and a listener that receives the date picked in the month view.
 */
public class MonthCalendar extends GTFragment {

    /**
     * month calendar component of application
     */
    GTMonthCalendar monthView;
    /**
     * the current date of selected month for calendar
     */
    DateTime currentMonth = DateTimeFunctions.trimDate(new DateTime());
    /**
     * predefined minimum date of the calendar
     */
    DateTime minDate;
    /**
     * predefined maximum date of the calendar
     */
    DateTime maxDate;
    /**
     * a listener interface for date selected changing
     */
    onDateSelectedListener dateSelectedListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be set before showMonth, because showMonth looks up the buttons, label
        // and container inside it.
        setView(R.layout.month_calendar, inflater);
        showMonth();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * clearing month view
     */
    public void clear()
    {
        if (monthView != null)
        {
            monthView.setVisibility(View.GONE);
            monthView = null;
        }
    }

    /**
     * This method is used to show every month inside the calendar with previous and next buttons
     * on the top for changing current month based on min and max month
     */
    public void showMonth()
    {
        // The previous button shows only when all three values are set and the current month
        // is after the minimum's.
        setChildVisibility(findItemById(R.id.btPreviousMonth), currentMonth != null && minDate != null && currentMonth.withDayOfMonth(1).isAfter(minDate.withDayOfMonth(1)) ? View.VISIBLE : View.GONE);
        // The next button shows only when the current month is before the maximum's. A null
        // date hides the button.
        setChildVisibility(findItemById(R.id.btNextMonth), currentMonth != null && maxDate != null && currentMonth.withDayOfMonth(1).isBefore(maxDate.withDayOfMonth(1)) ? View.VISIBLE : View.GONE);
        TextView dateLabel = findItemById(R.id.lblDate);
        // getMonths() is zero based, so month 3 (March) reads index 2.
        if (dateLabel != null && currentMonth != null)
            dateLabel.setText(new DateFormatSymbols().getMonths()[currentMonth.getMonthOfYear() - 1] + " " + Integer.toString(currentMonth.getYear()));
        // A new month view is built on every call. The container is emptied first, so only one
        // view is ever attached.
        monthView = new GTMonthCalendar(Globals.appContext);
        monthView.setMonth(currentMonth);
        monthView.setMinDate(minDate);
        monthView.setMaxDate(maxDate);
        // Wrapping the outer listener lets setOnDateSelectedListener change the listener later
        // without rebuilding the month view.
        monthView.setOnDateSelectedListener(new onDateSelectedListener() {
            @Override
            public void timeSelected(DateTime time) {
                if (dateSelectedListener != null)
                    dateSelectedListener.timeSelected(time);
            }
        });
        ViewGroup container = findItemById(R.id.monthViewContainer);
        if (container != null) {
            container.removeAllViews();
            container.addView(monthView);
        }
    }

    /**
     *
     * @return recent selected date
     */
    public DateTime getCurrentDate(){
        return currentMonth;
    }

    /**
     * Sets the current month from the day, month and year of the entered date
     * @param date
     */
    public void setDate(DateTime date){
        // Every date goes through trimDate, so the stored values follow one normalised form.
        currentMonth = DateTimeFunctions.trimDate(date);
    }

    /**
     * Sets the minimum date allowed
     * @param date
     */
    public void setMinDate(DateTime date){
        minDate = DateTimeFunctions.trimDate(date);
    }

    /**
     * Sets the maximum date allowed
     * @param date
     */
    public void setMaxDate(DateTime date){
        maxDate = DateTimeFunctions.trimDate(date);
    }

    /**
     * This method is used to get minimum date in calendar
     * @return date this is minimum date
     */
    public DateTime getMinDate(){
        return minDate;
    }

    /**
     * This method is used to get maximum date in calendar
     * @return date this is maximum date
     */
    public DateTime getMaxDate(){
        return maxDate;
    }

    /**
     * Sets the listener notified when a date is selected
     * @param listener onDateSelectedListener
     */
    public void setOnDateSelectedListener(onDateSelectedListener listener){
        dateSelectedListener = listener;
    }

    /**
     * This method is used to move to the previous or next month within the minimum and maximum month
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The block runs when at least one direction is still open. Only the next case checks its
        // own bound here, and minDate and maxDate must be set before a click.
        if (currentMonth.withDayOfMonth(1).isAfter(minDate.withDayOfMonth(1)) || currentMonth.withDayOfMonth(1).isBefore(maxDate.withDayOfMonth(1))) {
            switch (v.getId()) {
                case R.id.btNextMonth:
                    if (currentMonth.withDayOfMonth(1).isBefore(maxDate.withDayOfMonth(1)))
                        currentMonth = currentMonth.plusMonths(1);
                    break;
                case R.id.btPreviousMonth:
                    currentMonth = currentMonth.plusMonths(-1);
                    break;
            }
            showMonth();
        }
    }

}

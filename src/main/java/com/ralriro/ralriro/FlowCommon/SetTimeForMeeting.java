/*
 * Lets the user pick a date and time for a meeting with a coach, for a new booking or to move an
 * existing meeting. When the view is created it first asks the server whether the coach is blocked
 * for this user; only if not does it build the month calendar and the hour and minute spinners,
 * and fetch availability for a one-month window. A day tapped in the calendar opens an hour dialog
 * fed with that availability. A slot picked there, or a spinner change, writes into the shared
 * OrderModel's dateTime and asks the server for the closest available time, which replaces the
 * choice. The Next button then either opens the place-order page (meetingID 0) or submits the new
 * time for the existing meeting. setModel must run before onCreateView, because the whole setup is
 * skipped while orderModel or its coach is null.
 */
package com.ralriro.ralriro.FlowCommon;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.FlowActivity;
import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.FlowApplicant.ApplicantPlaceOrder;
import com.ralriro.ralriro.FlowCoach.CoachFlowActivity;
import com.ralriro.ralriro.GuiElements.HourCalendarContainer;
import com.ralriro.ralriro.GuiElements.MonthCalendar;
import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Listeners.onDateSelectedListener;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Meetings.MeetingsLists;
import com.ralriro.ralriro.Models.GTDateRange;
import com.ralriro.ralriro.Models.GTDateTime;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.Models.OrderModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.AvailabilityWrapper;
import com.ralriro.ralriro.Server.MeetingWrapper;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetTimeForMeeting extends GTPageFragment implements AdapterView.OnItemSelectedListener{

    /**
     * Kept INVISIBLE until checkClosestTime first shows it, so nothing about a chosen time appears
     * before the user picks one.
     */
    ViewGroup timePickedContainer;
    MonthCalendar datePicker;
    Spinner spnHour;
    Spinner spnMinute;
    TextView lblCurrentTime;
    boolean hourSpinnerInitiated;
    boolean minutesSpinnerInitiated;
    TextView lblDate;
    ScrollView mainScroll;
    int serviceDuration;
    /**
     * Shared state for the page: set by setModel, its dateTime rewritten by the hour dialog, the
     * spinners and each server reply, and read by GetTimeData, gotoPlaceOrder and setNewTime.
     */
    OrderModel orderModel;

    /**
     * Null until the availability reply arrives, then rebuilt from scratch on each reply; it is
     * handed to the hour dialog as it stands, even while still null.
     */
    ArrayList<GTDateRange> calendarItems;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Chooses which page enum supplies both the progress-bar index and the page to fall back
        // to when the coach cannot be booked.
        boolean isCoach = CurrentUserManager.getInstance().getIsCoach();

        if (getActivity() instanceof FlowActivity){
            ((FlowActivity) getActivity()).setProgressBarIndicator(isCoach ? GTEnumerators.coachPages.SET_TIME.ordinal() : GTEnumerators.applicantPages.SET_TIME.ordinal());
        }

        setView(R.layout.flow_set_time, inflater);

        // Without a model and coach, the inflated layout is returned with no calendar, spinners or
        // labels wired up.
        if (orderModel != null && orderModel.coachModel != null){

            // A blocked coach sends the user back instead of showing the time picker
            MeetingWrapper.isCoachBlockedForUser(orderModel.coachModel.ID, null).onSuccess(new Continuation<JSONObject, Void>() {
                @Override
                public Void then(Task<JSONObject> task) throws Exception {
                    try{
                        // A reply without a boolean "val" throws here and lands in the catch
                        // below, which treats it exactly like a blocked coach.
                        boolean isBlocked = task.getResult().getBoolean("val");

                        if (!isBlocked){
                            setCalendar();
                            setHoursAndMinuteSpinners();
                            lblDate = findItemById(R.id.lblDate);
                            findItemById(R.id.lblAMPM).setVisibility(Globals.is24Hours ? View.GONE : View.VISIBLE);
                            timePickedContainer = findItemById(R.id.timePickedContainer);
                            // INVISIBLE rather than GONE keeps the section's space in the layout.
                            timePickedContainer.setVisibility(View.INVISIBLE);
                            mainScroll = findItemById(R.id.mainScroll);
                            lblCurrentTime = findItemById(R.id.lblCurrentTime);
                            // The current-time line appears only when rescheduling, that is when
                            // meetingID is non-zero.
                            findItemById(R.id.lblCurrentTime).setVisibility(orderModel.meetingID == 0 ? View.GONE: View.VISIBLE);

                            if (orderModel.meetingID > 0){
                                lblCurrentTime.setText(GuiFunctions.GetLabel("CurrentMeetingTime") + ": " + GuiFunctions.getDateString(orderModel.dateTime) + " " + GuiFunctions.GetLabel("at") + " " + GuiFunctions.getTimeString(orderModel.dateTime));
                            }
                        }
                        else{

                            if (isCoach){
                                ((FlowActivity) getActivity()).setPage(GTEnumerators.coachPages.MY_RALRIRO);
                            }
                            else{
                                ((FlowActivity) getActivity()).setPage(GTEnumerators.applicantPages.MEET_COACH);
                            }

                        }
                    }catch (Exception ex){
                        // Any failure while reading the reply or setting up the views sends the
                        // user back, as a blocked coach does.
                        if (isCoach){
                            ((FlowActivity) getActivity()).setPage(GTEnumerators.coachPages.MY_RALRIRO);
                        }
                        else{
                            ((FlowActivity) getActivity()).setPage(GTEnumerators.applicantPages.MEET_COACH);
                        }
                    }
                    return null;
                }
            });

        }

        View result = super.onCreateView(inflater, container, savedInstanceState);
        setPageTitle("[SetTimeForMeeting]");

        return result;
    }

    @Override
    public void setModel(Object model) {
        super.setModel(model);
        // The model passed in must be an OrderModel, otherwise this cast throws.
        orderModel = (OrderModel)getModel().get();
    }

    private void setHoursAndMinuteSpinners(){

        spnHour = findItemById(R.id.spnHour);
        spnMinute = findItemById(R.id.spnMinute);

        ArrayList<ListItem> hours = new ArrayList<>();
        ArrayList<ListItem> minutes = new ArrayList<>();

        // Item IDs run 0 to 23 in order, so a spinner position equals the hour of day, which
        // setSelectedTimeSection relies on. In 12-hour mode hours up to 12 keep their number and
        // later ones drop 12: 0 shows "00", 12 shows "12", 13 shows "01" and 23 shows "11".
        for (int hr = 0; hr < 24; hr++){
            String value = Integer.toString(Globals.is24Hours || hr <= 12 ? hr : hr - 12);
            if (value.length() == 1){
                value = "0" + value;
            }
            hours.add(new ListItem(hr, value));
        }

        // As with hours, position equals minute, with single digits padded, e.g. 5 becomes "05".
        for (int min = 0; min < 60; min++){
            String value = Integer.toString(min);
            if (value.length() == 1){
                value = "0" + value;
            }

            minutes.add(new ListItem(min, value));
        }


        ArrayAdapter<ListItem> adapter = new ArrayAdapter<ListItem>(getActivity(), R.layout.simple_spinner_item_small, R.id.txt1, hours);
        spnHour.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        ArrayAdapter<ListItem> minutesAdapter = new ArrayAdapter<ListItem>(getActivity(), R.layout.simple_spinner_item_small, R.id.txt1, minutes);
        spnMinute.setAdapter(minutesAdapter);
        minutesAdapter.notifyDataSetChanged();

    }

    private void setCalendar(){
        try{
            datePicker = new MonthCalendar();
            // Booking is limited to the period from the calendar's current date to one month
            // later; GetTimeData uses the same bounds as its availability window.
            datePicker.setMinDate(new DateTime(datePicker.getCurrentDate().toDateTimeISO()));
            datePicker.setMaxDate(new DateTime(datePicker.getCurrentDate().toDateTimeISO()).plusMonths(1));

            datePicker.setOnDateSelectedListener(new onDateSelectedListener() {
                @Override
                public void timeSelected(DateTime date) {

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                    final HourCalendarContainer dayCalendar = new HourCalendarContainer();
                    dayCalendar.setOnDateSelectedListener(new gtOnItemSelectedListener() {
                        @Override
                        public void onItemSelected(Object item, int position) {
                            // The dialog's item is a GTDateTime; it is shown at once and then
                            // replaced by whatever time the server returns in checkClosestTime.
                            orderModel.dateTime = (GTDateTime)item;
                            checkClosestTime();
                            dayCalendar.dismiss();
                            // Scrolls to the bottom so the now-visible time section is in view.
                            mainScroll.fullScroll(View.FOCUS_DOWN);
                        }
                    });

                    // The slot length comes from the coach's InitialMeetingTime, which GetTimeData
                    // overwrites with the server's ServiceDuration once its reply arrives.
                    dayCalendar.Init(new GTDateTime(date), orderModel.coachModel.InitialMeetingTime, calendarItems);
                    dayCalendar.show(fragmentManager,"Please select time");
                }
            });

            // The calendar is embedded only when the layout has a container for it.
            if (findItemById(R.id.monthCalendarContainer) != null){
                showFragment(datePicker,R.id.monthCalendarContainer);
            }
            // Defaults to now so the spinners and labels always have a time to show.
            if (orderModel.dateTime == null){
                orderModel.dateTime = new GTDateTime(new DateTime());
            }
            // Availability is requested only once per fragment instance; the list survives view
            // recreation because the field persists.
            if (calendarItems == null){
                GetTimeData();
            }


        }catch(Exception e){
        }

    }

    private void checkClosestTime(){

        // The raw choice is shown first; Next is disabled and the details dimmed until the server
        // answers, so the user cannot continue with an unchecked time.
        setSelectedTimeSection();
        findItemById(R.id.btNext).setEnabled(false);
        timePickedContainer.setVisibility(View.VISIBLE);
        findItemById(R.id.timerPickedProgressBar).setVisibility(View.VISIBLE);
        findItemById(R.id.timePickerDetails).setEnabled(false);
        findItemById(R.id.timePickerDetails).setAlpha(.5f);

        MeetingWrapper.getClosestAvailableTime(orderModel,null).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                findItemById(R.id.timerPickedProgressBar).setVisibility(View.GONE);

                try{
                    JSONObject result = task.getResult();
                    // "Key" carries the time the server offers; when "Value" is true the user is
                    // told a closest time is being shown instead.
                    orderModel.dateTime = new GTDateTime(result.getString("Key"));
                    setSelectedTimeSection();
                    findItemById(R.id.timePickerDetails).setEnabled(true);
                    findItemById(R.id.timePickerDetails).setAlpha(1);
                    ((TextView)findItemById(R.id.lblAMPM)).setText(orderModel.dateTime.getDate().getHourOfDay() < 12 ? "AM" : "PM");
                    if (result.getBoolean("Value")){
                        GuiFunctions.ShowMessage(GuiFunctions.GetLabel("ShowingClosestTime"));
                    }
                    // Reached only when the whole reply parsed; on any exception the progress bar
                    // is hidden but Next stays disabled.
                    findItemById(R.id.btNext).setEnabled(true);

                }catch (Exception e){}

                return null;
            }
        });

    }

    private void setSelectedTimeSection(){

        try{
            // Listeners are detached so that setting the selection does not trigger onItemSelected
            removeSpinnersListeners();

            lblDate.setText(GuiFunctions.getDateString(orderModel.dateTime,true) + " " + GuiFunctions.GetLabel("at"));
            // E.g. 14:30 selects hour position 14 (label "02" in 12-hour mode) and minute position
            // 30.
            spnHour.setSelection(orderModel.dateTime.getDate().getHourOfDay());
            spnMinute.setSelection(orderModel.dateTime.getDate().getMinuteOfHour());

            // Reattaching is posted to a later message, so selection callbacks queued by
            // setSelection run while no listener is set and do not start another server check.
            setSpinnersListeners();

        }catch(Exception e){}

    }

    private void GetTimeData(){
        RequestParams params = new RequestParams();

        // The request window is the calendar's own min and max dates.
        GTDateTime startDateCalendar = new GTDateTime(datePicker.getMinDate());
        GTDateTime endDateCalendar = new GTDateTime(datePicker.getMaxDate());

        params.put("calendarStartDate",startDateCalendar.getDate(true).toDateTimeISO().toString());
        params.put("calendarEndDate",endDateCalendar.getDate(true).toDateTimeISO().toString());
        params.put("userID",orderModel.coachModel.ID);
        params.put("serviceID",orderModel.serviceID);
        params.put("serviceType", orderModel.serviceType);
        params.put("meetingID", orderModel.meetingID > 0 ? orderModel.meetingID : null);

        AvailabilityWrapper.getDataForTimeFrame(startDateCalendar,endDateCalendar,orderModel,getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {

                // The container is revealed as soon as a reply arrives, even if parsing it then
                // fails.
                findItemById(R.id.container).setVisibility(View.VISIBLE);
                try{
                    calendarItems = new ArrayList<>();

                    JSONObject result = task.getResult();
                    JSONArray rawCalendarItems = result.getJSONArray("CalendarItems");

                    for (int i = 0; i < rawCalendarItems.length(); i++){
                        JSONObject item = (JSONObject) rawCalendarItems.get(i);
                        // Times are read with a fixed offset from the default zone's raw offset,
                        // which leaves out daylight saving.
                        DateTime startDate = new DateTime(item.getString("StartDate"), DateTimeZone.forOffsetMillis(TimeZone.getDefault().getRawOffset()));
                        DateTime endDate = new DateTime(item.getString("EndDate"), DateTimeZone.forOffsetMillis(TimeZone.getDefault().getRawOffset()));
                        boolean isAvailability = item.getBoolean("IsAvailability");
                        calendarItems.add(new GTDateRange(new GTDateTime(startDate),new GTDateTime(endDate),isAvailability));
                    }

                    // This duration becomes the slot length used when the hour dialog is opened.
                    orderModel.coachModel.InitialMeetingTime = result.getInt("ServiceDuration");

                }catch(JSONException ex){
                    // Only JSON errors are caught; items parsed before the error stay in the list.
                    GuiFunctions.ShowMessage("Error");
                }

                return null;
            }
        });
    }


    public String GetCTAText() {
        // The button text depends on whether this is a new booking or a reschedule.
        return GuiFunctions.GetLabel(orderModel.meetingID == 0 ? "ConfirmTime" : "ConfirmNewTime");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btNext){
            // A zero meetingID means a new booking, which continues to placing the order;
            // otherwise the existing meeting gets the chosen time.
            if (orderModel.meetingID == 0){
                gotoPlaceOrder();
            }
            else{
                setNewTime();
            }
        }
    }

    private void setNewTime(){

         MeetingWrapper.suggestNewTime(orderModel.meetingID, orderModel.dateTime,getActivity()).onSuccess(new Continuation<JSONObject, Void>() {
             @Override
             public Void then(Task<JSONObject> task) throws Exception {
                 try{
                   JSONObject result = task.getResult();

                     // A non-empty "val" is an error message for the user; an empty one means the
                     // new time was accepted.
                     if (result.getString("val").length() > 0){
                         GuiFunctions.ShowMessage(result.getString("val"));
                     }
                     else{
                         // After announcing the change over the socket, a coach returns to the
                         // main page with this meeting's ID, and an applicant sees the meetings
                         // list with this meeting preselected.
                         Globals.socket.reportMeetingStageChanged(orderModel.meetingID);
                         if (CurrentUserManager.getInstance().getIsCoach()){

                             ((CoachFlowActivity) getActivity()).setPage(GTEnumerators.coachPages.MY_RALRIRO, Integer.valueOf(orderModel.meetingID));
                         }
                         else{

                             MeetingsLists list = new MeetingsLists();
                             list.selectedMeetingID = orderModel.meetingID;
                             switchToFragment(list);
                         }
                     }

                 }catch(Exception e){
                     e.printStackTrace();
                 }
                 return null;
             }
         });
    }

    public void gotoPlaceOrder(){
        ApplicantPlaceOrder orderComp = new ApplicantPlaceOrder();
        // The same OrderModel, with its chosen dateTime, is passed on to the order page.
        orderComp.setModel(orderModel);
        switchToFragment(orderComp,false);
    }

    private void removeSpinnersListeners(){
        spnHour.setOnItemSelectedListener(null);
        spnMinute.setOnItemSelectedListener(null);
    }

    private void setSpinnersListeners(){

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                spnHour.setOnItemSelectedListener(SetTimeForMeeting.this);
                spnMinute.setOnItemSelectedListener(SetTimeForMeeting.this);
            }
        },1);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Both spinners are read whichever one fired, so e.g. hour position 9 and minute position
        // 45 set 09:45 before the server check runs.
        orderModel.dateTime.SetTime(((ListItem)spnHour.getSelectedItem()).ID,((ListItem)spnMinute.getSelectedItem()).ID);
        checkClosestTime();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (datePicker != null){
            // The month calendar is cleared whenever the view is destroyed; the availability list
            // is kept.
            datePicker.clear();
        }
    }
}

/*
 * Drives the applicant's booking flow end to end in Robolectric through the App helpers. service()
 * signs in, launches the app, follows it to its flow activity and goes from the toolbar's Meet
 * coach button to a coach's service, leaving that activity in the field flow. time() then picks a
 * day and a start time on the set-time page. The tests assert on the screens they reach by waiting
 * on fragments, toasts and view states.
 */
package com.ralriro.ralriro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralriro.ralriro.FlowApplicant.ApplicantMeetCoach;
import com.ralriro.ralriro.FlowApplicant.ApplicantPlaceOrder;
import com.ralriro.ralriro.FlowApplicant.CoachServiceList;
import com.ralriro.ralriro.FlowApplicant.MeetCoachSelectedItem;
import com.ralriro.ralriro.FlowCommon.SetTimeForMeeting;
import com.ralriro.ralriro.GuiElements.HourCalendarContainer;
import com.ralriro.ralriro.Meetings.MeetingDetails;
import com.ralriro.ralriro.Meetings.MeetingsLists;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.Payments.StripeForm;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An applicant who had meetings picks a coach's service, a time, and places the order. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /**
     * Set by service() and read by time() and by every test; each test calls service() first.
     */
    FragmentActivity flow;

    /** Signs in, opens Meet coach from the toolbar, chooses the coach and the service. */
    void service(String coach, String service) throws Exception {
        // Signing in before the launch means the launcher activity starts with a user already
        // loaded, and follow() then starts the flow activity it opens.
        App.signIn("applicant@example.com", "applicant123");
        App app = new App();
        app.launch(new Intent(Intent.ACTION_MAIN));
        flow = (FragmentActivity) app.follow(30000);
        flow.findViewById(R.id.btToolBarMeetCoach).performClick();
        App.idle(() -> App.fragment(flow, MeetCoachSelectedItem.class) != null, 20000);
        ((View) App.withText(flow.getWindow().getDecorView(), coach).getParent()).performClick();
        // The condition is never true, so this simply runs the main looper for half a second,
        // letting the chosen coach settle before Meet coach is pressed.
        App.idle(() -> false, 500);
        flow.findViewById(R.id.btMeetCoach).performClick();
        App.idle(() -> App.fragment(flow, CoachServiceList.class) != null, 20000);
        // The service's text sits two levels below its row, and the row's second child is the
        // control that picks the service.
        View row = (View) App.withText(App.fragment(flow, CoachServiceList.class).getView(), service).getParent().getParent();
        ((ViewGroup) row).getChildAt(1).performClick();
        // This wait does not fail if no set-time page comes within 20 seconds;
        // blockedCoachLeadsBackToCoaches relies on that.
        App.idle(() -> App.fragment(flow, SetTimeForMeeting.class) != null, 20000);
    }

    /** Taps the day in the month calendar and the start time in the day's list. */
    static void time(FragmentActivity flow, DateTime day, String start) {
        // The month calendar is a fragment of its own, shown in the page a moment after the page.
        App.idle(() -> flow.findViewById(R.id.monthViewContainer) != null && flow.findViewById(R.id.container).getVisibility() == View.VISIBLE, 20000);
        // The calendar turns only one step forward, so the day must lie in this month or the next.
        if (day.getMonthOfYear() != new DateTime().getMonthOfYear()) flow.findViewById(R.id.btNextMonth).performClick();
        View month = ((ViewGroup) flow.findViewById(R.id.monthViewContainer)).getChildAt(0);
        App.idle(() -> month.getHeight() > 0, 5000);
        // Draws the month once into an off-screen bitmap, as a shown screen would be drawn, before
        // any touch reaches it.
        month.draw(new Canvas(Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888)));
        // A click with no touch first (as from a keyboard) picks no day.
        month.performClick();
        DateTime first = day.withDayOfMonth(1).withTimeAtStartOfDay();
        // Cells count whole days from the Sunday before the 1st. Joda numbers Monday 1 and Sunday
        // 7, so a month that starts on a Sunday goes back a full week. Example: if the 1st is a
        // Wednesday (3), the grid starts three days earlier, and the 10th is cell 3 + 9 = 12, in
        // column 5 and week row 1.
        int cell = (int) ((day.withTimeAtStartOfDay().getMillis() - first.minusDays(first.getDayOfWeek()).getMillis()) / 86400000L);
        float margin = 10 * flow.getResources().getDisplayMetrics().density;
        float w = (month.getWidth() - 2 * margin) / 7f, h = (month.getHeight() - 2 * margin) / 7f;
        // The area inside a 10 dp margin is split into 7 columns and 7 rows, and weeks start at
        // the second row, hence the extra row in y. Cell 12 gives x = margin + 5.5w and y = margin
        // + 2.5h.
        float x = margin + (cell % 7 + 0.5f) * w, y = margin + (cell / 7 + 1.5f) * h;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make the tap that picks the day.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        App.idle(() -> App.fragment(flow, HourCalendarContainer.class) != null, 5000);
        App.withText(App.fragment(flow, HourCalendarContainer.class).getView(), start).performClick();
        // Passes once the hour list has closed and Next is enabled.
        App.idle(() -> flow.findViewById(R.id.btNext).isEnabled() && App.fragment(flow, HourCalendarContainer.class) == null, 20000);
        // As a person would, a moment after the time shows: the page hands its spinners back to their listener once laid out.
        App.idle(() -> false, 500);
    }

    /**
     * Books a free call for tomorrow at 10:00 AM. The order page must show the coach's full name,
     * a 15-minute slot and the free price. The free button then opens the booked meeting's details
     * over the meetings lists.
     */
    @Test
    public void freeMeetingIsBooked() throws Exception {
        service("Dana", "Free intro call");
        // The month calendar offers the next month (its last bookable one), December included.
        App.idle(() -> flow.findViewById(R.id.btNextMonth) != null && flow.findViewById(R.id.container).getVisibility() == View.VISIBLE, 20000);
        assertEquals(View.VISIBLE, flow.findViewById(R.id.btNextMonth).getVisibility());
        // If tomorrow falls in the next month, time() turns the calendar once.
        DateTime day = new DateTime().plusDays(1);
        time(flow, day, "10:00 AM");
        assertEquals("Confirm time", ((TextView) flow.findViewById(R.id.btNext)).getText().toString());
        flow.findViewById(R.id.btNext).performClick();
        App.idle(() -> App.fragment(flow, ApplicantPlaceOrder.class) != null, 5000);
        String order = App.text(App.fragment(flow, ApplicantPlaceOrder.class).getView());
        assertTrue(order, order.contains("Dana Levi") && order.contains("10:00 AM - 10:15 AM") && order.contains("Free 15 min"));
        flow.findViewById(R.id.btFree).performClick();
        App.idle(() -> App.fragment(flow, MeetingDetails.class) != null, 20000);
        assertNotNull(App.fragment(flow, MeetingsLists.class));
        String meeting = App.text(App.fragment(flow, MeetingDetails.class).getView());
        // The details show the weekday name, the short month and the two-digit day, followed by
        // the picked start time.
        assertTrue(meeting, meeting.contains("Proposed for " + day.toString("EEEE, MMM dd") + ", 10:00 AM"));
    }

    /**
     * For a paid service, an unavailable hour is moved by the app and the order shows a 45-minute
     * price. Paying with a filled card then leaves the card form open, with nothing booked.
     */
    @Test
    public void paidMeetingGoesThroughStripeAndIsNotBooked() throws Exception {
        service("Omar", "Mock interview");
        // The loop moves the day past Saturday (6) and Sunday (7) to a weekday.
        DateTime day = new DateTime().plusDays(1);
        while (day.getDayOfWeek() > 5) day = day.plusDays(1);
        time(flow, day, "10:00 AM");
        // A time the coach isn't free (20:00): the app moves it to the closest free one and says so.
        ((Spinner) flow.findViewById(R.id.spnHour)).setSelection(20);
        // Waits for the notice first, then for Next to be enabled again once the moved time has
        // been checked.
        App.idle(() -> "Showing the closest available time".equals(ShadowToast.getTextOfLatestToast()), 20000);
        App.idle(() -> flow.findViewById(R.id.btNext).isEnabled(), 20000);
        assertEquals("Showing the closest available time", ShadowToast.getTextOfLatestToast());
        // Checks the selected hour's item ID, not its position: the closest free hour expected is
        // 16.
        assertEquals(16, (int) ((ListItem) ((Spinner) flow.findViewById(R.id.spnHour)).getSelectedItem()).ID);
        flow.findViewById(R.id.btNext).performClick();
        App.idle(() -> App.fragment(flow, ApplicantPlaceOrder.class) != null, 5000);
        assertTrue(App.text(App.fragment(flow, ApplicantPlaceOrder.class).getView()).contains("$50.0 / 45 min"));
        flow.findViewById(R.id.btStripe).performClick();
        App.idle(() -> App.fragment(flow, StripeForm.class) != null, 5000);
        View form = App.fragment(flow, StripeForm.class).getView();
        // Paying with the card form still empty gives the wrong-details toast at once.
        form.findViewById(R.id.btPay).performClick();
        assertEquals("Card details are wrong, Please check again.", ShadowToast.getTextOfLatestToast());
        // The values go into the card widget's text fields in the order fill() meets them. The
        // counter is kept in an array so that the recursive calls share it.
        String[] card = {"4242424242424242", "1230", "123", "12345"};
        int[] n = {0};
        fill(form.findViewById(R.id.stripeCardWidget), card, n);
        form.findViewById(R.id.btPay).performClick();
        // The card payment is not reached here (no payment key): the card form stays open for
        // another try and nothing is booked.
        App.idle(() -> false, 3000);
        // The card form still open, the order page still present and no meetings lists together
        // show that nothing was booked.
        assertNotNull(App.fragment(flow, StripeForm.class));
        assertNull(App.fragment(flow, MeetingsLists.class));
        assertNotNull(App.fragment(flow, ApplicantPlaceOrder.class));
    }

    /**
     * Walks the view tree depth first, parent before children. Each EditText it meets takes the
     * next value, and fields after the last value are left unchanged.
     */
    static void fill(View v, String[] values, int[] n) {
        if (v instanceof EditText && n[0] < values.length) ((EditText) v).setText(values[n[0]++]);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fill(((ViewGroup) v).getChildAt(i), values, n);
    }

    /**
     * For a coach who cannot be booked, choosing the service leads back to the coach page and
     * never to the set-time page; service()'s own wait for that page just times out.
     */
    @Test
    public void blockedCoachLeadsBackToCoaches() throws Exception {
        service("Sofia", "Free intro call");
        App.idle(() -> App.fragment(flow, ApplicantMeetCoach.class) != null, 20000);
        assertNull(App.fragment(flow, SetTimeForMeeting.class));
    }
}

/*
 * Runs the applicant side of the app as one activity whose pages are fragments placed in
 * R.id.pagesContainer. onCreate wires the three toolbar buttons and prepares a hidden stage bar.
 * It then picks the first page from the deep-link data in Globals.intentData and, for signed-in
 * users, loads the applicant data as the activity's model. After that, pages are opened by
 * showPage for the applicantPages entry at fragmentIndex, by the toolbar buttons and by the
 * navigation menu. Most of these go through the ShowFragment override, which keeps currentPage up
 * to date for onRestart.
 */
package com.ralriro.ralriro.NewPredictorFlow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Affiliates.AffiliatesList;
import com.ralriro.ralriro.Base.FlowActivity;
import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.FlowApplicant.ApplicantMeetCoach;
import com.ralriro.ralriro.FlowApplicant.ApplicantPlaceOrder;
import com.ralriro.ralriro.FlowCommon.SetTimeForMeeting;
import com.ralriro.ralriro.GuiElements.ProgressIndicatorBar;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Meetings.MeetingsLists;
import com.ralriro.ralriro.Meetings.VideoMeeting;
import com.ralriro.ralriro.Messages.MessagesPage;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.IntentDataModel;
import com.ralriro.ralriro.Models.Meeting;
import com.ralriro.ralriro.Models.MessagesResult;
import com.ralriro.ralriro.Models.Predictor.PredictorFullResult;
import com.ralriro.ralriro.NewPredictorFlow.Newsfeed.Newsfeed;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.MeetingWrapper;
import com.ralriro.ralriro.UserProfile.CoachPublicProfile;
import com.ralriro.ralriro.UserProfile.UserSettings;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.OrderMeetingFunctions;

import org.json.JSONObject;

public class PredictorFlow extends FlowActivity {

    /*Contains code for managing predictor user UI
    *
    * */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.main_layout,null);

        findItemById(R.id.btToolBarMyRalriRo).setOnClickListener(this);
        findItemById(R.id.btToolBarNewsfeed).setOnClickListener(this);
        findItemById(R.id.btToolBarMeetCoach).setOnClickListener(this);

        // Looked up before showFirstFragment because ShowFragment hides this bar on every call.
        progressIndicatorBar = (ProgressIndicatorBar) findViewById(R.id.stageBar);
        progressIndicatorBar.setVisibility(View.GONE);
        // Four applicant stages: questionnaire, meet coach, set time and place order.
        progressIndicatorBar.setNumberOfStages(4, false);

        // Set before the first page is shown, as the container the pages go into.
        mainFragmentLayout = R.id.pagesContainer;
        showFirstFragment();

        // The activity's model is the applicant's data, read by the applicant pages (affiliates).
        if (CurrentUserManager.getInstance().hasUserId())
            Globals.getApplicantData(this, applicant -> setModel(applicant));

        initiated = true;


    }

    /**
     * Opens the first page from the deep link's page name. A recognised name opens its page and
     * then resets the intent data; some of these pages open only once a server call returns, and
     * some only when the needed keys are present. Any other name shows ApplicantMainPage for
     * signed-in users or PredictorFieldSelection otherwise.
     */
    private void showFirstFragment() {
        boolean knownPage = true;
        switch (Globals.intentData.getPageName()) {
            case "settime":
                if (Globals.intentData.containsKey("coachid")) {
                    // The stored value is unboxed by the cast, so "coachid" must hold an Integer.
                    int coachID = ((int) Globals.intentData.get("coachid"));
                    Integer serviceType = null;
                    Integer serviceID = null;
                    if (Globals.intentData.containsKey("serviceType"))
                        serviceType=(Integer)Globals.intentData.get("serviceType");
                    if (Globals.intentData.containsKey("serviceID"))
                        serviceID=(Integer)Globals.intentData.get("serviceID");

                    // SetTimeForMeeting is built and shown inside the callback, once the order
                    // model for the coach is ready.
                    OrderMeetingFunctions.getOrderModelForCoach(coachID,o->{
                        SetTimeForMeeting f = new SetTimeForMeeting();
                        f.setModel(o);
                        this.ShowFragment(f,false);
                    });

                } else if (Globals.intentData.containsKey("meetingID")) {
                    // Without a coach ID, a meeting ID is tried the same way; with neither key no
                    // page is shown.
                    OrderMeetingFunctions.getOrderModelForMeeting((int) Globals.intentData.get("meetingID"),o->{
                       SetTimeForMeeting f = new SetTimeForMeeting();
                        f.setModel(o);
                        this.ShowFragment(f,false);
                    });
                }
                break;
            case "meetcoach":
                ShowFragment(new ApplicantMeetCoach());
                break;
            case "index":
                // An index link opens a video meeting only when its URL contains "sessions" in any
                // letter case and an id is given; the meeting is read from the "Meeting" object of
                // the server's reply.
                if (Globals.intentData.url.toLowerCase().contains("sessions")) {
                    if (Globals.intentData.containsKey("id")) {
                        MeetingWrapper.getOrderModelForMeeting((int)Globals.intentData.get("id"),this).onSuccess(new Continuation<JSONObject, Void>() {
                            @Override
                            public Void then(Task<JSONObject> task) {
                                JSONObject obj = task.getResult();
                                Meeting m = new Meeting(obj.optJSONObject("Meeting"));
                                VideoMeeting f = new VideoMeeting();
                                f.setModel(m);
                                PredictorFlow.this.ShowFragment(f, false);
                                return null;
                            }
                        });
                    }
                }
                break;
            case "coach":
                // A coach link opens the public profile only when its URL contains "userprofile"
                // and an id is given, and the id becomes the page's model.
                if (Globals.intentData.url.toLowerCase().contains("userprofile")) {
                    if (Globals.intentData.containsKey("id")) {
                        CoachPublicProfile f = new CoachPublicProfile();
                        f.setModel(Globals.intentData.get("id"));
                        ShowFragment(f,false);
                    }
                }
                break;
            case "usersettings":
                ShowFragment(new UserSettings());
                break;
            case "messages":
                // Goes through showPage, which loads the messages before showing their page.
                fragmentIndex = GTEnumerators.applicantPages.MESSAGES.ordinal();
                showPage(null);
                break;
            default:
                knownPage = false;
                break;
        }
        if (!knownPage)
            ShowFragment(CurrentUserManager.getInstance().hasUserId() ? new ApplicantMainPage() : new PredictorFieldSelection());
        else {
            // Only a recognised page clears the intent data. For other names the data is left for
            // the page shown instead, and PredictorFieldSelection reads its url and resets it.
            Globals.intentData=new IntentDataModel();
        }
    }

    /**
     * Shows the applicant page at fragmentIndex the way CoachFlowActivity shows the coach pages,
     * through ShowFragment so that the pages can still switch to their own follow-up pages.
     * PORTFOLIO has no page and shows nothing.
     */
    @Override
    public void showPage(Object model) {
        // Clamp the index to the enum range, as the coach flow does.
        fragmentIndex = (fragmentIndex < 0) ? 0 : ((fragmentIndex >= GTEnumerators.applicantPages.values().length) ? GTEnumerators.applicantPages.values().length - 1 : fragmentIndex);
        GTFragment page = null;

        // After the clamp the array lookup stays in bounds: e.g. -1 becomes 0, and an index equal
        // to the number of entries becomes the last one.
        switch (GTEnumerators.applicantPages.values()[fragmentIndex]) {
            case QUESTIONNAIRE:
                page = new PredictorFieldSelection();
                break;
            case MEET_COACH:
                page = new ApplicantMeetCoach();
                break;
            case SET_TIME:
                page = new SetTimeForMeeting();
                // SET_TIME, PLACE_ORDER, VIDEO_MEETING and COACH_PROFILE take the caller's model
                // as it is.
                page.setModel(model);
                break;
            case PLACE_ORDER:
                page = new ApplicantPlaceOrder();
                page.setModel(model);
                break;
            case MY_RALRIRO:
                page = new MeetingsLists();
                // The model is used only when it is an Integer, as the ID of the meeting to
                // select.
                if (model instanceof Integer)
                    ((MeetingsLists) page).selectedMeetingID = (Integer) model;
                break;
            case VIDEO_MEETING:
                page = new VideoMeeting();
                page.setModel(model);
                break;
            case PREDICTOR:
                // PREDICTOR picks the same home page as the toolbar: ApplicantMainPage for
                // signed-in users, field selection otherwise.
                page = CurrentUserManager.getInstance().hasUserId() ? new ApplicantMainPage() : new PredictorFieldSelection();
                break;
            case SETTINGS:
                page = new UserSettings();
                break;
            case COACH_PROFILE:
                page = new CoachPublicProfile();
                page.setModel(model);
                break;
            case MESSAGES:
                // The messages page is shown once its data has been loaded.
                final MessagesPage messagesPage = new MessagesPage();
                // page stays null, so the ShowFragment call below is skipped for MESSAGES; the
                // response, cast to JSONObject, becomes a MessagesResult model.
                loadMessages(0, null, null, response -> {
                    messagesPage.setModel(new MessagesResult((JSONObject) response));
                    ShowFragment(messagesPage);
                });
                break;
            case AFFILIATES:
                page = new AffiliatesList();
                break;
            case ABOUT_US:
                page = new AboutUsFragment();
                break;
        }

        // The location is logged with the enum name at the clamped index, e.g.
        // "Applicant/MESSAGES".
        Globals.logLocation(this, "Applicant/" + GTEnumerators.applicantPages.values()[fragmentIndex].name());

        if (page != null)
            ShowFragment(page);
        setProgressBarIndicator(fragmentIndex);
    }

    /**
     * Every page shown here becomes the current page, so FlowActivity.onRestart re-inits it
     * instead of rebuilding the page from the saved index. The stage bar is hidden first; the
     * staged pages show it again with setProgressBarIndicator.
     */
    @Override
    public void ShowFragment(final Fragment frag, final int layout, boolean addToBackStack) {
        progressIndicatorBar.setVisibility(View.GONE);
        super.ShowFragment(frag, layout, addToBackStack);
        // Only GTFragment pages are tracked; any other Fragment leaves currentPage unchanged.
        if (frag instanceof GTFragment)
            currentPage = (GTFragment) frag;
    }

    /**
     * A current page that has since been removed (e.g. by Back) gives way to the page on top.
     */
    @Override
    protected void onRestart() {
        // Done before super.onRestart so FlowActivity works on the page actually on top.
        if (currentPage != null && !currentPage.isAdded())
            currentPage = (GTFragment) getCurrentPageFragment();
        super.onRestart();
    }

    /**
     * Each toolbar button opens its page only when a page of that type is not already on top, so
     * repeated taps do nothing; other IDs go to FlowActivity's handler.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        GTPageFragment f=null;
        switch (id) {
            case R.id.btToolBarMeetCoach:
                if (!(getCurrentPageFragment() instanceof ApplicantMeetCoach))
                    f=new ApplicantMeetCoach();
                break;
            case R.id.btToolBarMyRalriRo:
                // The home page is built first so its class can be compared with the current
                // page's; it is dropped when they match.
                GTPageFragment homePage = CurrentUserManager.getInstance().hasUserId() ? new ApplicantMainPage() : new PredictorFieldSelection();
                if (getCurrentPageFragment()==null || getCurrentPageFragment().getClass()!=homePage.getClass())
                    f= homePage;
                break;
            case R.id.btToolBarNewsfeed:
                if (!(getCurrentPageFragment() instanceof Newsfeed))
                    f=new Newsfeed();
                break;
            default:
                super.onClick(v);
                break;
        }
        if (f!=null) {
            // ApplicantMainPage is shown only after loadData finishes. continueWith runs on both
            // success and failure, and checkApplicantMainPage chooses the instance to show.
            if (f instanceof ApplicantMainPage) {
                final ApplicantMainPage apm = (ApplicantMainPage)f;
                apm.loadData().continueWith(new Continuation<PredictorFullResult, Void>() {
                    @Override
                    public Void then(Task<PredictorFullResult> task) throws Exception {
                        ShowFragment(checkApplicantMainPage(apm,task));
                        return null;
                    }
                });
            } else {
                ShowFragment(f);
            }
        }
    }

    /**
     * Returns the loaded page when loading worked. Otherwise it shows an error message and returns
     * a fresh ApplicantMainPage that has not loaded data. Zero total results count as failure only
     * for users whose getHasPredictor is true, so a user without a predictor and 0 results still
     * gets p.
     */
    private ApplicantMainPage checkApplicantMainPage(ApplicantMainPage p, Task<PredictorFullResult> task) {

        if (task.getError() != null) {
            GuiFunctions.ShowMessage("[Error]");
            return new ApplicantMainPage();
        }
        if (task.getResult().getTotalResultCount() == 0 && CurrentUserManager.getInstance().getHasPredictor()) {
            GuiFunctions.ShowMessage("[Error]");
            return new ApplicantMainPage();
        }
        return p;
    }

    /**
     * FlowActivity handles the item first, and the cases below add applicant pages; returning
     * false leaves the tapped item unmarked as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        super.onNavigationItemSelected(item);

        switch (item.getItemId()) {

            case R.id.navSignIn:
                // Sign in opens AccountPage only for users without a user ID.
                if (!CurrentUserManager.getInstance().hasUserId())
                    ShowFragment(new AccountPage());
                break;
            case R.id.navAboutUs:
                ShowFragment(new AboutUsFragment());
                break;
            case R.id.navContactUs:
                this.showContactUsForm();
                break;
            case R.id.navMyRalriRo:
                ShowFragment(new MeetingsLists());
                break;
            case R.id.navMeetCoach:
                ShowFragment(new ApplicantMeetCoach(),true);
                break;
            // navUserSettings is shown by FlowActivity.onNavigationItemSelected (the SETTINGS page)
            case R.id.navOffers:
                ShowFragment(new OffersFragment());
                break;
        }
        return false;
    }

}

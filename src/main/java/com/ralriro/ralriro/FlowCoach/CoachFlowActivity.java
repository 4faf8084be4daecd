/*
 * Hosts the coach flow. It decides whether the user belongs here, loads the coach's user data,
 * then builds and shows one page fragment. Routing comes from Globals.intentData: GetCoachData
 * maps its page name to a coachPages index, and showPage builds the fragment for that index and
 * then clears intentData. A user without an id is sent to SignInActivity first unless the
 * questionnaire was requested. A signed-in non-coach, or a cancelled sign-in, goes to
 * PredictorFlow. The toolbar shows either its normal section or an end-session button, depending
 * on whether a VideoMeeting is on screen.
 */
package com.ralriro.ralriro.FlowCoach;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Account.SignInActivity;
import com.ralriro.ralriro.Base.FlowActivity;
import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.FlowCommon.ContactUsDialog;
import com.ralriro.ralriro.FlowCommon.SetTimeForMeeting;
import com.ralriro.ralriro.GuiElements.ProgressIndicatorBar;
import com.ralriro.ralriro.Listeners.gtDialogAnswerListener;
import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Meetings.MeetingsLists;
import com.ralriro.ralriro.Meetings.VideoMeeting;
import com.ralriro.ralriro.Messages.MessagesPage;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.MessagesResult;
import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.NewPredictorFlow.AboutUsFragment;
import com.ralriro.ralriro.NewPredictorFlow.PredictorFlow;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.UserProfileWrapper;
import com.ralriro.ralriro.UserProfile.CoachPublicProfile;
import com.ralriro.ralriro.UserProfile.UserSettings;
import com.ralriro.ralriro.Utils.Globals;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class CoachFlowActivity extends FlowActivity
{


    /**
     * Filled from the server in GetCoachData before any page is shown. AvailabilityPage and
     * CoachQuestionnaire read it in their onCreateView, so it must be set before they are created.
     */
    public UserDataModel coachObject;
    /**
     * Fragment most recently built by showPage. The messages callback and the end-session button
     * act on it.
     */
    GTFragment newPage;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        // init can return early after a redirect, in which case no view is built and initiated
        // stays false.
        init();
    }




    private void init()
    {

        //If the user is logged in but isn't a coach, exit. Nothing to do here
        CurrentUserManager currentUserManager = CurrentUserManager.getInstance();
        // A signed in user who isn't a coach is sent to the applicant flow and the page is not
        // built.
        if (currentUserManager.hasUserId() && !currentUserManager.getIsCoach())
        {
            OpenActivity(PredictorFlow.class, true);
            return;
        }




        setView(R.layout.main_layout, null);

        // When the launching intent has extras, selectedMeetingID is read from them; Bundle.getInt
        // returns 0 if the key is absent.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            selectedMeetingID = extras.getInt("selectedMeetingID");

        progressIndicatorBar = findViewById(R.id.stageBar);
        progressIndicatorBar.setVisibility(View.GONE);
        // Five stages are configured even though the bar has just been hidden.
        progressIndicatorBar.setNumberOfStages(5, false);


        findItemById(R.id.btToolBarMeetCoach).setVisibility(View.GONE);

        findItemById(R.id.btToolBarMyRalriRo).setOnClickListener(this);


        mainFragmentLayout = R.id.pagesContainer;


        // Loading the data, or redirecting to sign in, starts before initiated is set.
        GetCoachData();


        // Reached only on the full path; the non-coach redirect returns before this line.
        initiated = true;
    }










    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // SIGN_IN_ACTIVITY_RESULT is the sign in request made in GetCoachData; cancelling it leaves
        // the coach flow, any other result reloads the data.
        if (requestCode == SIGN_IN_ACTIVITY_RESULT && resultCode == RESULT_CANCELED)
            OpenActivity(PredictorFlow.class, true);
        else
        {
            // SignInActivity hands the page to start at: a newly registered user starts at the questionnaire
            if (data != null && "QUESTIONNAIRE".equals(String.valueOf(data.getSerializableExtra("page"))))
                Globals.intentData.setPageName("questionnaire");
            // Any other result, including a successful sign in, runs GetCoachData again, which
            // checks for a user id once more.
            GetCoachData();
        }
    }








    /*
       Load the coach object (user data model) and open the requested page.
       If nobody is signed in and the page isn't the questionnaire, ask for a sign in first.
     */
    public void GetCoachData()
    {


        // The questionnaire is the one page allowed without a user id, because CoachQuestionnaire
        // shows its own email and password fields to users who are not signed in.
        if (!CurrentUserManager.getInstance().hasUserId() && !Globals.intentData.getPageName().equals("questionnaire"))
        {
            Intent signInIntent = new Intent(this, SignInActivity.class);
            startActivityForResult(signInIntent, SIGN_IN_ACTIVITY_RESULT);
            return;
        }


        // The page is chosen only after the coach data arrives, so coachObject is already set when
        // a page reads it. On failure no page is shown.
        UserProfileWrapper.getCoachData(CurrentUserManager.getInstance().getUserId(), this).onSuccess(new Continuation<JSONObject, Object>() {
            @Override
            public Object then(Task<JSONObject> task)
            {
                coachObject = new UserDataModel(task.getResult(), true);

                //Open this specific section..



                int pageMatch;
                // Page names come from the intent data; an unknown or missing name falls back to
                // MY_RALRIRO.
                switch (Globals.intentData.getPageName())
                {

                    case "questionnaire":
                        pageMatch = 0;
                    break;
                    case "educationinfo":
                        pageMatch = 1;
                    break;
                    case "meascoach":
                        pageMatch = 2;
                    break;
                    case "availability":
                        pageMatch = 3;
                    break;
                    case "fit":
                        pageMatch = 4;
                    break;
                    case "usersettings":
                        pageMatch = 5;
                    break;
                    case "messages":
                        pageMatch = 6;
                    break;

                    default:
                        pageMatch = -1;
                }

                // Stays null unless the default route is taken and intentData holds a meetingID.
                Integer meetingID = null;

                switch (pageMatch)
                {
                    // Each name goes through two steps, for example "availability" becomes 3 and
                    // then AVAILABILITY.ordinal().
                    case 0: fragmentIndex = GTEnumerators.coachPages.QUESTIONNAIRE.ordinal(); break;

                    case 1: fragmentIndex = GTEnumerators.coachPages.EDUCATION_INFO.ordinal(); break;

                    case 2: fragmentIndex = GTEnumerators.coachPages.SERVICES.ordinal(); break;

                    case 3: fragmentIndex = GTEnumerators.coachPages.AVAILABILITY.ordinal(); break;

                    case 4: fragmentIndex = GTEnumerators.coachPages.FIT_TO_APPLICANTS.ordinal(); break;

                    case 5: fragmentIndex = GTEnumerators.coachPages.SETTINGS.ordinal(); break;

                    case 6: fragmentIndex = GTEnumerators.coachPages.MESSAGES.ordinal(); break;



                    // Covers a missing or unrecognised page name, and is also where a meeting id
                    // can be picked up.
                    default:
                        fragmentIndex = GTEnumerators.coachPages.MY_RALRIRO.ordinal();
                        // The stored meetingID must be a Float; it is unboxed and truncated, so
                        // 42.0f becomes 42.
                        if (Globals.intentData.containsKey("meetingID"))
                            meetingID = (int) (float)Globals.intentData.get("meetingID");
                }

                // The meeting id, whether null or not, is passed wrapped in a WeakReference.
                showPage(new WeakReference<Object>(meetingID));

                return null;
            }
        });
    }








    @Override
    public void showPage(Object model)
    {
        // Clamps the index into the enum's range. With N pages, -2 becomes 0 and N+3 becomes N-1,
        // so the values() lookups below stay in bounds.
        fragmentIndex = (fragmentIndex < 0) ? 0 : ((fragmentIndex >= GTEnumerators.coachPages.values().length) ? GTEnumerators.coachPages.values().length - 1 : fragmentIndex);
        newPage = null;

        //The messages page is set only after its data has been loaded
        boolean openOnPagesContainer = false;
        // VIDEO_MEETING is the only case that hides the main menu.
        boolean showMainMenu = true;

        switch (GTEnumerators.coachPages.values()[fragmentIndex])
        {
            case QUESTIONNAIRE:
                newPage = new CoachQuestionnaire();

                ((CoachQuestionnaire)newPage).setToken((String)Globals.intentData.get("token"));
            break;

            case EDUCATION_INFO:
                newPage = new EducationInfo();
            break;

            case SERVICES:
                newPage = new Services();
            break;

            case AVAILABILITY:
                newPage = new AvailabilityPage();
            break;

            case FIT_TO_APPLICANTS:
                newPage = new FitToApplicants();
            break;

            case MY_RALRIRO:
                newPage = new MeetingsLists();

                // The model is used as the meeting to select only when it is an Integer.
                if (model != null && model instanceof Integer)
                    ((MeetingsLists)newPage).selectedMeetingID = (Integer)model;
            break;

            case VIDEO_MEETING:
                newPage = new VideoMeeting();
                // The video meeting, time picker and public profile pages receive showPage's model
                // as given.
                newPage.setModel(model);

                showMainMenu = false;
            break;


            case SET_TIME:
                newPage = new SetTimeForMeeting();
                newPage.setModel(model);
            break;

            case PUBLIC_PROFILE:
                newPage = new CoachPublicProfile();
                newPage.setModel(model);
            break;

            case MESSAGES:

                // For MESSAGES, setPage is called from the loadMessages callback instead of at the
                // end. The page therefore appears only after its data arrives.
                openOnPagesContainer = true;

                newPage = new MessagesPage();

                // Loads starting at 0, with the two middle arguments passed as null.
                loadMessages(0, null, null, new gtOnServerResponseListener()
                {
                    @Override
                    public void onServerResponse(Object response)
                    {
                        MessagesResult messagesResult = new MessagesResult((JSONObject)response);

                        newPage.setModel(messagesResult);
                        // Uses currentPage as it is when the response arrives, which may differ
                        // from its value when the request started.
                        setPage(newPage, currentPage);
                    }
                });
            break;

            case SETTINGS:
                newPage = new UserSettings();
            break;


            case ABOUT_US:
                newPage = new AboutUsFragment();
            break;

        }


        // Clearing intentData here means a page name, token or meeting id steers only one showPage
        // call. The questionnaire token is read in the switch above, before this reset.
        Globals.intentData.reset();
        // Logs the page's enum name, for example "Coach/AVAILABILITY".
        Globals.logLocation(this, "Coach/" + GTEnumerators.coachPages.values()[fragmentIndex].name());


        // Runs through the override below, which also dims the My RalriRo button.
        setProgressBarIndicator(fragmentIndex);


        // mainMenu may be absent from the layout, so it is checked for null first.
        if (findItemById(R.id.mainMenu) != null)
            findItemById(R.id.mainMenu).setVisibility((showMainMenu) ? View.VISIBLE : View.GONE);


        // Toolbar state follows the new page: a VideoMeeting shows only the end-session button,
        // and every other page shows only the normal section.
        findItemById(R.id.toolbarNonMeetingSection).setVisibility((newPage instanceof VideoMeeting) ? View.GONE : View.VISIBLE);
        findItemById(R.id.btToolbarEndSession).setVisibility((newPage instanceof VideoMeeting) ? View.VISIBLE : View.GONE);






        // Every page except MESSAGES is shown immediately.
        if (!openOnPagesContainer)
            setPage(newPage, currentPage);

        System.gc();
    }





    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem)
    {
        // The base class handles the selection first. Contact Us opens a dialog and the other
        // listed items switch pages.
        super.onNavigationItemSelected(menuItem);

        switch (menuItem.getItemId())
        {

            case R.id.navAvailability:
                setPage(GTEnumerators.coachPages.AVAILABILITY, null);
            break;

            case R.id.navContactUs:
                showContactUsForm();
            break;

            case R.id.navEducation:
                setPage(GTEnumerators.coachPages.EDUCATION_INFO, null);
            break;

            case R.id.navFitToApplicants:
                setPage(GTEnumerators.coachPages.FIT_TO_APPLICANTS, null);
            break;

            case R.id.navMyRalriRo:
                setPage(GTEnumerators.coachPages.MY_RALRIRO, null);
            break;

            case R.id.navQuestionnaire:
                setPage(GTEnumerators.coachPages.QUESTIONNAIRE, null);
            break;

            case R.id.navService:
                setPage(GTEnumerators.coachPages.SERVICES, null);
            break;

            case R.id.navAboutUs:
                setPage(GTEnumerators.coachPages.ABOUT_US, null);
            break;

        }

        // Returning false tells the navigation view not to mark the item as selected.
        return false;
    }












    /**
     * Shows the contact form as a dialog on top of the current page instead of switching pages.
     */
    @Override
    public void showContactUsForm()
    {
        ContactUsDialog cud = new ContactUsDialog();
        cud.show(getSupportFragmentManager(), null);
    }






    @Override
    public void setProgressBarIndicator(int fragmentIndex)
    {
        // Dims the My RalriRo toolbar button while that page is shown.
        findItemById(R.id.btToolBarMyRalriRo).setAlpha((fragmentIndex == GTEnumerators.coachPages.MY_RALRIRO.ordinal()) ? 0.2f : 1);


        // Index checking and the stage display are left to FlowActivity.
        super.setProgressBarIndicator(fragmentIndex);
    }







    @Override
    public void onBackPressed()
    {
        // Back asks for confirmation only during a video meeting. Yes goes to MY_RALRIRO and No
        // stays in the meeting.
        if (fragmentIndex == GTEnumerators.coachPages.VIDEO_MEETING.ordinal())
            ask("[QuitMeetingWindow]", new gtDialogAnswerListener()
            {
                @Override
                public void onPositiveAnswer()
                {
                    setPage(GTEnumerators.coachPages.MY_RALRIRO);
                    // The toolbar is checked again after the page change, through the delayed
                    // check below.
                    checkCurrentFragmentAction();
                }

                @Override
                public void onNegativeAnswer() { }
            });

        else
        {
            // Outside a video meeting, back uses the base handling and then refreshes the toolbar.
            super.onBackPressed();
            checkCurrentFragmentAction();
        }

    }





    /*
        Check after a delay of 0.5 sec what the top fragment is so we can set the bottom toolbar correctly
     */
    private void checkCurrentFragmentAction()
    {
        // The Handler is bound to the calling thread's looper and runs the check 500 ms later on
        // that thread.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Finds the VideoMeeting by its simple class name used as the fragment tag. The
                // end-session button shows only if that fragment exists and is visible.
                Fragment videoMeetingPage = getSupportFragmentManager().findFragmentByTag(VideoMeeting.class.getSimpleName());
                boolean isVideoMeeting = videoMeetingPage != null && videoMeetingPage.isVisible();


                //Now check if it was the video meeting
                findItemById(R.id.toolbarNonMeetingSection).setVisibility((isVideoMeeting) ? View.GONE : View.VISIBLE);
                findItemById(R.id.btToolbarEndSession).setVisibility((isVideoMeeting) ? View.VISIBLE : View.GONE);

            }
        }, 500);
    }



    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btToolBarMyRalriRo:
                setPage(GTEnumerators.coachPages.MY_RALRIRO);
            break;
            case R.id.btToolbarEndSession:
                // Ends the session only when the last page built is a VideoMeeting, passing true.
                if (newPage instanceof VideoMeeting)
                    ((VideoMeeting)newPage).EndSession(true);
            break;
            default:
                // Clicks on other views go to FlowActivity.
                super.onClick(v);
            break;
        }
    }
}

/*
 * Shows one school's predicted admission chance for a chosen field, and optionally a program, then
 * offers coaches, an interest sign-up, an Apply Now link and a switch to another school.
 * setFieldAndSchool must run before the view is created, because onCreateView loads coaches and
 * starts the prediction request from those ids. The prediction arrives through a Bolts task whose
 * continuation runs on the UI thread. It fills the chart, category label, map, Apply Now state and
 * bound controls, then may schedule an affiliate offer on timerHandler. mSchoolResults is set only
 * by that continuation; the click handlers and every analytics event read it.
 */
package com.ralriro.ralriro.NewPredictorFlow;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.GuiElements.GTButton;
import com.ralriro.ralriro.GuiElements.GTCategoryLabel;
import com.ralriro.ralriro.GuiElements.GTCircularChart;
import com.ralriro.ralriro.Listeners.gtCoachBrowserListener;
import com.ralriro.ralriro.Listeners.gtDialogAnswerListener;
import com.ralriro.ralriro.Managers.AnalyticsManager;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.AffiliateResultModel;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.Models.PredictionValueModel;
import com.ralriro.ralriro.Models.Predictor.PredictorResultsModel;
import com.ralriro.ralriro.Models.Predictor.PredictorSchoolProgramResult;
import com.ralriro.ralriro.Models.Predictor.PredictorSchoolResult;
import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.ActionRecordWrapper;
import com.ralriro.ralriro.Server.AffiliateWrapper;
import com.ralriro.ralriro.Server.PredictorWrapper;
import com.ralriro.ralriro.Server.SchoolsWrapper;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.SafeBundlePutter;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class SchoolPage extends GTPageFragment {

    int gtProductID = 9;
    GTCircularChart roundChart;
    ImageView mapImageView;
    TextView resultsLabel;
    ImageView imgGradientCover;
    GTButton btSeeMore;
    GTButton btSeeLess;
    GTButton btApplyNow;
    FrameLayout textResultsContainer;
    PredictorSchoolResult mSchoolResults;
    UserDataModel selectedCoach;
    PredictorSchoolProgramResult program;
    GTCategoryLabel categoryLabel;

    int mFieldID;
    int mSchoolID;
    Integer mProgramID;
    String mSchoolName;
    /**
     * Holds the delayed affiliate-offer runnable so that onDestroyView can cancel it.
     */
    Handler timerHandler = new Handler();
    /**
     * Replaced from the prediction percentage in getPrediction; Match is only the value shown
     * before the result arrives.
     */
    GTEnumerators.PredictorResultsCategories category = GTEnumerators.PredictorResultsCategories.Match;
    GTEnumerators.actionsAfterRegistration actionAfterRegistration = GTEnumerators.actionsAfterRegistration.none;

    @Override
    public void onDestroyView() {
        // A null token removes every pending runnable and message, so the offer popup cannot open
        // after the view is gone.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The category label starts from the default Match category; the prediction sets it later.
        setView(R.layout.school_page, inflater);

        categoryLabel = (GTCategoryLabel)findItemById(R.id.lblCategory);
        categoryLabel.setPredictorResultsCategory(category);
        categoryLabel.setText(category.toString() + " school");

        View view = super.onCreateView(inflater, container, savedInstanceState);
        roundChart = (GTCircularChart) findItemById(R.id.roundChart);
        resultsLabel = (TextView) findItemById(R.id.resultsLabel);
        mapImageView = (ImageView) findItemById(R.id.mapImageView);
        btSeeMore = (GTButton) findItemById(R.id.btSeeMore);
        btSeeLess = (GTButton) findItemById(R.id.btSeeLess);
        btApplyNow = (GTButton) findItemById(R.id.btApplyNow);
        textResultsContainer = (FrameLayout) findItemById(R.id.textResultsContainer);
        imgGradientCover = (ImageView) findItemById(R.id.imgGradientCover);

        btSeeMore.setOnClickListener(this);
        btSeeLess.setOnClickListener(this);
        btApplyNow.setOnClickListener(this);
        // Animates the height change of the results text when setTextResultsSection swaps between
        // the collapsed and full layout params.
        textResultsContainer.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        logEvent("SchoolPage_Loaded");

        // Both calls read mSchoolID and mFieldID, which setFieldAndSchool must already have
        // filled.
        loadCoaches();
        getPrediction();

        // The title comes from the name passed to setFieldAndSchool, not from the name in the
        // prediction result.
        getBaseActivity().setPageTitle(mSchoolName);

        return view;
    }

    /**
     * Only stores the ids; no request starts until onCreateView. programId may be null, as when
     * the page is opened from the specific-school selector.
     */
    public void setFieldAndSchool(int predictorFieldId, int schoolID, Integer programId, String schoolName) {
        mFieldID = predictorFieldId;
        mSchoolID = schoolID;
        mProgramID = programId;
        mSchoolName = schoolName;
    }

    /**
     * Embeds a CoachBrowser for this school and field as a child fragment. Choosing a coach logs
     * the page parameters plus the coach's name and id, then opens the meet-coach flow. A failure
     * in addFragment is caught and printed, so the page still loads without the coach list.
     */
    private void loadCoaches() {
        CoachBrowser coachBrowser = new CoachBrowser();
        coachBrowser.setSchool(mSchoolID, mFieldID);

        coachBrowser.setCoachBrowserListener(new gtCoachBrowserListener() {
            @Override
            public void onSearchStarted() {
            }

            @Override
            public void onSearchFinished() {
            }

            @Override
            public void onCoachSelected(UserDataModel coach, int position) {
                Bundle params = getEventParams();
                SafeBundlePutter.putString(params, "CoachName", coach.FullName);
                SafeBundlePutter.putInt(params, "CoachID", coach.ID);
                AnalyticsManager.getInstance().logEvent("SchoolPage_Coach_Clicked", params);
                GuiFunctions.meetCoach(coach, (BaseActivity) getParentActivity(), fragmentRequestListener);
            }
        });

        try {
            addFragment(R.id.coachBrowserContainer, coachBrowser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The results section stays hidden and the chart stays in showoff mode until the request
     * succeeds. Because onSuccess is used, a failed task runs no continuation and the page keeps
     * that waiting state.
     */
    private void getPrediction() {
        findItemById(R.id.resultsSection).setVisibility(View.GONE);
        roundChart.activateShowoffMode();

        Task<PredictionValueModel> predictionTask = PredictorWrapper.GetPredictionValue(mFieldID, mSchoolID, mProgramID);
        predictionTask.onSuccess(new Continuation<PredictionValueModel, Void>() {
            @Override
            public Void then(Task<PredictionValueModel> task) throws Exception {

                logEvent("SchoolPage_PredictionLoaded");
                PredictionValueModel value = task.getResult();

                // The interest prompt is hidden once the server reports that the user already
                // showed interest.
                findItemById(R.id.interestedSection).setVisibility(value.getWasInterestedInSchool()?View.GONE:View.VISIBLE);
                // A user counts as registered only with both a user id and the registered flag.
                // Registered users get the one-tap button; everyone else gets the email form.
                boolean isRegisteredUser = CurrentUserManager.getInstance().hasUserId() && CurrentUserManager.getInstance().getRegisteredUser();
                findItemById(R.id.emailSection).setVisibility(isRegisteredUser?View.GONE:View.VISIBLE);
                findItemById(R.id.btInterested).setVisibility(isRegisteredUser?View.VISIBLE:View.GONE);

                resultsLabel.setText(value.getImprovementSuggestions());
                // Stores the suggestions as the label's initial text, keyed by the view's hash
                // code.
                updateInitialText(resultsLabel.hashCode(), resultsLabel.getText().toString());

                PredictorResultsModel results = value.getPredictorResultsModel();
                // Only the first school result is used. With a null or empty list, mSchoolResults
                // stays null and the results section stays hidden.
                if(results.SchoolResults != null && results.SchoolResults.size()!=0) {
                    mSchoolResults = results.SchoolResults.get(0);

                    roundChart.deactivateShowoffMode();
                    roundChart.setValue(mSchoolResults.PredictionResult);

                    // Below 30 is Reach, from 30 up to but not including 70 is Match, and 70 or
                    // more is Safety; for example 45 gives Match and 70 gives Safety.
                    if (mSchoolResults.PredictionResult < 30) {
                        category = GTEnumerators.PredictorResultsCategories.Reach;
                    } else {
                        if (mSchoolResults.PredictionResult < 70) {
                            category = GTEnumerators.PredictorResultsCategories.Match;
                        } else {
                            category = GTEnumerators.PredictorResultsCategories.Safety;
                        }
                    }
                    categoryLabel.setPredictorResultsCategory(category);
                    updateInitialText(categoryLabel.hashCode(), category.toString() + " school");

                    String schoolName = mSchoolResults.SchoolName;
                    // The trimmed school name, with spaces replaced by '+', becomes a red marker
                    // on a fixed static map; %7C is the URL-encoded '|' between marker options.
                    // Picasso loads the image into mapImageView asynchronously.
                    Picasso.with(Globals.appContext)
                            .load("https://maps.googleapis.com/maps/api/staticmap?center=38,-96&zoom=4&size=640x480&key=YOUR_MAPS_API_KEY" + "&markers=size:mid%7Ccolor:red%7C" + schoolName.trim().replace(" ", "+")).into(mapImageView);

                    // Apply Now needs program.ApplyNowUrl. Without a program, the button is
                    // disabled and made invisible, but it still takes its layout space.
                    if (mSchoolResults.Program != null) {
                        program = mSchoolResults.Program;
                    } else {
                        btApplyNow.setEnabled(false);
                        btApplyNow.setVisibility(View.INVISIBLE);
                    }

                    // Binds the school result fields to the page controls through the base class.
                    setModel(mSchoolResults);
                    setControlsByModel();

                    findItemById(R.id.resultsSection).setVisibility(View.VISIBLE);
                }

                // Clears any earlier offer first, so at most one popup is pending.
                timerHandler.removeCallbacksAndMessages(null);

                // Only the first affiliate offer is shown, 7000 ms after the prediction loads.
                if (!value.getAffiliatesData().isEmpty()) {
                    timerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openPopup(value.getAffiliatesData().get(0));
                        }
                    }, 7000);
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Asks whether to open the offer. On yes, it reports the click, takes the token from the
     * response's "val" field and opens the offer URL with the token appended. On no, nothing
     * happens. A failed click report skips the continuation, so no browser opens.
     */
    void openPopup(AffiliateResultModel model) {
        final AffiliateResultModel m = model;

        getBaseActivity().ask("Special Offer!", m.Title, "[YESSURE]", "[NOTHANKS]",
                new gtDialogAnswerListener() {

                    @Override
                    public void onPositiveAnswer() {
                        Task<JSONObject> task = AffiliateWrapper.AffiliateClicked(m.AffiliateUserID, m.AffiliateLinkID);
                        task.onSuccess(new Continuation<JSONObject, Void>() {
                            @Override
                            public Void then(Task<JSONObject> task) throws Exception {
                                String gtToken = task.getResult().getString("val");
                                String url = m.Url;
                                // Adds the token with '&' if the URL already has a query,
                                // otherwise with '?'. For example, "a?x=1" becomes
                                // "a?x=1&gtToken=T" and "a" becomes "a?gtToken=T".
                                url = url + (url.indexOf('?')!=-1?'&':'?') + "gtToken="+gtToken;
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                // Lets the viewing activity start in its own task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                return null;
                            }
                        });
                    }

                    @Override
                    public void onNegativeAnswer() {

                    }

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btInterested: {
                logEvent("SchoolPage_Interested_Clicked");
                interestedInSchool(null);
                break;
            }
            case R.id.btInterestedWithEmail: {

                logEvent("SchoolPage_Interested_Email_Clicked");
                String email = ((EditText) findItemById(R.id.txtEmailAddress)).getText().toString();
                // An invalid address only logs an event; no request is sent and no message is
                // shown.
                if (GuiFunctions.verifyEmailAddress(email)) {
                    interestedInSchool(email);
                } else {
                    logEvent("SchoolPage_Interested_Email_Invalid");
                }
                break;
            }
            case R.id.btSeeMore: {
                logEvent("SchoolPage_SeeMore_Clicked");
                setTextResultsSection(true);
                break;
            }
            case R.id.btSeeLess: {
                logEvent("SchoolPage_SeeLess_Clicked");
                setTextResultsSection(false);
                break;
            }
            case R.id.btApplyNow: {

                // Records the click before opening the link. continueWith runs whether or not the
                // recording succeeded, so the browser opens either way.
                ActionRecordWrapper.Record("ApplyNowClicked", mSchoolResults.SchoolID, program.ProgramID, getActivity())
                        .continueWith(new Continuation<JSONObject, Void>() {
                            @Override
                            public Void then(Task<JSONObject> task) {
                                logEvent("SchoolPage_ApplyNow_Clicked");
                                // Appends fixed campaign, medium and source tracking parameters to
                                // the program's apply URL.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(program.ApplyNowUrl + "&utm_campaign=RalriRo&utm_medium=referral&utm_source=RalriRo"));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                                return null;
                            }
                        });

                break;
            }
            case R.id.btSpecificSchool: {

                logEvent("SchoolPage_TrySpecificSchool_Clicked");
                SpecificSchoolSelector specificSchoolSelector = new SpecificSchoolSelector();
                specificSchoolSelector.setFieldID(mFieldID);

                // A null result means nothing was chosen, and the page stays as it is. Otherwise,
                // a new SchoolPage for the chosen school in the same field replaces this one, with
                // a null program id.
                specificSchoolSelector.setOnDialogResultListener(data -> {
                    if (data != null) {
                        ListItem listItem = (ListItem) data;
                        Bundle params = getEventParams();
                        SafeBundlePutter.putInt(params, "ChosenSchoolID", listItem.ID);
                        SafeBundlePutter.putString(params, "ChosenSchoolName", listItem.Name);
                        AnalyticsManager.getInstance().logEvent("SchoolPage_TrySpecificSchool_Chosen", params);

                        SchoolPage schoolPage = new SchoolPage();
                        schoolPage.setFieldAndSchool(mFieldID, listItem.ID, null, listItem.Name);

                        switchToFragment(schoolPage);
                    }
                });

                specificSchoolSelector.show(getActivity().getSupportFragmentManager(), "");
                break;
            }
        }
    }

    /**
     * A null email is sent for the one-tap button. The program id sent is the program's
     * SchoolPagesDataID, not its ProgramID. Success needs no error, a non-null response and a true
     * "val". It reloads user info and hides the prompt; any other outcome shows the error message.
     */
    private void interestedInSchool(String email) {
        Integer programId = mSchoolResults.Program != null ? mSchoolResults.Program.SchoolPagesDataID : null;
        logEvent("SchoolPage_SaveInterested");
        Task<JSONObject> task = SchoolsWrapper.saveInterestedUserInfo(email, mSchoolResults.SchoolID, programId,
                getActivity());
        task.continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                JSONObject result = task.getResult();
                if (task.getError() != null || result == null || !result.optBoolean("val")) {
                    GuiFunctions.ShowMessage("[Error]");
                } else {
                    Globals.LoadUserInfo(null);
                    findItemById(R.id.interestedSection).setVisibility(View.GONE);
                    GuiFunctions.ShowMessage("[ThankYouWillBeInTouch]");
                }
                return null;
            }
        });
    }

    /**
     * Expanding gives the container full height, hides the gradient, shows See Less and fades See
     * More to alpha 0. Collapsing returns the container to 64 dp with the gradient and See More
     * visible.
     */
    public void setTextResultsSection(boolean expand) {
        btSeeMore.setAlpha(expand ? 0 : 1f);
        imgGradientCover.setVisibility(expand ? View.GONE : View.VISIBLE);
        btSeeLess.setVisibility(expand ? View.VISIBLE : View.GONE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, expand ? ViewGroup.LayoutParams.MATCH_PARENT : GuiFunctions.getDP(64));
        textResultsContainer.setLayoutParams(params);
    }

    /**
     * Every event carries the school id, field id and name. When the prediction gave a program,
     * its SchoolPagesDataID and ProgramID are added. Otherwise, the ProgramID passed in is added
     * if it is not null.
     */
    Bundle getEventParams() {
        Bundle params = new Bundle();
        SafeBundlePutter.putInt(params, "SchoolID", mSchoolID);
        SafeBundlePutter.putInt(params, "PredictorFieldID", mFieldID);
        SafeBundlePutter.putString(params, "SchoolName", mSchoolName);

        if (mSchoolResults != null && mSchoolResults.Program != null) {
            SafeBundlePutter.putInt(params, "SchoolPagesDataID", mSchoolResults.Program.SchoolPagesDataID);
            SafeBundlePutter.putInt(params, "ProgramID", mSchoolResults.Program.ProgramID);
        } else {
            if (mProgramID != null) {
                SafeBundlePutter.putInt(params, "ProgramID", mProgramID);
            }
        }
        return params;
    }

    /**
     * Events logged before the prediction arrives, such as SchoolPage_Loaded, can only carry the
     * ids passed to setFieldAndSchool.
     */
    void logEvent(String eventName) {
        Bundle params = getEventParams();
        AnalyticsManager.getInstance().logEvent(eventName, params);
    }
}

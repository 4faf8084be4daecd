/*
 * Shows the applicant's predictor results as a sorted list of school rows, with a coach browser
 * and a list of affiliate offers on the same page. On resume, results come from memory, from the
 * saved JSON cache or from the server, while a CircleWait overlay is shown. displayResults then
 * either sends the user to field selection or builds the rows, loads the offers and may schedule a
 * rating prompt. The resultsAreShown flag is set by displayResults and cleared in onPause, and it
 * decides whether onResume must show the results again. Tapping a row opens a school page or
 * records a payment event, and the unlock button opens subscription selection.
 */
package com.ralriro.ralriro.NewPredictorFlow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralriro.ralriro.Affiliates.NewAffiliateAdapter;
import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Base.GTList;
import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.Listeners.gtCoachBrowserListener;
import com.ralriro.ralriro.Listeners.gtOnAffiliateItemClicked;
import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Listeners.gtOnUnlockResultsSelectedListener;
import com.ralriro.ralriro.Managers.AnalyticsManager;
import com.ralriro.ralriro.Models.GSNew.NewAffiliateDataModel;
import com.ralriro.ralriro.Models.IntentDataModel;
import com.ralriro.ralriro.Models.PaymentEventModel;
import com.ralriro.ralriro.Models.Predictor.PredictorFullResult;
import com.ralriro.ralriro.Models.Predictor.PredictorSchoolResult;
import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.NewPredictorFlow.Subscription.SubscriptionSelectionPage;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.OffersWrapper;
import com.ralriro.ralriro.Server.PredictorWrapper;
import com.ralriro.ralriro.Utils.DataFunctions;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.SafeBundlePutter;
import com.vorlonsoft.android.rate.AppRate;
import com.vorlonsoft.android.rate.OnClickButtonListener;
import com.vorlonsoft.android.rate.StoreType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicantMainPage extends GTPageFragment implements gtOnUnlockResultsSelectedListener, gtOnItemSelectedListener, gtOnAffiliateItemClicked {
    /**
     * Label handed to the wait overlay through setText in onResume; it must be set before the page
     * resumes, and a null or empty value leaves the overlay without text.
     */
    public String waitMessage;

    LinearLayout schoolResultsContainer;
    /**
     * A single overlay instance per page: onResume shows it while loading and displayResults hides
     * it.
     */
    CircleWait circleWait = new CircleWait();

    /**
     * Stays null until setResults or loadData fills it; onResume skips loading whenever it is
     * already set.
     */
    PredictorFullResult mResults = null;
    /**
     * Every school of every result group, flattened into one list and sorted for display.
     */
    GTList<PredictorSchoolResult> schoolResults;
    ListView affiliatesListView;
    boolean resultsAreShown = false;
    /**
     * Created on first need and used only to delay the rating prompt; onPause drops its pending
     * callbacks.
     */
    Handler handler;

    NewAffiliateAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setView(R.layout.applicant_main_page, inflater);

        View ret = super.onCreateView(inflater, container, savedInstanceState);

        // The views are looked up only after the base onCreateView has returned.
        schoolResultsContainer = (LinearLayout) findItemById(R.id.schoolResultsContainer);

        affiliatesListView = (ListView) findItemById(R.id.affiliatesListView);

        loadCoaches();

        // A URL carried in the launch intent data opens a web page over this page.
        if (!GuiFunctions.IsNullOrEmptyString(Globals.intentData.url)) {
            WebViewPage webpage = new WebViewPage();
            webpage.setUrl(Globals.intentData.url);
            switchToFragment(webpage);
        }

        // Resetting the shared intent data means a later onCreateView does not open the same URL
        // again.
        Globals.intentData = new IntentDataModel();

        return ret;
    }

    /**
     * Embeds a CoachBrowser in coachBrowserContainer; selecting a coach logs the coach's name and
     * ID, then hands the coach to meetCoach.
     */
    private void loadCoaches() {
        CoachBrowser coaches = new CoachBrowser();

        coaches.setCoachBrowserListener(new gtCoachBrowserListener() {
            @Override
            public void onCoachSelected(UserDataModel selectedCoach, int coachId) {
                Bundle b = new Bundle();
                SafeBundlePutter.putString(b , "CoachName", selectedCoach.FullName);
                SafeBundlePutter.putInt(b, "CoachID", selectedCoach.ID);
                AnalyticsManager.getInstance().logEvent("ApplicantMainPage_Coach_Clicked", b);

                GuiFunctions.meetCoach(selectedCoach, (BaseActivity) getParentActivity(), fragmentRequestListener);
            }

            @Override
            public void onSearchStarted() {

            }

            @Override
            public void onSearchFinished() {

            }
        });
        // A failure to add the coach fragment is printed and swallowed, so the rest of the page
        // still builds without the coach list.
        try {
            addFragment(R.id.coachBrowserContainer, coaches);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets a caller supply results directly; because displayResults sets resultsAreShown, the next
     * onResume does not load again.
     */
    public void setResults(PredictorFullResult results) {
        mResults = results;
        displayResults();
    }

    /**
     * Cache first: a stored result is returned as an already completed task unless a reload is
     * forced. A parse failure falls through to the server request, whose continuation runs on the
     * UI thread and only when the request succeeds.
     */
    public Task<PredictorFullResult> loadData() {
        String jsdata = DataFunctions.getString(Globals.resultsDataName);

        if (Globals.forceReloadPredictorResults == false && !GuiFunctions.IsNullOrEmptyString(jsdata)) {
            try {
                JSONObject obj = new JSONObject(jsdata);
                mResults = new PredictorFullResult(obj);

                return Task.forResult(mResults);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return PredictorWrapper.GetPredictorResults().onSuccess(new Continuation<PredictorFullResult, PredictorFullResult>() {
            @Override
            public PredictorFullResult then(Task<PredictorFullResult> task) throws Exception {
                PredictorFullResult results = task.getResult();
                mResults = results;

                if (mResults == null)
                    return results;

                // Only cache results of a finished test
                if (mResults.questionIndex == null || mResults.questionIndex.intValue() == -1) {
                    DataFunctions.saveData(Globals.resultsDataName, mResults.Stringify());
                    Globals.forceReloadPredictorResults = false;
                    // Analytics are logged only for fresh server results, not for cached loads, so
                    // the same results are not reported again on each visit.
                    logPredictorResults(mResults);
                } else {
                    DataFunctions.saveData(Globals.resultsDataName, null);
                }

                return mResults;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Logs one analytics event per school that has a name. DisplayIndex counts only the logged
     * schools, in server order across all groups, not in the sorted display order. For example,
     * with groups [[A, unnamed B], [C]], A gets 0 and C gets 1.
     */
    void logPredictorResults(PredictorFullResult mResults) {
        if (mResults == null)
            return;
        if (mResults.Results == null)
            return;

        int i = 0;
        for (ArrayList<PredictorSchoolResult> resList : mResults.Results) {
            if (resList == null)
                continue;
            for (PredictorSchoolResult res : resList) {
                if (res.SchoolName == null) {
                    continue;
                }
                Bundle b = new Bundle();
                // The predictor-level values are added only when they are present, so the event
                // still logs when some of them are null.
                if (mResults.PredictorID != null)
                    SafeBundlePutter.putString(b, "PredictorID", mResults.PredictorID.toString());
                if (mResults.UserPaid != null)
                    SafeBundlePutter.putString(b, "UserPaid", mResults.UserPaid.toString());
                if (mResults.FieldID != null)
                    SafeBundlePutter.putString(b, "FieldID", mResults.FieldID.toString());
                if (mResults.FieldOfStudyID != null)
                    SafeBundlePutter.putString(b, "FieldOfStudyID", mResults.FieldOfStudyID.toString());

                SafeBundlePutter.putString(b, "SchoolName", res.SchoolName);
                SafeBundlePutter.putString(b, "SchoolDisplayName", res.getDisplayName());
                SafeBundlePutter.putInt(b, "SchoolID", res.SchoolID);
                SafeBundlePutter.putDouble(b, "PredictionResult", res.PredictionResult);
                SafeBundlePutter.putInt(b, "DisplayIndex", i);

                if (res.Program != null) {
                    SafeBundlePutter.putString(b, "ProgramName", res.Program.Name);
                    SafeBundlePutter.putInt(b, "ProgramID", res.Program.ProgramID);
                    SafeBundlePutter.putInt(b, "SchoolPagesDataID", res.Program.SchoolPagesDataID);
                }

                AnalyticsManager.getInstance().logEvent("ApplicantMainPage_Results_School", b);
                ++i;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // After a pause the flag is false again, so results already in memory are rebuilt without
        // a new load.
        if (!resultsAreShown) {
            if (mResults != null) {
                displayResults();
            } else {
                circleWait.setText(waitMessage);
                // The overlay is placed over the activity's main layout until displayResults hides
                // it.
                getBaseActivity().overlayFragment(circleWait, getBaseActivity().mainFragmentLayout, true);
                // A failed load also reaches displayResults, which hides the wait overlay and, with
                // no results, sends the user to field selection.
                loadData().continueWith(new Continuation<PredictorFullResult, Void>() {
                    @Override
                    public Void then(Task<PredictorFullResult> task) throws Exception {
                        displayResults();
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    /**
     * Hides the overlay, then sends the user to field selection when no usable result exists. With
     * a FieldID of 0 it returns without building any rows.
     */
    public void displayResults() {
        resultsAreShown = true;

        if (circleWait != null)
            circleWait.hide(true);

        if (mResults == null || mResults.PredictorID == 0
                || mResults.getTotalResultCount() == 0) {

            // The cache is cleared so that a later loadData goes to the server instead of
            // reloading an empty result.
            DataFunctions.saveData(Globals.resultsDataName, null);
            switchToFragment(new PredictorFieldSelection());

            return;
        }

        if (mResults.FieldID == 0)
            return;

        // The rows are rebuilt from scratch on each call, because every resume after a pause calls
        // this method again.
        schoolResultsContainer.removeAllViews();
        displayAffiliates();
        schoolResults = new GTList<>();

        if (mResults.Results != null) {
            int PredictorFieldID = mResults.FieldID;

            for (ArrayList<PredictorSchoolResult> multischoolResult : mResults.Results) {
                for (PredictorSchoolResult schoolResult : multischoolResult) {
                    // Each school takes the predictor's FieldID, which onItemSelected later passes
                    // to the school page.
                    schoolResult.FieldID = PredictorFieldID;
                    schoolResults.add(schoolResult);
                }
            }

            Globals.setHasPredictor(schoolResults.size() > 0);

            // For users who have not paid, schools with a positive SchoolID go first, and within
            // that grouping higher PredictionResult values come first. Equal values compare as 0.
            Collections.sort(schoolResults, new Comparator<PredictorSchoolResult>() {
                @Override
                public int compare(PredictorSchoolResult lhs, PredictorSchoolResult rhs) {
                    // Example: an unpaid user with schools ID 5 (0.4), ID 0 (0.9) and ID 7 (0.7)
                    // sees 7, 5, 0; a paid user sees 0, 7, 5.
                    if (!mResults.UserPaid) {
                        if (lhs.SchoolID > 0 && rhs.SchoolID <= 0)
                            return -1;

                        if (rhs.SchoolID > 0 && lhs.SchoolID <= 0)
                            return 1;
                    }

                    return Double.compare(rhs.PredictionResult, lhs.PredictionResult);
                }
            });

            // Each row receives the UserPaid flag and reports taps back to onItemSelected and
            // onUnlockResultsClicked on this page.
            for (PredictorSchoolResult school : schoolResults) {
                SchoolResultItem schoolItem = new SchoolResultItem(getContext());
                schoolItem.setModel(school, mResults.UserPaid);
                schoolItem.setOnItemsSelectedListener(this);
                schoolItem.setonUnlockResultsSelectedListener(this);
                schoolResultsContainer.addView(schoolItem);
            }

            // The flag is read back from storage each time, because the dialog's button listener
            // writes only to storage, not to Globals.
            Globals.ratingPopupShown = DataFunctions.getBoolean("ratingPopupShown");

            // The rating prompt is considered only after the first app run, and only while the
            // saved flag says it has not been shown. It is scheduled 20 s after the results are
            // displayed, and dropped if the page pauses before then.
            if (Globals.appRunCounter > 1 && !Globals.ratingPopupShown) {
                if (handler == null)
                    handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Configures AppRate to require no install days and two launches, and to
                        // save the shown flag when any dialog button is clicked, then calls
                        // monitor before checking whether the dialog may show.
                        AppRate.with(getActivity())
                                .setInstallDays((byte) 0)
                                .setLaunchTimes((byte) 2)
                                .setOnClickButtonListener(new OnClickButtonListener() {
                                    @Override
                                    public void onClickButton(byte which) {
                                        DataFunctions.saveData("ratingPopupShown", true);
                                    }
                                })
                                .monitor();

                        if (AppRate.with(getActivity()).getStoreType() == StoreType.GOOGLEPLAY) {
                            GoogleApiAvailability gpa = GoogleApiAvailability.getInstance();
                            // On a Google Play store type, the dialog is shown unless Play
                            // services are reported missing; any other availability result still
                            // allows it.
                            if (gpa.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SERVICE_MISSING) {
                                AppRate.showRateDialogIfMeetsConditions(getActivity());
                            }
                        } else {
                            AppRate.showRateDialogIfMeetsConditions(getActivity());
                        }
                    }
                }, 20000);
            }

        }
    }

    @Override
    public void onAffiliateClicked(int affiliateId) {
        final Context context = getContext();

        OffersWrapper.OfferClicked(affiliateId, context)
                .onSuccess(new Continuation<JSONObject, Void>() {
                    @Override
                    public Void then(Task<JSONObject> task) {
                        JSONObject offer = task.getResult();
                        try {
                            if (offer != null) {
                                String link = offer.getString("val");

                                AnalyticsManager.getInstance().logEvent("affiliate_offer_Clicked");

                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(link));
                                // The intent is started with FLAG_ACTIVITY_NEW_TASK so it opens as
                                // a new task.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            }
                            else {
                                AnalyticsManager.getInstance().logEvent("affiliate_offer_Click_RequstFailed");
                            }
                        }
                        catch(JSONException e)
                        {
                            AnalyticsManager.getInstance().logEvent("affiliate_offer_Click_JSONparseError");
                        }

                        return null;
                    }
                });
    }

    /**
     * Fetches the offers, builds a model for each entry and silently skips entries that fail to
     * parse. On the UI thread it then sets the adapter and sizes the list to its full height, so
     * that the list shows every row without scrolling.
     */
    private void displayAffiliates() {
        final ApplicantMainPage self = this;
        final Context context = getContext();

        OffersWrapper.getOffers(context)
                .onSuccess(new Continuation<JSONArray, Void>() {
                    @Override
                    public Void then(Task<JSONArray> task) {
                        JSONArray offers = task.getResult();
                        List<NewAffiliateDataModel> models = new ArrayList<>();

                        for (int i = 0; i < offers.length(); ++i) {
                            try {
                                JSONObject obj = (JSONObject) offers.get(i);
                                NewAffiliateDataModel model = new NewAffiliateDataModel(obj);
                                models.add(model);
                            } catch (Exception e) {
                            }
                        }

                        adapter = new NewAffiliateAdapter(context, R.id.affiliatesListView, models, self);
                        affiliatesListView.setAdapter(adapter);

                        setListViewHeightBasedOnChildren(affiliatesListView);

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Measures each row with an unbounded height and sums the rows, the top and bottom padding and
     * the dividers between rows. Example: three 100 px rows, 8 px of padding on each side and 2 px
     * dividers give 16 + 300 + 2 × 2 = 320 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View itemView = null;

        totalHeight += listView.getPaddingBottom() + listView.getPaddingTop();

        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed back as the convertView, so the adapter can reuse one
            // view to measure every row.
            itemView = listAdapter.getView(i, itemView, listView);

            if (i == 0) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            itemView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += itemView.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        listView.setLayoutParams(params);
    }

    /**
     * A school with a positive SchoolID opens its school page and logs the click. Any other school
     * logs a blurred click and saves a payment event with code 2001.
     */
    @Override
    public void onItemSelected(Object item, int position) {
        if (item instanceof  PredictorSchoolResult) {
            PredictorSchoolResult school = (PredictorSchoolResult)item;

            if (school.SchoolID > 0) {
                SchoolPage page = new SchoolPage();
                Integer schoolPageID = null;
                String displayName = school.SchoolName;

                if (school.Program != null) {
                    // When a program is present, its page data ID and its name replace the
                    // school's null page ID and school name.
                    schoolPageID = school.Program.SchoolPagesDataID;
                    displayName = school.Program.Name;
                }

                Bundle b = new Bundle();
                SafeBundlePutter.putInt(b, "SchoolID", school.SchoolID);
                SafeBundlePutter.putInt(b, "PredictorFieldID", school.FieldID);
                SafeBundlePutter.putString(b, "SchoolName", displayName);
                if (schoolPageID != null) {
                    SafeBundlePutter.putInt(b, "ProgramID", schoolPageID);
                }

                AnalyticsManager.getInstance().logEvent("ApplicantMainPage_School_Clicked", b);

                page.setFieldAndSchool(school.FieldID, school.SchoolID, schoolPageID, displayName);
                switchToFragment(page);
            }
            else {
                AnalyticsManager.getInstance().logEvent("ApplicantMainPage_Blurred_Clicked");
                new PaymentEventModel(2001, "BlurredSchoolClicked").save();
            }
        }
    }

    /**
     * Logs the tap, saves a payment event with code 2000, then opens subscription selection.
     */
    @Override
    public void onUnlockResultsClicked() {
        AnalyticsManager.getInstance().logEvent("ApplicantMainPage_Unlock_Clicked");
        new PaymentEventModel(2000, "btUnlockResultsClicked").save();
        switchToFragment(new SubscriptionSelectionPage(), false);
    }

    @Override
    public void onClick(View component) {
        // Only the back-to-fields button is handled here; clicks on any other view are ignored.
        if (component.getId() == R.id.btGoToPredictorFields) {
            AnalyticsManager.getInstance().logEvent("ApplicantMainPage_Back_Clicked");
            switchToFragment(new PredictorFieldSelection());
        }
    }

    @Override
    public void onPause() {
        // Clearing the flag makes the next onResume show the results again, which schedules the
        // rating prompt that is dropped here once more.
        resultsAreShown = false;
        // Removing every callback cancels a rating prompt that is still waiting out its 20 s
        // delay.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onPause();
    }
}

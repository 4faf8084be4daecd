/*
 * Shows coaches in a horizontal pager, four to a page, and loads them from the server in batches
 * as the user pages forward. When a school has been set, it first pages through that school's
 * coaches, eight per request. It switches to the questionnaire search, 100 per request, when the
 * school returns nothing or fails to parse. LoadCoaches starts each batch, the chosen search
 * returns a list, and displayCoaches turns it into pages and advances the shared startIndex. The
 * first coach received is selected automatically, and the listener hears when each search starts,
 * when it finishes and which coach is chosen.
 */
package com.ralriro.ralriro.NewPredictorFlow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.Base.GTFragmentPagerAdapter;
import com.ralriro.ralriro.FlowApplicant.ApplicantFourCoachesContainer;
import com.ralriro.ralriro.Listeners.gtCoachBrowserListener;
import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Listeners.gtOnPagerShownListener;
import com.ralriro.ralriro.Managers.AnalyticsManager;
import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.SearchWrapper;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.SafeBundlePutter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachBrowser extends GTFragment
{
    GTFragmentPagerAdapter fragmentPagerAdapter;
    ViewPager smallCoachesViewPager;
    View coachesProgressBarSection;
    /**
     * Offset for the next request of whichever search is active. displayCoaches advances it by the
     * number of coaches it adds, and it goes back to 0 when a later school page is empty.
     */
    int startIndex = 0;
    /**
     * Batch size for the questionnaire search only; the school search always asks for 8.
     */
    int numOfCoachesToLoad = 100;
    /**
     * Guards LoadCoaches against overlapping requests. It is cleared in displayCoaches, which a
     * failed task also reaches.
     */
    boolean loadingCoaches = false;
    /** Cleared once the school has no more coaches, so later batches continue the questionnaire search. */
    boolean searchingSchool = true;
    Button btFirstCoach;
    public UserDataModel firstCoach;
    public UserDataModel selectedCoach;
    /**
     * Returned by each questionnaire response and sent with the next request. It starts null and
     * onCreateView does not reset it.
     */
    String searchID;
    gtCoachBrowserListener coachBrowserListener;

    /**
     * While null, LoadCoaches skips the school search and goes straight to the questionnaire
     * search.
     */
    private Integer schoolID = null;
    private Integer predictorFieldID = null;

    /**
     * While false, the back-to-first-coach button stays hidden. It also decides whether the
     * automatic selection of the first coach notifies the listener.
     */
    public boolean showFirstCoachButton = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.coach_browser, inflater);
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Resets the paging state so a recreated view starts a fresh school-first search into its
        // new, empty adapter.
        firstCoach = null;
        selectedCoach = null;
        loadingCoaches = false;
        startIndex = 0;
        searchingSchool = true;

        smallCoachesViewPager = (ViewPager) findItemById(R.id.smallCoachesViewPager);

        fragmentPagerAdapter = new GTFragmentPagerAdapter(getChildFragmentManager());
        fragmentPagerAdapter.setOnPagerShownListener(new gtOnPagerShownListener()
        {
            @Override
            public void onPagerShown()
            {
            }
        });
        smallCoachesViewPager.setAdapter(fragmentPagerAdapter);

        coachesProgressBarSection = findItemById(R.id.coachesProgressBarSection);

        btFirstCoach = (Button) findItemById(R.id.btBackToFirstCoach);
        btFirstCoach.setVisibility(View.GONE);

        smallCoachesViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPx)
            {
                // Load the next batch when nearing the end of the pager
                if (position == fragmentPagerAdapter.getCount() - 2)
                    LoadCoaches();

                // The progress section is shown only while a batch is in flight and the last page
                // is on screen; in every other case it is hidden.
                if (loadingCoaches && position == fragmentPagerAdapter.getCount() - 1)
                {
                    if (coachesProgressBarSection != null)
                        coachesProgressBarSection.setVisibility(View.VISIBLE);
                }
                else
                {
                    if (coachesProgressBarSection != null)
                        coachesProgressBarSection.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        findItemById(R.id.btPrevious).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                smallCoachesViewPager.setCurrentItem(smallCoachesViewPager.getCurrentItem() - 1);
            }
        });
        findItemById(R.id.btNext).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                smallCoachesViewPager.setCurrentItem(smallCoachesViewPager.getCurrentItem() + 1);
            }
        });

        // The first batch is requested as soon as the view exists, so setSchool must have been
        // called by now for the school search to be used.
        LoadCoaches();

        return v;
    }

    public void LoadCoaches()
    {
        if (loadingCoaches)
            return;

        loadingCoaches = true;
        // A negative offset is clamped to 0 before it is sent.
        startIndex = startIndex < 0 ? 0 : startIndex;


        // The school search is used only while a school is set and has not yet run out. Once
        // searchingSchool is false, it stays false until onCreateView resets it.
        Task<List<UserDataModel>> task = (schoolID == null || !searchingSchool) ? LoadCoachesRegular() : LoadCoachesBySchoolID();

        // Each onSearchStarted is matched by an onSearchFinished in displayCoaches, on both its
        // null and its non-null path.
        if (coachBrowserListener != null)
            coachBrowserListener.onSearchStarted();

        // A faulted or cancelled task gives a null list, which displayCoaches takes as a finished
        // search with no coaches.
        task.continueWith(new Continuation<List<UserDataModel>, Void>() {
            @Override
            public Void then(Task<List<UserDataModel>> task) throws Exception {
                List<UserDataModel> models = task.getResult();
                displayCoaches(models);
                return null;
            }
        });
    }


    private Task<List<UserDataModel>> LoadCoachesBySchoolID()
    {
        // Asks the school search for 8 coaches from startIndex.
        return SearchWrapper.getCoachesForSchool(schoolID, predictorFieldID, startIndex, 8).continueWithTask(new Continuation<JSONObject, Task<List<UserDataModel>>>()
        {
            @Override
            public Task<List<UserDataModel>> then(Task<JSONObject> task) {
                // A failed request hands this batch to the questionnaire search at the same
                // startIndex, but searchingSchool stays true, so the next batch tries the school
                // again.
                if (task.getError() != null)
                    return LoadCoachesRegular();

                JSONObject node = task.getResult();
                Integer totalCount = null;
                Integer count = null;
                JSONArray coachesArray = null;
                // The keys are read in order, so a missing key leaves it and every later one null.
                // That failure is logged to analytics and then handled by the checks below.
                try
                {
                    totalCount = node.getInt("TotalCount");
                    coachesArray = node.getJSONArray("Coaches");
                    count = node.getInt("Count");
                }
                catch (Exception e)
                {
                    Bundle b = new Bundle();
                    SafeBundlePutter.putString(b, "Exception", e.getStackTrace().toString());
                    SafeBundlePutter.putString(b, "Json", node.toString());
                    AnalyticsManager.getInstance().logEvent("Error_Loading_Coaches_By_ProgramID_Json", b);
                }

                // Fall back to the regular search when the school has no coaches
                if ((fragmentPagerAdapter.getCount() == 0 && startIndex == 0) &&
                        (totalCount == null || totalCount == 0 || count == null || count == 0)) {
                    searchingSchool = false;
                    return LoadCoachesRegular();
                }

                // This also covers a later page coming back empty. The questionnaire search then
                // starts at its own beginning, and later batches continue it.
                if (coachesArray == null || coachesArray.length() == 0) {
                    searchingSchool = false;
                    startIndex = 0;
                    return LoadCoachesRegular();
                }

                List<UserDataModel> coaches = new ArrayList<>();
                // Each entry is parsed on its own, and one that fails is dropped. If 8 come back
                // and 1 fails, startIndex advances by 7.
                for (int i = 0; i < coachesArray.length(); i++) try
                {
                    JSONObject sIn = coachesArray.getJSONObject(i);
                    UserDataModel model = new UserDataModel(sIn);
                    coaches.add(model);
                }
                catch (Exception e) {}
                return Task.forResult(coaches);
            }
        });
    }

    /**
     * A null list, from a failed search or a parse failure in LoadCoachesRegular, only releases the
     * loading flag and tells the listener the search finished.
     */
    private void displayCoaches(final List<UserDataModel> iCoaches)
    {
        if (iCoaches == null)
        {
            loadingCoaches = false;
            if (coachBrowserListener != null)
                coachBrowserListener.onSearchFinished();
            return;
        }

        // Only the first non-empty batch sets firstCoach. It is selected at index 0 and notifies
        // the listener only when showFirstCoachButton is true.
        if (firstCoach == null && !iCoaches.isEmpty())
        {
            firstCoach = iCoaches.get(0);
            SetSelectedCoach(firstCoach, 0, showFirstCoachButton);
            if (btFirstCoach != null)
                btFirstCoach.setText(GuiFunctions.GetLabel("BackTo") + " " + firstCoach.Name);
        }

        // Group the coaches into pages of four
        int coachesAdded = 0;
        int size = iCoaches.size();
        // For 10 coaches, j takes the values 0, 4 and 8, giving pages of 4, 4 and 2, and
        // coachesAdded ends at 10.
        for (int j = 0; j < size; j += 4)
        {
            ArrayList<UserDataModel> list = new ArrayList<>();

            for (int i = 0; i < 4; i++)
            {
                if (i + j < size)
                {
                    coachesAdded++;
                    list.add(iCoaches.get(i + j));
                }
                else break;
            }
            if (list.size() == 0)
                continue;

            ApplicantFourCoachesContainer container = new ApplicantFourCoachesContainer();
            container.setCoaches(list);
            // Picking a coach on any page always notifies the listener.
            container.setOnItemSelectedListener(new gtOnItemSelectedListener()
            {
                @Override
                public void onItemSelected(Object item, int index)
                {
                    SetSelectedCoach((UserDataModel) item, index, true);
                }
            });

            fragmentPagerAdapter.addFragment(container);
        }

        fragmentPagerAdapter.enablePaging = false;
        fragmentPagerAdapter.notifyDataSetChanged();

        // The next request of either search continues right after the coaches just shown.
        startIndex += coachesAdded;

        // While no batch has yielded a coach, the selected-coach area is emptied.
        if (firstCoach == null)
        {
            ViewGroup selectedCoachContainer = (ViewGroup) findItemById(R.id.selectedCoachContainer);
            if (selectedCoachContainer != null)
                selectedCoachContainer.removeAllViews();

        }

        if (coachBrowserListener != null)
            coachBrowserListener.onSearchFinished();

        // The flag is cleared only after the listener has run, so a LoadCoaches call from inside
        // onSearchFinished is ignored.
        loadingCoaches = false;

        try
        {
            if (coachesProgressBarSection != null)
                coachesProgressBarSection.setVisibility(View.GONE);
        }
        catch (Exception e0) { e0.printStackTrace(); }
    }

    private Task<List<UserDataModel>> LoadCoachesRegular()
    {
        // The continuation runs only if the request succeeds. Unlike the school search, any
        // missing key or bad entry makes the whole batch null rather than skipping that entry.
        return SearchWrapper.getCoachesByQuestionnaire(startIndex, searchID, numOfCoachesToLoad).onSuccess(new Continuation<JSONObject,List<UserDataModel>>()
        {
            @Override
            public List<UserDataModel> then(Task<JSONObject> task)
            {
                try
                {
                    JSONObject node = task.getResult();
                    JSONArray sResults = (JSONArray)node.get("results");

                    searchID = node.getString("searchID");

                    List<UserDataModel> list = new ArrayList<UserDataModel>();
                    for (int i = 0; i < sResults.length(); i++)
                    {
                        JSONObject sIn = sResults.getJSONObject(i);
                        UserDataModel model = new UserDataModel(sIn);
                        list.add(model);
                    }

                    return list;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                return null;
            }
        });
    }

    private void SetSelectedCoach(UserDataModel iCoach, int index, boolean notify)
    {
        // While the fragment is not visible, nothing changes: no selection and no notification. In
        // that case firstCoach can be set while selectedCoach stays null.
        if (!this.isVisible())
            return;

        selectedCoach = iCoach;

        // Compared by reference. The button appears only when the feature is enabled and the
        // selection is some coach other than the first.
        int selectedcoachVisibility = ((!showFirstCoachButton) || (iCoach == firstCoach)) ? View.GONE : View.VISIBLE;

        btFirstCoach.setVisibility(selectedcoachVisibility);

        if (notify && coachBrowserListener != null)
            coachBrowserListener.onCoachSelected(selectedCoach, index);
    }

    public void setSchool(int iSchoolID, int iFieldID)
    {
        this.schoolID = iSchoolID;
        this.predictorFieldID = iFieldID;
    }

    public void btNextCoachesClicked(View v)
    {
        LoadCoaches();
    }

    @Override
    public void onClick(View v) {
        // Jumps back to the first coach and always notifies the listener.
        if (v.getId() == R.id.btBackToFirstCoach)
            SetSelectedCoach(firstCoach, 0, true);
    }

    public void setCoachBrowserListener(gtCoachBrowserListener iCoachBrowserListener) {
        coachBrowserListener = iCoachBrowserListener;
    }


}

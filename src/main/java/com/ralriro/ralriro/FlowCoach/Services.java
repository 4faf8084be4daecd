/*
 * Loads a coach's services from the server, shows them under two tabs, and lets the coach edit
 * them, add custom ones and save them before the flow moves on. The load continuation stores the
 * fee in Globals, fills a sorted duration lookup list, and builds the fixed and additional service
 * lists, linking each service to its duration by value. showItems renders one display fragment per
 * service, and those children and the editor call back through weak references to this page. The
 * price helpers read both the duration list and the fee, so their output depends on the load
 * having finished.
 */
package com.ralriro.ralriro.FlowCoach;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.GuiElements.TabSelector;
import com.ralriro.ralriro.Listeners.gtOnDismissListener;
import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Models.DurationValuesModel;
import com.ralriro.ralriro.Models.ServiceModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.CoachWrapper;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.JsonFunctions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class Services extends GTPageFragment {

    /**
     * Lets the user switch between the two service lists.
     */
    TabSelector tabSelector;
    /**
     * Services from the server's FixedServices array, rendered under fixedServices and sent back
     * first by Save.
     */
    ArrayList<ServiceModel> fixedItems = new ArrayList<ServiceModel>();
    /**
     * Services from AdditionalServices plus any custom ones the coach adds, rendered under
     * additionalServices.
     */
    ArrayList<ServiceModel> additionalItems  = new ArrayList<ServiceModel>();
    /**
     * Lookup list that links a service's DurationValue to its label and minutes, sorted by Minutes
     * once loaded.
     */
    public ArrayList<DurationValuesModel> durationValues= new ArrayList<DurationValuesModel>();

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.coach_services, inflater);

        tabSelector = findItemById(R.id.tabSelector);

        tabSelector.setItems(new String[]{"Services", "Additional Services"});
        // Position 0 shows only the fixed list and position 1 shows only the additional list.
        tabSelector.setOnItemSelectedListener(new gtOnItemSelectedListener() {
            @Override
            public void onItemSelected(Object item, int position) {
                findItemById(R.id.scrollFixed).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                findItemById(R.id.scrollAdditional).setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            }
        });

        // The continuation runs only when the request succeeds, so a failed request leaves the
        // progress bar showing and the lists empty.
        CoachWrapper.getServicesForCoach(getContext()).onSuccess(new Continuation<JSONObject, Void>() {


            @Override
            public Void then(Task<JSONObject> task) {
                try {
                    JSONObject response = task.getResult();
                    // The fee is a fraction that the price helpers apply as price × (fee + 1).
                    Globals.ralriroFee = response.getDouble("RalriRoFee");
                    // A new view of this page loads the lists again, so the old entries go first.
                    durationValues.clear();
                    fixedItems.clear();
                    additionalItems.clear();

                    // generate duration lookup list
                    for (int i=0; i<response.getJSONArray("DurationValues").length(); i++) {
                        durationValues.add(new DurationValuesModel(response.getJSONArray("DurationValues").getJSONObject(i)));
                    }
                    // sort the duration values by length
                    Collections.sort(durationValues, new Comparator<DurationValuesModel>() {
                        @Override
                        public int compare(DurationValuesModel item1, DurationValuesModel item2) {
                            return item1.Minutes >= item2.Minutes ? 1 : -1;
                        }
                    });


                    // generate the fixed services
                    for (int i=0; i<response.getJSONArray("FixedServices").length(); i++) {
                        ServiceModel model = new ServiceModel(response.getJSONArray("FixedServices").getJSONObject(i));
                        // fill in durationModel
                        for (int j = 0; j < durationValues.size(); j++) {
                            if (durationValues.get(j).Value == model.DurationValue) {
                                model.DurationModel = durationValues.get(j);
                                break;
                            }
                        }
                        fixedItems.add(model);
                    }

                    // generate the additional services
                    for (int i=0; i<response.getJSONArray("AdditionalServices").length(); i++) {
                        ServiceModel model = new ServiceModel(response.getJSONArray("AdditionalServices").getJSONObject(i));
                        // fill in durationModel
                        for (int j = 0; j < durationValues.size(); j++) {
                            if (durationValues.get(j).Value == model.DurationValue) {
                                model.DurationModel = durationValues.get(j);
                                // Only an additional service with a matching duration is marked
                                // custom here.
                                model.isCustomService=true;
                                break;
                            }
                        }
                        additionalItems.add(model);
                    }
                    // Renders only after all three lists are complete.
                    showItems();
                    hideProgressBar();
                } catch (JSONException e) {
                    // A missing or malformed key stops parsing here, so the lists can be partly
                    // filled and the progress bar stays visible.
                    Globals.reportError(e);
                }
                return null;
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void hideProgressBar() {
        findItemById(R.id.loadingProgressBar).setVisibility(View.GONE);
    }

    /**
     * Each container is emptied before it is refilled, so a repeated call replaces the entries
     * instead of adding duplicates. Each child gets a weak reference to this page so it can call
     * back without keeping the page alive.
     */
    public void showItems() {
        cleanLayout(R.id.fixedServices);
        for(ServiceModel model : fixedItems) {
            ServiceDisplayItem item = new ServiceDisplayItem();
            item.setModel(model);
            item.parent = new WeakReference<Services>(this);
            showFragment(item, R.id.fixedServices);
        }

        cleanLayout(R.id.additionalServices);
        for(ServiceModel model : additionalItems) {
            ServiceDisplayItem item = new ServiceDisplayItem();
            item.setModel(model);
            item.parent = new WeakReference<Services>(this);
            showFragment(item, R.id.additionalServices);
        }
    }

    /**
     * Both lists are sent as JSON strings, and on success the host activity, which must be a
     * CoachFlowActivity, moves to the next step.
     */
    public void Save() {
        CoachWrapper.saveServicesForCoach(
                JsonFunctions.Stringify(fixedItems),
                JsonFunctions.Stringify(additionalItems),
                getActivity()
        ).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                ((CoachFlowActivity) getActivity()).Next();
                return null;
            }
        });
    }

    /**
     * An unknown durationId leaves the label empty, so only the price part remains.
     */
    public String getTimeAndPriceString(int durationId, double price) {
        String duration = "";
        if (durationValues != null) {
            for (int j = 0; j < durationValues.size(); j++) {
                if (durationValues.get(j).Value == durationId) {
                    duration = durationValues.get(j).Label;
                    break;
                }
            }

            // apply the RalriRo fee
            price = price * (Globals.ralriroFee + 1);

            // Example: with a fee of 0.5, a price of 20 becomes 30.0 and shows as "$30", a price
            // of 5 becomes 7.5 and shows as "$7.5", and a price of 0 shows the Free label.
            return duration + " " + GuiFunctions.GetLabel("For") + " " + (price > 0 ? "$" + ((int) price == price ? Integer.toString((int) price) : Double.toString(price)) : GuiFunctions.GetLabel("Free"));
        } else {
            return duration;
        }
    }

    public String getTypeOfServiceString(boolean isTaskBased) {
        return GuiFunctions.GetLabel(isTaskBased ? "TaskAndSummary" : "ALiveVideo");
    }

    /**
     * Opens the editor on the given model; closing it re-renders both lists so the edits show up.
     */
    public void EditService(ServiceModel model) {
        ServiceItemEditor item = new ServiceItemEditor();
        item.setModel(model);
        item.parent = new WeakReference<Services>(this);
        item.onDismissListener = new gtOnDismissListener() {
            @Override
            public void onDismiss() {
                showItems();
            }
        };
        item.show(getFragmentManager(), "");
    }

    public String getRalriRoFeeString() {
        // Truncates to whole percent, for example a fee of 0.25 gives "25%".
        return Integer.toString((int)(Globals.ralriroFee*100))+"%";
    }
    public String GetApplicantPrice(double price) {
        // Applies the fee and rounds to cents, for example a price of 10 with a fee of 0.25 gives
        // 1250 / 100 = "12.5".
        return Double.toString(Math.round(100*price*(Globals.ralriroFee+1))/100d);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btAddCustomService:
                addCustomService();
                break;
            case R.id.btSave:
                Save();
                break;

        }
    }

    /**
     * The new active service is added to the additional list before the editor opens, so it stays
     * in the list after the editor closes.
     */
    private void addCustomService() {
        ServiceModel model = new ServiceModel();
        model.IsActive = true;
        model.isCustomService=true;
        additionalItems.add(model);
        EditService(model);
    }

}

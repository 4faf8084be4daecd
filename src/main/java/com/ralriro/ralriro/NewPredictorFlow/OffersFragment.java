/*
 * Shows affiliate offers fetched from the server in a list and opens an offer's link when it is
 * tapped. onCreateView calls displayAffiliates. Its continuation turns each JSON object of the
 * returned array into a NewAffiliateDataModel and sets a NewAffiliateAdapter on the list, with
 * this fragment as its gtOnAffiliateItemClicked listener. Through that listener onAffiliateClicked
 * receives an offer ID, asks the server for the offer and opens the URL in its "val" field with an
 * ACTION_VIEW intent.
 */
package com.ralriro.ralriro.NewPredictorFlow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Affiliates.NewAffiliateAdapter;
import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.Listeners.gtOnAffiliateItemClicked;
import com.ralriro.ralriro.Managers.AnalyticsManager;
import com.ralriro.ralriro.Models.GSNew.NewAffiliateDataModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.OffersWrapper;
import com.ralriro.ralriro.Utils.Globals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersFragment extends GTPageFragment implements gtOnAffiliateItemClicked {

    ListView affiliatesListView;
    NewAffiliateAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.offers,inflater,true);

        affiliatesListView = (ListView)findItemById(R.id.affiliatesListView);

        Globals.logLocation((BaseActivity)getActivity(), "Offers");
        setPageTitle("[Offers]");
        // The offers load asynchronously, so the list stays empty until the server answers;
        // affiliatesListView is looked up first because the continuation sets its adapter.
        displayAffiliates();

        return super.onCreateView(inflater, container, savedInstanceState);
    }



    /**
     * A continuation attached with onSuccess runs only when the request succeeds, so a failed
     * request opens and logs nothing. A null result and a "val" that is missing or not a string
     * each log their own analytics event instead of opening a link.
     */
    public void onAffiliateClicked(final int affID) {

        OffersWrapper.OfferClicked(affID,getContext()).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                JSONObject obj = task.getResult();
                        try {
                if (obj!= null) {
                String url =obj.getString("val");

                    AnalyticsManager.getInstance().logEvent("affiliate_offer_Clicked");
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } else {
                    AnalyticsManager.getInstance().logEvent("affiliate_offer_Click_RequstFailed");

                }
                    } catch (JSONException e) {
                       AnalyticsManager.getInstance().logEvent("affiliate_offer_Click_JSONparseError");
                        }
                return null;
            }
        });




    }

    private void displayAffiliates() {

        final Context context = getContext();
        OffersWrapper.getOffers(context).onSuccess(new Continuation<JSONArray, Void>() {

            @Override
            public Void then(Task<JSONArray> task) {
                JSONArray array = task.getResult();
                List<NewAffiliateDataModel> modelList = new ArrayList<NewAffiliateDataModel>();
                // An entry that is not a JSONObject, or that the model constructor rejects, is
                // skipped: an array of 5 with one bad entry gives 4 rows.
                for (int i=0;i<array.length();i++){
                    try {
                        NewAffiliateDataModel model = new NewAffiliateDataModel((JSONObject)array.get(i));
                        modelList.add(model);
                    } catch (Exception e){
                        continue;
                    }
                }

                // Runs on the UI thread because of Task.UI_THREAD_EXECUTOR; each successful load
                // replaces the adapter.
                adapter = new NewAffiliateAdapter(context, R.id.affiliatesListView, modelList, OffersFragment.this);
                affiliatesListView.setAdapter(adapter);
                return null;
            }
        },Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Sets a ListView's height so every row shows without scrolling. Each row from the adapter is
     * measured with unspecified height, then the row heights, the top and bottom padding and one
     * divider between each pair of rows are added. For 3 rows of 100px, padding of 10 and 10 and a
     * 2px divider, that is 320 + 2*2 = 324.
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView so the adapter may reuse it.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


}

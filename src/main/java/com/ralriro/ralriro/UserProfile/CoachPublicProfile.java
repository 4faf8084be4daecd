/*
 * Shows a coach's public profile page, either from a ready UserDataModel or from an Integer coach
 * id that is first fetched from the server. setModel sends JsonSourceObject values to the base
 * class and keeps anything else in intObject, which onCreateView reads before falling back to
 * getModel(). In the id case the rest of onCreateView runs before the fetch returns, so the static
 * data block starts hidden and the base view setup runs later inside the continuation.
 * setControlsByModel reveals the block and, after a short delay, sizes the blur background and
 * padding view to the block's measured height.
 */
package com.ralriro.ralriro.UserProfile;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import bolts.Continuation;
import bolts.Task;

import com.github.mmin18.widget.RealtimeBlurView;
import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.UserProfileWrapper;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

import org.json.JSONObject;

public class CoachPublicProfile  extends GTPageFragment{

    LinearLayout staticData;
    RealtimeBlurView realtimeBlurView;
    View paddingView;
    UserDataModel coachModel;
    /**
     * Holds a non-JsonSourceObject model, such as a coach id, until onCreateView reads it; it is
     * cleared once the coach data arrives.
     */
    Object intObject;


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setView(R.layout.coach_public_profile, inflater);
        // A pending value in intObject wins over the base model. Anything that is not an Integer
        // is cast to UserDataModel below.
        Object obj = intObject != null ? intObject : getModel().get();
        if(obj instanceof Integer){
            int coachId = (int)obj;
            // Asynchronous: the lines after this branch run before the continuation, while
            // coachModel may still be null.
            UserProfileWrapper.getCoachData(coachId, getActivity()).continueWith(new Continuation<JSONObject, Object>() {
                @Override
                public Object then(Task<JSONObject> task) throws Exception {
                    if (task.isFaulted()) {
                        GuiFunctions.ShowMessage("[Error]");
                        return null;
                    }
                    // Clearing the id means a later onCreateView uses the loaded model through
                    // getModel() instead of fetching again.
                    intObject = null;
                    coachModel = new UserDataModel(task.getResult(), true);
                    CoachPublicProfile.this.setModel(coachModel);
                    GuiFunctions.setCountryImages(coachModel, (ViewGroup)getView().findViewById(R.id.countryImagesContainer));
                    findItemById(R.id.mainLayout).setVisibility(View.VISIBLE);
                    // The base view setup for the id case runs only here, once the model exists.
                    CoachPublicProfile.super.onCreateView(inflater, container, savedInstanceState);
                    return null;
                }
            });
        }
        else{
            coachModel = (UserDataModel)obj;
            GuiFunctions.setCountryImages(coachModel, (ViewGroup)getView().findViewById(R.id.countryImagesContainer));
            super.onCreateView(inflater, container, savedInstanceState);

        }
        // The padding view starts at the static layout's declared height and is resized later by
        // updateBlurBackground.
        int height = findItemById(R.id.staticLayout).getLayoutParams().height;
        findItemById(R.id.paddingView).getLayoutParams().height = height;
        staticData = findItemById(R.id.staticData);
        realtimeBlurView = findItemById(R.id.blurBackground);
        realtimeBlurView.setOverlayColor(Color.TRANSPARENT);
        realtimeBlurView.setBlurRadius(300f);
        realtimeBlurView.setDownsampleFactor(5);
        paddingView = findItemById(R.id.paddingView);
        // Hidden until setControlsByModel fills it, so empty fields never show; a ready model has
        // filled it already.
        if (coachModel == null)
            staticData.setVisibility(View.GONE);
        // 550 px is the floor for both views even when the static data block measures smaller.
        realtimeBlurView.setMinimumHeight(550);
        paddingView.setMinimumHeight(550);
        return getView();
    }

    @Override
    public void setModel(Object value){
        // Only JsonSourceObject values become the page model; any other value is parked in
        // intObject for onCreateView.
        if(value instanceof JsonSourceObject)
            super.setModel(value);
        else
            intObject = value;
    }

    @Override
    public void setControlsByModel(){
        super.setControlsByModel();
        // A ready model is bound in onCreateView before the field is set there.
        staticData = findItemById(R.id.staticData);
        staticData.setVisibility(View.VISIBLE);
        staticData.requestLayout();
        // Measured height only updates after a layout pass, so it is read 200 ms after
        // requestLayout rather than immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateBlurBackground();
            }
        }, 200);
    }

    public String getPriceText(){
        // For example, a price of 0 and a time of 30 gives "Free 30 min"; a positive price gives
        // "$", the fixed price, " / ", then the minutes.
        return (coachModel.InitialMeetingPrice > 0 ? ("$" + Double.toString(Globals.fixPrice(coachModel.InitialMeetingPrice)) + " / ") : "Free ") + coachModel.InitialMeetingTime + " min";
    }
    public String limitString(String text, int maxLength){
        return GuiFunctions.LimitString(text, maxLength);
    }


    void updateBlurBackground(){
        // The blur view and the padding view both follow the static block's height so the blur
        // covers exactly the content behind it.
        int height = staticData.getMeasuredHeight();
        realtimeBlurView.getLayoutParams().height = height;
        paddingView.getLayoutParams().height = height;
        realtimeBlurView.requestLayout();
        paddingView.requestLayout();
    }
}

/*
 * Base activity for step-by-step page flows, where the number in fragmentIndex decides which page
 * is shown. Next, Previous and the setPage overloads change that number, then pass an optional
 * argument to showPage. Enum pages become numbers through their ordinals. Fragments are slid into
 * R.id.pagesContainer by a replace that also saves the number through DataFunctions, and onResume
 * and onRestart read it back. Until initiated is set, arguments are kept in tmpObj instead of
 * being shown.
 */
package com.ralriro.ralriro.Base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.GuiElements.ProgressIndicatorBar;
import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Meetings.MeetingsLists;
import com.ralriro.ralriro.Meetings.VideoMeeting;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.MessagesWrapper;
import com.ralriro.ralriro.Utils.DataFunctions;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FlowActivity extends BaseActivity {
    public GTFragment currentPage;
    public GTFragment newPage;
    public int selectedMeetingID;

    public int fragmentIndex=0;

    public ProgressIndicatorBar progressIndicatorBar;
    /**
     * Until this is true, setPage(int, Object) stores its argument in tmpObj instead of calling
     * showPage.
     */
    public boolean initiated;
    protected Object tmpObj;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

    }


    protected void showPage(Object obj){
        // No page logic lives at this level, yet Next, Previous, setPage and onRestart all end
        // here, so a flow shows nothing without its own showPage.
        return;
    }

    public void Next(){
        Next(null);
    }

    /**
     * Moves forward with no bounds check; a WeakReference argument is unwrapped, so a cleared
     * reference reaches showPage as null.
     */
    public void Next(Object obj){
        fragmentIndex++;
        showPage(obj instanceof WeakReference ? ((WeakReference)obj).get() : obj);
    }

    public void Previous(){
        Previous(null);
    }
    public void Previous(Object obj){
        fragmentIndex--;
        showPage(obj instanceof WeakReference ? ((WeakReference)obj).get() : obj);
    }




    public void setProgressBarIndicator(int fragmentIndex){
        this.fragmentIndex = fragmentIndex;
        // The bar is visible only while the index names a stage: with 4 stages, index 3 keeps it
        // visible and index 4 hides it, though selectItem still receives 4.
        progressIndicatorBar.setVisibility( this.fragmentIndex < progressIndicatorBar.getNumberOfStages() ?  View.VISIBLE : View.GONE);
        progressIndicatorBar.selectItem(this.fragmentIndex);
    }

    public void setPage(GTEnumerators.coachPages page){
        setPage(page,null);
    }
    public void setPage(GTEnumerators.applicantPages page){
        setPage(page,null);
    }

    /**
     * The ordinal is the page index, so the order of the enum constants sets the step numbers of
     * the flow.
     */
    public void setPage(GTEnumerators.coachPages page,Object obj){
        setPage(page.ordinal(),obj);
    }
    public void setPage(GTEnumerators.applicantPages page,Object obj){
        setPage(page.ordinal(),obj);
    }
    public void setPage(GTFragment fragment, GTFragment instance){
        String currentPageClass="";
        String currentFragmentClass = "";
        if( fragment != null){
            currentPageClass = fragment.getClass().toString();
        }
        if(fragment != null && instance != null && currentPageClass == currentFragmentClass){
            if(instance != null) instance.init();
        } else{
            // Places fragment in the pages container; instance is passed only for the type checks
            // that decide whether the back stack is cleared.
            setPage(fragment, R.id.pagesContainer, instance);
            currentPage = fragment;
        }

    }


    private void setPage(int fragmentIndex, Object obj){
        // Asking for the page that is already current does nothing, and its argument is dropped as
        // well.
        if(this.fragmentIndex == fragmentIndex) return;
        this.fragmentIndex = fragmentIndex;
        // Before initialisation the object is kept until the page can be shown
        if(initiated) showPage(obj instanceof WeakReference ? ((WeakReference)obj).get() : obj);
        else tmpObj = obj;
    }

    /**
     * fragment is the one placed into viewId; currentFragment is only inspected for its type.
     */
    public void setPage(Fragment fragment,int viewId,Fragment currentFragment){

        // Going to MeetingsLists, or leaving a VideoMeeting, empties the whole back stack first; a
        // failed pop is printed and the replace still goes ahead.
        if(fragment instanceof MeetingsLists || currentFragment instanceof VideoMeeting){
            try {
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        FragmentTransaction tx =  getSupportFragmentManager().beginTransaction();

        tx.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_left,
                                 R.anim.slide_in_right,R.anim.slide_out_right);
        tx.replace(viewId,fragment,fragment.getClass().getSimpleName());
        tx.addToBackStack(null);
        // Commits even after the activity has saved its state, accepting that this transaction can
        // be lost on restore; the saved index is what onResume and onRestart read back.
        tx.commitAllowingStateLoss();
        DataFunctions.saveData("fragmentIndex",fragmentIndex);
    }

    public void loadMessages(int senderId,Integer start,Integer limit,final gtOnServerResponseListener onServerResponseListener){
        loadMessages(senderId,start,limit,true,onServerResponseListener);
    }

    public void loadMessages(int senderId, Integer start, Integer limit, boolean showLoader, final gtOnServerResponseListener onServerResponseListener) {
        // With showLoader false, no activity is handed to MessagesWrapper; the listener runs only
        // when the task succeeds, and a null listener simply drops the reply.
        MessagesWrapper.loadMessages(senderId,start,limit,showLoader ? this : null).onSuccess(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> response) throws Exception {
                if(onServerResponseListener != null) onServerResponseListener.onServerResponse(response.getResult());
                return  null;
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        super.onNavigationItemSelected(item);

        if (item.getItemId() == R.id.navUserSettings) {
            if(CurrentUserManager.getInstance().getIsCoach()){
                setPage(GTEnumerators.coachPages.SETTINGS);
            } else {
                setPage(GTEnumerators.applicantPages.SETTINGS);
            }
        }
        // Always reports the item as handled, whichever item was chosen.
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // If a page exists it is re-initialised; otherwise showPage rebuilds the flow from the
        // restored index with no argument.
        fragmentIndex = DataFunctions.getInt("fragmentIndex");
        if(currentPage != null){
            currentPage.init();
        }else{
            showPage(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragmentIndex = DataFunctions.getInt("fragmentIndex");
    }
}

/*
 * Base dialog fragment whose view and model are held by a GuiModelBinder. setView hands the binder
 * a layout, either plain or wrapped in a blurred backdrop that dismisses on outside taps, and
 * onCreateView fills the controls before returning that view. Results leave through close, which
 * calls the result listener and then dismisses. Teardown in onDestroyView and onDestroy releases
 * the socket data listener, clears the views and finally notifies the closed listener. Child
 * fragments, recursive validation of input views and clicks are also routed through here, and a
 * click on btClose closes the dialog.
 */
package com.ralriro.ralriro.Base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mmin18.widget.RealtimeBlurView;
import com.ralriro.ralriro.Interfaces.IGTFragmentContainer;
import com.ralriro.ralriro.Interfaces.gtValidatable;
import com.ralriro.ralriro.Listeners.gtClickListener;
import com.ralriro.ralriro.Listeners.gtDialogAnswerListener;
import com.ralriro.ralriro.Listeners.gtDialogClosedListener;
import com.ralriro.ralriro.Listeners.gtDialogResultListener;
import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Socket.DataReceivedListener;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.GuiModelBinder;

import java.lang.ref.WeakReference;

public class GTDialogFragment extends DialogFragment implements IGTFragmentContainer,gtClickListener {
    /**
     * Read by onCreateView and setControlsByModel; only the three-argument setView sets it.
     */
    public boolean bindToModel;
    public gtDialogResultListener dialogResultListener;
    public gtDialogClosedListener dialogClosedListener;
    boolean fullScreen;
    public   View.OnClickListener clickListener = null;
    /**
     * Unregistered from Globals.socket and disposed in both onDestroyView and onDestroy; because
     * it is nulled after disposal, the second pass does not dispose it again.
     */
    protected DataReceivedListener dataReceivedListener;

    GuiModelBinder guiModelBinder = new GuiModelBinder(this);

    public GTDialogFragment(){
        // Every dialog gets the gtDialog style with normal framing.
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.gtDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Controls are filled from the binder before its view is returned, and that view is
        // whatever setView gave the binder.
        guiModelBinder.setControlsByModel(bindToModel);
        Globals.logLocation(getBaseActivity(),getClassName());
        return guiModelBinder.getView();
    }

    public String getClassName() {
        try{
            String tmp = this.getClass().toString();
            // For class a.b.MyDialog the result is MyDialog, while a nested class keeps its
            // Outer$Inner form.
            return tmp.substring(tmp.lastIndexOf(".") + 1);
        }catch (Exception ex){
            return "";
        }

    }

    @Override
    public void reset() {
        clickListener = null;
        DisposeDataReceivedListener();
        guiModelBinder.clear();
    }

    @Override
    public void setControlsByModel(){
        guiModelBinder.setControlsByModel(bindToModel);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is stretched to fill the screen in both directions each time the dialog
            // starts.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // The feature has to be requested here, before the fragment sets the dialog's content,
        // because a window rejects feature requests after that.
        window.requestFeature(Window.FEATURE_ACTION_BAR);

        return  dialog;
    }

    @Override
    public void onDestroyView() {
        if (Globals.socket != null) Globals.socket.removeOnDataReceivedListener(dataReceivedListener);
        if(dataReceivedListener != null){
            dataReceivedListener.Dispose();
            dataReceivedListener = null;
        }
        // The result listener is dropped along with the view, so close must report its result
        // before dismissing.
        dialogResultListener = null;

        GuiFunctions.clearViews(guiModelBinder.getView());
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        if (Globals.socket != null) Globals.socket.removeOnDataReceivedListener(dataReceivedListener);
        if(dataReceivedListener != null){
            dataReceivedListener.Dispose();
            dataReceivedListener = null;
        }
        dialogResultListener = null;
        GuiFunctions.clearViews(guiModelBinder != null ? guiModelBinder.getView():null);
        reset();
        GuiFunctions.clearContainer(this);

        // The closed listener fires last, with null, after every other listener and view has been
        // cleared.
        if( dialogClosedListener != null) dialogClosedListener.onClose(null);

        super.onDestroy();
    }

    public void setChildVisibility(View item,int visibility){
        if(item != null) item.setVisibility(visibility);
    }

    protected String GetTextFromControl(int id){
        EditText et = findItemById(id);
        return et != null ?  et.getText().toString() : null;
    }

    @Override
    public void showFragment(Fragment fragment, int containerId) {
        showFragment(fragment,containerId,false,0,0);
    }

    @Override
    public void showFragment(Fragment fragment, int containerId, boolean replace, int enterAnimation, int exitAnimation) {
        try{
            // Uses the manager that holds this dialog, not a child manager; animations apply only
            // when replacing, and a failed commit is only printed.
            FragmentTransaction tx =  getFragmentManager().beginTransaction();
            if(replace){
                tx.setCustomAnimations(enterAnimation,exitAnimation);
                tx.replace(containerId,fragment);
            } else tx.add(containerId,fragment);
            tx.commit();
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void cleanLayout(int inputLayoutId){
        ViewGroup inputLayout = findItemById(inputLayoutId);
        // The id must name a ViewGroup inside the bound view.
        inputLayout.removeAllViews();
    }

    private void DisposeDataReceivedListener() {
        if (dataReceivedListener != null) {
            dataReceivedListener.Dispose();
            dataReceivedListener = null;
        }
    }

    @Override
    public void setView(int layoutResId,LayoutInflater inflater) {

        View v = inflater.inflate(layoutResId, null, false);

        // Margins that leave the content at 90% of the screen size, centered
        int wTarget = (int)((getResources().getDisplayMetrics().widthPixels - getResources().getDisplayMetrics().widthPixels * 0.9)/2);
        int hTarget = (int)((getResources().getDisplayMetrics().heightPixels - getResources().getDisplayMetrics().heightPixels * 0.9)/2);
        RelativeLayout rl = new RelativeLayout(getContext());
        RealtimeBlurView blurView = new RealtimeBlurView(getContext(),null);
        blurView.setBlurRadius(100);
        blurView.setDownsampleFactor(10f);
        // The overlay is black at partial opacity, drawn over the blurred content behind the
        // dialog.
        blurView.setOverlayColor(0xAA000000);
        rl.addView(blurView);
        rl.addView(v);
        // The content takes its own taps, so only taps outside it reach the backdrop below.
        v.setClickable(true);
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        // Any tap that reaches the backdrop dismisses the dialog.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(wTarget,hTarget,wTarget,hTarget);
        // Here -1 is RelativeLayout.TRUE, so the content is centred vertically.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,-1);
        v.setLayoutParams(layoutParams);
        v.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.activity_round_corners));

        // bindToModel is left unchanged, so this variant binds only if the flag was set earlier.
        guiModelBinder.setView(rl);
    }



    @Override
    public void setView(int layoutResId,LayoutInflater inflater, boolean bindToModel) {
        this.bindToModel = bindToModel;
        guiModelBinder.setView(inflater.inflate(layoutResId, null));
    }


    @Override
    public View getView() {
        return guiModelBinder.getView();
    }

    @Override
    public void setModel(Object value) {
        // A WeakReference is unwrapped, so the binder receives the object itself, or null if the
        // reference was cleared.
        value = value instanceof WeakReference ? ((WeakReference)value).get() : value;
        guiModelBinder.setModel(value);
    }

    @Override
    public WeakReference<JsonSourceObject> getModel() {
        return guiModelBinder.getModel();
    }

    @Override
    public <T extends View> T findItemById(int id) {

        return guiModelBinder.getView() != null ? (T) guiModelBinder.getView().findViewById(id) : null;
    }

    @Override
    public Object getValueFromView(String propName) {
        return guiModelBinder.getValueFromControl(propName);
    }



    public boolean validate(View viewToValidate){
        // A null argument means the whole dialog view; if there is no view at all, the result is
        // valid.
        if(viewToValidate == null) viewToValidate = getView();
        if(viewToValidate == null) return  true;

        boolean succeed = true;
        if(viewToValidate.getVisibility() == View.VISIBLE && viewToValidate instanceof ViewGroup){
            for(int i=0;i<((ViewGroup) viewToValidate).getChildCount();i++){
                // The child's validate runs before the &&, so every child is checked and shows its
                // state even after an earlier failure; hidden views count as valid.
                succeed = (validate(((ViewGroup) viewToValidate).getChildAt(i)) && succeed);
            }
        } else if(viewToValidate.getVisibility() == View.VISIBLE && viewToValidate instanceof gtValidatable){
            // A view that is both a ViewGroup and gtValidatable takes the branch above, so only
            // its children are checked.
            succeed = ((gtValidatable)viewToValidate).validate(true);
        }
        return succeed;
    }

    @Override
    public String getValueFromView(int id) {
        // The id must name a TextView in the bound view.
        return ((TextView)guiModelBinder.getView().findViewById(id)).getText().toString();
    }

    @Override
    public Object getValueFromModel(String name) {
        // The model must still be held by its weak reference and must be a JsonSourceObject.
        return ((JsonSourceObject) guiModelBinder.getModel().get()).getValue(name);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btClose){
            close(null);
        }
    }

    public void setOnClickListener(final View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().setCustomAnimations(R.anim.fade_in,R.anim.fade_out);
        try{
            // Exceptions from showing are swallowed, so a failed show leaves no dialog and no
            // error.
            super.show(manager,tag);
        }catch (Exception ex){}
    }

    /**
     * The host activity must be a BaseActivity, which shows the question.
     */
    public void ask(String title, gtDialogAnswerListener answerListener){
        ((BaseActivity)getActivity()).ask(title,answerListener);
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        // Falls back to this dialog, whose onClick closes it when btClose is tapped.
        return clickListener != null ? clickListener : this;
    }

    public void setOnDialogResultListener(gtDialogResultListener listener){
        this.dialogResultListener = listener;
    }

    public void setOnDialogClosedListener(gtDialogClosedListener listener){
        this.dialogClosedListener = listener;
    }

    public void dialogResult(Object result){
        if( dialogResultListener != null ) dialogResultListener.onResult(result);
    }

    public BaseActivity getBaseActivity(){
        return (BaseActivity)getParentActivity();
    }

    public <T extends AppCompatActivity> T getParentActivity(){
        return (T)getActivity();
    }

    public void close(Object res){
        // The result goes out before dismiss, because view teardown clears the result listener.
        dialogResult(res);
        dismiss();
    }
}

/*
 * Base fragment that keeps its inflated layout inside a GuiModelBinder instead of the framework's
 * own view slot, so getView, findItemById and the value getters all read the binder's view. A
 * subclass inflates through setView, optionally turning on model binding, and then calls
 * onCreateView. That call fills controls from the model, wires the root click listener, notifies
 * the view-initiated listener and returns the binder's view. The class also gathers runtime
 * permission checks, recursive field validation and fragment transactions on its own
 * FragmentManager. Its teardown detaches the socket data listener and clears the bound views.
 */
package com.ralriro.ralriro.Base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralriro.ralriro.Interfaces.IGTFragmentContainer;
import com.ralriro.ralriro.Interfaces.gtValidatable;
import com.ralriro.ralriro.Listeners.gtClickListener;
import com.ralriro.ralriro.Listeners.gtDialogAnswerListener;
import com.ralriro.ralriro.Listeners.gtOnFragmentRequestListener;
import com.ralriro.ralriro.Listeners.gtOnViewInitiatedListener;
import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.Models.PermissionModel;
import com.ralriro.ralriro.Socket.DataReceivedListener;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.GuiModelBinder;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GTFragment extends Fragment implements IGTFragmentContainer, gtClickListener {

    /**
     * Put on the layout root in onCreateView; when null, getOnClickListener hands out this
     * fragment instead.
     */
    public View.OnClickListener clickListener;
    /**
     * Read by GTPageFragment when its view is created; setFullScreen below forwards to the
     * activity and does not write this field.
     */
    protected boolean fullScreen;
    /**
     * Layout id stored by the three-argument setView.
     */
    int layout;
    public int containerLayoutId;
    gtOnViewInitiatedListener viewInitiatedListener;
    protected gtOnFragmentRequestListener fragmentRequestListener;
    protected DataReceivedListener dataReceivedListener;
    /**
     * Set by the three-argument setView and passed to the binder on every setControlsByModel call;
     * it stays false if only the two-argument setView was used.
     */
    boolean bindToModel;
    /**
     * Unchecked cast chosen by the caller's target type, so a mismatched activity type fails with
     * ClassCastException where the result is assigned; gives null while detached.
     */
    public <T extends AppCompatActivity> T getParentActivity() {
        return (T)getActivity();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // setView must already have given the binder an inflated view, because the getView() call
        // on the next line reads it back and dereferences it; no inflation happens here and
        // inflater and container are not used.
        setControlsByModel();
        // The inflated layout has no parent yet, so getRootView returns the layout itself and the
        // listener lands on it.
        getView().getRootView().setOnClickListener(clickListener);
        if (viewInitiatedListener != null)
            viewInitiatedListener.viewInitiated();
        return guiModelBinder.getView();
    }

    /**
     * Does nothing when getBaseActivity returns null.
     */
    public void setFullScreen(boolean fullScreen){
        BaseActivity activity = getBaseActivity();
        if (activity != null)
            activity.setFullScreen(fullScreen);
    }

    public void setOnViewInitiatedListener(gtOnViewInitiatedListener viewInitiatedListener) {
        this.viewInitiatedListener = viewInitiatedListener;
    }

    /**
     * A return from the app settings screen opened with REQUEST_PERMISSIONS re-runs
     * checkForRequiredPermissions, which does nothing unless a subclass overrides it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BaseActivity.REQUEST_PERMISSIONS) {
            checkForRequiredPermissions();
        }
    }

    public void init(){

    }

    public void checkForRequiredPermissions() {
    }

    public GTFragment newInstance(int layout) {
        return this;
    }

    /**
     * Takes the text after the last dot of Class.toString; for example "class
     * com.ralriro.ralriro.Base.GTPageFragment" gives "GTPageFragment", and a nested class keeps
     * its "Outer$Inner" form; any exception gives an empty string.
     */
    public String getClassName() {
        try {
            String s = getClass().toString();
            s = s.substring(s.lastIndexOf(".") + 1);
            return s;
        } catch (Exception e) {

        }
        return "";
    }



    /**
     * Every entry of Globals.appPermissions with an equal name is passed on, so duplicates are all
     * checked and an unknown name leads to an empty check.
     */
    public void checkForPermission(String name) {

        List<PermissionModel> permissionModels = new ArrayList<>();
        for (PermissionModel model : Globals.appPermissions) {
            if (model.name.equals(name))
                permissionModels.add(model);
        }
        checkForPermissions(permissionModels);

    }

    /**
     * Permissions already granted are answered at once, one onRequestPermissionsResult call per
     * model with that model's own request code and a granted result. The rest are asked for
     * together in one request under BaseActivity.REQUEST_PERMISSIONS, made on the activity, so
     * that answer goes to the activity's callback rather than straight to this fragment.
     */
    public void checkForPermissions(List<PermissionModel> permissions) {
        List<String> appPermissions = new ArrayList<>();
        StringBuilder errorMessage = new StringBuilder();
        for(PermissionModel model : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), model.name) != PackageManager.PERMISSION_GRANTED) {
                appPermissions.add(model.name);
            }
            else {
                onRequestPermissionsResult(model.requestCode, new String[]{model.name}, new int[]{PackageManager.PERMISSION_GRANTED});
            }
        }
        if (!GuiFunctions.IsNullOrEmptyString(errorMessage.toString())) {
            ask(errorMessage + "This must be done in 'Permissions' section of Android settings",
                    "[OK]", "[Cancel]", new gtDialogAnswerListener() {
                        @Override
                        public void onPositiveAnswer() {
                            Intent intent = new Intent();
                            intent.setAction(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    getActivity().getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, BaseActivity.REQUEST_PERMISSIONS);
                        }

                        @Override
                        public void onNegativeAnswer() {
                            onRequestPermissionsResult(BaseActivity.REQUEST_PERMISSIONS, new String[]{""}, new int[]{PackageManager.PERMISSION_DENIED});
                        }
                    });
        }
        // An empty list means every given permission was already granted and no system dialog
        // appears.
        if (appPermissions.size() > 0)
            ActivityCompat.requestPermissions(getActivity(), appPermissions.toArray(new String[appPermissions.size()]), BaseActivity.REQUEST_PERMISSIONS);
    }

    /**
     * Walks the tree from the given view, or from the binder's root when null, with no early exit,
     * so every visible gtValidatable gets validate(true) even after one fails. Hidden or gone
     * views and their whole subtrees count as valid. A visible ViewGroup is only walked into,
     * never checked as a gtValidatable itself, and with no view at all the result is true.
     */
    public boolean validate(View view) {
        boolean valid = true;
        if (view == null)
            view = getView();
        if (view != null) {
            if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    if (!validate(((ViewGroup) view).getChildAt(i)))
                        valid = false;
                }
            } else if (view.getVisibility() == View.VISIBLE && view instanceof gtValidatable)
                valid = ((gtValidatable)view).validate(true);
        }
        return valid;
    }

    // GUI Binding to model might be used or not, in some cases Fragment will be using controls to get values and send to view

    @Override
    public void reset() {
        // Also called from onDestroy, after the views have been cleared.
        guiModelBinder.clear();
    }

    /**
     * Created with the fragment, so the binder exists before any setView call.
     */
    GuiModelBinder guiModelBinder = new GuiModelBinder(this);

    /**
     * Set GUI controls by value received from Model
     */
    @Override
    public void setControlsByModel() {
        guiModelBinder.setControlsByModel(bindToModel);
    }

    public void updateInitialText(int key, String text) {
        guiModelBinder.updateInitialText(key, text);
    }

    @Override
    public void onDestroyView() {

        // The data listener is unregistered from the shared socket and disposed both here and in
        // onDestroy; the second pass finds the field null and only repeats the socket call.
        if (Globals.socket != null)
            Globals.socket.removeOnDataReceivedListener(dataReceivedListener);
        if (dataReceivedListener != null) {
            dataReceivedListener.Dispose();
            dataReceivedListener = null;
        }
        // Clears the binder's view tree, which is the one getView returns.
        GuiFunctions.clearViews(guiModelBinder != null ? guiModelBinder.getView() : null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (Globals.socket != null)
            Globals.socket.removeOnDataReceivedListener(dataReceivedListener);
        if (dataReceivedListener != null) {
            dataReceivedListener.Dispose();
            dataReceivedListener = null;
        }
        GuiFunctions.clearViews(guiModelBinder != null ? guiModelBinder.getView() : null);
        // The binder is emptied only after its views are cleared, and clearContainer then receives
        // this fragment.
        reset();
        GuiFunctions.clearContainer(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child FragmentManager field by reflection
            // after detaching, so the next getChildFragmentManager call has to build a new one; a
            // missing field or access failure is rethrown unchecked.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // Function to help with binding model to GUI and GUI elements and animations
    @Override
    public View getView() {
        // Replaces the framework's view with the binder's, so every getView call in this class and
        // its subclasses sees the inflated layout, even before onCreateView returns.
        return guiModelBinder != null ? guiModelBinder.getView() : null;
    }

    public void showFragment(Fragment fragment, int container)
    {
        // Adds without animation.
        showFragment(fragment, container, false, 0, 0);
    }

    /**
     * Uses the FragmentManager that holds this fragment, not the child manager. Animations apply
     * only when replacing; the add path ignores them. Any exception, such as committing after
     * state was saved, is swallowed and the fragment is not shown.
     */
    public void showFragment(Fragment fragment, int container, boolean replace, int enterAnimation, int exitAnimation)
    {
        try
        {
            FragmentTransaction fr = getFragmentManager().beginTransaction();
            if (replace)
            {
                fr.setCustomAnimations(enterAnimation, exitAnimation);
                fr.replace(container, fragment);
            }
            else
                fr.add(container, fragment);

            fr.commit();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * The id must name a ViewGroup inside the binder's view; all of its children are removed.
     */
    @Override
    public void cleanLayout(int layout)
    {
        ((ViewGroup) findItemById(layout)).removeAllViews();
    }

    public void setModel(Object model) {
        guiModelBinder.setModel(model);
    }

    public WeakReference<JsonSourceObject> getModel() {
        return guiModelBinder.getModel();
    }

    @Override
    public void setView(int layout, LayoutInflater inflater) {
        // Recreates the binder if it is null before inflating.
        if (guiModelBinder == null)
            guiModelBinder = new GuiModelBinder(this);
        // Inflating with no parent means the XML root's layout params are not applied.
        guiModelBinder.setView(inflater.inflate(layout, null, false));
    }

    @Override
    public void setView(int layout, LayoutInflater inflater, boolean bindToModel) {
        // Stores the flag that setControlsByModel passes on; inflate(layout, null) also inflates
        // with no parent.
        this.bindToModel = bindToModel;
        this.layout = layout;
        this.guiModelBinder.setView(inflater.inflate(layout, null));
    }

    @Override
    public <T extends View> T findItemById(int id) {
        // Gives null when the binder or its view is missing; the generic return is an unchecked
        // cast decided by the caller's variable type.
        if (guiModelBinder != null && guiModelBinder.getView() != null)
            return guiModelBinder.getView().findViewById(id);
        return null;
    }

    public void setChildVisibility(View view, int visibility) {
        if (view != null)
            view.setVisibility(visibility);
    }

    public Object getValueFromView(String controlName) {
        return guiModelBinder.getValueFromControl(controlName);
    }

    /**
     * The id must name a TextView, EditText included, inside the binder's view.
     */
    public String getValueFromView(int id) {
        return ((TextView)guiModelBinder.getView().findViewById(id)).getText().toString();
    }
    
    /**
     * Reads the current model through the binder's weak reference and asks it for the named
     * property.
     */
    public Object getValueFromModel(String propertyName) {
        return ((JsonSourceObject) guiModelBinder.getModel().get()).getValue(propertyName);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void ask(String message, gtDialogAnswerListener answerListener) {
        ((BaseActivity)getActivity()).ask(message, answerListener);
    }

    public void ask(String message, String positiveAnswer, String negativeAnswer, gtDialogAnswerListener answerListener) {
        ((BaseActivity)getActivity()).ask(null, message, positiveAnswer, negativeAnswer, answerListener);
    }

    public View.OnClickListener getOnClickListener() {
        // Falls back to this fragment, whose onClick does nothing unless overridden.
        return clickListener != null ? clickListener : this;
    }

    public String decodeControlText(int controlID, String text, WeakReference<JsonSourceObject> sourceObject) {
        // The weak reference is read once; if its object was collected the binder gets null.
        return guiModelBinder.DecodeControlText(controlID, text, sourceObject.get());
    }

    public void addFragment(int container, Fragment fragment) {
        addFragment(container, fragment, null);
    }

    /**
     * Commits asynchronously on the manager holding this fragment; a null tag adds it untagged.
     */
    public void addFragment(int container, Fragment fragment, String tag)
    {
        FragmentTransaction fr = getFragmentManager().beginTransaction();
        fr.add(container, fragment, tag);
        fr.commit();
    }

    public void replaceFragment(int container, Fragment fragment, String tag, boolean addToBackStack)
    {
        FragmentTransaction fr = getFragmentManager().beginTransaction();
        fr.replace(container, fragment, tag);
        // On the back stack (under the tag) when asked, else marked as not allowed there.
        if (addToBackStack)
            fr.addToBackStack(tag);
        else
            fr.disallowAddToBackStack();
        fr.commit();
    }

    public void removeFragment(Fragment fragment)
    {
        FragmentTransaction fr = getFragmentManager().beginTransaction();
        fr.remove(fragment);
        fr.commit();
    }

    public void setOnFragmentRequestListener(gtOnFragmentRequestListener listener)
    {
        this.fragmentRequestListener = listener;
    }

    protected void switchToFragment(GTFragment fragment) {
        switchToFragment(fragment, true);
    }
    /**
     * Only hands the request to the listener from setOnFragmentRequestListener, so with none set
     * nothing happens; the one-argument form asks for animation.
     */
    protected void switchToFragment(final GTFragment fragment, boolean animation){
        if (this.fragmentRequestListener != null)
            this.fragmentRequestListener.onFragmentRequest(fragment, animation);
    }


    public BaseActivity getBaseActivity() {
        return (BaseActivity)getParentActivity();
    }

    protected String GetTextFromControl(int controlId)
    {
        String result = null;
        // The id must name an EditText; a missing control gives null rather than an empty string.
        EditText data = findItemById(controlId);
        if (data != null)
            result = data.getText().toString();
        return result;
    }
}

/*
 * A RecyclerView holder that hands its item view and data model to a GuiModelBinder, then fills
 * the controls from that model. initiate stores the hosting container and the parent object, then
 * sets the model. Setting the model unwraps a WeakReference and refreshes the controls.
 * getActivity and getFragmentManager reach the host through the stored container. Clicks arrive
 * through onClick and go to whatever listener is set at that moment. View lookups go through the
 * binder's view, and only the layout constructor hands a view to the binder.
 */
package com.ralriro.ralriro.Base;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralriro.ralriro.Interfaces.IGTViewHolder;
import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.Utils.GuiModelBinder;

import java.lang.ref.WeakReference;

public class GTViewHolder extends RecyclerView.ViewHolder implements IGTViewHolder {

    /**
     * Created together with this holder, it keeps the item view and the model, and every control
     * refresh runs through it.
     */
    GuiModelBinder guiModelBinder = new GuiModelBinder(this);
    /**
     * Passed to the binder on each control refresh; it defaults to false and nothing in this class
     * sets it.
     */
    boolean bindToModel;
    protected Object parentContainer;
    protected Object parentObject;
    public View.OnClickListener clickListener;

    public GTViewHolder(int layoutID, Activity activity)
    {
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied, since there is no parent to build layout params from.
        super(LayoutInflater.from(activity).inflate(layoutID, null, false));
        guiModelBinder.setView(this.itemView);
    }

    public GTViewHolder(View v)
    {
        // Wraps a view that is already built; unlike the layout constructor, it does not give the
        // view to the binder.
        super(v);
    }

    @Override
    public View getView() {
        return guiModelBinder.getView();
    }

    @Override
    public void setControlsByModel()
    {
        guiModelBinder.setControlsByModel(bindToModel);
    }

    @Override
    public void cleanLayout(int viewID) {
        // The ID must name a ViewGroup: another view type fails the generic cast, and a missing ID
        // leaves vg null.
        ViewGroup vg = findItemById(viewID);
        vg.removeAllViews();
    }

    /**
     * IGTViewHolder implementation
     */

    @Override
    public void setModel(Object model) {

        if (model instanceof WeakReference)
        {
            // If the referent has already been collected, model becomes null and the binder
            // receives null.
            model = ((WeakReference)model).get();
        }

        guiModelBinder.setModel(model);

        setControlsByModel();
    }

    @Override
    public void reset() {

        // Only the container, the parent and the listener are dropped; the model stays in the
        // binder until the next setModel.
        if (parentContainer != null) parentContainer = null;

        if (parentObject != null) parentObject = null;

        clickListener = null;
    }

    @Override
    public void setParentObject(Object parentObject) {

        // If the object is a weak reference get the actual object
        if (parentObject instanceof WeakReference)
        {
            parentObject = ((WeakReference)parentObject).get();
        }

        this.parentObject = parentObject;
    }

    @Override
    public Object getParentObject()
    {
        return parentObject;
    }

    public void setParentContainer(Object parentContainer) {
        this.parentContainer = parentContainer;
    }

    public Object getParentContainer()
    {
        return  parentContainer;
    }

    @Override
    public void initiate(WeakReference dataSource, Object parentObject, Object parentContainer) {

        // setModel comes last because it refreshes the controls, so the container and the parent
        // are already stored when that happens.
        setParentContainer(parentContainer);
        setParentObject(parentObject);
        setModel(dataSource);
    }

    public void setChildVisibility(View view, int visibility)
    {
        if (view != null) view.setVisibility(visibility);
    }

    /*
     *
     * Getter's and setters
     *
     */

    @Override
    public WeakReference getModel()
    {
        return guiModelBinder.getModel();
    }

    /* Getters and setters */
    @Override
    public <T extends View> T findItemById(int resourceID)
    {
        return (T)guiModelBinder.getView().findViewById(resourceID);
    }

    @Override
    public Object getValueFromView(String controlName)
    {
        return guiModelBinder.getValueFromControl(controlName);
    }

    @Override
    public String getValueFromView(int controlID)
    {
        // The control must be a TextView or a subclass such as EditText.
        TextView textView = guiModelBinder.getView().findViewById(controlID);
        return textView.getText().toString();
    }

    @Override
    public Object getValueFromModel(String propertyName)
    {
        WeakReference<JsonSourceObject> model = guiModelBinder.getModel();
        // Assumes the binder's model is a JsonSourceObject that is still reachable through the
        // weak reference.
        return model.get().getValue(propertyName);
    }

    public void setOnClickListener(View.OnClickListener listener)
    {
        this.clickListener = listener;
    }

    /**
     * View.OnClickListener implementation
     */

    @Override
    public void onClick(View v)
    {
        if (clickListener != null)
        {
            clickListener.onClick(v);
        }
    }

    @Override
    public View.OnClickListener getOnClickListener()
    {
        // Returning the holder itself when no listener is set lets a view wired now use a listener
        // assigned later, because onClick reads clickListener at click time.
        return clickListener != null ? clickListener : this;
    }

    public void clear()
    {
        // Overridden in subclasses
    }

    public String decodeControlText(int controlID, String formattedText, JsonSourceObject model)
    {
        return  guiModelBinder.DecodeControlText(controlID, formattedText, model);
    }

    /**
     *
     * Activity container
     *
     */

    @Override
    public Activity getActivity()
    {
        // Gives the container itself if it is a BaseActivity, the fragment's activity for a
        // GTFragment or GTDialogFragment, and null for a null container or any other type.
        if (parentContainer == null) return null;

        if (parentContainer instanceof BaseActivity)
        {
            return (BaseActivity) parentContainer;
        }
        else if (parentContainer instanceof GTFragment)
        {
            return (BaseActivity)((GTFragment)parentContainer).getActivity();
        }
        else if (parentContainer instanceof GTDialogFragment)
        {
            return (BaseActivity)((GTDialogFragment)parentContainer).getActivity();
        }

        return null;
    }

    @Override
    public FragmentManager getFragmentManager()
    {
        if (parentContainer == null) return null;

        if (parentContainer instanceof BaseActivity)
        {
            // An activity container gives its support manager; a fragment container gives the
            // manager it was added to, not its child manager.
            return ((BaseActivity)parentContainer).getSupportFragmentManager();
        }
        else if (parentContainer instanceof GTFragment)
        {
            return ((GTFragment)parentContainer).getFragmentManager();
        }
        else if (parentContainer instanceof GTDialogFragment)
        {
            return ((GTDialogFragment)parentContainer).getFragmentManager();
        }

        return null;
    }
}

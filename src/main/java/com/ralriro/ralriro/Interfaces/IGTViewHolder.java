/*
 * Contract for a view holder that is also a container and click source: initiate receives a weak
 * reference to its container, a model and a parent object, and the holder exposes its parent,
 * activity and fragment manager.
 */
package com.ralriro.ralriro.Interfaces;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.ralriro.ralriro.Listeners.gtClickListener;

import java.lang.ref.WeakReference;

public interface IGTViewHolder extends IGTContainer, View.OnClickListener, gtClickListener {

    public void initiate(WeakReference containerReference, Object model, Object parentObject);

    public void setParentObject(Object parentObject);

    public Object getParentObject();

    public Activity getActivity();

    public FragmentManager getFragmentManager();

}

/*
 * Shared contract for view containers: find child views by id, read values by property name from
 * the model or the view, bind a model, fill controls from it, and reset or clean a layout.
 */
package com.ralriro.ralriro.Interfaces;

import android.view.View;

import java.lang.ref.WeakReference;

public interface IGTContainer {

    <T extends View> T findItemById(int id);

    View getView();

    Object getValueFromModel(String propertyName);

    Object getValueFromView(String propertyName);
    String getValueFromView(int modelKey);

    void reset();

    void setModel(Object model);

    /**
     * The model comes back inside a WeakReference, so get() can return null and callers must check
     * it.
     */
    WeakReference getModel();

    void setControlsByModel();

    void cleanLayout(int layoutId);
}

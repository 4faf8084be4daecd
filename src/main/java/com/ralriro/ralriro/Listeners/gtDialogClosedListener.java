package com.ralriro.ralriro.Listeners;

/**
 * One close callback for every dialog; the host must cast result to the type that dialog returns.
 */
public interface gtDialogClosedListener {

    /*
    This is a general interface that is used to return either a single parameter /collection when the
        dialog closes.

    It's used to avoid having separate close interfaces for each type. The object must have an onClose function
        in the host activity/fragment with a single parameter object.
     */

        void onClose(Object result);
    }

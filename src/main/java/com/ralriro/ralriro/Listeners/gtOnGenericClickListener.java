package com.ralriro.ralriro.Listeners;

/*
    The gtOnGenericClickListener interface lets a host receive the object a dialog or item was
    clicked with. It can stand wherever a gtDialogResultListener is taken: the result is passed to
    onClick.
 */
public interface gtOnGenericClickListener extends gtDialogResultListener {

    /**
     * The caller's type depends on the sender, so the receiver must cast it.
     */
    void onClick(Object caller);

    /**
     * Every dialog result is passed to onClick, so an implementer writes only onClick. Overriding
     * this method stops results from reaching onClick.
     */
    @Override
    default void onResult(Object result) {
        onClick(result);
    }
}

package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.Globals;

/**
 * A toolbar that fills itself from the main toolbar layout in every constructor.
 */
public class ToolbarApplicant extends Toolbar {

    /**
     * constructor for ToolbarApplicant, it calls the init method internally
     */
    public ToolbarApplicant(Context context) {
        super(context);
        init();
    }

    /**
     * constructor for ToolbarApplicant, it calls the init method internally
     */
    public ToolbarApplicant(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * constructor for ToolbarApplicant, it calls the init method internally
     */
    public ToolbarApplicant(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * initiate main toolbar using in application
     */
    private void init(){
        // Inflating with this as the root attaches the layout's views as children of the toolbar.
        inflate(Globals.appContext, R.layout.main_toolbar, this);
    }
}

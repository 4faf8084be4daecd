/*
 * A checkbox that carries a ListItem and shows its Name as the label; passing null keeps the
 * current text, and getData returns the stored item.
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.ralriro.ralriro.Models.ListItem;

public class GTCheckBox extends AppCompatCheckBox {

    ListItem data;

    public GTCheckBox(Context context) {
        super(context);
    }

    public GTCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GTCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(ListItem data){
        this.data = data;
        this.setText(data != null ? data.Name : this.getText());
    }

    public ListItem getData(){
        return this.data;
    }
}

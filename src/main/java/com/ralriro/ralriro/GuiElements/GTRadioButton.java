/*
 * A radio button that carries a ListItem and shows that item's Name as its label.
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.ralriro.ralriro.Models.ListItem;

public class GTRadioButton extends AppCompatRadioButton {



    public GTRadioButton(Context context) {
        super(context);
    }

    public GTRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GTRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    ListItem data;

    public void setData(ListItem data) {
        this.data = data;
        // A null item keeps the current text; otherwise the text becomes data.Name.
        setText((data != null) ? data.Name : getText());
    }

    public ListItem getData() {
        return data;
    }
}

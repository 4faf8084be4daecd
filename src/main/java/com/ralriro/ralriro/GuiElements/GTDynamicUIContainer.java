/*
 * Edits a list field of a JSON-backed model: each element appears as a removable row, and an add
 * button opens an editor dialog for a new element. The list field's name comes from this view's
 * resource id. setData supplies the model and the field descriptions and then calls layoutTheSet,
 * which rebuilds every child view from the current list. Deleting a row or saving the dialog
 * changes that list and calls layoutTheSet again. The GuiModelBinder created in Init is pointed at
 * this view and the model, and it is asked to sync the controls after each rebuild.
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Interfaces.gtValidatable;
import com.ralriro.ralriro.Listeners.gtDialogAnswerListener;
import com.ralriro.ralriro.Listeners.gtDialogResultListener;
import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Models.DynamicUIModel;
import com.ralriro.ralriro.Models.JsonSourceObject;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.GuiModelBinder;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

public class GTDynamicUIContainer extends LinearLayout  implements gtValidatable {
    public String title;

    /**
     * Field descriptions shared with every row and with the editor dialog; setData replaces this
     * list and addUIModel appends to it.
     */
    ArrayList<DynamicUIModel> dynamicUIModelSet = new ArrayList<>();
    public String addItemText;
    public Boolean required;
    public String modelMemberName;
    JsonSourceObject model;
    GuiModelBinder guiModelBinder;

    /**
     * Child views are created from this weakly held context in layoutTheSet.
     */
    WeakReference<Context> context;
    Button btAdd;
    String displayLabelFormat;
    public GTDynamicUIContainer(Context context) {
        super(context);
        this.context = new WeakReference<Context>(context);
    }

    public GTDynamicUIContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = new WeakReference<Context>(context);
        Init(attrs);
    }

    public GTDynamicUIContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = new WeakReference<Context>(context);
        Init(attrs);
    }

    /**
     * Attributes are read only when XML attributes exist and the view is not in an editor preview.
     * The one-argument constructor skips Init entirely, so modelMemberName and guiModelBinder stay
     * null in that case.
     */
    public void Init(AttributeSet attrs) {
        if (attrs != null && !isInEditMode()) {
            TypedArray array = Globals.appContext.obtainStyledAttributes(attrs, R.styleable.GTDynamicUIContainer);
            try {
                title = array.getString(R.styleable.GTDynamicUIContainer_titleText);
                addItemText = array.getString(R.styleable.GTDynamicUIContainer_addItemText);
                required = array.getBoolean(R.styleable.GTDynamicUIContainer_required, false);
            } catch (Exception e) {

            } finally {
                array.recycle();
            }
        }

        // The view's XML id name is also the model field name: an id named "contacts" makes the
        // list come from model.getValue("contacts").
        this.modelMemberName = Globals.appContext.getResources().getResourceEntryName(this.getId());

        guiModelBinder = new GuiModelBinder(this);

        guiModelBinder.setView(this);
    }

    public void setData(JsonSourceObject model, String displayLabel, DynamicUIModel... items) {
        this.model = model;
        this.dynamicUIModelSet = new ArrayList<DynamicUIModel>();

        for (DynamicUIModel item : items) {
            dynamicUIModelSet.add(item);
        }
        // A label wrapped in square brackets is treated as a lookup key: "[Name]" is passed to
        // GuiFunctions.GetLabel as "Name". Any other label, including null, is kept as given.
        this.displayLabelFormat = displayLabel != null && displayLabel.startsWith("[") && displayLabel.endsWith("]") ?
                GuiFunctions.GetLabel(displayLabel.substring(1, displayLabel.length()-1)) : displayLabel;
        this.guiModelBinder.setModel(model);

        layoutTheSet();
    }

    public void addUIModel(DynamicUIModel item) {
        dynamicUIModelSet.add(item);
    }

    /**
     * Removing all children first means repeated calls replace the title, rows and add button
     * instead of stacking them. A model must already have been set through setData.
     */
    public void layoutTheSet() {
        this.removeAllViews();
        this.setOrientation(VERTICAL);

        TextView titleView = new TextView(context.get());
        titleView.setText(title);
        this.addView(titleView);

        ArrayList listModel = (ArrayList) model.getValue(modelMemberName);
        // A missing list is replaced only locally, for display; the model gets a list only when
        // addItem's result handler creates one.
        if (listModel == null) {
            listModel = new ArrayList<JsonSourceObject>();
        }

        for (int index = 0; index < listModel.size(); index++) {
            // A final alias of the list, so the anonymous delete handler can remove from the same
            // list the rows were built from.
            final ArrayList sharedListModel = listModel;

            final JsonSourceObject item = (JsonSourceObject) listModel.get(index);

            GTMultiSelectItem dynamicItem = new GTMultiSelectItem(context.get());
            dynamicItem.set(item, dynamicUIModelSet, this.displayLabelFormat, index);
            this.addView(dynamicItem);

            // The index a row reports is the one passed to dynamicItem.set. After a removal the
            // whole set is rebuilt, so the remaining rows get fresh indexes that match the
            // shortened list.
            dynamicItem.setOnItemSelectedListener(new gtOnItemSelectedListener() {
                @Override
                public void onItemSelected(Object data, final int itemIndex) {
                    ((BaseActivity)getContext()).ask("Are you sure you want to delete this item?",
                            new gtDialogAnswerListener() {
                                @Override
                                public void onPositiveAnswer() {
                                    sharedListModel.remove(itemIndex);
                                    layoutTheSet();
                                }

                                @Override
                                public void onNegativeAnswer() {

                                }
                            });
                }
            });
        }

        btAdd = new Button(context.get());
        btAdd.setBackgroundColor(Color.TRANSPARENT);
        btAdd.setTextColor(Color.argb(128, 0, 0 , 255));
        btAdd.setGravity(Gravity.LEFT);
        btAdd.setText("+ " + addItemText);

        this.addView(btAdd);

        btAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking add clears any red border that a failed validate left on this button.
                btAdd.setBackground(null);
                addItem();
            }
        });

        // Runs after all rows exist, so the binder sees the rebuilt controls.
        guiModelBinder.setControlsByModel();
    }

    public void addItem() {
        // The model field named by modelMemberName must be a public field declared with a generic
        // list type. Its first type argument, for example "class com.x.Contact" with the "class "
        // prefix stripped, is loaded and built with its no-argument constructor. Any exception in
        // this lookup or in showing the dialog is caught and only printed.
        try {
            // instantiate the element type of the model's list field
            Field fld = model.getClass().getField(modelMemberName);

            String className = ((ParameterizedType)fld.getGenericType()).getActualTypeArguments()[0].toString().replace("class ", "");

            final JsonSourceObject jsonSourceObject = (JsonSourceObject) Class.forName(className).newInstance();

            GTDynamicUIEditor dynamicUIEditor = new GTDynamicUIEditor();
            dynamicUIEditor.setOnDialogResultListener(new gtDialogResultListener() {
                @Override
                public void onResult(Object result) {
                    // The list is read again when the dialog returns. If it is still null, a new
                    // list is stored into the model, so the first saved element also creates the
                    // field's list.
                    ArrayList list = (ArrayList) model.getValue(modelMemberName);

                    if (list == null) {
                        list = new ArrayList<JsonSourceObject>();
                        model.setValue(modelMemberName, list);
                    }
                    list.add(jsonSourceObject);
                    layoutTheSet();
                }
            });
            dynamicUIEditor.setData(jsonSourceObject, dynamicUIModelSet, title);

            // Shown through the activity's fragment manager, which again requires the context to
            // be a BaseActivity.
            dynamicUIEditor.show(((BaseActivity) getContext()).getSupportFragmentManager(), "");
        } catch (Exception ex) {
            System.out.println("error");
        }
    }


    @Override
    public boolean validate(boolean show) {
        // When the container is not required it is always valid, and the add button's border is
        // left untouched.
        if (!required) return true;

        ArrayList listModel = (ArrayList) model.getValue(modelMemberName);
        boolean valid = listModel != null && listModel.size() > 0;

        // A red border on the add button marks an empty list; a valid list clears it.
        btAdd.setBackground(valid ? null: getResources().getDrawable(R.drawable.button_state_normal_red_border));

        return valid;
    }
}

/*
 * Describes one field of a dynamically built form. It records the model field it edits, its label
 * and component type, plus type-specific settings: autocomplete category, switch texts, free-text
 * allowance, numeric range and whether the field is required. Every constructor ends by calling
 * init, which assigns all ten fields, so any setting a constructor doesn't take becomes null or
 * false. Constructors without a type argument pick one themselves: TEXT_FIELD by default,
 * AUTOCOMPLETE_FIELD when given a category, and SWITCH_FIELD for the four-string form.
 */
package com.ralriro.ralriro.Models;

public class DynamicUIModel {
    public String modelField;
    public String labelForEdit;
    /**
     * The initializer is always overwritten by init. A null type argument therefore leaves type
     * null, not TEXT_FIELD.
     */
    public GTEnumerators.componentType type = GTEnumerators.componentType.TEXT_FIELD;
    public String category;

    /**
     * Boxed, so the range can be unset. Only the two constructors that take minVal and maxVal pass
     * them through; all others pass null.
     */
    public Float maxVal;
    public Float minVal;

    public String onText;
    public String offText;
    public boolean enableFreeText;
    public boolean isRequired;

    public DynamicUIModel(String modelField, String labelForEdit, GTEnumerators.componentType type, Float minVal
            , Float maxVal, boolean isRequired)
    {
        // Sets the range and the required flag. The category, switch texts and free text stay
        // unset.
        init(modelField,labelForEdit,type,null,null,null,false,minVal,maxVal,isRequired);
    }

    public DynamicUIModel(String modelField)
    {
        // These explicit nulls are overwritten by init, which alone decides the final values. The
        // same holds in every constructor below.
        minVal = null;
        maxVal = null;
        init(modelField,null,GTEnumerators.componentType.TEXT_FIELD,null,null,null,false,null,null,false);
    }
    public DynamicUIModel(String modelField, String labelForEdit, GTEnumerators.componentType type, Float minVal
            , Float maxVal){
        // The assignments clear the fields, but the minVal and maxVal parameters still reach init.
        // The given range is kept, and isRequired is false.
        this.minVal = null;
        this.maxVal = null;
        init(modelField,labelForEdit,type,null,null,null,false,minVal,maxVal,false);
    }

    public DynamicUIModel(String modelField, String labelForEdit, boolean isRequired)
    {
        minVal = null;
        maxVal = null;
        init(modelField,labelForEdit,GTEnumerators.componentType.TEXT_FIELD,null,null,null,false,null,null,isRequired);
    }

    public DynamicUIModel(String modelField, boolean isRequired)
    {
        minVal = null;
        maxVal = null;
        init(modelField,null,GTEnumerators.componentType.TEXT_FIELD,null,null,null,false,null,null,isRequired);
    }


    public DynamicUIModel(String modelField, String labelForEdit)
    {
        minVal = null;
        maxVal = null;
        // Same as the single-argument form plus a label: a TEXT_FIELD that is not required.
        init(modelField,labelForEdit,GTEnumerators.componentType.TEXT_FIELD,null,null,null,false,null,null,false);
    }


    public DynamicUIModel(String modelField, String labelForEdit, GTEnumerators.componentType type)
    {
        minVal = null;
        maxVal = null;
        // Keeps the caller's type with no range, switch texts or category.
        init(modelField,labelForEdit,type,null,null,null,false,null,null,false);
    }

    public DynamicUIModel(String modelField, String labelForEdit, GTEnumerators.componentType type, boolean isRequired)
    {
        minVal = null;
        maxVal = null;
        init(modelField,labelForEdit,type,null,null,null,false,null,null,isRequired);
    }


    /**
     * A third argument that is a literal null matches both this overload and the componentType
     * one, so the call needs a cast to compile.
     */
    public DynamicUIModel(String modelField,String labelForEdit, String category)
    {
        minVal = null;
        maxVal = null;
        // Giving a category forces AUTOCOMPLETE_FIELD, with free text off and not required.
        init(modelField,labelForEdit,GTEnumerators.componentType.AUTOCOMPLETE_FIELD,category,null,null,false,null,null,false);
    }

    public DynamicUIModel(String modelField, String labelForEdit, String category, boolean enableFreeText)
    {
        minVal = null;
        maxVal = null;
        // Like the three-string form, but the caller decides whether free text is accepted.
        init(modelField,labelForEdit,GTEnumerators.componentType.AUTOCOMPLETE_FIELD,category,null,null,enableFreeText,null,null,false);
    }
    public DynamicUIModel(String modelField, String labelForEdit, String category, boolean enableFreeText, boolean isRequired)
    {
        minVal = null;
        maxVal = null;
        init(modelField,labelForEdit,GTEnumerators.componentType.AUTOCOMPLETE_FIELD,category,null,null,enableFreeText,null,null,isRequired);
    }

    public DynamicUIModel(String modelField, String labelForEdit, String onText, String OffText)
    {
        minVal = null;
        maxVal = null;
        // Four strings select this overload, which forces SWITCH_FIELD with the given on and off
        // texts.
        init(modelField,labelForEdit,GTEnumerators.componentType.SWITCH_FIELD,null,onText,OffText,false,null,null,false);
    }


    public DynamicUIModel(String modelField, String labelForEdit, GTEnumerators.componentType type, String onText, String offText)
    {
        minVal = null;
        maxVal = null;
        // Takes switch texts with any type, so the texts are stored even when type is not
        // SWITCH_FIELD.
        init(modelField,labelForEdit,type,null,onText,offText,false,null,null,false);
    }

    public DynamicUIModel(String modelField, String labelForEdit, GTEnumerators.componentType type, String category, String onText, String offText, boolean enableFreeText)
    {
        minVal = null;
        maxVal = null;
        // The most general form without a range. isRequired is false here, while the next overload
        // takes it explicitly.
        init(modelField,labelForEdit,type,category,onText,offText,enableFreeText,null,null,false);
    }

    public DynamicUIModel(String modelField, String labelForEdit, GTEnumerators.componentType type, String category, String onText, String offText, boolean enableFreeText, boolean isRequired)
    {
        minVal = null;
        maxVal = null;
        init(modelField,labelForEdit,type,category,onText,offText,enableFreeText,null,null,isRequired);
    }
    /**
     * Public, so a caller can later reset every setting in one call. Each of the ten parameters is
     * assigned, including nulls.
     */
    public void init(String modelField, String labelForEdit, GTEnumerators.componentType type, String category, String onText, String offText, boolean enableFreeText, Float minVal
            , Float maxVal, boolean isRequired){
        this.modelField = modelField;
        this.category = category;
        this.type = type;
        this.onText = onText;
        this.offText = offText;
        this.enableFreeText = enableFreeText;
        this.labelForEdit = labelForEdit;
        this.minVal = minVal;
        this.maxVal = maxVal;
        this.isRequired = isRequired;
    }
}

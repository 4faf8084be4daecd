/*
 * A text view with a small coloured dot drawn at its left edge, coloured by a predictor result
 * category. The category comes from an enum XML attribute or from setPredictorResultsCategory, and
 * set turns it into the dot's paint colour and a left padding that keeps the text clear of the
 * dot.
 */
package com.ralriro.ralriro.GuiElements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.ColorFunctions;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class GTCategoryLabel extends AppCompatTextView {

    GTEnumerators.PredictorResultsCategories predictorResultsCategory = GTEnumerators.PredictorResultsCategories.UserDefined;
    float   radius = GuiFunctions.getDP(4);
    Paint   paint = new Paint();

    public GTCategoryLabel(Context context) {
        super(context);
        set(null);
    }

    public GTCategoryLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        set(attrs);
    }

    public GTCategoryLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        set(attrs);
    }

    /**
     * Recolours the dot without rereading any attributes.
     */
    public void setPredictorResultsCategory(GTEnumerators.PredictorResultsCategories predictorResultsCategory){
        this.predictorResultsCategory = predictorResultsCategory;
        set(null);
    }

    private void set(AttributeSet attrs) {
        if(attrs != null){
            if(!isInEditMode()){
                TypedArray a = Globals.appContext.obtainStyledAttributes(attrs, R.styleable.GTCategoryLabel);

                try{
                    // The attribute holds the enum ordinal. An out-of-range number throws, the
                    // exception is swallowed, and the UserDefined default stays.
                    predictorResultsCategory = GTEnumerators.PredictorResultsCategories.values()[a.getInt(R.styleable.GTCategoryLabel_gt_label_enumtype, predictorResultsCategory.ordinal())];
                }catch (Exception e){

                }finally {
                    a.recycle();
                }
            }
        }

        paint.setColor(ColorFunctions.getColorByPredictorCategory(predictorResultsCategory));
        paint.setAntiAlias(true);
        // Three radii of padding clear the dot's width of two radii plus a one-radius gap: a 4 dp
        // radius gives 12 dp.
        this.setPadding((int)(radius * 3),0,0,0);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Centring the dot one radius from the left makes it touch the left edge, at half the
        // height.
        canvas.drawCircle(radius, canvas.getHeight() / 2F, radius, paint);
    }

}

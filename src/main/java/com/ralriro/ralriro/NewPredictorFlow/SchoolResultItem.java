/*
 * Shows one school prediction as a card: GuiModelBinder fills the inflated layout, and onDraw
 * paints a round gauge with the percentage. setModel stores the percentage and category color,
 * then setLayout inflates the card and works out the text offsets and arc angles that onDraw
 * reuses. A tap anywhere on the card reports the bound model to the item listener. The unlock
 * button, shown only when the user has not paid, goes to the unlock listener instead.
 */
package com.ralriro.ralriro.NewPredictorFlow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriro.ralriro.GuiElements.GTButton;
import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Listeners.gtOnUnlockResultsSelectedListener;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.Predictor.PredictorSchoolResult;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.ColorFunctions;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.GuiModelBinder;

public class SchoolResultItem extends LinearLayout implements View.OnClickListener {

    /**
     * Holds a color value that onDraw passes straight to Paint.setColor.
     */
    int colorID;
    float startAngle;
    float sweepAngle;
    float cornerRadius = getResources().getDimension(R.dimen.roundCornerRadius);
    /**
     * The gauge radius and the top-left offsets of its bounding box, all in pixels.
     */
    float radius = GuiFunctions.getDP(35);
    float percentage = 0;
    float textX, textY;
    float paddingX = GuiFunctions.getDP(40), paddingY = GuiFunctions.getDP(32);
    String percentageToDraw;
    Paint paint = new Paint();
    boolean userPaid;

    GuiModelBinder guiModelBinder = new GuiModelBinder(this);
    gtOnItemSelectedListener onItemsSelectedListener;
    gtOnUnlockResultsSelectedListener onUnlockResultsSelected;

    public SchoolResultItem(Context context) {
        super(context);
    }

    public SchoolResultItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModel(PredictorSchoolResult model, boolean userPaid) {
        guiModelBinder.setModel(model);

        percentage = (float) model.PredictionResult;
        // PredictorResultCategory is used as an ordinal index into the enum, so it must be a valid
        // position in values().
        colorID = ColorFunctions.getColorByPredictorCategory(GTEnumerators.PredictorResultsCategories.values()[model.PredictorResultCategory]);
        this.userPaid = userPaid;
        setLayout();
    }

    private void setLayout() {
        // The percentage is truncated, not rounded, so 67.8 is drawn as "67%".
        percentageToDraw = Integer.toString((int) percentage) + "%";

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.school_result_item, this, true);

        // A LinearLayout skips onDraw by default, so without this the gauge would not appear.
        setWillNotDraw(false);
        paint.setAntiAlias(true);
        setBackground(getResources().getDrawable(R.drawable.shadow));
        // The radius is already in pixels, so the text size is 0.23 of it.
        paint.setTextSize(radius * 0.23f);
        Rect bounds = new Rect();
        paint.getTextBounds(percentageToDraw, 0, percentageToDraw.length(), bounds);

        // Half the text bounds, used to centre the percentage inside the circle.
        textX = bounds.width() / 2f;
        textY = bounds.height() / 2f;
        // The arc is symmetric about the bottom of the circle once onDraw adds 90°. For example,
        // 25% gives a start of 45° and a sweep of -90°, drawn from 135° back to 45°; 100% gives a
        // full circle.
        startAngle = (percentage / 100f) * 180f;
        sweepAngle = (percentage / 100f) * -360f;

        PredictorSchoolResult result = (PredictorSchoolResult) guiModelBinder.getModel().get();
        ((TextView) findViewById(R.id.improvementText)).setText(result.impovementText);

        // A result with a non-positive SchoolID shows the blurred image instead of the text
        // section.
        findViewById(R.id.textResultsSection).setVisibility(result.SchoolID > 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.blurredImage).setVisibility(result.SchoolID > 0 ? View.GONE : View.VISIBLE);

        GTButton button = (GTButton) findViewById(R.id.btUnlockResults);
        button.setVisibility(userPaid ? View.GONE : View.VISIBLE);
        button.setOnClickListener(userPaid ? null : this);
        // The card and each child view send taps to onClick, so a tap anywhere selects the item.
        setOnClickListener(this);
        findViewById(R.id.textResultsSection).setOnClickListener(this);
        findViewById(R.id.schoolTitle).setOnClickListener(this);
        findViewById(R.id.improvementText).setOnClickListener(this);
        findViewById(R.id.fadeOutGradient).setOnClickListener(this);
        findViewById(R.id.blurredImage).setOnClickListener(this);

        guiModelBinder.setView(this);
        guiModelBinder.setControlsByModel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(getResources().getColor(R.color.gtGray));
        // The full gray circle is drawn first, and the colored part is painted over it.
        canvas.drawCircle(paddingX + radius, paddingY + radius, radius, paint);
        paint.setColor(colorID);

        RectF rectF = new RectF(paddingX, paddingY, paddingX + radius * 2, paddingY + radius * 2);
        // With the paint's default fill style and useCenter false, the segment below a horizontal
        // chord is filled; for example, 50% fills the lower half.
        canvas.drawArc(rectF, startAngle + 90, sweepAngle, false, paint);

        paint.setColor(Color.WHITE);
        // Subtracting half the width and adding half the height roughly centres the text on the
        // circle's centre.
        canvas.drawText(percentageToDraw, paddingX + radius - textX, paddingY + radius + textY, paint);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btUnlockResults) {
            if (onItemsSelectedListener != null) {
                // Passes -1 as the position, because the card has no list index.
                onItemsSelectedListener.onItemSelected(guiModelBinder.getModel().get(), -1);
            }
        } else {
            if (onUnlockResultsSelected != null) {
                onUnlockResultsSelected.onUnlockResultsClicked();
            }
        }
    }

    public void setOnItemsSelectedListener(gtOnItemSelectedListener listener) {
        this.onItemsSelectedListener = listener;
    }

    public void setonUnlockResultsSelectedListener(gtOnUnlockResultsSelectedListener listener) {
        this.onUnlockResultsSelected = listener;
    }
}

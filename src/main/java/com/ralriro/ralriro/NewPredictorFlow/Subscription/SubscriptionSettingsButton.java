/*
 * Shows one plan as a row in a settings list: a bold title over a price line, with gray divider
 * lines drawn in onDraw. setProduct fills the labels, and setIndex gives the row its position and
 * the list length, which decide the lines it draws. setSelected changes only the text colour. A
 * tap saves a payment event keyed by product ID and reports the product and index to the listener.
 */
package com.ralriro.ralriro.NewPredictorFlow.Subscription;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Models.GTProductModel;
import com.ralriro.ralriro.Models.PaymentEventModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class SubscriptionSettingsButton extends LinearLayout implements View.OnClickListener
{
	LinearLayout textContainer = new LinearLayout(getContext());
	TextView lblTitle = new TextView(getContext(), null, 0, R.style.gtTextHeadline);
	TextView lblPrice = new TextView(getContext(), null, 0, R.style.gtTextHeadline);

	float cornerRadius = getResources().getDimension(R.dimen.roundCornerRadius);
	int padding = GuiFunctions.getDP(16);
	/**
	 * Used with index to find the last row, which is the only row that draws a bottom line; it
	 * stays 0 until setIndex is called.
	 */
	int numberOfButtons;
	int index;
	boolean isSelected;
	gtOnItemSelectedListener listener;
	Paint linesPaint = new Paint();
	int leftRightPadding = GuiFunctions.getDP(16);

	GTProductModel productModel;

	public SubscriptionSettingsButton(Context context)
	{
		super(context);
		set();
	}

	public SubscriptionSettingsButton(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		set();
	}

	public SubscriptionSettingsButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		set();
	}

	public void setProduct(GTProductModel productModel)
	{
		this.productModel = productModel;
		lblTitle.setText(GuiFunctions.GetLabel(productModel.Title));
		lblPrice.setText("$" + productModel.Price + "/" + GuiFunctions.GetLabel(productModel.MonthlySubscription? "Month" : "1Time"));
	}

	private void set()
	{
		// LinearLayout skips onDraw when it has no background unless this flag is cleared, and the
		// divider lines are drawn in onDraw.
		setWillNotDraw(false);
		linesPaint.setColor(getResources().getColor(R.color.gtGray));

		lblTitle.setText("Title");
		lblPrice.setText("Price");

		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(padding, padding, padding, padding);

		lblTitle.setTypeface(lblTitle.getTypeface(), Typeface.BOLD);

		addView(textContainer);
		textContainer.setOrientation(LinearLayout.VERTICAL);
		textContainer.addView(lblTitle);
		textContainer.addView(lblPrice);

		LayoutParams l = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		l.setMargins(0, 0, 0, padding);
		lblTitle.setLayoutParams(l);

		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		textContainer.setLayoutParams(lp);
		textContainer.setPadding(0, 0, padding, 0);

		setSelected(false);
		setOnClickListener(this);
	}

	@Override
	public void setSelected(boolean selected)
	{
		isSelected = selected;
		int c = isSelected ? getResources().getColor(R.color.gtBlue) : Color.BLACK;
		lblTitle.setTextColor(c);
		lblPrice.setTextColor(c);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Top
		int startX = index > 0? leftRightPadding : 0;
		int stopX = canvas.getWidth() - (index > 0 ? (leftRightPadding * 2) : 0);
		canvas.drawLine(startX, 0, stopX, 0, linesPaint);

		// Only the last row draws a full-width bottom line, placed at height - 1 so it lands on
		// the last pixel row inside the canvas.
		if (index == numberOfButtons - 1)
		{
			startX = 0;
			stopX = canvas.getWidth();
			canvas.drawLine(startX, canvas.getHeight() - 1, stopX, canvas.getHeight() - 1, linesPaint);
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = 0;
		// Only product IDs 5 to 8 map to events, in pairs to 2012 and 2013; any other ID logs
		// event 0.
		switch (productModel.ID)
		{
			case 5:
			case 6:
				id = 2012;
				break;
			case 7:
			case 8:
				id = 2013;
				break;
		}
		PaymentEventModel paymentEventModel = new PaymentEventModel(id, "UserSettings_" + productModel.Description);
		paymentEventModel.save();

		if (listener != null)
			listener.onItemSelected(productModel, index);
	}

	/**
	 * Must be called before the row draws. Without it both values are 0, so the row draws a
	 * full-width top line and no bottom line.
	 */
	public void setIndex(int index, int numberOfButtons)
	{
		this.index = index;
		this.numberOfButtons = numberOfButtons;
	}

	public int getIndex()
	{
		return index;
	}

	public void setOnItemSelectedListener(gtOnItemSelectedListener listener)
	{
		this.listener = listener;
	}
}

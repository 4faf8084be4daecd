/*
 * Shows one purchasable plan as a tappable row, with a bold title and a price line stacked on the
 * left and a 44dp check-circle image on the right. setProduct fills the labels and records the
 * row's position. setSelected swaps the background and text colour. A tap saves a payment event
 * keyed by product ID and then reports the product and position to the listener, which must
 * deselect the other rows because a row knows nothing of its siblings.
 */
package com.ralriro.ralriro.NewPredictorFlow.Subscription;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Models.GTProductModel;
import com.ralriro.ralriro.Models.PaymentEventModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class SubscriptionItemButton extends LinearLayout implements View.OnClickListener
{
	/**
	 * These initializers run after the LinearLayout super constructor returns, so getContext() and
	 * getResources() already work; each constructor then calls set() to put the pieces together.
	 */
	LinearLayout textContainer = new LinearLayout(getContext());
	TextView lblTitle = new TextView(getContext(), null, 0, R.style.gtTextHeadline);
	TextView lblPrice = new TextView(getContext(), null, 0, R.style.gtTextHeadline);
	ImageView imgCircleWithV = new ImageView(getContext());

	float cornerRadius = getResources().getDimension(R.dimen.roundCornerRadius);
	int padding = GuiFunctions.getDP(8);
	boolean isSelected;
	/**
	 * Position of the plan in the list it came from; it is handed back to the listener on tap, and
	 * the page uses it to decide which row stays selected.
	 */
	int index;
	gtOnItemSelectedListener listener;

	GTProductModel productModel;

	public SubscriptionItemButton(Context context)
	{
		super(context);
		set();
	}

	public SubscriptionItemButton(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		set();
	}

	public SubscriptionItemButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		set();
	}

	public void setProduct(GTProductModel productModel, int index)
	{
		this.productModel = productModel;
		this.index = index;
		lblTitle.setText(GuiFunctions.GetLabel(productModel.Title));
		// The price is joined as-is from the model, so a value of 9.5 shows as "$9.5/" followed by
		// the label for a monthly or one-time plan.
		lblPrice.setText("$" + productModel.Price + "/" + GuiFunctions.GetLabel(productModel.MonthlySubscription? "Month" : "1Time"));
	}

	private void set()
	{
		lblTitle.setText("Title");
		lblPrice.setText("Price");

		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(padding, padding, padding, padding);

		imgCircleWithV.setImageDrawable(getResources().getDrawable(R.drawable.circle_with_v));
		imgCircleWithV.setBackgroundColor(getResources().getColor(R.color.gtTransparent));

		lblTitle.setTypeface(lblTitle.getTypeface(), Typeface.BOLD);

		addView(textContainer);
		addView(imgCircleWithV);
		textContainer.setOrientation(LinearLayout.VERTICAL);
		textContainer.addView(lblTitle);
		textContainer.addView(lblPrice);

		LayoutParams l = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		l.setMargins(0, 0, 0, padding);
		lblTitle.setLayoutParams(l);

		// Weight 1 gives the text column all the width left over after the fixed-size image, which
		// keeps the image against the right edge.
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		textContainer.setLayoutParams(lp);
		textContainer.setPadding(0, 0, padding, 0);

		LayoutParams w = new LayoutParams(GuiFunctions.getDP(44), GuiFunctions.getDP(44));
		imgCircleWithV.setLayoutParams(w);

		setSelected(false);

		setOnClickListener(this);
	}

	@Override
	public void setSelected(boolean selected)
	{
		// Stored in this class's own field, which the page reads directly after creating the
		// button.
		isSelected = selected;
		setBackground(getResources().getDrawable(isSelected ? R.drawable.subscription_plan_background : R.drawable.subscription_plan_outline));
		int c = isSelected ? Color.WHITE : getResources().getColor(R.color.gtBlue);
		lblTitle.setTextColor(c);
		lblPrice.setTextColor(c);
	}

	@Override
	public void onClick(View v)
	{
		int id = 0;
		// Product IDs 3 to 8 map in pairs to event IDs 2003 to 2005, so ID 6 logs 2004; any other
		// ID leaves the event ID at 0.
		switch (productModel.ID)
		{
			case 3:
			case 4:
				id = 2003;
				break;
			case 5:
			case 6:
				id = 2004;
				break;
			case 7:
			case 8:
				id = 2005;
				break;
		}
		PaymentEventModel paymentEventModel = new PaymentEventModel(id, "SubscriptionPage_" + productModel.Description);
		paymentEventModel.save();

		// The event is saved before this check, so a tap is logged even when no listener is set.
		if (listener != null)
			listener.onItemSelected(productModel, index);
	}

	public int getIndex() {
		return index;
	}

	public void setOnItemSelectedListener(gtOnItemSelectedListener listener)
	{
		this.listener = listener;
	}
}

/*
 * Shows the plans the server offers, lets the user pick one, and takes payment for it through a
 * card form. getPlans builds one SubscriptionItemButton per plan and preselects the plan with ID
 * 5. Each button's tap comes back through onItemSelected, which stores selectedPlan and re-colours
 * the buttons so only the matching one stays selected. submit prices selectedPlan and opens a
 * StripeForm, and a Payments object turns the card details into a token and then a purchase. After
 * a successful purchase the results page is reloaded and shown, and most steps save a
 * PaymentEventModel with a numeric event ID.
 */
package com.ralriro.ralriro.NewPredictorFlow.Subscription;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.GuiElements.GTButton;
import com.ralriro.ralriro.GuiElements.GTEditText;
import com.ralriro.ralriro.Interfaces.IBackButtonAction;
import com.ralriro.ralriro.Listeners.gtDialogClosedListener;
import com.ralriro.ralriro.Listeners.gtOnItemSelectedListener;
import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Listeners.gtStripeSubmissionListener;
import com.ralriro.ralriro.Managers.AnalyticsManager;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.GTProductModel;
import com.ralriro.ralriro.Models.PaymentEventModel;
import com.ralriro.ralriro.Models.Predictor.PredictorFullResult;
import com.ralriro.ralriro.NewPredictorFlow.ApplicantMainPage;
import com.ralriro.ralriro.Payments.Payments;
import com.ralriro.ralriro.Payments.StripeForm;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.MeetingWrapper;
import com.ralriro.ralriro.Utils.DataFunctions;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.SafeBundlePutter;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionSelectionPage extends GTPageFragment implements gtOnItemSelectedListener, IBackButtonAction
{
	CheckBox chkStudent;
	GTEditText txtEmail;
	GTButton btSubmit;
	LinearLayout subscriptionsContainer;

	GTProductModel selectedPlan;
	ProgressDialog progressDialog;
	/**
	 * Left null in this class and passed as-is to both the plans request and payForProduct.
	 */
	Integer predictorID = null;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setView(R.layout.subscription_selection_page, inflater);
		View view = super.onCreateView(inflater, container, savedInstanceState);

		subscriptionsContainer = (LinearLayout)findItemById(R.id.subscriptionsContainer);
		txtEmail = (GTEditText)findItemById(R.id.txtEmailAddress);
		chkStudent = (CheckBox)findItemById(R.id.chkStudent);
		btSubmit = (GTButton)findItemById(R.id.btSubmit);

		// Registered users are not asked for an email; submit later treats a visible field as the
		// sign that an email must be collected.
		txtEmail.setVisibility(CurrentUserManager.getInstance().getRegisteredUser()? View.GONE : View.VISIBLE);

		chkStudent.setOnCheckedChangeListener((buttonView, isChecked) ->
		{
			new PaymentEventModel(2006, "SubscriptionPageStudentCheckboxClicked - " + (isChecked ? "True" : "False")).save();
		});

		// Save record
		PaymentEventModel paymentEventModel = new PaymentEventModel(2002, "SubscriptionPageOpened");
		paymentEventModel.save();

		// Ask server for available plans
		getPlans();

		return view;
	}

	private void getPlans()
	{
		// onSuccess runs the continuation only when the request succeeds; a failed request leaves
		// the container empty and selectedPlan null, so submit returns early.
		MeetingWrapper.getAvailablePlans(predictorID, getActivity()).onSuccess(new Continuation<JSONObject, Void>()
		{
			@Override
			public Void then(Task<JSONObject> task) throws Exception
			{
				JSONObject response = task.getResult();
				// A missing or non-array availablePlans value gives null, and no buttons are
				// created.
				JSONArray array = response.optJSONArray("availablePlans");
				if (array != null)
					for (int i = 0; i < array.length(); i++)
					{
						SubscriptionItemButton subscriptionItemButton = new SubscriptionItemButton(getContext());
						GTProductModel productModel = new GTProductModel(array.optJSONObject(i));
						// Selection is set before setProduct so the colours match the state from
						// the start; plan ID 5 is the default choice.
						subscriptionItemButton.setSelected(productModel.ID == 5);
						subscriptionItemButton.setProduct(productModel, i);
						subscriptionItemButton.setOnItemSelectedListener(SubscriptionSelectionPage.this);

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.setMargins(0, 0, 0, GuiFunctions.getDP(8));
						subscriptionItemButton.setLayoutParams(params);
						subscriptionsContainer.addView(subscriptionItemButton);

						// This runs after addView, so the loop in onItemSelected includes the new
						// button, and the call also fills the description label for the default
						// plan.
						if (subscriptionItemButton.isSelected)
						{
							selectedPlan = productModel;
							onItemSelected(selectedPlan, i);
						}
					}
				return null;
			}
		});
	}

	@Override
	public void onItemSelected(Object sender, int index)
	{
		// The cast relies on the buttons and getPlans both passing a GTProductModel as sender.
		selectedPlan = (GTProductModel) sender;
		((TextView)findItemById(R.id.lblSubscriptionDescription)).setText(GuiFunctions.GetLabel(selectedPlan.Description));

		// Loop and deselect all
		for (int i = 0; i < subscriptionsContainer.getChildCount(); i++)
		{
			// Every child of the container is cast, so any view of another type in it would throw
			// ClassCastException here.
			SubscriptionItemButton subscriptionItemButton = (SubscriptionItemButton)subscriptionsContainer.getChildAt(i);
			// Buttons are matched by their stored index and not by product, so a tap on the row
			// built from array position 2 leaves only the button with index 2 selected.
			subscriptionItemButton.setSelected(subscriptionItemButton.index == index);
		}
	}

	private void submit()
	{
		// Save record
		PaymentEventModel paymentEventModel = new PaymentEventModel(2007, "SubscriptionPageSubmitClicked");
		paymentEventModel.save();

		// Validate
		if (!txtEmail.validate(true) || selectedPlan == null)
			return;

		// Disabled so a repeated click cannot open a second payment form while this one is up.
		btSubmit.setEnabled(false);

		// Get price
		double productPrice = (chkStudent.isChecked()? (selectedPlan.Price * 0.9) : selectedPlan.Price);
		// The student discount takes 10% off, then rounding keeps two decimals: a 19.99 plan gives
		// 17.991, Math.round(1799.1) is 1799, and the price becomes 17.99.
		productPrice = Math.round(productPrice * 100) / 100.0;

		// Send email
		if (txtEmail.getVisibility() == View.VISIBLE && GuiFunctions.IsNullOrEmptyString(CurrentUserManager.getInstance().getEmailAddress()))
			GuiFunctions.registerWithEmailOnly(txtEmail.getText().toString(), new gtOnServerResponseListener()
			{
				// The registration result is ignored, and payment goes ahead without waiting for
				// it.
				@Override
				public void onServerResponse(Object sender) {}
			});

		// Bundle
		Bundle bundle = new Bundle();
		// One bundle serves every analytics event of this payment, so each stage is logged with
		// the same plan details.
		SafeBundlePutter.putDouble(bundle, "Price", productPrice);
		SafeBundlePutter.putString(bundle, "PlanName", selectedPlan.Title);
		SafeBundlePutter.putString(bundle, "PlanDescription", selectedPlan.Description);
		SafeBundlePutter.putBoolean(bundle, "MonthlySubscription", selectedPlan.MonthlySubscription);
		SafeBundlePutter.putInt(bundle, "PlanID", selectedPlan.ID);
		SafeBundlePutter.putBoolean(bundle, "StudentDiscount", selectedPlan.StudentDiscount);
		SafeBundlePutter.putString(bundle, "Provider", "Stripe");

		// Log
		AnalyticsManager.getInstance().logEvent("SubscriptionSelection_Pay", bundle);

		// Pay
		FragmentManager fragmentManager = getFragmentManager();
		StripeForm stripeForm = new StripeForm();
		stripeForm.setOnStripeSubmissionListener(new gtStripeSubmissionListener()
		{
			@Override
			public void onSubmitted(String cardToken, int expMonth, int expYear, String fullName)
			{
				// Action
				progressDialog = GuiFunctions.showProgressDialog(getActivity());
				new Payments()
				{
					@Override
					public void onPaymentResult(String token)
					{
						// A null token means the card could not be turned into a token; this
						// branch leaves the form open.
						if (token != null)
						{
							AnalyticsManager.getInstance().logEvent("SubscriptionSelection_GotToken", bundle);

							// An email is passed only when the field was shown, that is, for users
							// who are not registered; otherwise it is null.
							String email = txtEmail.getVisibility() == View.VISIBLE ? txtEmail.getText().toString() : null;
							payForProduct(selectedPlan.ID, "", chkStudent.isChecked(), predictorID, null, GTEnumerators.paymentMethods.STRIPE, token, email);
							stripeForm.dismiss();
						}
						else
						{
							AnalyticsManager.getInstance().logEvent("SubscriptionSelection_TokenFailed", bundle);

							new PaymentEventModel(2010, "SubscriptionPagePaymentDismissed").save();

							progressDialog.dismiss();
							progressDialog = null;
							GuiFunctions.ShowMessage("[Error]");
							btSubmit.setEnabled(false);
						}
					}

					@Override
					public void onProductPaid(boolean paid)
					{
						// The progress dialog is dismissed whether or not the purchase went
						// through.
						progressDialog.dismiss();
						progressDialog = null;
						Globals.forceReloadPredictorResults = true;

						if (paid)
						{
							Globals.forceReloadPredictorResults = true;

							AnalyticsManager.getInstance().logEvent("SubscriptionSelection_PaymentPaid", bundle);

							PaymentEventModel paymentEventModel = new PaymentEventModel(2009, "SubscriptionPagePaymentPaid");
							paymentEventModel.save();

							GuiFunctions.ShowMessage("[ThankYouPayment]");
							// Overwrites the saved results with null before the results page loads
							// them again.
							DataFunctions.saveData(Globals.resultsDataName, null);

							// Go to the predictor results page
							final ApplicantMainPage applicantMainPage = new ApplicantMainPage();

							// The page loads its data before it is shown. On an error or zero
							// results a fresh ApplicantMainPage is shown and the back stack is
							// kept. On a good load the back stack is cleared and this
							// already-loaded instance is shown.
							applicantMainPage.loadData().continueWith(new Continuation<PredictorFullResult, Void>()
							{
								@Override
								public Void then(Task<PredictorFullResult> task) throws Exception
								{
									if (task.getError() != null)
									{
										GuiFunctions.ShowMessage("[Error]");
										switchToFragment(new ApplicantMainPage());
										return null;
									}
									if (task.getResult().getTotalResultCount() == 0)
									{
										GuiFunctions.ShowMessage("[Error]");
										switchToFragment(new ApplicantMainPage());
										return null;
									}

									getBaseActivity().clearFragmentBackStack();
									switchToFragment(applicantMainPage);
									return null;
								}
							});
						}
						else
						{
							AnalyticsManager.getInstance().logEvent("SubscriptionSelection_PaymentFailed", bundle);
							GuiFunctions.ShowMessage("[Error]");
							// The form was already closed on the token, so the user may submit again.
							btSubmit.setEnabled(true);
						}
					}
				}.PayWithStripe(cardToken, expMonth, expYear, fullName);
			}
		});

		stripeForm.setOnDialogClosedListener(new gtDialogClosedListener()
		{
			@Override
			public void onClose(Object sender)
			{
				PaymentEventModel paymentEventModel = new PaymentEventModel(2010, "SubscriptionPagePaymentDismissed");
				paymentEventModel.save();
				// Closing the form, or a declined payment after it closed, enables the submit button
				// again.
				btSubmit.setEnabled(true);
			}
		});

		// Event 2008 marks the form being shown, while event 2007 above is saved even when
		// validation stops the submit.
		PaymentEventModel paymentEventModel2 = new PaymentEventModel(2008, "SubscriptionPagePaymentOpened");
		paymentEventModel2.save();

		stripeForm.show(productPrice, fragmentManager, "");
	}

	@Override
	public void onClick(View view)
	{
		// Only btSubmit is handled; clicks from any other view id do nothing.
		switch (view.getId())
		{
			case R.id.btSubmit:
				submit();
				break;
		}
	}

	@Override
	public boolean backButtonAction()
	{
		// Save record
		PaymentEventModel paymentEventModel = new PaymentEventModel(2011, "SubscriptionPageDismissed");
		paymentEventModel.save();

		// Saves event 2011 and returns false, with no other handling of the back press.
		return false;
	}
}

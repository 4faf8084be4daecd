/*
 * Shows a promotional text screen in the predictor wizard, and hide removes it by popping the
 * fragment back stack. The text passes through GuiFunctions.GetLabel in setText but is only put
 * into the text view when the view is created, so setText has to be called before the fragment is
 * shown.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.Interfaces.IBackButtonAction;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class PredictorWizardPromo extends GTFragment implements IBackButtonAction {
	String text;
	AppCompatTextView predictorPromoText;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setView(R.layout.predictor_wizard_promo, inflater);
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		predictorPromoText = (AppCompatTextView)findItemById(R.id.predictorPromoText);
		predictorPromoText.setText(text);
		return rootView;
	}

	public void setText( String text ){
		this.text = GuiFunctions.GetLabel(text);
	}

	public void hide(){
		final FragmentManager fm = getFragmentManager();
		if( fm != null ) {
			// Pops the top back stack entry; when the fragment has no manager, nothing happens.
			fm.popBackStack();
		}
	}

	@Override
	public boolean backButtonAction() {
		return false;
	}
}

/*
 * Picks which of the two sub-field question screens to show, Question_Sub_Field_Multi or
 * Question_Sub_Field_Check. The choice is made at random once and saved under SUB_FIELD_TYPE, then
 * read back from storage on later calls.
 */
package com.ralriro.ralriro.NewPredictorFlow.Questionnaires;

import com.ralriro.ralriro.GuiElements.GTFullScreenItem;
import com.ralriro.ralriro.Utils.DataFunctions;

/**
 * This is a factory that returns the sub field question - either a Question_Sub_Field_Check or a Question_Sub_Field_Multi
 */

public class SubFieldQuestionFactory {
	final static String CHECK_KEY = "CHECK";
	final static String MULTI_KEY = "MULTI";
	final static String SUB_FIELD_TYPE = "SUB_FIELD_TYPE";
	private static String SubFieldChoice;

	public static String getChoice(){
		if(SubFieldChoice != null)
			return SubFieldChoice;

		String savedChoice =  DataFunctions.getString(SUB_FIELD_TYPE);

		if( savedChoice != null )
			return savedChoice;

		// A 50/50 split: Math.random above 0.5 gives CHECK, otherwise MULTI.
		if( Math.random() > 0.5 ) {
			savedChoice = CHECK_KEY;
		}
		else {
			savedChoice = MULTI_KEY;
		}

		DataFunctions.saveData(SUB_FIELD_TYPE,savedChoice);

		return savedChoice;
	}

	public static GTFullScreenItem getSubfieldQuestion(){

		String choice = getChoice();

		// Any choice other than MULTI, including a null or unknown saved value, gives the
		// check-box version.
		if( choice != null && choice.equals(MULTI_KEY) )
			return  new Question_Sub_Field_Multi();

		return new Question_Sub_Field_Check();
	}
}

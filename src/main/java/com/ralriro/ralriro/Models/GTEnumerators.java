/*
 * Groups the enums shared by the models and screens, such as page identifiers, providers and
 * result kinds. It also has id2Field, which maps stored numeric predictor ids back onto
 * predictorFields.
 */
package com.ralriro.ralriro.Models;

import java.io.Serializable;

public class GTEnumerators {

    public enum componentType{
        TEXT_FIELD,NUMBER_FIELD,AUTOCOMPLETE_FIELD,SWITCH_FIELD,RADIO_FIELD
    }
    /**
     * Each constant carries the numeric id used in data, read with getValue. id2Field is the
     * reverse mapping.
     */
    public enum predictorFields{
        Empty(0),Business(1),Engineering(2),Law(3);

        private final int predictorField;

        predictorFields(int field){
            this.predictorField=field;
        }
        public int getValue(){
            return predictorField;
        }
    }
    public enum Languages{
        English,French,Portuguese,Spanish
    }
    public enum PredictorResultsCategories{
        Reach,Match,Safety,UserDefined
    }
    /**
     * Maps 0 to 3 onto the matching constant. Any other id, such as 7 or -1, falls back to Empty
     * instead of throwing.
     */
    public static predictorFields id2Field(int predictorFieldId){
        switch(predictorFieldId){
            case 0:
                return predictorFields.Empty;
            case 1:
                return predictorFields.Business;
            case 2:
                return predictorFields.Engineering;
            case 3:
                return predictorFields.Law;
            default:
                return predictorFields.Empty;
        }
    }
    public enum DateTimeModes{
        Date,Time
    }
    public enum applicantPages implements Serializable {
        QUESTIONNAIRE,MEET_COACH,SET_TIME,PLACE_ORDER,MY_RALRIRO,VIDEO_MEETING,PREDICTOR,PORTFOLIO,SETTINGS,COACH_PROFILE,MESSAGES,AFFILIATES,ABOUT_US
    }
    public enum predictorWizardPages implements Serializable {
        STUDY,EXAMS,WORK_AND_HONORS,ADDITIONAL_INFORMATION,PERSONAL_INFORMATION
    }
    public enum coachPages implements Serializable {
        QUESTIONNAIRE,EDUCATION_INFO,SERVICES,AVAILABILITY,FIT_TO_APPLICANTS,MY_RALRIRO,VIDEO_MEETING,SET_TIME,SETTINGS,PUBLIC_PROFILE,MESSAGES,ABOUT_US
    }
    public enum actionsAfterRegistration{
        none,
        paymentForPredictor,
        meetCoach
    }
    public enum socialProviders{
        Facebook,Google,LinkedIn
    }
    /**
     * Returned by GTDateRange.CheckOverlapping. StartOverlapping means the given range's start
     * lies inside; EndOverlapping means its end lies inside.
     */
    public enum DateIntersections{
        None,
        StartOverlapping,
        Contained,
        EndOverlapping
    }
    public enum oAuthResults{
       SIGNED_UP, SIGNED_IN, EMAIL_EXISTS, NO_EMAIL_PROVIDED, EMAIL_ERROR, ERROR
    }
    public enum paymentMethods{
        PAYPAL,STRIPE
    }
}

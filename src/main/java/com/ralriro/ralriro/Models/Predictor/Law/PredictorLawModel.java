/*
 * Aggregates every section of a law predictor profile into one model tagged with the Law field id.
 * The section lists hold the small entry models in this package. The no-argument constructor seeds
 * option lists and empty selections for a fresh form, while the JSON constructor rebuilds a saved
 * one through the parent. makeClone copies the model by a JSON round trip.
 */
package com.ralriro.ralriro.Models.Predictor.Law;

import com.ralriro.ralriro.Base.GTList;
import com.ralriro.ralriro.Models.GTEnumerators;
import com.ralriro.ralriro.Models.ListItem;
import com.ralriro.ralriro.Models.Predictor.PredictorDataModel;
import com.ralriro.ralriro.Utils.PredictorFunctions;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PredictorLawModel extends PredictorDataModel implements Serializable
{
    /**
     * Copies by serializing with Stringify and parsing the text back into a new model. If parsing
     * throws, the same instance is returned, so callers may then hold the original rather than a
     * copy.
     */
    public PredictorDataModel makeClone ()
    {
        try
        {
            return new PredictorLawModel(new JSONObject(Stringify()));
        } catch (JSONException e)
        {
            return this;
        }
    }

	/**
	 * Options offered for ClassRank; the constructor assigns a list shared from
	 * PredictorFunctions.
	 */
	public GTList<ListItem>
	ClassRankOptions;

	public GTList<PredictorLawPersonalStatementModel>
	PredictorLawPersonalStatementSelection;

	/**
	 * The defaults of 0 and 100 recommenders and a TOEFL minimum of 0 are set only by the
	 * no-argument constructor.
	 */
	public int
	minRecommenders,
	maxRecommenders,
	minTOEFL,
	ClubHobbyActivityYears,
	TOEFLScore;

	public boolean
	isProfessorRequired,
	IsFemale,
	Legacy,
	BarMember,
	ProfessionalHelp,
	TOEFLEstimate,
	IsProfessorReference;

	public GTList<PredictorLawHonorModel>
	PredictorLawHonorSelections;
	public ListItem
	Funding,
	SchoolOfOrigin;

	public ListItem
	ClassRank,
	ClerkshipOrInternship;
	public GTList<PredictorLawOtherAcademicExperienceModel>
	PredictorLawOtherAcademicExperienceSelections;

	public GTList<PredictorLawPositionsInJournalModel>
	PredictorLawPositionsInJournalSelections;
	public GTList<PredictorLawProfessionalExperienceModel>
		PredictorLawProfessionalExperienceSelections;
	public GTList<PredictorLawPublicationModel>
		PredictorLawPublicationSelections;
	public GTList<PredictorLawRecommendersModel>
		PredictorLawRecommendersSelections;
	public GTList<PredictorLawResearchTeachingAssistantModel>
		PredictorLawResearchTeachingAssistantSelections;
	public GTList<PredictorLawUnrelatedAwardModel>
		PredictorLawUnrelatedAwards;
	public GTList<PredictorLawVolunteerModel>
		PredictorLawVolunteerSelections;
	public GTList<ListItem>
		PredictorLawClerkshipInternshipSelections;
	public String
		AnythingElse,
		WhyGreatCandidate;

    /**
     * Option fields take the shared PredictorFunctions lists by reference without copying them.
     * Each selection list starts empty, so callers can add entries without a null check.
     */
    public PredictorLawModel ()
	{
		ClassRankOptions = PredictorFunctions.classRankOption;
		PredictorLawPersonalStatementSelection = PredictorFunctions.predictorLawPersonalStatementOptions;
		FieldID = GTEnumerators.predictorFields.Law.getValue();
		minRecommenders = 0;
		maxRecommenders = 100;
		minTOEFL = 0;
		isProfessorRequired = false;
		PredictorLawHonorSelections = new GTList<>();
		PredictorLawOtherAcademicExperienceSelections = new GTList<>();
		PredictorLawPositionsInJournalSelections = new GTList<>();
		PredictorLawProfessionalExperienceSelections = new GTList<>();
		PredictorLawPublicationSelections = new GTList<>();
		PredictorLawRecommendersSelections = new GTList<>();
		PredictorLawResearchTeachingAssistantSelections = new GTList<>();
		PredictorLawUnrelatedAwards = new GTList<>();
		PredictorLawVolunteerSelections = new GTList<>();
		PredictorLawClerkshipInternshipSelections = new GTList<>();
	}

    /**
     * FieldID is set after super, so it is Law whatever the JSON held. The no-argument defaults
     * and empty lists are not applied here.
     */
    public PredictorLawModel (JSONObject json)
	{
		super (json);

		FieldID = GTEnumerators.predictorFields.Law.getValue();
	}
}

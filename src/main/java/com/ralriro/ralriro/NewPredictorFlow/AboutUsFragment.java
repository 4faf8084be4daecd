/*
 * Shows the About Us page. It builds a fixed people model, binds it to the about_us layout, logs
 * the visit and sets the page title. It then finds the embedded YouTube player fragment and cues
 * one video once the player has initialized. The view returned is whatever the base page fragment
 * produces.
 */
package com.ralriro.ralriro.NewPredictorFlow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Base.GTPageFragment;
import com.ralriro.ralriro.Models.AboutUsPeopleModel;
import com.ralriro.ralriro.Models.AboutUsPersonModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.Globals;

public class AboutUsFragment extends GTPageFragment
{
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// Builds the people model and hands it over before setView receives the about_us layout.
		setModel (setPeople ());
		setView (R.layout.about_us, inflater, true);
		Globals.logLocation((BaseActivity) getActivity(), "AboutUs");
		setPageTitle("[AboutUs]");
		// The player fragment is looked up by id among child fragments. findFragmentById returns
		// null when no such fragment exists, so the initialize call below requires the fragment to
		// be present.
		final YouTubePlayerSupportFragment
			youTubePlayerFragment = (YouTubePlayerSupportFragment)
			getChildFragmentManager ().findFragmentById(R.id.youtubesupportfragment);
		// Initialization runs asynchronously. The video is only cued when the success callback
		// fires.
		youTubePlayerFragment.initialize("YOUR_YOUTUBE_DEVELOPER_KEY",
				new YouTubePlayer.OnInitializedListener() {
					@Override
					public void onInitializationSuccess(final YouTubePlayer.Provider provider,
														final YouTubePlayer youTubePlayer, final boolean b)
					{
						// The minimal style gives a reduced control bar. cueVideo loads the video
						// without starting playback, so it waits for the user.
						youTubePlayer.setPlayerStyle (YouTubePlayer.PlayerStyle.MINIMAL);
						youTubePlayer.cueVideo("e7dUCZABum0");
					}
					@Override
					public void onInitializationFailure(final YouTubePlayer.Provider provider,
														final YouTubeInitializationResult youTubeInitializationResult)
					{

					}
				});

		// The base class supplies the returned view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Returns a new model holding three Team entries and two Advisory entries. Each entry is built
	 * from an image file name and two text values, listed in display order.
	 */
	private AboutUsPeopleModel setPeople ()
	{
		final AboutUsPeopleModel
			out = new AboutUsPeopleModel ();
		out.Team.add(new AboutUsPersonModel("Avery.png","AveryPost","Avery"));
		out.Team.add(new AboutUsPersonModel("Blake.png","BlakePost","Blake"));
		out.Team.add(new AboutUsPersonModel("Casey.png","CaseyPost","Casey"));
		out.Advisory.add(new AboutUsPersonModel("Devon.png","DevonPost","Devon"));
		out.Advisory.add(new AboutUsPersonModel("Emery.png","EmeryPost","Emery"));
		return out;
	}
}

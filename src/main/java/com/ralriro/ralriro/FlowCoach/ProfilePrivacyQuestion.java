package com.ralriro.ralriro.FlowCoach;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.UserProfileWrapper;

/**
 * Asks a new coach whether the profile is public; the answer is saved as the coach's privacy
 * (private = not public) and the dialog closes.
 */
public class ProfilePrivacyQuestion extends GTDialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.profile_privacy_question, inflater);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btPublic:
            // Both buttons share one call; only the flag differs.
            case R.id.btPrivate:
                // true means private. The dialog closes at once, without waiting for the request's
                // result.
                UserProfileWrapper.setCoachPrivacy(v.getId() == R.id.btPrivate, getActivity());
                dismiss();
                break;
            // Any other control is left to the base dialog.
            default:
                super.onClick(v);
                break;
        }
    }
}

/*
 * Fills one service row from the ServiceModel the caller set as this fragment's model, using the
 * parent Services page to format the time, price and service type.
 */
package com.ralriro.ralriro.FlowCoach;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.Models.ServiceModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.lang.ref.WeakReference;

/**
 * One service row on the coach's Services page: name, time and price, type of service and
 * whether it is active. A tap opens the parent's editor for this service.
 */
public class ServiceDisplayItem extends GTFragment {

    /**
     * Held weakly so a row does not by itself keep its page alive. It may be null or cleared, so
     * each use checks it.
     */
    public WeakReference<Services> parent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setView(R.layout.service_display_item, inflater);
        View view = super.onCreateView(inflater, container, savedInstanceState);

        final ServiceModel model = (ServiceModel) getModel().get();
        Services services = parent != null ? parent.get() : null;

        ((TextView) findItemById(R.id.lblName)).setText(model.Name);
        // Without a live parent, the time, price and type labels keep whatever the layout gives
        // them.
        if (services != null) {
            ((TextView) findItemById(R.id.lblTimeAndPrice)).setText(services.getTimeAndPriceString(model.DurationValue, model.Price));
            ((TextView) findItemById(R.id.lblTaskType)).setText(services.getTypeOfServiceString(model.IsTaskBased));
        }
        TextView lblActive = findItemById(R.id.lblActive);
        lblActive.setText(GuiFunctions.GetLabel(model.IsActive ? "Active" : "Inactive"));
        lblActive.setTextColor(model.IsActive ? getResources().getColor(R.color.gtGreen) : Color.GRAY);

        // The parent is checked again at tap time, since it may be gone by then.
        view.setOnClickListener(v -> {
            if (parent != null && parent.get() != null)
                parent.get().EditService(model);
        });
        return view;
    }
}

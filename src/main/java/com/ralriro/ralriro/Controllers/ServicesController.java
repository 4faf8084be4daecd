/*
 * Binds one service offered by a coach and starts booking it when the item is clicked. The price
 * label comes from the service's Price and Time. A click builds an OrderModel from the parent
 * user, the service and this controller's serviceType, then shows SetTimeForMeeting, closing the
 * hosting dialog first when there is one.
 */
package com.ralriro.ralriro.Controllers;

import android.app.Activity;
import android.view.View;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.FlowCommon.SetTimeForMeeting;
import com.ralriro.ralriro.Models.OrderModel;
import com.ralriro.ralriro.Models.ServiceModel;
import com.ralriro.ralriro.Models.UserDataModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.UserProfile.CoachPublicProfile;
import com.ralriro.ralriro.Utils.GuiFunctions;

public class ServicesController extends BaseController{

    /**
     * Set by subclasses, 1 for custom and 2 for fixed; stays 0 in this base class.
     */
    protected int serviceType;

    public ServicesController(Activity activity) {

        super(R.layout.coach_service_list_item,activity);
    }

    @Override
    public void setModel(Object model) {
        super.setModel(model);
    }

    @Override
    public void clear() {

        // Unbinding is done by binding null rather than by clearing a field here.
        this.setModel(null);
    }

    public String getPriceText() {
        ServiceModel serviceModel = ((ServiceModel)getModel().get());
        return GuiFunctions.getPriceString(serviceModel.Price,serviceModel.Time);

    }

    @Override
    public void onClick(View view) {

        ServiceModel model = (ServiceModel) getModel().get();
        // The parent object must be a UserDataModel; the service's own price is passed as the
        // order price.
        OrderModel order = new OrderModel((UserDataModel)getParentObject(),serviceType,model,model.Price);

        SetTimeForMeeting setTimeForMeeting = new SetTimeForMeeting();

        setTimeForMeeting.setModel(order);

        // From a dialog the dialog is dismissed before the fragment is shown, with the flag false;
        // from the public profile it is shown with true.
        if (getParentContainer() instanceof GTDialogFragment) {
            ((GTDialogFragment) getParentContainer()).dismiss();
            getBaseActivity().ShowFragment(setTimeForMeeting,false);
        }
        else if (getParentContainer() instanceof  CoachPublicProfile)
            getBaseActivity().ShowFragment(setTimeForMeeting,true);
        else {
            getParentContainer().getClass().toString();
        }

    }
}

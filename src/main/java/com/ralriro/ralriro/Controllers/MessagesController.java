/*
 * Binds one message to a list row and handles reply and open actions. setModel works out which
 * user is on the other side, takes that user's image from the parent MessagesResult, and notes
 * whether the row sits inside a dialog, which decides between truncated and full text. Clicking
 * the row loads the conversation with the other user through the FlowActivity and shows it in a
 * MessagesDialog; the reply button opens a NewMessageDialog addressed to that user. otherUserID
 * must be set before setImage and onClick use it, which setModel guarantees by ordering.
 */
package com.ralriro.ralriro.Controllers;

import android.app.Activity;
import android.view.View;

import com.ralriro.ralriro.Base.BaseActivity;
import com.ralriro.ralriro.Base.FlowActivity;
import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Messages.MessagesDialog;
import com.ralriro.ralriro.Messages.NewMessageDialog;
import com.ralriro.ralriro.Models.MessageModel;
import com.ralriro.ralriro.Models.MessagesResult;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MessagesController extends BaseController {

    /**
     * Dereferenced from the WeakReference at bind time, so this holder keeps the message alive
     * until clear.
     */
    MessageModel messageModel;
    /**
     * The id of whichever party is not the current user, or -1 when the initiator is unknown.
     */
    int otherUserID;
    /**
     * True inside a GTDialogFragment; then text is not truncated and row clicks do nothing.
     */
    boolean showFullMessage;

    public MessagesController(Activity activity) {
        super(R.layout.message_view_item,activity);
    }

    @Override
    public void setModel(Object model) {

        messageModel = ((WeakReference<MessageModel>)model).get();
        // A null initiator becomes -1, so later comparisons with the current user's id never unbox
        // null.
        messageModel.InitiatingUserID = messageModel.InitiatingUserID == null ? -1 :messageModel.InitiatingUserID;
        // With current user 7: Receiving 7 and Initiating 12 gives 12; Receiving 9 gives 9.
        otherUserID = messageModel.ReceivingUserID == CurrentUserManager.getInstance().getUserId() ? (messageModel.InitiatingUserID != null ? messageModel.InitiatingUserID : -1) : messageModel.ReceivingUserID;
        // Must follow the otherUserID assignment, since the image lookup is keyed by it.
        setImage();
        findItemById(R.id.messageClickableLayout).setOnClickListener(this);

        showFullMessage  = getParentContainer() instanceof GTDialogFragment;
        super.setModel(messageModel);

    }

    @Override
    public void clear() {
        this.messageModel = null;

    }

    private void setImage() {

        // When there is no parent object, the message's own Image is left untouched.
        MessagesResult messagesResult = getParentObject() != null ? (MessagesResult)getParentObject() : null;
        if (messagesResult != null)
            messageModel.Image = messagesResult.getUserImage(otherUserID);
    }

    /**
     * Names the other party: the initiator when the current user received it, else the receiver.
     */
    public String getUserName() {
        return messageModel.ReceivingUserID == CurrentUserManager.getInstance().getUserId() ? messageModel.InitiatingUserName : messageModel.ReceivingUserName;
    }

    public String getDate() {
        return GuiFunctions.getDateString(messageModel.CreationDate);
    }

    public String limitString(String message, int limit) {
        return !showFullMessage ?  GuiFunctions.LimitString(message,limit) : message;

    }

    /**
     * Prefix is shown only on messages the current user sent.
     */
    public String getToString() {
        return messageModel.InitiatingUserID == CurrentUserManager.getInstance().getUserId() ? "To: " : "";
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The reply goes to the other user, with that user's image and the meeting id.
            case R.id.btReply:
                NewMessageDialog newMessageDialog =  new NewMessageDialog();
                MessageModel model = new MessageModel();
                model.ReceivingUserID = otherUserID;
                model.ReceivingUserName = getUserName();
                model.Image = messageModel.Image;
                model.MeetingID = messageModel.MeetingID;
                newMessageDialog.setModel(new WeakReference<>(model));
                newMessageDialog.show(getFragmentManager(),null);
                break;
            default:
                // Inside the full conversation dialog the row is already open, so only list rows
                // load the thread.
                if (!showFullMessage) {
                    FlowActivity flowActivity = (FlowActivity) getActivity();
                    if (flowActivity != null) {
                        // The dialog is built only in the response callback, from the JSON
                        // returned, and keyed to the same other user.
                        flowActivity.loadMessages(0, otherUserID, null, new gtOnServerResponseListener() {
                            @Override
                            public void onServerResponse(Object response) {
                                MessagesDialog messagesDialog = new MessagesDialog();
                                messagesDialog.setModel(new MessagesResult((JSONObject) response));
                                messagesDialog.setUserID(otherUserID);
                                messagesDialog.show(((BaseActivity) getActivity()).getSupportFragmentManager(), null);
                            }
                        });

                    }
                }

        }

    }
}

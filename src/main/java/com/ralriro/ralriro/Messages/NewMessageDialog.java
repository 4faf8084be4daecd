/*
 * Lets the user compose and send a message held in a MessageModel. A click on the send button
 * reads the model, and nothing is sent if Content is null or empty. Without a MeetingID, the
 * message goes to MessagesWrapper.saveMessage, and the dialog closes only when the response's
 * "val" is true. With a MeetingID, the trimmed text goes out over Globals.socket with a new random
 * UUID, and the dialog closes at once.
 */
package com.ralriro.ralriro.Messages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Base.GTDialogFragment;
import com.ralriro.ralriro.Models.MessageModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.MessagesWrapper;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.util.UUID;

import org.json.JSONObject;

public class NewMessageDialog extends GTDialogFragment{
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        setView(R.layout.new_message,inflater,true);
        return super.onCreateView(inflater,container,savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        // Clicks on any other view are ignored.
        if(v.getId() == R.id.btSendMessage){
            saveMessage();
        }
    }




    private void saveMessage(){
        // The cast throws ClassCastException if the base model is not a MessageModel.
        MessageModel model = (MessageModel)getModel().get();
        if (!GuiFunctions.IsNullOrEmptyString(model.Content)) {
            if (model.MeetingID == null) {
                // A Bolts onSuccess continuation runs only when the task completes without error.
                // A faulted task skips it, so no message is shown.
                MessagesWrapper.saveMessage(model).onSuccess(new Continuation<JSONObject, Void>() {
                    @Override
                    public Void then(Task<JSONObject> task) {
                        try {
                            // getBoolean throws if "val" is missing or not a boolean. The catch
                            // below then shows the error message.
                            boolean val = task.getResult().getBoolean("val");
                            if (val)
                            {
                                NewMessageDialog.this.dismiss();
                                GuiFunctions.ShowMessage("[MessageIsSent]");
                            } else {
                                GuiFunctions.ShowMessage("[Error]");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            GuiFunctions.ShowMessage("[Error]");
                        }
                        return null;
                    }
                });
            }
            else
            {
                // A new UUID is made for each send, and only this path trims the content.
                Globals.socket.sendChatMessage(model.MeetingID, UUID.randomUUID(),model.Content.trim());
                // Closes without waiting for any socket acknowledgement.
                NewMessageDialog.this.dismiss();
                GuiFunctions.ShowMessage("[MessageIsSent]");
            }
        }

    }
}

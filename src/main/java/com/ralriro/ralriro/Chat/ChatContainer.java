/*
 * Shows the chat of one meeting: the loaded history plus messages that arrive live over the
 * socket. onCreateView must run before Set, because Set loads the history and registers the
 * listener, and both use the list, progress bar and text box found there. The Chats list in
 * chatResultsModel is shared. The list view shows it, and SendChat appends each sent message
 * marked as sending. The socket listener either clears that mark when a broadcast carries the same
 * UUID or appends a new message. maxMessageID decides between a full history load and a fetch of
 * newer messages.
 */
package com.ralriro.ralriro.Chat;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonObject;
import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.Base.GTRecyclerView;
import com.ralriro.ralriro.Controllers.ChatsController;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.ChatItemModel;
import com.ralriro.ralriro.Models.ChatResultsModel;
import com.ralriro.ralriro.Models.GTDateTime;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.MessagesWrapper;
import com.ralriro.ralriro.Socket.DataReceivedListener;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatContainer extends GTFragment {

    GTRecyclerView chatList;
    ProgressBar progressBar;
    ChatResultsModel chatResultsModel;
    EditText textBox;
    /**
     * A value of -1 makes GetMessages fetch the full history; any other value makes it ask only
     * for messages after that ID.
     */
    int maxMessageID = -1;
    int meetingID;

    /**
     * Holds the image passed to Set; the history rows use chatResultsModel.OtherUserImage instead.
     */
    String otherUserImage;

    public String getOtherUserImage() {
        return otherUserImage;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setView(R.layout.chat_container, inflater);
        findItemById(R.id.btSendChat).setOnClickListener(this);

        chatList = (GTRecyclerView) findItemById(R.id.Chats);
        progressBar = (ProgressBar) findItemById(R.id.chatProgressBar);
        textBox = (EditText) findItemById(R.id.txtChatInput);

        super.onCreateView(inflater, container, savedInstanceState);
        return getView();
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        // textBox is found in onCreateView, so this must be called after the view is created.
        textBox.setOnFocusChangeListener(listener);
    }

    public void Set(int meetingID, String otherUserImage)
    {
        this.meetingID = meetingID;
        this.otherUserImage = otherUserImage;

        GetMessages();

        dataReceivedListener = new DataReceivedListener() {
            @Override
            public void onDataReceived(String url, String event, final JsonObject response) {

                // meetingID here is the argument of Set, so only broadcasts for the meeting given
                // to Set get through.
                if (event.equals("BroadcastMessage") &&
                        response.get("MeetingID").getAsInt() == meetingID)
                {
                    boolean found = false;

                    final ChatItemModel newChatItem = new ChatItemModel();
                    newChatItem.MeetingID = response.get("MeetingID").getAsInt();
                    // A missing MessageType counts as 0, which falls under the below-4 image rule.
                    newChatItem.MessageType = response.has("MessageType") ?  response.get("MessageType").getAsInt() : 0;
                    newChatItem.InitiatingUser = response.get("InitiatingUser").getAsInt();
                    newChatItem.IsCurrentUser = newChatItem.InitiatingUser == CurrentUserManager.getInstance().getUserId();
                    // Messages from a positive user ID keep the server's guid, which is what the
                    // UUID match below compares. Others get a fresh random UUID, so they never
                    // match and are always appended.
                    newChatItem.UUID = newChatItem.InitiatingUser > 0 ? UUID.fromString(response.get("guid").getAsString()) : UUID.randomUUID();
                    newChatItem.Date = new GTDateTime(response.get("Date").getAsString());
                    newChatItem.Content = response.get("Content").getAsString();
                    // Image rule: the current user's image for own messages; for others, the
                    // peer's image when MessageType is below 4, the sender is positive and the
                    // history has loaded, otherwise null. MessageType 4 and above uses the marker
                    // "-1". GetMessages applies the same rule to the history.
                    newChatItem.Image = newChatItem.IsCurrentUser ? CurrentUserManager.getInstance().getUserImage() : newChatItem.MessageType < 4 ? ( newChatItem.InitiatingUser > 0 && chatResultsModel != null ? chatResultsModel.OtherUserImage : null ) : "-1";
                    newChatItem.isBlocked = response.get("isBlocked").getAsBoolean();

                    // Mark a locally sent message as delivered instead of adding it again; before
                    // the history has loaded there is nothing to mark.
                    if (chatResultsModel != null)
                    for (ChatItemModel item : chatResultsModel.Chats)
                    {
                        if (item.UUID != null && item.UUID.equals(newChatItem.UUID))
                        {
                            item.isSending = false;
                            item.isBlocked = newChatItem.isBlocked;
                            found = true;
                            break;
                        }
                    }

                    final boolean wasFound = found;
                    // The list is changed and the adapter notified on the UI thread; the Handler
                    // created there posts to that thread's looper.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Messages from a positive user show at once and the rest wait 3000
                            // ms; a message with InitiatingUser 0, for example, is appended three
                            // seconds after it arrives.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    if (chatList != null)
                                    {
                                        // Appends only when no sent copy was matched and the
                                        // history has loaded; otherwise the message is not added.
                                        if (!wasFound && chatResultsModel != null && chatResultsModel.Chats != null)
                                        {
                                            chatResultsModel.Chats.add(newChatItem);
                                        }

                                        if (chatList != null) {
                                            RecyclerView.Adapter adapter = chatList.getAdapter();
                                            if (adapter != null) adapter.notifyDataSetChanged();
                                            chatList.scrollToBottom();
                                        }
                                    }
                                }
                            }, newChatItem.InitiatingUser > 0 ? 0 : 3000);
                        }
                    });
                }
            }
        };

        // The listener is kept in the inherited dataReceivedListener field as well as being handed
        // to the socket.
        Globals.socket.setOnDataReceivedListener(dataReceivedListener);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btSendChat)
        {
            SendChat();
        }
    }

    private void SendChat()
    {
        // The input is read and cleared before the empty check, so blank text only empties the box
        // and sends nothing.
        String chatText = ((EditText) getView().findViewById(R.id.txtChatInput)).getText().toString();

        ((EditText) getView().findViewById(R.id.txtChatInput)).setText("");

        if (!GuiFunctions.IsNullOrEmptyString(chatText))
        {
            ChatItemModel chatItem = new ChatItemModel();
            chatItem.MeetingID = meetingID;
            chatItem.InitiatingUser = CurrentUserManager.getInstance().getUserId();
            // This random UUID goes to the socket with the text, and a broadcast whose guid equals
            // it marks this item as delivered.
            chatItem.UUID = UUID.randomUUID();
            chatItem.Date = new GTDateTime();
            chatItem.Content = chatText;
            chatItem.Image = CurrentUserManager.getInstance().getUserImage();
            chatItem.IsCurrentUser = true;
            chatItem.isSending = true;

            // Added with isSending set to true; the echoed broadcast with the same UUID later
            // clears it rather than adding a duplicate. Before the history has loaded it is only
            // sent, and the echo adds it.
            if (chatResultsModel != null)
                chatResultsModel.Chats.add(chatItem);

            if (chatList != null) {
                RecyclerView.Adapter adapter = chatList.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
                chatList.scrollToBottom();
            }

            Globals.socket.sendChatMessage(meetingID, chatItem.UUID, chatText);
        }

    }

    public void GetMessages() {

        // Only -1 selects the full load, and this branch leaves maxMessageID unchanged.
        if (maxMessageID == -1) {

            MessagesWrapper.GetMessages(meetingID, maxMessageID).onSuccess(new Continuation<JSONObject, Void>() {
                @Override
                public Void then(Task<JSONObject> task) throws Exception {
                    JSONObject jsonObject = task.getResult();
                    chatResultsModel = new ChatResultsModel(jsonObject);
                    if (chatResultsModel != null && chatResultsModel.Chats != null) {
                        for (ChatItemModel chatItemModel : chatResultsModel.Chats) {
                            // Unlike the live listener, the history needs a non-zero
                            // InitiatingUser, not a positive one, before it uses the peer image.
                            chatItemModel.Image = chatItemModel.IsCurrentUser ? CurrentUserManager.getInstance().getUserImage() : chatItemModel.MessageType < 4 ? (chatItemModel.InitiatingUser != 0 ? chatResultsModel.OtherUserImage : null) : "-1";

                        }
                    }
                    // The adapter gets a weak reference to the same Chats list that SendChat and
                    // the listener append to, and chatResultsModel keeps that list reachable; the
                    // fragment is passed as both the parent object and the container.
                    chatList.set(ChatsController.class, new WeakReference<List>(chatResultsModel.Chats), ChatContainer.this, ChatContainer.this);
                    chatList.setVisibility(View.VISIBLE);
                    // The scroll runs 200 ms later rather than at once, and chatList is checked
                    // again at that point.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (chatList != null) chatList.scrollToBottom();
                        }
                    }, 200);
                    return null;
                }
            }).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) throws Exception {
                    // continueWith runs whether the load succeeded or failed, so the progress bar
                    // is hidden in both cases.
                    progressBar.setVisibility(View.GONE);
                    return null;
                }
            });
        } else {
            MessagesWrapper.GetNewMessages(meetingID, maxMessageID).onSuccess(new Continuation<JSONArray, Void>() {
                @Override
                public Void then(Task<JSONArray> task) throws Exception {
                    JSONArray messages = task.getResult();
                    if (messages != null)
                        AddChatItems(messages);
                    chatList.setVisibility(View.VISIBLE);
                    return null;
                }
            }).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) throws Exception {
                    progressBar.setVisibility(View.GONE);
                    return null;
                }
            });
        }
    }

    private void AddChatItems(JSONArray messages){
        // Moving from -1 to 0 first means even an empty array leaves maxMessageID at a value other
        // than -1.
        if(maxMessageID == -1) maxMessageID = 0;
        try {
            for (int i = 0; i < messages.length(); i++)
            {
                // Each pass overwrites maxMessageID, so it ends as the ID of the last array entry:
                // IDs 10, 12, 15 give 15. A JSONException leaves the last ID read before it.
                maxMessageID = ((JSONObject) messages.get(i)).getInt("ID");
            }
        } catch (JSONException e) {

        }
        progressBar.setVisibility(View.GONE);
    }

    public void scrollToBottom()
    {
        chatList.scrollToBottom();
    }
}

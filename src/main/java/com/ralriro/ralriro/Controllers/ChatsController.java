/*
 * Binds one chat message to a bubble layout whose children are reordered and aligned by who sent
 * it. setModel takes a WeakReference to the message, picks the avatar URL from the parent
 * container or the current user, and fixes gravity, child order and the sending and blocked
 * markers. Because recycled holders keep the child order left by their last item, the order is
 * checked before any reversal, so rebinding the same holder stays consistent. getTimeString and
 * clear read the reference set by setModel, so setModel must run first.
 */
package com.ralriro.ralriro.Controllers;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriro.ralriro.Chat.ChatContainer;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.ChatItemModel;
import com.ralriro.ralriro.Models.ChatResultsModel;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Utils.GuiFunctions;

import java.lang.ref.WeakReference;

public class ChatsController extends BaseController {

    /**
     * Kept between setModel and clear; getTimeString reads it, so it is only valid while bound.
     */
    WeakReference<ChatItemModel> chatItem;

    public ChatsController(Activity activity) {
        super(R.layout.chat_item, activity);
    }

    /**
     * Lets subclasses reuse this binding logic with another layout holding the same view ids.
     */
    public ChatsController(int layout,Activity activity) {
        super(layout, activity);
    }

    /**
     * True while the bubble's children are in reversed order (the image is not first), as a
     * recycled holder may have been left by an earlier item.
     */
    public boolean getDirectionChanged() {
        return ((LinearLayout)findItemById(R.id.chatLayout)).getChildAt(0).getId() != R.id.Image;
    }

    @Override
    public void setModel(Object model) {

        this.chatItem = ((WeakReference<ChatItemModel>) model);
        ChatItemModel chat = chatItem.get();

        super.setModel(chat);

        // Avatar URL defaults to "-1" unless the parent is one of the two known container types.
        Object chatContainer = getParentObject();

        String url = "-1";
        if (chatContainer instanceof ChatResultsModel)
            url = ((ChatResultsModel)chatContainer).OtherUserImage;
        else if (chatContainer instanceof ChatContainer)
            url = ((ChatContainer)chatContainer).getOtherUserImage();

        ChatItemModel item = this.chatItem.get();

        // Own messages always show the current user's image; other users' messages with
        // MessageType 4 or above get "-1".
        if (chat.InitiatingUser == CurrentUserManager.getInstance().getUserId())
            url = CurrentUserManager.getInstance().getUserImage();
        else {
            if (chat.MessageType>=4)
                url = "-1";

        }
        // item is the same object as chat, since both come from the one reference.
        item.setImage(url);
        LinearLayout chatLayout = (LinearLayout)findItemById(R.id.chatLayout);
        // Current user's bubbles align left and others' right; the time label below follows the
        // same rule.
        chatLayout.setGravity(chat.IsCurrentUser ? Gravity.LEFT : Gravity.RIGHT);

        boolean directionChanged = this.getDirectionChanged();

        // Own bubbles keep the layout's order and others' are reversed, so the children are
        // reversed only when the current order does not match the item.
        if (chatItem.get().IsCurrentUser && directionChanged || (!chatItem.get().IsCurrentUser && ! directionChanged)) {
            // reverse the order of the bubble's child views
            for(int i=0; i<chatLayout.getChildCount();i++) {
                // Moving each child in turn to the front reverses the row: A,B,C becomes A,B,C,
                // then B,A,C, then C,B,A.
                View v = chatLayout.getChildAt(i);
                chatLayout.removeView(v);
                chatLayout.addView(v,0);
            }

        }

        int timeGravity = Gravity.RIGHT;

        if (chatItem.get().IsCurrentUser)
            timeGravity = Gravity.LEFT;

        ((TextView)findItemById(R.id.lblTime)).setGravity(timeGravity);

        findItemById(R.id.sendingIndicator).setVisibility(chatItem.get().isSending ? View.VISIBLE : View.GONE);
        findItemById(R.id.IsBlockedSection).setVisibility(chatItem.get().isBlocked ? View.VISIBLE : View.GONE);

    }

    @Override
    public void clear() {
        // The referent is cleared and the field nulled, so getTimeString must not be called until
        // the next setModel.
        chatItem.clear();
        chatItem = null;
    }

    public String getTimeString() {
        return GuiFunctions.getDateString(chatItem.get().Date,true);
    }
}

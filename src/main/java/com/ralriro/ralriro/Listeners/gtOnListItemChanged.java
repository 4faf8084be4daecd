package com.ralriro.ralriro.Listeners;

import com.ralriro.ralriro.Models.ListItem;

public interface gtOnListItemChanged {
    /*
    This interface is used for the container to notify the host when an item has been
    selected.
     */

    void onListItemChanged(ListItem currentItem);
}

package com.ralriro.ralriro.Listeners;

public interface gtOnItemChecked {
    /*
      This interface is used to notify the host of a checked item. The itemCheckedId
      parameter is provided to help the host identify the object
     */
    void onCheckChanged(int itemCheckedId, boolean isChecked);
}

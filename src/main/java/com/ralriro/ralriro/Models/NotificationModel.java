/*
 * Plain notification settings; title and buttonText start with defaults, and the other fields stay
 * null or false until set.
 */
package com.ralriro.ralriro.Models;

public class NotificationModel {
    public String title = "RalriRo - Study Abroad";
    public String message;
    public String notificationID;
    public String buttonText = "Ok";
    public boolean sound;
    public String redirectTo;
}

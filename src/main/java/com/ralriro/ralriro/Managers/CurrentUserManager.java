/*
 * Process-wide singleton holding the signed-in user's id, name, image, email and role flags, and
 * notifying registered listeners when they change. Each single-field setter skips both storing and
 * notifying when its != test against the stored value fails. The user name is also saved through
 * DataFunctions, and the email is passed to Globals.logEmail.
 */
package com.ralriro.ralriro.Managers;

import com.ralriro.ralriro.Utils.DataFunctions;
import com.ralriro.ralriro.Utils.Globals;

import java.util.ArrayList;
import java.util.List;

public class CurrentUserManager {

    private static CurrentUserManager s_instance = null;

    /**
     * Listeners are called in insertion order; one added twice is called twice, and remove drops
     * one occurrence.
     */
    private List<OnCurrentUserUpdated> m_listeners = new ArrayList<>();

    private int m_userId;
    private String m_userImage;
    private String m_userName;
    /**
     * These start empty so the combined name never holds the text null, e.g. setFirstName("Ann")
     * alone yields "Ann ".
     */
    private String m_firstName = "";
    private String m_lastName = "";
    private boolean m_isCoach;
    private String m_emailAddress;
    private boolean m_registeredUser;
    private boolean m_hasPredictor;

    private CurrentUserManager() {

    }

    public int getUserId() {

        return m_userId;
    }

    public void setUserId(int userId) {

        if (this.m_userId != userId) {

            this.m_userId = userId;

            notifyListeners();

        }

    }

    /**
     * True only for positive ids; the default 0 and negative ids count as no user.
     */
    public boolean hasUserId(){
        return m_userId > 0;
    }

    public String getUserName() {
        return this.m_userName;
    }

    public void setUserName(String userName) {

        if ( this.m_userName != userName )     {

            this.m_userName = userName;
            // Saved through DataFunctions under the key userName on every accepted change.
            DataFunctions.saveData("userName", this.m_userName);

            notifyListeners();



        }

    }

    public void setFirstName( String firstName ) {

        if ( this.m_firstName != firstName ) {
            this.m_firstName = firstName;
            // Rebuilds the full name as first, a space, then last, and routes it through
            // setUserName so the result is also saved.
            this.setUserName(this.m_firstName + " " + this.m_lastName);

            notifyListeners();
        }

    }

    public void setLastName( String lastName ) {

        if ( this.m_lastName != lastName ) {
            this.m_lastName = lastName;
            this.setUserName(this.m_firstName + " " + this.m_lastName);

            notifyListeners();
        }

    }

    public String getUserImage() {
        return this.m_userImage;
    }

    public void setUserImage(String userImage) {

        if ( this.m_userImage != userImage )     {

            this.m_userImage = userImage;

            notifyListeners();

        }

    }

    public String getEmailAddress() { return m_emailAddress; }

    public void setEmailAddress( String emailAddress ) {

        if ( this.m_emailAddress != emailAddress )     {

            this.m_emailAddress = emailAddress;
            Globals.logEmail(this.m_emailAddress);

            notifyListeners();

        }

    }

    public boolean getIsCoach() {
        return m_isCoach;
    }

    public void setIsCoach(boolean value) {

        if ( this.m_isCoach != value )     {

            this.m_isCoach = value;

            notifyListeners();

        }
    }

    public boolean getRegisteredUser() {
        return m_registeredUser;
    }

    public void setRegisteredUser(boolean value) {

        if ( this.m_registeredUser != value )     {

            this.m_registeredUser = value;

            notifyListeners();

        }
    }

    public boolean getHasPredictor() { return this.m_hasPredictor; }

    public void setHasPredictor(boolean value) {

        if ( this.m_hasPredictor != value )     {

            this.m_hasPredictor = value;

            notifyListeners();

        }


    }

    /**
     * Assigns the fields directly without the per-field checks, so it does not save the name
     * through DataFunctions or touch first name, last name or email. It notifies once even if
     * nothing changed.
     */
    public void setValues(int userId, String userName, String userImage, boolean isCoach, boolean isRegisteredUser, boolean hasPredictor) {
        this.m_userId = userId;
        this.m_userName = userName;
        this.m_userImage = userImage;
        this.m_isCoach = isCoach;
        this.m_registeredUser = isRegisteredUser;
        this.m_hasPredictor = hasPredictor;

        notifyListeners();
    }

    public static synchronized CurrentUserManager getInstance() {

        if (s_instance == null) {

            s_instance = new CurrentUserManager();

        }

        return s_instance;
    }

    public void addListener( OnCurrentUserUpdated listener ) {
        m_listeners.add(listener);
    }

    public void removeListener( OnCurrentUserUpdated listener ) {
        m_listeners.remove(listener);
    }

    /**
     * Listeners must not add or remove listeners during this loop, because the for-each over the
     * ArrayList would then throw ConcurrentModificationException.
     */
    public void notifyListeners() {

        for ( OnCurrentUserUpdated listener : m_listeners ) {

            listener.currentUserUpdated();

        }

    }

    public interface OnCurrentUserUpdated {

        void  currentUserUpdated();

    }
}

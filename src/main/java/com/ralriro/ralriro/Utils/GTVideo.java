/*
 * Runs one OpenTok video or audio call inside an Android view. The constructor builds a table of
 * quality settings and calls connectVideo, which fetches session credentials from the server when
 * needed; connectSession then creates and connects the Session. Session callbacks drive the rest:
 * on connect the local Publisher is created in the publisher container, and each received stream
 * gets a Subscriber whose view is added once the local side is up. A 100 ms poll disposes
 * everything once the main view stops being shown. The flags sessionInitialized,
 * publisherConnected and subscriberConnected are shared between these callbacks and the public
 * methods, and subclasses react through the empty hook methods.
 */
package com.ralriro.ralriro.Utils;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import bolts.Continuation;
import bolts.Task;

import com.ralriro.ralriro.Models.KeyValueModel;
import com.ralriro.ralriro.Server.MessagesWrapper;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GTVideo {
	/**
	 * Taken from the server's "isInitiator" flag during the credential fetch; stays false when
	 * credentials are already held.
	 */
	public boolean isInitiator;
    private static final String LOG_TAG = "RalriRoVideo";
    private View mainLayout;
    private FrameLayout publisherViewContainer;
    private FrameLayout subscriberViewContainer;
    
    int videoItemID;
    boolean isMeeting;
    /**
     * True between the session's onConnected and onDisconnected; setPublisher creates nothing
     * while it is false.
     */
    boolean sessionInitialized;
    /**
     * Points at the handler of the pending subscriber check and is cleared once the remote view is
     * attached.
     */
    Handler subscriberHandler;
    
    /**
     * Decides whether the publisher is built with video; set from the quality index, from the
     * server's communication method or by SetVideoQuality.
     */
    boolean audioOnly = false;
    
    //OpenTokConfig
	String apiKey;
    String sessionId;
    String token;

	
    //Object that handles video
    Session session = null;
    Publisher publisher = null;
    Subscriber subscriber = null;
    /**
     * Set on entry to setPublisher, even before the session is ready, and cleared on disconnect or
     * when the local stream ends; the subscriber check waits for it.
     */
    public boolean publisherConnected = false;
    public boolean subscriberConnected = false;
    
    //current video settings
    KeyValueModel currentVideoSettings;

    
    //index that stores video quality
    public int videoQualityIndex = 3;
    
    //available video quality settings
    ArrayList<KeyValueModel> availableVideoQualities = new ArrayList<KeyValueModel>();
    ArrayList<Integer> availableFrameRates = new ArrayList<Integer>();
    ArrayList<String> availableResolutions = new ArrayList<String>();

    //Checks the view's visibility regularly and disposes the video once it is no longer shown.
    Handler videoGuiVisibilityCheckerHandler = new Handler();
    Runnable videoGuiVisibilityChecker = new Runnable() {
		@Override
		public void run() {
			// Reposts itself every 100 ms while the view is shown, and disposes everything once
			// the view is detached or hidden.
			if(mainLayout == null || !mainLayout.isShown())
            	Dispose();
            else videoGuiVisibilityCheckerHandler.postDelayed(this, 100L);
		}
	};
    
    
    public GTVideo(View view, FrameLayout pubContainer, FrameLayout subContainer
    		, int videoItemId, boolean isMeeting, String apiKey) {
        this.mainLayout = view;
        this.publisherViewContainer = pubContainer;
        this.subscriberViewContainer = subContainer;
        this.videoItemID = videoItemId;
        this.isMeeting = isMeeting;
        this.apiKey = apiKey;
        Init();
    }
    
    
    
    private void Init(){
        //populate available quality options
        availableResolutions.add("320x240");
        availableResolutions.add("640x480");
        availableResolutions.add("1280x720");
        
        availableFrameRates.add(7);
        availableFrameRates.add(15);
        availableFrameRates.add(30);
        
        // Quality index to frame rate and resolution: 0 is an audio-only placeholder, 1 is 7 fps
        // at 320x240, 2 is 15 fps at 320x240, 3 is 30 fps at 640x480, 4 is 30 fps at 1280x720.
        availableVideoQualities.add(new KeyValueModel(-1, null));
        availableVideoQualities.add(new KeyValueModel(availableFrameRates.get(0), availableResolutions.get(0)));
        availableVideoQualities.add(new KeyValueModel(availableFrameRates.get(1), availableResolutions.get(0)));
        availableVideoQualities.add(new KeyValueModel(availableFrameRates.get(2), availableResolutions.get(1)));
        availableVideoQualities.add(new KeyValueModel(availableFrameRates.get(2), availableResolutions.get(2)));
        
        // Must come after the table is filled, because connectVideo reads the entry at
        // videoQualityIndex.
        connectVideo();
    }
    
    public void Dispose()
    {
    	// Unpublishing and disconnecting come before the fields are nulled, because both read
    	// session, publisher and subscriber.
    	unpublish();
        videoGuiVisibilityCheckerHandler.removeCallbacks(videoGuiVisibilityChecker);
    	disconnectVideo(false);
    	// Null containers keep late stream and subscriber callbacks from adding views.
    	mainLayout = null;
    	this.publisherViewContainer = null;
    	subscriberViewContainer = null;
    	
    	publisher = null;
    	subscriber = null;
    }
    
    public void connectVideo(){
        //set the communication mode and connect to the opentok session
    	currentVideoSettings = availableVideoQualities.get(videoQualityIndex);
    	// With the default index 3 this picks 30 fps at 640x480 with video; index 0 means audio
    	// only.
    	audioOnly = videoQualityIndex <= 0;
    	
    	// Does nothing while a session exists, so a repeated call opens no second connection.
    	if(session == null){
    		if(sessionId == null || token == null){
    			
	    		// Credentials not yet held are fetched from the meeting or chat endpoint, chosen
	    		// by isMeeting, for videoItemID.
	    		Task<JSONObject> server = isMeeting ? MessagesWrapper.getMeetingSessionInfo(videoItemID)
	    				: MessagesWrapper.getChatSessionInfo(videoItemID);
	    		
	    		server.onSuccess(new Continuation<JSONObject, Void>() {
	    		    public Void then(Task<JSONObject> task) throws Exception {
	    		    	try{
	    		    	JSONObject response = task.getResult();
	    		    	sessionId = response.getString("SessionID");
	    		    	token = response.getString("Token");
	    		    	// The server's value replaces the audioOnly set from the quality index
	    		    	// above.
	    		    	int commMethod = response.getInt("CommunicationMethod");
	    		    	// communication methods 1 and 4 carry no video
	    		    	audioOnly = commMethod == 1 || commMethod == 4;
	    		    	isInitiator = response.getBoolean("isInitiator");
	    		    	// Connects only when both values are non-blank; otherwise, as after a
	    		    	// JSONException, no session is created and no hook fires.
	    		    	if(sessionId!= null && sessionId.trim().length() > 0 &&
	    		    			token != null && token.trim().length() > 0){
	    		    		connectSession();
	    		    	}
	    		    	}catch(JSONException e){}
	    		    	
						return null;
	    		    }
	    		});
    		} else {
    			if(sessionId!= null && sessionId.trim().length() > 0 &&
		    			token != null && token.trim().length() > 0){
		    		connectSession();
		    	}
    		}
    	}
    }
    
    public void connectSession(){
    	if(session!= null){
    		// Detaches listeners from the old session so its late callbacks cannot change this
    		// object's state.
    		RemoveVideoEvents();
    	}
    	session = new Session(Globals.appContext, apiKey, sessionId);
    	
    	// Listeners are attached before connect so the connection callbacks reach this object.
    	SetVideoEvents();
        session.connect(token);
    }
    
    private void SetVideoEvents(){
    	session.setConnectionListener(new Session.ConnectionListener() {
			
			@Override
			public void onConnectionDestroyed(Session session, Connection connection) {
				 Log.i(LOG_TAG, "Connection Error");
				 ConnectionDestroyed();
			}
			
			@Override
			public void onConnectionCreated(Session session, Connection connection) {
				Log.i(LOG_TAG, "Connection Created");
			}
		});
    	
    	session.setSessionListener(new Session.SessionListener() {

            @Override
            public void onConnected(Session session) {
                Log.i(LOG_TAG, "Session Connected");
                //reset publisher and subscriber state on every connect
			    publisherConnected = false; subscriberConnected = false;
			    publisher = null; subscriber = null;
            	// Must be set before setPublisher, which returns early while it is false.
            	sessionInitialized = true;
            	setPublisher();
                // The visibility poll starts only once connected, and onDisconnected and Dispose
                // stop it.
                videoGuiVisibilityCheckerHandler.postDelayed(videoGuiVisibilityChecker, 100L);
                SessionConnected();
            }
            
            @Override
            public void onDisconnected(Session session) {
                Log.i(LOG_TAG, "Session Disconnected");
                sessionInitialized = false;
                publisherConnected = false;
                subscriberConnected = false;
                publisher = null;
                subscriber = null;
                videoGuiVisibilityCheckerHandler.removeCallbacks(videoGuiVisibilityChecker);
                // The session field stays set, so connectVideo will not reconnect; only a new
                // connectSession restores events.
                RemoveVideoEvents();
                SessionDisconnected();
            }

            @Override
            public void onStreamReceived(Session session, Stream stream) {
                Log.i(LOG_TAG, "Stream received: " + stream.getStreamId());
                // Keeps one remote view at a time by emptying the container before the new
                // subscriber is made.
                if (subscriberViewContainer != null)
	                subscriberViewContainer.removeAllViews();

                subscriber = new Subscriber(Globals.appContext, stream);
                subscriber.setSubscriberListener(new SubscriberKit.SubscriberListener() {
					
					@Override
					public void onError(SubscriberKit kit, OpentokError error) {
						Log.i(LOG_TAG, "Subscriber Error");
					}
					
					@Override
					public void onDisconnected(SubscriberKit kit) {
						subscriber = null;
						Log.i(LOG_TAG, "Subscriber Disconnected");
						RemoteDestroyed();
					}
					
					@Override
					public void onConnected(SubscriberKit kit) {
						Log.i(LOG_TAG, "Subscriber Connected");

                        // Each connected subscriber gets its own handler, and subscriberHandler
                        // refers to the latest one.
                        final Handler handler = subscriberHandler = new Handler();
                        Runnable subscriberCheck = new Runnable() {
							
							@Override
							public void run() {
								// The remote view is attached only once the local side is up, and
								// until then the check repeats every second. If the publisher is
								// up but the subscriber or container is gone, the check ends
								// without showing anything.
								if(publisherConnected){
									if(subscriber != null && subscriberViewContainer != null){
										subscriberViewContainer.removeAllViews();
										subscriberViewContainer.addView(subscriber.getView());
										subscriberConnected = true;
										RemoteConnected();
		                        		handler.removeCallbacks(this);
		                        		subscriberHandler = null;
									}
                        		} else {
                        			handler.postDelayed(this, 1000L);
                        		}
								
							}
						};
                		handler.postDelayed(subscriberCheck, 1000L);
					}
				});
                subscriber.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                        BaseVideoRenderer.STYLE_VIDEO_FILL);
				
                session.subscribe(subscriber);
            }

            @Override
            public void onStreamDropped(Session session, Stream stream) {
                Log.i(LOG_TAG, "Stream dropped");
                // Only the flag is cleared here; the subscriber's own onDisconnected clears the
                // subscriber field.
                subscriberConnected = false;
                RemoteDestroyed();
            }

            @Override
            public void onError(Session session, OpentokError error) {
                Log.i(LOG_TAG, "Session Error");
            }
        }); 
    }
    
    private void RemoveVideoEvents(){
    	session.setConnectionListener(null);
    	session.setSessionListener(null);
    }
    
    public void disconnectVideo(boolean completely){
    	// Without a session, SessionDisconnected is called directly so subclasses still hear of
    	// it; with one, it arrives through onDisconnected.
    	if (session != null) {
            try{
        		session.unpublish(publisher);
        		session.unsubscribe(subscriber);
                session.disconnect();
            } catch(Exception e){}
    	}
        else SessionDisconnected();
    }
    
    //should be called whenever user decides to change video quality
    public void SetVideoQuality(int qualityIndex){
    	// Ignored until a session exists; the new quality then takes effect by rebuilding the
    	// publisher.
    	if(session != null){
	    	videoQualityIndex = qualityIndex;
    		// For example index 4 selects 30 fps at 1280x720 with video, while index 0 turns video
    		// off and leaves currentVideoSettings unchanged; an index above 4 throws from the list
    		// lookup.
    		if(qualityIndex > 0){
    			audioOnly = false;
	    		currentVideoSettings = availableVideoQualities.get(videoQualityIndex);
	    	} else {
	    		audioOnly = true;
	    	}
	    	
		    // The publisher is recreated with the new setting; the old field is cleared first, since
		    // setPublisher skips creation while it is set.
		    unpublish();
		    publisher = null;
	    	setPublisher();
    	}
    }
    
    public void unpublish(){
    	// Leaves the publisher field set, so a caller that wants a new publisher must clear it as
    	// well.
    	if(session != null && publisher != null)
    		session.unpublish(publisher);
    }
    
    public void setPublisher(){
        publisherConnected = true;
        // Before the session connects this only raises the flag; onConnected calls back here to
        // create the publisher.
        if(!sessionInitialized)
        	return;
        
        // Creates at most one publisher: an existing publisher or a missing container leaves
        // things unchanged.
        if(publisherViewContainer != null && publisher == null){
        	publisherViewContainer.removeAllViews();
	    	// The last argument is the negation of audioOnly at this moment, so the quality or
	    	// server setting then in force decides it.
	    	publisher = new Publisher(Globals.appContext, "", true, !audioOnly);
	
	        publisher.setPublisherListener(new PublisherKit.PublisherListener() {
                @Override
                public void onStreamCreated(PublisherKit kit, Stream stream) {
                    Log.i(LOG_TAG, "Publisher Stream Created");
                    if (publisherViewContainer != null) {
		                publisherViewContainer.removeAllViews();
			        	publisherViewContainer.addView(publisher.getView());
                    }
                    LocalConnected();
                }

                @Override
                public void onStreamDestroyed(PublisherKit kit, Stream stream) {
                	// A publisher replaced by SetVideoQuality reports late and is ignored.
                	if (publisher != null && publisher != kit)
                		return;
                	publisher = null;
                	publisherConnected = false;
                    Log.i(LOG_TAG, "Publisher Stream Destroyed");
                    LocalDestroyed();
                }

				@Override
				public void onError(PublisherKit kit, OpentokError opentokError) {
    				Log.i(LOG_TAG, "Publisher Error: " + opentokError.toString());
				}
            });
            publisher.getRenderer().setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                    BaseVideoRenderer.STYLE_VIDEO_FILL);
            session.publish(publisher);
        }
    }
    
    /**
     * Pause and Resume forward the host's lifecycle to the session and do nothing without one.
     */
    public void Pause(){
        if(session != null)
            session.onPause();

    }

    public void Resume(){
        if(session != null)
            session.onResume();
    }
   
    //to be overridden by the inheriting class
    public void SessionConnected(){}
    /**
     * SessionDisconnected is reached from onDisconnected, or directly from disconnectVideo when no
     * session exists.
     */
    public void SessionDisconnected(){}
    public void RemoteConnected(){}
    public void RemoteDestroyed(){}
    public void LocalConnected(){}
    public void LocalDestroyed(){}
    public void ConnectionDestroyed(){}
}

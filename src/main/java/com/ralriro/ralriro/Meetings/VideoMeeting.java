/*
 * Runs a live meeting screen. It waits for the permission replies, then Init wires up the views,
 * the socket listener, the chat, the video session and a once-a-second timer. Socket commands
 * update the shared counters and pass numeric meeting stages to MeetingStateAction, which shows
 * messages and the extension, payment, end and feedback dialogs, or starts video. countOneSecond
 * reads those same fields to add up session time, redraw the progress bar and, for a coach, report
 * the time and offer to end the session. The lifecycle methods pause, resume and dispose the video
 * and cancel the timer and permission polling.
 */
package com.ralriro.ralriro.Meetings;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonObject;
import com.ralriro.ralriro.Base.GTFragment;
import com.ralriro.ralriro.Chat.ChatContainer;
import com.ralriro.ralriro.Listeners.gtDialogAnswerListener;
import com.ralriro.ralriro.Listeners.gtDialogResultListener;
import com.ralriro.ralriro.Listeners.gtOnServerResponseListener;
import com.ralriro.ralriro.Listeners.gtStripeSubmissionListener;
import com.ralriro.ralriro.Managers.AnalyticsManager;
import com.ralriro.ralriro.Managers.CurrentUserManager;
import com.ralriro.ralriro.Models.Meeting;
import com.ralriro.ralriro.Models.PermissionModel;
import com.ralriro.ralriro.Payments.Payments;
import com.ralriro.ralriro.Payments.StripeForm;
import com.ralriro.ralriro.R;
import com.ralriro.ralriro.Server.MeetingWrapper;
import com.ralriro.ralriro.Server.MessagesWrapper;
import com.ralriro.ralriro.Socket.DataReceivedListener;
import com.ralriro.ralriro.Utils.GTVideo;
import com.ralriro.ralriro.Utils.Globals;
import com.ralriro.ralriro.Utils.GuiFunctions;
import com.ralriro.ralriro.Utils.SafeBundlePutter;
import com.ralriro.ralriro.Utils.gtAnimations;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself in Init as a global layout listener on mainLayout, so onGlobalLayout can hide
 * or show the video when the chat area shrinks.
 */
public class VideoMeeting extends GTFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Set through setModel; it must be set before the view is created, because Init, the socket
     * callbacks and every dialog read meeting.ID.
     */
    Meeting meeting;
    /**
     * The last stage MeetingStateAction acted on, starting at 0; countOneSecond adds time only
     * while it equals 10.
     */
    int currentMeetingState;

    ProgressDialog progressDialog;
    /**
     * Starts at 3, so time is counted only once both video connections are up; a server value from
     * 0 to 2 lets counting go on without them.
     */
    int communicationMethod = 3;
    /**
     * Kept in seconds: the server sends minutes, which are multiplied by 60 when a status report
     * arrives.
     */
    int targetSessionTime;
    /**
     * Seconds counted so far, as a float so that fractions of a tick are kept; server reports can
     * raise it but never lower it.
     */
    float actualSessionTime;
    /**
     * Null whenever counting is off; the first tick that qualifies only sets it, so counting
     * starts from that tick.
     */
    DateTime countingStartTime;
    boolean isMeetingTime;

    GTVideo gtVideo;
    ChatContainer chatContainer;
    DocumentViewerDialog documentViewerDialog;

    RelativeLayout mainLayout;
    TextView timeText;

    ProgressBar timeProgressBar;
    TextView sessionMessage;
    FrameLayout videoContainer;
    /**
     * Set to null on teardown; the null checks before each postDelayed stop the timer from posting
     * itself again.
     */
    Handler handler = new Handler();
    int numberOfUsersConnected;
    /**
     * Set when the end-session prompt is shown, so the timer does not open another prompt on each
     * following tick.
     */
    boolean isEndSessionPopupVisible;

    /**
     * Takes the first three entries of Globals.appPermissions; a model's granted value stays null
     * until a reply for its name comes in.
     */
    PermissionModel[] permissionsNeeded = new PermissionModel[]{Globals.appPermissions.get(0),
            Globals.appPermissions.get(1), Globals.appPermissions.get(2)};
    boolean permissionsForMeetingGranted = false;
    boolean permissionsForMeetingReplied = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asks for the permissions before inflating. If the replies are already recorded, Init
        // runs now; otherwise waitForPermissions polls every 100 ms.
        checkForRequiredPermissions();
        setView(R.layout.video_meeting, inflater);
        if (permissionsForMeetingReplied) {
            Init();
        } else {
            permissionsHandler.postDelayed(waitForPermissions, 100);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Matches each reply to a model by name; grantResults is index-aligned with permissions,
        // and names that no model has are ignored.
        for (int i = 0; i < permissions.length; i++) {
            for (PermissionModel model : permissionsNeeded) {
                if (permissions[i].equals(model.name)) {
                    model.granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            }
        }

        // The loop stops at the first model where the two flags disagree. For example, [denied,
        // unanswered, unanswered] gives granted false and replied true, so a denial counts as a
        // reply and Init still runs, without video.
        boolean allGranted = true;
        boolean didAllRespond = true;
        for (PermissionModel model : permissionsNeeded) {
            allGranted = allGranted && model.granted != null && model.granted;
            didAllRespond = didAllRespond && model.granted != null;
            if (!(allGranted == didAllRespond)) {
                break;
            }
        }
        // Both flags are read by waitForPermissions, and permissionsForMeetingGranted is read by
        // StartVideo.
        permissionsForMeetingGranted = allGranted;
        permissionsForMeetingReplied = didAllRespond;
    }

    Handler permissionsHandler = new Handler();
    /**
     * Checks every 100 ms for permission answers, then calls Init once and stops re-posting.
     */
    Runnable waitForPermissions = new Runnable() {
        @Override
        public void run() {
            if (permissionsForMeetingReplied) {
                Init();
            } else {
                if (permissionsHandler != null) {
                    permissionsHandler.postDelayed(waitForPermissions, 100);
                }
            }
        }
    };

    /**
     * Needs the layout from setView and the meeting from setModel. It looks up the views, shows
     * the waiting message, joins the meeting through the socket, binds the chat, starts the video
     * and then starts the timer.
     */
    private void Init() {
        videoContainer = (FrameLayout) findItemById(R.id.videoChatContainer);
        timeProgressBar = (ProgressBar) findItemById(R.id.timeProgressBar);
        sessionMessage = (TextView) findItemById(R.id.sessionMessage);
        timeText = (TextView) findItemById(R.id.timeText);

        mainLayout = (RelativeLayout) findItemById(R.id.mainLayout);
        // onGlobalLayout uses videoContainer and chatContainer, which are both set here before any
        // layout pass can call back.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Stays until a NumberOfConnectionsChanged report gives a count of at least 2.
        ShowMessageInVideo(GuiFunctions.GetLabel("WaitingForAllUsers"));
        setSocketConnection();

        // After a socket reconnect the meeting is joined again; onDestroyView clears this hook.
        Globals.socket.setOnSocketReconnected(new gtOnServerResponseListener() {
            @Override
            public void onServerResponse(Object data) {
                Globals.socket.connectToMeeting(meeting.ID, true);
            }
        });
        // The chat fragment must be declared in video_meeting, or the Set call and onGlobalLayout
        // will fail.
        chatContainer = (ChatContainer) getChildFragmentManager().findFragmentById(R.id.chatContainer);
        chatContainer.Set(meeting.ID, null);

        // Creates the video only if the permissions were granted; otherwise StartVideo asks for
        // them again.
        StartVideo();

        if (handler != null) {
            // The first tick comes one second later, and countOneSecond then posts itself each
            // second.
            handler.postDelayed(countOneSecond, 1000);
        }
    }

    @Override
    public void checkForRequiredPermissions() {
        checkForPermissions(Arrays.asList(permissionsNeeded));
    }

    /**
     * Installs the listener before calling connectToMeeting, so the listener is in place when the
     * meeting is joined.
     */
    private void setSocketConnection() {
        dataReceivedListener = new DataReceivedListener() {
            @Override
            public void onDataReceived(String source, String command, JsonObject data) {
                // Commands with an empty case, or with no case at all, change nothing.
                switch (command) {
                    case "NumberOfConnectionsChanged":
                        int newCount = data.get("Count").getAsInt();
                        // The screen is updated only when the count changes; a count under 2 also
                        // stops countOneSecond from adding time.
                        if (newCount != numberOfUsersConnected) {
                            numberOfUsersConnected = newCount;
                            if (numberOfUsersConnected < 2) {
                                ShowMessageInVideo(GuiFunctions.GetLabel("WaitingForAllUsers"));
                            } else {
                                HideMessageInVideo();
                            }
                        }
                        break;
                    case "UserDisconnected":
                        // Rejoins only when the user who dropped is the current user; other users
                        // leaving are ignored here.
                        if (data.get("UserID").getAsInt() == CurrentUserManager.getInstance().getUserId()) {
                            Globals.socket.connectToMeeting(meeting.ID, true);
                            System.err.println("I got disconnected. Reconnecting.");
                        }
                        break;
                    case "CommunicationMethodChanged":
                        communicationMethod = data.get("CommunicationMethod").getAsInt();
                        break;
                    case "VideoQualityChanged":
                        break;
                    case "ReconnectCamera":
                        break;
                    case "MeetingStatusReport":
                        // Takes the server time only if it is higher. For example, local 130.4 and
                        // server 120 keeps 130.4, while server 140 sets 140.
                        float newActualSessionTime = data.get("ActualSessionTime").getAsInt();
                        if (newActualSessionTime > actualSessionTime) {
                            actualSessionTime = newActualSessionTime;
                        }
                        // For example, 30 minutes becomes 1800 seconds, which SetTimeBar and the
                        // end prompt compare against.
                        targetSessionTime = data.get("TargetTimeInMinutes").getAsInt() * 60;
                        isMeetingTime = data.get("isMeetingTime").getAsBoolean();

                        // Status reports and stage reports both lead here, so one dispatcher
                        // handles a stage whichever way it arrives.
                        MeetingStateAction(data.get("MeetingStage").getAsInt(),
                                data.get("ExtensionPrice").getAsDouble(),
                                data.get("TimeExtensionInMinutes").getAsInt());
                        break;
                    case "TimeReport":
                        break;
                    case "SessionStageReport":
                        MeetingStateAction(data.get("MeetingStage").getAsInt(),
                                data.get("ExtensionPrice").getAsDouble(),
                                data.get("TimeExtensionInMinutes").getAsInt());
                        break;
                    case "FileChangedReport":
                        break;
                    case "FileViewedReport":
                        // The report carries no link, so openMeetingFile asks the server for the
                        // file now being viewed.
                        openMeetingFile();
                        break;
                }
            }
        };
        Globals.socket.setOnDataReceivedListener(dataReceivedListener);
        Globals.socket.connectToMeeting(meeting.ID, true);
    }

    /**
     * Closes any open viewer first, so only one viewer is shown at a time, and then opens a new
     * one only for a non-empty "val" link. Any exception while reading the result leaves no viewer
     * open.
     */
    private void openMeetingFile() {
        if (documentViewerDialog != null){
            documentViewerDialog.dismiss();
            documentViewerDialog = null;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MeetingWrapper.getViewedFile(meeting.ID, null).onSuccess(new Continuation<JSONObject, Void>() {
                    @Override
                    public Void then(Task<JSONObject> task) {
                        try {
                            String link = task.getResult().getString("val");
                            if (!GuiFunctions.IsNullOrEmptyString(link)) {
                                documentViewerDialog = new DocumentViewerDialog();
                                documentViewerDialog.setWaitText("[OpeningDocument]");
                                documentViewerDialog.setDocumentUrl(link);
                                documentViewerDialog.show(getChildFragmentManager(), null);
                            }
                        } catch (Exception ex) {

                        }
                        return null;
                    }
                });
            }
        });
    }

    @Override
    public void setModel(Object model) {
        super.setModel(model);
        meeting = (Meeting) getModel().get();
    }

    /**
     * Drops reports whose stage matches the last one handled, so a repeated report with a new
     * price or extension length changes nothing. For example, 11 then 11 runs the stage-11 action
     * only once.
     */
    private void MeetingStateAction(int newMeetingStage, final double price, final int timeExtensionInMinutes) {
        // Stage 10 is handled again while the video publisher is not connected yet
        if (newMeetingStage == currentMeetingState && !(newMeetingStage == 10 && (gtVideo == null || !gtVideo.publisherConnected))) {
            return;
        }

        // Stored before the UI work is posted, so countOneSecond and the next report see the new
        // stage right away.
        currentMeetingState = newMeetingStage;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The role decides which side gets each question; the other side only sees a
                // waiting message.
                boolean iAmCoach = CurrentUserManager.getInstance().getIsCoach();
                switch (newMeetingStage) {
                    case 8:
                    case 9:
                    // All four stages resume the call: the message is hidden and StartVideo either
                    // creates the video or publishes again.
                    case 10:
                    case 16:
                        HideMessageInVideo();
                        StartVideo();
                        break;
                    case 11:
                        // Only the non-coach side asks the server whether an extension is
                        // possible. If it is, the user is asked; if not, a stage check is sent.
                        if (!iAmCoach) {
                            ShowMessageInVideo(GuiFunctions.GetLabel("WaitingForApplicantExtensionRequest"));
                            MessagesWrapper.isTimeExtensionPossible(meeting.ID).onSuccess(new Continuation<JSONObject, Void>() {
                                @Override
                                public Void then(Task<JSONObject> task) {
                                    try {
                                        if (task.getResult().getBoolean("val")) {
                                            String extendString = GuiFunctions.GetLabel("ThankYouForTakingSession");
                                            extendString += ".\n\n";
                                            // The extension length replaces the [Min] placeholder,
                                            // so 15 gives "15".
                                            extendString += GuiFunctions.GetLabel("AskForExtension").replace("[Min]", Integer.toString(timeExtensionInMinutes));
                                            ask(extendString, new gtDialogAnswerListener() {
                                                @Override
                                                public void onPositiveAnswer() {
                                                    Globals.socket.extensionAnswer(meeting.ID, true);
                                                }

                                                @Override
                                                public void onNegativeAnswer() {
                                                    Globals.socket.extensionAnswer(meeting.ID, false);
                                                }
                                            });
                                        } else {
                                            Globals.socket.checkMeetingStage(meeting.ID);
                                        }
                                    } catch (JSONException ex) {
                                    }
                                    return null;
                                }
                            });
                        } else {
                            ShowMessageInVideo(GuiFunctions.GetLabel("WaitingForApplicantExtensionRequest"));
                        }
                        break;
                    case 12:
                        ShowMessageInVideo(GuiFunctions.GetLabel("WaitingForCoachExtensionConfirmation"));
                        // The coach gets the question about being available for the extension, and
                        // the answer goes through the same extensionAnswer call.
                        if (iAmCoach) {
                            String extensionConfirmationString = GuiFunctions.GetLabel("ThankYouForGivingSession");
                            extensionConfirmationString += ".\n\n";
                            extensionConfirmationString += GuiFunctions.GetLabel("AvailableForExtension").replace("[Min]", Integer.toString(timeExtensionInMinutes));
                            ask(extensionConfirmationString, new gtDialogAnswerListener() {
                                @Override
                                public void onPositiveAnswer() {
                                    Globals.socket.extensionAnswer(meeting.ID, true);
                                }

                                @Override
                                public void onNegativeAnswer() {
                                    Globals.socket.extensionAnswer(meeting.ID, false);
                                }
                            });
                        }
                        break;
                    case 13:
                        ShowMessageInVideo(GuiFunctions.GetLabel("WaitingForApplicantPayment"));
                        break;
                    case 14:

                        // The non-coach is asked to confirm ending; a negative answer keeps the
                        // session open, and the coach sees no change.
                        if (!iAmCoach) {
                            EndSession(true);
                        }
                        break;
                    case 15:
                        ShowMessageInVideo(GuiFunctions.GetLabel("WaitingForApplicantPayment"));
                        if (!iAmCoach) {
                            String extensionPaymentQuestion = GuiFunctions.GetLabel("PayForTimeExtension");
                            // Double.toString gives the price with at least one decimal place, so
                            // 25 shows as "25.0".
                            extensionPaymentQuestion = extensionPaymentQuestion.replace("[Price]", Double.toString(price));
                            extensionPaymentQuestion = extensionPaymentQuestion.replace("[Min]", Integer.toString(timeExtensionInMinutes));
                            ask(extensionPaymentQuestion, GuiFunctions.GetLabel("Pay"), GuiFunctions.GetLabel("Cancel"), new gtDialogAnswerListener() {
                                @Override
                                public void onPositiveAnswer() {
                                    // The same bundle is logged when Pay is tapped and again when
                                    // the payment result comes back.
                                    final Bundle bundle = new Bundle();
                                    SafeBundlePutter.putDouble(bundle, "Price", price);
                                    SafeBundlePutter.putInt(bundle, "MeetingID", meeting.ID);
                                    SafeBundlePutter.putString(bundle, "MeetingName", meeting.Name);
                                    SafeBundlePutter.putInt(bundle, "CoachUserID", meeting.CoachUserID);
                                    SafeBundlePutter.putInt(bundle, "ApplicantUserID", meeting.ApplicantUserID);
                                    SafeBundlePutter.putString(bundle, "UserName", meeting.UserName);
                                    AnalyticsManager.getInstance().logEvent("VideoMeeting_PayForExtension", bundle);
                                    StripeForm stripeForm = new StripeForm();
                                    stripeForm.setOnStripeSubmissionListener(new gtStripeSubmissionListener() {
                                        @Override
                                        public void onSubmitted(String token, int month, int year, String code) {
                                            // The progress dialog is stored in the field so that
                                            // onPaymentResult can dismiss it after sending the
                                            // result to the socket.
                                            progressDialog = GuiFunctions.showProgressDialog(getActivity());
                                            new Payments() {
                                                @Override
                                                public void onPaymentResult(String response) {
                                                    AnalyticsManager.getInstance().logEvent("VideoMeeting_PayForExtension_GotToken", bundle);
                                                    Globals.socket.payForExtension(meeting.ID, response);
                                                    progressDialog.dismiss();
                                                    progressDialog = null;
                                                }
                                            }.PayWithStripe(token, month, year, code);
                                            Globals.socket.confirmExtensionPayment(meeting.ID);
                                        }
                                    });
                                    stripeForm.show(price, getFragmentManager(), "");
                                }

                                @Override
                                public void onNegativeAnswer() {
                                    // Choosing Cancel ends the session at once, without the
                                    // confirmation that stage 14 asks for.
                                    EndSession(false);
                                }
                            });
                        }
                        break;
                    case 18:
                        ShowMessageInVideo(GuiFunctions.GetLabel("SessionEnded"));
                        if (!iAmCoach) {
                            // The non-coach rates the meeting first, and when that dialog returns
                            // a result the post-meeting action dialog opens; the coach sees a
                            // summary instead.
                            MeetingFeedback meetingFeedback = new MeetingFeedback();
                            meetingFeedback.setOnDialogResultListener(new gtDialogResultListener() {
                                @Override
                                public void onResult(Object data) {
                                    ApplicantPostMeetingAction applicantPostMeetingAction = new ApplicantPostMeetingAction();
                                    applicantPostMeetingAction.setModel(meeting);
                                    applicantPostMeetingAction.show(getFragmentManager(), null);
                                }
                            });
                            meetingFeedback.Init(meeting.ID);
                            meetingFeedback.show(getFragmentManager(), "Meeting feedback");
                        } else {
                            MeetingSummary meetingSummary = new MeetingSummary();
                            meetingSummary.Init(meeting.ID);
                            meetingSummary.show(getFragmentManager(), "Meeting feedback");
                        }
                        break;
                    case 21:
                        ShowMessageInVideo(GuiFunctions.GetLabel("SessionEnded"));
                        break;
                }
            }
        });
    }

    /**
     * Counts only with at least two users in stage 10, and either a communication method from 0 to
     * 2 or both video connections up. When any condition fails, the start time is cleared, so the
     * paused time is never added.
     */
    private Runnable countOneSecond = new Runnable() {
        public void run() {
            if (numberOfUsersConnected >= 2 && currentMeetingState == 10 &&
                    ((communicationMethod > -1 && communicationMethod <= 2) ||
                            (gtVideo != null && gtVideo.publisherConnected && gtVideo.subscriberConnected))) {
                // Add elapsed time to meeting time
                if (countingStartTime == null) {
                    countingStartTime = new DateTime();
                } else {
                    DateTime currentTime = new DateTime();
                    // Adds the real time since the last tick; for example, ticks at 1000 ms and
                    // 2003 ms add 1.003 seconds, so a late tick causes no drift.
                    actualSessionTime += (currentTime.getMillis() - countingStartTime.getMillis()) / 1000F;
                    countingStartTime = currentTime;
                }
                SetTimeBar();
            } else {
                countingStartTime = null;
            }

            // Only the coach reports time to the server, and does so every tick, even while
            // counting is paused.
            if (CurrentUserManager.getInstance().getIsCoach()) {
                SetSessionTime();
                // The prompt opens once the target is reached; a negative answer leaves the flag
                // set, so it does not open again.
                if (actualSessionTime >= targetSessionTime &&
                        currentMeetingState == 10 &&
                        !isEndSessionPopupVisible) {
                    isEndSessionPopupVisible = true;
                    ask("[ClickToEndSession]", GuiFunctions.GetString("Ok"), null, new gtDialogAnswerListener() {
                        @Override
                        public void onPositiveAnswer() {
                            Globals.socket.setAsPostMeeting(meeting.ID);
                            isEndSessionPopupVisible = false;
                        }

                        @Override
                        public void onNegativeAnswer() {

                        }
                    });
                }
            }
            // The checks need an exact match: with a target of 1800, the one-minute notice shows
            // only when the time is exactly 1740.0. These notices hide themselves after 5 seconds.
            if (actualSessionTime == targetSessionTime - 60) {
                ShowMessageInVideo(GuiFunctions.GetLabel("MinutesLeft").replace("[MIN]", "1"), true);
            } else if (actualSessionTime == targetSessionTime - 120) {
                ShowMessageInVideo(GuiFunctions.GetLabel("MinutesLeft").replace("[MIN]", "2"), true);
            } else if (actualSessionTime == targetSessionTime - 300) {
                ShowMessageInVideo(GuiFunctions.GetLabel("MinutesLeft").replace("[MIN]", "5"), true);
            }
            // Posts itself again each second until a teardown method sets handler to null.
            if (handler != null) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void SetSessionTime() {
        // Rounds the float to the nearest whole second, so 59.5 is sent as 60.
        Globals.socket.setSessionTime(meeting.ID, Math.round(actualSessionTime), isMeetingTime);
    }

    private void SetTimeBar() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scales the time to the bar's maximum; with a maximum of 100, 900 of 1800
                    // seconds gives 50. A target of 0 makes the division infinite or NaN, which
                    // the int cast turns into Integer.MAX_VALUE or 0.
                    int progress = (int) ((double) actualSessionTime / targetSessionTime * timeProgressBar.getMax());
                    timeProgressBar.setProgress(progress);
                    String actualTimeString = GuiFunctions.getTimeString(Math.round(actualSessionTime));
                    String sessionTimeString = GuiFunctions.getTimeString(targetSessionTime);
                    timeText.setText(actualTimeString + " - " + sessionTimeString);
                }
            });
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gtVideo != null) {
            // Keeps the video paused while the fragment is not in the foreground; onResume resumes
            // it.
            gtVideo.Pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gtVideo != null) {
            gtVideo.Resume();
        }
    }

    @Override
    public void onDestroyView() {
        if (gtVideo != null) {
            // Lifecycle callbacks run on the UI thread, so runOnUiThread runs Dispose right away,
            // before the next line clears the field.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gtVideo.Dispose();
                }
            });
        }
        gtVideo = null;
        if (handler != null) {
            // Removes any pending tick and nulls the handler, so a tick already running will not
            // post another.
            handler.removeCallbacks(countOneSecond);
            handler = null;
        }
        // Stops rejoining after reconnects once the view is gone.
        Globals.socket.setOnSocketReconnected(null);
        // Stops waiting for permission answers, so Init cannot run on the destroyed view.
        permissionsHandler.removeCallbacks(waitForPermissions);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (gtVideo != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gtVideo.Dispose();
                }
            });
        }
        gtVideo = null;
        if (handler != null) {
            handler.removeCallbacks(countOneSecond);
            handler = null;
        }
        super.onDestroy();
    }

    private void StartVideo() {
        // Without the permissions no video is made, and the request is sent again instead.
        if (permissionsForMeetingGranted) {
            if (gtVideo == null) {
                // Builds the video only once. Later calls to StartVideo, such as repeated stage-10
                // reports, only publish again while the publisher is not connected.
                gtVideo = new GTVideo(findItemById(R.id.mainLayout),
                        (FrameLayout) findItemById(R.id.publisherContainer),
                        (FrameLayout) findItemById(R.id.subscriberContainer),
                        meeting.ID, true, Globals.OpentokKey) {
                    @Override
                    public void SessionConnected() {
                        // When the video session connects, the meeting is joined again through the
                        // socket; the meeting check guards against the model being unset.
                        if (meeting != null) {
                            Globals.socket.connectToMeeting(meeting.ID, true);
                        }
                    }
                };
            } else if (!gtVideo.publisherConnected) {
                gtVideo.setPublisher();
            }
        } else {
            checkForRequiredPermissions();
        }
    }

    @Override
    public void onGlobalLayout() {
        if (mainLayout != null) {
            // Treats a loss of more than a third of the root height as an open keyboard. For
            // example, a root of 1800 and a main layout of 1100 leave 700, which is over 600, so
            // the video is hidden.
            int heightDiff = mainLayout.getRootView().getHeight() - mainLayout.getHeight();
            if (heightDiff > mainLayout.getRootView().getHeight() / 3) { // if more than 33% of the screen, its probably a keyboard...
                videoContainer.setVisibility(View.GONE);
            } else {
                videoContainer.setVisibility(View.VISIBLE);
            }
            // Scrolls the chat on every layout pass, so the newest message stays visible when the
            // keyboard opens or closes.
            chatContainer.scrollToBottom();
        }
    }

    void ShowMessageInVideo(String text) {
        // Without the flag the message stays until it is hidden or replaced.
        ShowMessageInVideo(text, false);
    }

    void ShowMessageInVideo(final String text, final boolean hideAfter5Seconds) {
        // Null or empty text fades the message out instead; unlike the show path, that fade runs
        // on the calling thread.
        if (!GuiFunctions.IsNullOrEmptyString(text)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sessionMessage.setText(text);
                    gtAnimations.fadeInView(sessionMessage);
                    if (hideAfter5Seconds) {
                        // After 5 seconds this hides whatever message is then showing, even if a
                        // newer one has replaced it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HideMessageInVideo();
                            }
                        }, 5000);
                    }
                }
            });
        } else {
            gtAnimations.fadeOutView(sessionMessage);
        }
    }

    void HideMessageInVideo() {
        // Posted to the UI thread because socket callbacks call it from the listener.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gtAnimations.fadeOutView(sessionMessage);
            }
        });
    }

    /**
     * When askFirst is true, the user is asked before ending, and a negative answer does nothing.
     * When false, the session ends at once.
     */
    public void EndSession(boolean askFirst) {
        // Stage 14 calls this with askFirst true, and Cancel on the stage-15 payment question
        // calls it with false; both paths send endSession for the meeting.
        if (askFirst) {
            ask(GuiFunctions.GetLabel("DoYouWantToEndSession"), new gtDialogAnswerListener() {
                @Override
                public void onPositiveAnswer() {
                    Globals.socket.endSession(meeting.ID);
                }

                @Override
                public void onNegativeAnswer() {

                }
            });
        } else {
            Globals.socket.endSession(meeting.ID);
        }

    }
}

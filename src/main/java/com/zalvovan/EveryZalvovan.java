/*
 * Exposes two asynchronous queries, one for the current user's profile and one for their friend
 * lists, plus a profile value type that can be filled from JSON. Each request logs the call and
 * then reads the current activity from ActivityManager. Without an activity it answers at once on
 * the calling thread with an error Result and empty data. With one it passes the application
 * context and a wrapping listener to the EveryZalvovanImpl singleton, which logs the reply and
 * forwards it through runOnUiThread of the activity captured at request time.
 */
package com.zalvovan;

import android.app.Activity;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.everynetmarble.EveryZalvovanImpl;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EveryZalvovan {
    static final String TAG = EveryZalvovan.class.getName();

    public static final String CHANNEL_NAME = "EveryZalvovan";

    public interface RequestMyProfileListener {
        void onReceived(Result result, EveryZalvovanProfile profile);
    }

    public static void requestMyProfile(final RequestMyProfileListener listener) {
        String parameterFormat = "Parameters\nlistener : " + listener;
        Log.APICalled("void EveryZalvovan.requestMyProfile()", parameterFormat);
        Log.d(TAG, parameterFormat);

        // A null activity means the request is not sent at all, so the error branch replies
        // immediately without any backend call.
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            // The failure reply pairs this fixed code and message with a default profile whose
            // fields are all null, so the listener still receives a non-null profile object.
            Result result = new Result(196610, "Activity is null");
            EveryZalvovanProfile profile = new EveryZalvovanProfile();

            String callbackFormat = result + "\nprofile : " + profile;
            Log.d(TAG, "requestMyProfile_callback " + callbackFormat);

            Log.APICallback("void EveryZalvovan.requestMyProfile()", callbackFormat);

            // A null listener is allowed: the call is still logged but nothing is delivered.
            if (listener != null) {
                listener.onReceived(result, profile);
            }
        } else {
            // The activity is copied into a final local so the anonymous listener can post back to
            // its UI thread even if ActivityManager later holds a different activity.
            final Activity finalActivity = activity;
            RequestMyProfileListener requestMyProfileListener = new RequestMyProfileListener() {
                @Override
                public void onReceived(final Result result, final EveryZalvovanProfile profile) {
                    String callbackFormat = result + "\nprofile : " + profile;
                    Log.d(TAG, "requestMyProfile_callback " + callbackFormat);

                    Log.APICallback("void EveryZalvovan.requestMyProfile()", callbackFormat);

                    if (listener != null) {
                        // The backend reply may arrive on another thread; runOnUiThread runs the
                        // caller's listener on the main thread, directly if already on it.
                        finalActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onReceived(result, profile);
                            }
                        });
                    }
                }
            };

            // The request itself uses the application context, so only the delivery of the reply
            // depends on the captured activity.
            EveryZalvovanImpl.getInstance().requestMyProfile(activity.getApplicationContext(), requestMyProfileListener);
        }
    }

    public interface RequestFriendsListener {
        void onReceived(Result result, List<EveryZalvovanProfile> appBuddyList, List<EveryZalvovanProfile> buddyList);
    }

    public static void requestFriends(final RequestFriendsListener listener) {
        String parameterFormat = "Parameters\nlistener : " + listener;
        Log.APICalled("void EveryZalvovan.requestFriends()", parameterFormat);
        Log.d(TAG, parameterFormat);

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null ) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, "Activity is null");
            List<EveryZalvovanProfile> buddyList = new ArrayList<EveryZalvovanProfile>();
            List<EveryZalvovanProfile> appBuddyList = new ArrayList<EveryZalvovanProfile>();

            String callbackFormat = result + "\nappBuddyList : " + appBuddyList + "\nbuddyList : " + buddyList;
            Log.d(TAG, "requestFriends_callback " + callbackFormat);

            Log.APICallback("void EveryZalvovan.requestFriends()", callbackFormat);

            if (listener != null) {
                // The caller gets two newly created empty lists, in the app-buddy then buddy order
                // the interface declares.
                listener.onReceived(result, new ArrayList<EveryZalvovanProfile>(), new ArrayList<EveryZalvovanProfile>());
            }
        } else {
            final Activity finalActivity = activity;
            RequestFriendsListener requestFriendsListener = new RequestFriendsListener() {
                @Override
                public void onReceived(final Result result, final List<EveryZalvovanProfile> appBuddyList, final List<EveryZalvovanProfile> buddyList) {
                    String callbackFormat = result + "\nappBuddyList : " + appBuddyList + "\nbuddyList : " + buddyList;
                    Log.d(TAG, "requestMyProfile_callback " + callbackFormat);

                    Log.APICallback("void EveryZalvovan.requestFriends()", callbackFormat);

                    if (listener != null) {
                        finalActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onReceived(result, appBuddyList, buddyList);
                            }
                        });
                    }
                }
            };
            EveryZalvovanImpl.getInstance().requestFriends(activity.getApplicationContext(), requestFriendsListener);
        }
    }

    public static void setEnableAuthenticationView(boolean enableAuthenticationView) {

    }

    /**
     * Holds one user's profile. Every field starts null and stays so until it is set, except that
     * the JSON constructor fills every field but playerID.
     */
    public static class EveryZalvovanProfile {
        private String playerID;
        private String everyZalvovanID;
        private String nickname;
        private String statusMessage;
        private String profileImageURL;
        private String profileThumbnailImageURL;

        public EveryZalvovanProfile() {

        }

        /**
         * Reads the keys cn, nickname, introduceText, profileImage and profileThumbnailImage.
         * optString gives an empty string for a missing key, so these fields are non-null after
         * this constructor, while playerID is left for setPlayerID. A null json throws at the
         * first log line.
         */
        public EveryZalvovanProfile(JSONObject json) {
            Log.v(TAG, "json = " + json.toString());
            this.everyZalvovanID = json.optString("cn");
            this.nickname = json.optString("nickname");
            this.statusMessage = json.optString("introduceText");
            this.profileImageURL = json.optString("profileImage");
            this.profileThumbnailImageURL = json.optString("profileThumbnailImage");
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }
        public String getPlayerID() {
            return this.playerID;
        }

        public void setEveryZalvovanID(String everyZalvovanID) {
            this.everyZalvovanID = everyZalvovanID;
        }
        public String getEveryZalvovanID() {
            return this.everyZalvovanID;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
        public String getNickname() {
            return this.nickname;
        }

        public void setProfileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
        }
        public String getProfileImageURL() {
            return this.profileImageURL;
        }

        public void setProfileThumbnailImageURL(String profileThumbnailImageURL) {
            this.profileThumbnailImageURL = profileThumbnailImageURL;
        }
        public String getProfileThumbnailImageURL() {
            return this.profileThumbnailImageURL;
        }

        public void setStatusMessage(String statusMessage) {
            this.statusMessage = statusMessage;
        }
        public String getStatusMessage() {
            return this.statusMessage;
        }

        /**
         * Lists all six fields, and unset ones print as null; for example, a default profile
         * prints playerID=null,everyZalvovanID=null and so on.
         */
        @Override
        public String toString() {
            return new StringBuffer().append("EveryZalvovanProfile{")
                    .append("playerID=").append(this.playerID)
                    .append(",everyZalvovanID=").append(this.everyZalvovanID)
                    .append(",nickname=").append(this.nickname)
                    .append(",profileImageURL=").append(this.profileImageURL)
                    .append(",profileThumbnailImageURL=").append(this.profileThumbnailImageURL)
                    .append(",statusMessage=").append(this.statusMessage)
                    .append("}")
                    .toString();
        }
    }
}

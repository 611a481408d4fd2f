/*
 * Requests the current user's Twitter profile and defines the plain data holder returned with it.
 * requestMyProfile needs an activity from ActivityManager. Without one it answers at once on the
 * calling thread with a failure Result and an empty profile. With one it wraps the listener in
 * UiThreadProfileListener, which logs the outcome and reposts it to that activity's UI thread, and
 * passes the wrapper to TwitterImpl.
 */
package com.zalvovan;

import android.app.Activity;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.twitter.TwitterImpl;
import com.twitter.sdk.android.core.models.User;

public class Twitter {
    static final String TAG = Twitter.class.getSimpleName();

    public static void requestMyProfile(RequestMyProfileListener listener) {
        String _calledParams =
                "Parameters" +
                        "\nlistener : " + listener;
        Log.APICalled("void Twitter.requestMyProfile()", _calledParams);
        Log.d(TAG, _calledParams);

        // A null activity means no session activity is registered, so no request is made.
        Activity _activity = ActivityManager.getInstance().getActivity();
        if (_activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            // Failure result with a fixed error code; the profile sent with it has every field
            // null.
            Result _result = new Result(196610, "Activity is null");
            TwitterProfile _profile = new TwitterProfile();
            String _return =
                    _result + "\n" +
                            "profile: " + _profile;
            Log.d(TAG, "requestMyProfile_callback " + _return);
            Log.APICallback("void Twitter.requestMyProfile()", _return);
            if (listener != null) {
                // Delivered synchronously on the caller's thread, unlike the success path, with a
                // fresh empty profile rather than the logged one.
                listener.onReceived(_result, new TwitterProfile());
            }
        } else {
            // Wrapped even when listener is null; the wrapper still logs the callback and only
            // skips delivery.
            UiThreadProfileListener _listener = new UiThreadProfileListener(listener, _activity);
            TwitterImpl.getInstance().requestMyProfile(_listener);
        }
    }

    public interface RequestMyProfileListener {

        void onReceived(Result result, TwitterProfile profile);
    }

    /**
     * Mutable holder for profile fields; the no-argument form leaves every field null, which is
     * what the failure path returns.
     */
    public static class TwitterProfile {

        private String playerID;
        private String twitterID;
        private String nickname;
        private String profileImageURL;
        private String formattedScreenName;

        public TwitterProfile() {
        }

        /**
         * Copies fields from the SDK user, turning the numeric id into a string (id 12345 becomes
         * "12345"); playerID comes from the caller, not from the user.
         */
        public TwitterProfile(User twitterUser, String playerID){
            this.playerID = playerID;
            this.twitterID = String.valueOf(twitterUser.id);
            this.nickname = twitterUser.name;
            this.profileImageURL = twitterUser.profileImageUrl;
            this.formattedScreenName = twitterUser.screenName;
        }

        public String getPlayerID(){
            return playerID;
        }

        public void setPlayerID(String playerID){
            this.playerID = playerID;
        }

        public String getTwitterID(){
            return twitterID;
        }

        public void setTwitterID(String twitterID){
            this.twitterID = twitterID;
        }

        public String getNickname(){
            return nickname;
        }

        public void setNickname(String nickname){
            this.nickname = nickname;
        }

        public String getProfileImageURL(){
            return profileImageURL;
        }

        public void setProfileImageURL(String profileImageURL){
            this.profileImageURL = profileImageURL;
        }

        public String getFormattedScreenName(){
            return formattedScreenName;
        }

        public void setFormattedScreenName(String formattedScreenName){
            this.formattedScreenName = formattedScreenName;
        }

        /**
         * Used in the callback log lines; null fields print as "null".
         */
        public String toString() {
            return new StringBuffer().append("TwitterProfile{")
                                 .append("playerID=").append(playerID)
                                 .append(",twitterID=").append(twitterID)
                                 .append(",nickname=").append(nickname)
                                 .append(",profileImageURL=").append(profileImageURL)
                                 .append(",formattedScreenName=").append(formattedScreenName)
                                 .append("}")
                                 .toString();
        }
    }
}

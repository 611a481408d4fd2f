package com.zalvovan;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.googleplus.GooglePlusImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides methods for the Google+ profile, friends and API client.
 */
public class GooglePlus {
	/**
	 * Channel key under which this class is identified.
	 */
	public static final String CHANNEL_NAME = "GooglePlus";

    static final String TAG = GooglePlus.class.getName();

    /**
     * Read through getAddPlusScope(); assigning it directly skips the before/after logging done by
     * setAddPlusScope().
     */
    public static boolean ADD_PLUS_SCOPE = false;

    /**
     * Provides information of a Google+ profile.
     */
    public static class GooglePlusProfile {
        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }
        public String getPlayerID() {
            return playerID;
        }
        private String playerID;

        public void setGooglePlusID(String googlePlusID) {
            this.googlePlusID = googlePlusID;
        }
        public String getGooglePlusID() {
            return googlePlusID;
        }
        private String googlePlusID;

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
        public String getNickname() {
            return nickname;
        }
        private String nickname;

        public void setProfileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
        }
        public String getProfileImageURL() {
            return profileImageURL;
        }
        private String profileImageURL;

        public GooglePlusProfile() {}

        /**
         * Leaves playerID null; the Games player id from getPlayerId() goes into googlePlusID
         * instead.
         */
        public GooglePlusProfile(Player player) {
            this.googlePlusID = player.getPlayerId();
            this.nickname = player.getDisplayName();
            this.profileImageURL = player.getIconImageUrl();
        }

        @Override
        public String toString() {
            // Null fields print as "null", e.g. "GooglePlusProfile{playerID=null,...}".
            return new StringBuffer()
            .append("GooglePlusProfile")
            .append("{")
            .append("playerID").append("=").append(playerID)
            .append(",")
            .append("googlePlusID").append("=").append(googlePlusID)
            .append(",")
            .append("nickname").append("=").append(nickname)
            .append(",")
            .append("profileImageURL").append("=").append(profileImageURL)
            .append("}")
            .toString();
        }

    }

    /**
     * Defines a set of callback methods to refer the process of requesting my profile.
     */
    public static interface RequestMyProfileListener {
        /**
         * Called when the process of {@link #requestMyProfile} is completed.
         *
         * @param result The result of requesting the profile.
         * @param profile The profile that results from requesting the profile.
         */
        void onReceived(Result result, GooglePlusProfile profile);
    }

    /**
     * Requests my profile.
     *
     * @param listener A set of callback methods to refer the process of requesting my profile.
     */
	public static void requestMyProfile(RequestMyProfileListener listener) {
    	// Final copy so the anonymous listener and Runnable below can capture it.
    	final RequestMyProfileListener l = listener;

    	final String params = "Parameters\n"
    		+ "listener : " + listener;
		Log.APICalled("void GooglePlus.requestMyProfile()", params);

        Log.d(TAG, params);

        // The activity is needed to post the result to its UI thread; without one the request
        // fails at once.
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            // On this path the listener runs synchronously on the caller's thread, not on the UI
            // thread.
            Result result = new Result(196610, "Activity is null");
            GooglePlusProfile profile = new GooglePlusProfile();

        	final String callbackParams = result
                + "\nprofile : " + profile;
    		Log.d(TAG, "requestMyProfile_callback " + callbackParams);
    		Log.APICallback("void GooglePlus.requestMyProfile()", callbackParams);

        	if (l != null) {
        		// Receives a fresh empty profile with all fields null, not the instance that was
        		// logged.
        		l.onReceived(result, new GooglePlusProfile());
        	}
        }
        else {
	    	// Wrapper that logs the result, then hands it to the caller's listener on the UI
	    	// thread of the activity taken at request time.
	    	RequestMyProfileListener _l = new RequestMyProfileListener() {
	    		@Override
	    		public void onReceived(final Result result, final GooglePlusProfile profile) {
		        	final String callbackParams = result
		                + "\nprofile : " + profile;
		    		Log.d(TAG, "requestMyProfile_callback " + callbackParams);
		    		Log.APICallback("void GooglePlus.requestMyProfile()", callbackParams);

		    		// With a null listener the result is still logged but nothing else happens.
		    		if (l != null) {
		        		activity.runOnUiThread(new Runnable() {
		        			@Override
		        			public void run() {
		        				l.onReceived(result, profile);
		        			}
		        		});
		        	}
		    	}
	    	};

	    	// Only the application context is passed on; the activity is kept solely for
	    	// runOnUiThread.
	    	GooglePlusImpl.getInstance().requestMyProfile(activity.getApplicationContext(), _l);
        }
    }

    /**
     * Defines a set of callback methods to refer the process of requesting friends.
     */
    public static interface RequestFriendsListener {
        /**
         * Called when the process of {@link #requestFriends} is completed.
         *
         * @param result The result of requesting friends.
         * @param appBuddyList The app buddy list that results from requesting friends.
         * @param buddyList The buddy list that results from requesting friends.
         */
        void onReceived(Result result
        		, List<GooglePlusProfile> appBuddyList
        		, List<GooglePlusProfile> buddyList);
    }

    /**
     * Requests friends.
     *
     * @param listener A set of callback methods to refer the process of requesting friends.
     */
	public static void requestFriends(RequestFriendsListener listener) {
    	// Final copy so the anonymous listener and Runnable below can capture it.
    	final RequestFriendsListener l = listener;

    	final String params = "Parameters\n"
    		+ "listener : " + listener;
		Log.APICalled("void GooglePlus.requestFriends()", params);

        Log.d(TAG, params);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            // Failure path: both lists are empty, never null, and the listener runs synchronously
            // on the caller's thread.
            Result result = new Result(196610, "Activity is null");
            List<GooglePlusProfile> appBuddyList = new ArrayList<GooglePlusProfile>();
            List<GooglePlusProfile> buddyList = new ArrayList<GooglePlusProfile>();

        	final String callbackParams = result
               	+ "\nappBuddyList : " + appBuddyList
            	+ "\nbuddyList : " + buddyList;
    		Log.d(TAG, "requestFriends_callback " + callbackParams);
    		Log.APICallback("void GooglePlus.requestFriends()", callbackParams);

        	if (l != null) {
        		l.onReceived(result, appBuddyList, buddyList);
        	}
        }
        else {
	    	// Wrapper that logs the result, then hands it to the caller's listener on the UI
	    	// thread of the activity taken at request time.
	    	RequestFriendsListener _l = new RequestFriendsListener() {
	    		@Override
	        	public void onReceived(final Result result
	            		, final List<GooglePlusProfile> appBuddyList
	            		, final List<GooglePlusProfile> buddyList) {
		        	final String callbackParams = result
		        	   	+ "\nappBuddyList : " + appBuddyList
		            	+ "\nbuddyList : " + buddyList;
		    		Log.d(TAG, "requestFriends_callback " + callbackParams);
		    		Log.APICallback("void GooglePlus.requestFriends()", callbackParams);

	            	if (l != null) {
		        		activity.runOnUiThread(new Runnable() {
		        			@Override
		        			public void run() {
		        				l.onReceived(result, appBuddyList, buddyList);
		        			}
		        		});
		        	}
		    	}
	    	};

	    	// Only the application context is passed on; the activity is kept solely for
	    	// runOnUiThread.
	    	GooglePlusImpl.getInstance().requestFriends(activity.getApplicationContext(), _l);
        }
    }

    /**
     * Gets a hint for the connection to Google+.
     *
     * @return A hint for the connection to Google+.
     */
	public static Bundle getConnectionHint() {
		Log.APICalled("Bundle GooglePlus.getConnectionHint()", null);

		// Returned as GooglePlusImpl holds it, with no activity check and no copy made here.
		Bundle connectionHint = GooglePlusImpl.getInstance().getConnectionHint();

		final String params = "connectionHint : " + connectionHint;
		Log.d(TAG, params);

		Log.APIReturn("Bundle GooglePlus.getConnectionHint()", params);

		return connectionHint;
	}

    /**
     * Gets an API client for Google+.
     *
     * @return An API client for Google+.
     */
	public static GoogleApiClient getGoogleAPIClient() {
		Log.APICalled("GoogleApiClient GooglePlus.getGoogleAPIClient()", null);

		// The client can be null, so isConnected() is only logged when one exists; null is
		// returned to the caller as is.
		GoogleApiClient googleApiClient = GooglePlusImpl.getInstance().getGooglePlusClient();

		if (googleApiClient != null) {
			Log.v(TAG, "googleApiClient.isConnected() : " + googleApiClient.isConnected());
		}

		final String params = "googleApiClient : " + googleApiClient;
		Log.d(TAG, params);

		Log.APIReturn("GoogleApiClient GooglePlus.getGoogleAPIClient()", params);

		return googleApiClient;
	}

	/**
	 * Logs through android.util.Log rather than the package Log, so no APICalled entry is written
	 * for this call.
	 */
	public static void setAddPlusScope(boolean addPlusScope) {
		android.util.Log.i(TAG, "GooglePlus.addPlusScope(" + addPlusScope + ")");

		android.util.Log.i(TAG, "addPlusScope(before) " + ADD_PLUS_SCOPE);
		ADD_PLUS_SCOPE = addPlusScope;
		android.util.Log.i(TAG, "addPlusScope(after) " + ADD_PLUS_SCOPE);
	}

	public static boolean getAddPlusScope() {
		return ADD_PLUS_SCOPE;
	}
}

package com.zalvovan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.facebook.FacebookImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Facebook
 *
 */
public class Facebook {
    /**
     * Channel name for Facebook
     */
    public static final String CHANNEL_NAME = "Facebook";

    /**
     * Tag name
     */
    static final String TAG = Facebook.class.getName();

    /**
     * Gets My profile.
     *
     * @param listener Callback for the result of this call
     */
    public static void requestMyProfile(final RequestMyProfileListener listener) {
        final String paramString = "Parameters\n" + "listener : " + listener;
        Log.APICalled("void Facebook.requestMyProfile()", paramString);

        Log.d(TAG, paramString);
        final Activity activity = ActivityManager.getInstance().getActivity();
        // With no current activity the listener is called synchronously on the caller's thread,
        // before this method returns. With an activity it is called later on the UI thread.
        // Callers must handle both cases.
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            // Every method in this class reports a missing activity with this same code and
            // message.
            final Result result = new Result(196610, "Activity is null");
            FacebookProfile profile = new FacebookProfile();

            final String logStr = result + "\n" + "profile : " + profile;
            Log.d(TAG, "requestMyProfile_callback " + logStr);
            Log.APICallback("void Facebook.requestMyProfile()", logStr);
            if (listener != null) {
                // The listener gets a new empty profile, so getters return empty strings rather
                // than null.
                listener.onReceived(result, new FacebookProfile());
            }
        } else {
            // The activity is captured now and used for the UI-thread hop, even if ActivityManager
            // holds a different activity when the result arrives.
            FacebookImpl.getInstance().requestMyProfile(new RequestMyProfileListener() {
                @Override
                public void onReceived(final Result result, final FacebookProfile profile) {
                    // Logging runs on whatever thread FacebookImpl calls back on. Only the
                    // listener call is moved to the UI thread.
                    final String logStr = result + "\n" + "profile : " + profile;
                    Log.d(TAG, "requestMyProfile_callback " + logStr);
                    Log.APICallback("void Facebook.requestMyProfile()", logStr);
                    // A null listener is allowed; the result is still logged and then dropped.
                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onReceived(result, profile);
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Gets the friends who are using the application.
     *
     * @param listener Callback for the result of this call
     */
    public static void requestFriends(final RequestFriendsListener listener) {
        final String paramString = "Parameters\n" + "listener : " + listener;
        Log.APICalled("void Facebook.requestFriends()", paramString);
        Log.d(TAG, paramString);
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");
            List<FacebookProfile> facebookProfileList = new ArrayList<FacebookProfile>();
            final String logStr = result + "\n" + "facebookProfileList : " + facebookProfileList;
            Log.d(TAG, "requestFriends_callback " + logStr);
            Log.APICallback("void Facebook.requestFriends()", logStr);
            if (listener != null) {
                // A non-null empty list is passed, so callers can iterate without a null check.
                listener.onReceived(result, new ArrayList<FacebookProfile>());
            }
        } else {
            FacebookImpl.getInstance().requestFBFriends(new RequestFriendsListener() {
                @Override
                public void onReceived(final Result result, final List<FacebookProfile> facebookProfileList) {
                    final String logStr = result + "\n" + "facebookProfileList : " + facebookProfileList;
                    Log.d(TAG, "requestFriends_callback " + logStr);
                    Log.APICallback("void Facebook.requestFriends()", logStr);
                    if (listener != null) {
                        // The list reference from FacebookImpl is passed through as is, so the
                        // listener sees the same list object.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onReceived(result, facebookProfileList);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Invites facebook friends who are not using the application.
     *
     * @param message  A message with suggested text to be sent to the user.
     * @param title    A user friendly title for the dialog.
     * @param listener Callback for the result of this call
     */
    public static void inviteFriends(final String message, final String title, final InviteFriendsListener listener) {
        final String paramString = "Parameters\n" + "message : " + message + "\n" +
                "title : " + title + "\n" +
                "listener : " + listener;
        Log.APICalled("void Facebook.inviteFriends()", paramString);

        Log.d(TAG, paramString);
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");
            List<String> facebookIDList = new ArrayList<String>();
            final String logStr = result + "\n" + "facebookIDList : " + facebookIDList;
            Log.d(TAG, "inviteFriends_callback " + logStr);
            Log.APICallback("void Facebook.inviteFriends()", logStr);
            if (listener != null) {
                // An empty ID list is passed, which looks the same as a completed invite that sent
                // nothing, so callers must check the result to tell them apart.
                listener.onInvite(result, new ArrayList<String>());
            }
        } else {
            FacebookImpl.getInstance().inviteFriends(message, title, new InviteFriendsListener() {
                @Override
                public void onInvite(final Result result, final List<String> facebookIDList) {
                    final String logStr = result + "\n" + "facebookIDList : " + facebookIDList;
                    Log.d(TAG, "inviteFriends_callback " + logStr);
                    Log.APICallback("void Facebook.inviteFriends()", logStr);
                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onInvite(result, facebookIDList);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Gets the inviters who invites the user to the application.
     *
     * @param listener Callback for the result of this call
     */
    public static void requestInviters(final RequestInvitersListener listener) {
        final String paramString = "Parameters\n" + "listener : " + listener;
        Log.APICalled("void Facebook.requestInviters()", paramString);

        Log.d(TAG, paramString);
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");
            List<FacebookProfile> facebookProfileList = new ArrayList<FacebookProfile>();
            final String logStr = result + "\n" + "inviterFacebookProfileList : " + facebookProfileList;
            Log.d(TAG, "requestInviters_callback " + logStr);
            Log.APICallback("void Facebook.requestInviters()", logStr);
            if (listener != null) {
                // A non-null empty list, like the friends call.
                listener.onReceived(result, new ArrayList<FacebookProfile>());
            }
        } else {
            FacebookImpl.getInstance().requestInviters(new RequestInvitersListener() {
                @Override
                public void onReceived(final Result result, final List<FacebookProfile> inviterFacebookProfileList) {
                    final String logStr = result + "\n" + "inviterFacebookProfileList : " + inviterFacebookProfileList;
                    Log.d(TAG, "requestInviters_callback " + logStr);
                    Log.APICallback("void Facebook.requestInviters()", logStr);
                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onReceived(result, inviterFacebookProfileList);
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Deletes the inviters who invites the user to the application.
     *
     * @param playerIDList A player ID list to delete inviters
     * @param listener     Callback for the result of this call
     */
    public static void deleteInviters(final List<String> playerIDList, final DeleteInvitersListener listener) {
        // The list is logged and passed to FacebookImpl as given; this method does not check it
        // for null or empty.
        final String paramString = "Parameters\n" + "playerIDList : " + playerIDList + "\n" +
                "listener : " + listener;
        Log.APICalled("void Facebook.deleteInviters()", paramString);

        Log.d(TAG, paramString);
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");
            // This call has no payload, so only the result is logged.
            final String logStr = result.toString();
            Log.d(TAG, "deleteInvitersListener_callback " + logStr);
            Log.APICallback("void Facebook.deleteInviters()", logStr);
            if (listener != null) {
                listener.onDelete(result);
            }
        } else {
            FacebookImpl.getInstance().deleteInviters(playerIDList, new DeleteInvitersListener() {
                @Override
                public void onDelete(final Result result) {
                    final String logStr = result.toString();
                    Log.d(TAG, "deleteInvitersListener_callback " + logStr);
                    Log.APICallback("void Facebook.deleteInviters()", logStr);
                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDelete(result);
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Posts a photo on my facebook wall.
     *
     * @param caption  The user provided caption for the photo
     * @param image    The photo bitmap
     * @param listener Callback for the result of this call
     */
    public static void postPhoto(final String caption, Bitmap image, final PostPhotoListener listener) {
        // The caption is logged under the label "message".
        final String paramString = "Parameters\n" + "message : " + caption + "\n" +
                "image : " + image + "\n" +
                "listener : " + listener;
        Log.APICalled("void Facebook.postPhoto()", paramString);

        Log.d(TAG, paramString);
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");
            final String logStr = result.toString();
            Log.d(TAG, "postPhoto_callback " + logStr);
            Log.APICallback("void Facebook.postPhoto()", logStr);
            if (listener != null) {
                listener.onPost(result);
            }
        } else {
            // The bitmap is passed through as given; this method does not check it for null.
            FacebookImpl.getInstance().postPhoto(caption, image, new PostPhotoListener() {
                @Override
                public void onPost(final Result result) {
                    final String logStr = result.toString();
                    Log.d(TAG, "postPhoto_callback " + logStr);
                    Log.APICallback("void Facebook.postPhoto()", logStr);
                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPost(result);
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Posts a status on my facebook wall.
     *
     * @param name        The name of the Link
     * @param picture     The URL of a picture for the Link
     * @param link        The URL of the link attached to this post
     * @param caption     The caption of the link
     * @param description The description of the link
     * @param extras      The extra information of the link
     * @param listener    Callback for the result of this call
     */
    public static void postStatusUpdate(final String name, final String picture, final String link,
                                        final String caption, final String description,
                                        final Map<String, String> extras,
                                        final PostStatusUpdateListener listener) {
        // The extras map is logged through its own toString, so the log shows every key and value.
        final String paramString = "Parameters\n" + "name : " + name + "\n" +
                "picture : " + picture + "\n" +
                "link : " + link + "\n" +
                "caption : " + caption + "\n" +
                "description : " + description + "\n" +
                "extras : " + extras + "\n" +
                "listener : " + listener;
        Log.APICalled("void Facebook.postStatusUpdate()", paramString);

        Log.d(TAG, paramString);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");
            final String logStr = result.toString();
            Log.d(TAG, "postStatusUpdate_callback " + logStr);
            Log.APICallback("void Facebook.postStatusUpdate()", logStr);
            if (listener != null) {
                listener.onPost(result);
            }
        } else {
            // This overload passes extras but no message. The other overload passes a message but
            // no extras. Both report through PostStatusUpdateListener and share the same log
            // labels.
            FacebookImpl.getInstance().postStatusUpdate(name, picture, link, caption,
                    description, extras,
                    new PostStatusUpdateListener() {
                        @Override
                        public void onPost(final Result result) {
                            final String logStr = result.toString();
                            Log.d(TAG, "postStatusUpdate_callback " + logStr);
                            Log.APICallback("void Facebook.postStatusUpdate()", logStr);
                            if (listener != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onPost(result);
                                    }
                                });
                            }
                        }
                    });
        }
    }


    /**
     * Posts a status on my facebook wall.
     *
     * @param message     The message
     * @param name        The name of the Link
     * @param picture     The URL of a picture for the Link
     * @param link        The URL of the link attached to this post
     * @param caption     The caption of the link
     * @param description The description of the link
     * @param listener    Callback for the result of this call
     */
    public static void postStatusUpdate(final String message, final String name,
                                        final String picture, final String link,
                                        final String caption, final String description,
                                        final PostStatusUpdateListener listener) {
        final String paramString = "Parameters\n" + "message : " + message + "\n" +
                "name : " + name + "\n" +
                "picture : " + picture + "\n" +
                "link : " + link + "\n" +
                "caption : " + caption + "\n" +
                "description : " + description + "\n" +
                "listener : " + listener;
        Log.APICalled("void Facebook.postStatusUpdate()", paramString);

        Log.d(TAG, paramString);
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");
            final String logStr = result.toString();
            Log.d(TAG, "postStatusUpdate_callback " + logStr);
            Log.APICallback("void Facebook.postStatusUpdate()", logStr);
            if (listener != null) {
                listener.onPost(result);
            }
        } else {
            // Arguments are passed in the order message, name, picture, link, caption,
            // description. Because both overloads take several adjacent String parameters, swapped
            // values will still compile.
            FacebookImpl.getInstance().postStatusUpdate(message, name, picture, link,
                    caption, description,
                    new PostStatusUpdateListener() {
                        @Override
                        public void onPost(final Result result) {
                            final String logStr = result.toString();
                            Log.d(TAG, "postStatusUpdate_callback " + logStr);
                            Log.APICallback("void Facebook.postStatusUpdate()", logStr);
                            if (listener != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onPost(result);
                                    }
                                });
                            }
                        }
                    });
        }
    }


    /**
     * Sets the Facebook permissions used for login.
     *
     * @param permissions A list of facebook permissions
     */
    public static void addPermissions(final List<String> permissions) {
        // This replaces any earlier list rather than adding to it, and it keeps the caller's list
        // reference, so later changes to that list are seen here. Passing null resets the field to
        // its initial null.
        facebookPermissions = permissions;
    }


    /**
     * Facebook permissions list for login
     */
    public static List<String> facebookPermissions = null;

    /**
     * Callback invoked when a {@link Facebook#deleteInviters} call is completed.
     */
    public interface DeleteInvitersListener {
        /**
         * @param result {@link com.zalvovan.Result}
         */
        void onDelete(Result result);
    }

    /**
     * Callback invoked when a {@link Facebook#inviteFriends} call is completed.
     */
    public interface InviteFriendsListener {
        /**
         * @param result         {@link com.zalvovan.Result}
         * @param facebookIDList Facebook IDs that were invited
         */
        void onInvite(Result result, List<String> facebookIDList);
    }

    /**
     * Callback invoked when a {@link Facebook#postPhoto} call is completed.
     */
    public interface PostPhotoListener {
        /**
         * @param result {@link com.zalvovan.Result}
         */
        void onPost(Result result);
    }

    /**
     * Callback invoked when a {@link Facebook#postStatusUpdate} call is completed.
     */
    public interface PostStatusUpdateListener {
        /**
         * @param result {@link com.zalvovan.Result}
         */
        void onPost(Result result);
    }

    /**
     * Callback invoked when a {@link Facebook#requestFriends} call is completed.
     */
    public interface RequestFriendsListener {
        /**
         * @param result              {@link com.zalvovan.Result}
         * @param facebookProfileList {@link FacebookProfile} list
         */
        void onReceived(Result result, List<FacebookProfile> facebookProfileList);
    }

    /**
     * Callback invoked when a {@link Facebook#requestInviters} call is completed.
     */
    public interface RequestInvitersListener {
        /**
         * @param result                     {@link com.zalvovan.Result}
         * @param inviterFacebookProfileList A list of {@link FacebookProfile}
         */
        void onReceived(Result result, List<FacebookProfile> inviterFacebookProfileList);
    }

    /**
     * Callback invoked when a {@link Facebook#requestMyProfile} call is completed.
     */
    public interface RequestMyProfileListener {
        /**
         * @param result  {@link com.zalvovan.Result}
         * @param profile {@link FacebookProfile}
         */
        void onReceived(Result result, FacebookProfile profile);
    }

    /**
     * FacebookProfile
     *
     */
    public static class FacebookProfile {
        /**
         * Facebook profile image url format
         */
        private final String facebookPictureUrl = "https://graph.facebook.com/%s/picture?type=%s";

        /**
         * Facebook profile image type
         */
        private final String LARGE = "large";

        /**
         * Facebook profile image type
         */
        private final String SMALL = "small";

        /**
         * Player id
         */
        private String playerID;

        /**
         * Facebook id
         */
        private String facebookID;

        /**
         * Facebook name
         */
        private String name;

        /**
         * Profile image url
         */
        private String profileImageURL;

        /**
         * Profile thumbnail image url
         */
        private String profileThumbnailImageURL;

        public FacebookProfile() {
            // All three text fields start as empty strings, so their getters return non-null until
            // a setter or the other constructor stores null. The image URL fields stay null until
            // first requested.
            playerID = new String();
            facebookID = new String();
            name = new String();
        }

        /**
         * Constructor.
         *
         * @param playerID   {@link #playerID}
         * @param facebookID {@link #facebookID}
         * @param name       {@link #name}
         */
        public FacebookProfile(String playerID, String facebookID, String name) {
            // Values are stored as given, null included.
            this.playerID = playerID;
            this.facebookID = facebookID;
            this.name = name;
        }

        /**
         * Sets Player ID.
         *
         * @param playerID Player ID
         */
        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        /**
         * Gets Player ID.
         * <p/>
         * playerID is the unique ID of the player.
         *
         * @return Player ID
         */
        public String getPlayerID() {
            return this.playerID;
        }

        /**
         * Sets Facebook ID.
         *
         * @param facebookID Facebook ID
         */
        public void setFacebookID(String facebookID) {
            this.facebookID = facebookID;
            this.profileImageURL = null;
            this.profileThumbnailImageURL = null;
        }

        /**
         * Gets Facebook ID.
         *
         * @return Facebook ID
         */
        public String getFacebookID() {
            return this.facebookID;
        }

        /**
         * Sets Facebook name.
         *
         * @param name Facebook name
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * Gets Facebook name.
         *
         * @return Facebook name
         */
        public String getName() {
            return this.name;
        }

        /**
         * Gets large profile image url.
         *
         * @return large profile image url
         */
        public String getProfileImageURL() {
            // The URL is built once and cached until setFacebookID clears it. A null ID is
            // formatted as the text "null" and an empty ID leaves that
            // segment blank; neither returns null here.
            if (this.profileImageURL == null) {
                this.profileImageURL = String.format(this.facebookPictureUrl, this.facebookID, this.LARGE);
            }
            return this.profileImageURL;
        }

        /**
         * Gets small profile image url.
         *
         * @return small profile image url
         */
        public String getProfileThumbnailImageURL() {
            // Cached on first call like the large URL; setFacebookID clears the cache.
            if (this.profileThumbnailImageURL == null) {
                this.profileThumbnailImageURL = String.format(this.facebookPictureUrl, this.facebookID, this.SMALL);
            }
            return this.profileThumbnailImageURL;
        }

        /**
         * Gets profile image url by size.
         *
         * @param isSmall If true, gets small profile image. else gets large profile image.
         * @return profile image url, or null if the Facebook ID is empty
         */
        public String getProfileImageURL(boolean isSmall) {
            // Unlike the no-argument overloads, this one is never cached and returns null for a
            // null or empty Facebook ID instead of building a URL, so each call reflects the
            // current ID.
            if (TextUtils.isEmpty(this.facebookID)) {
                return null;
            }

            String profileImageURL;
            if (isSmall) {
                profileImageURL = String.format(this.facebookPictureUrl, this.facebookID, this.SMALL);
            } else {
                profileImageURL = String.format(this.facebookPictureUrl, this.facebookID, this.LARGE);
            }
            return profileImageURL;
        }

        @Override
        public String toString() {
            // The output shows playerID, facebookID, name and both image URLs in that order. Null
            // fields are written as "null".
            StringBuffer buffer = new StringBuffer();
            buffer.append("FacebookProfile{");
            buffer.append("playerID=").append(this.playerID);
            buffer.append(",facebookID=").append(this.facebookID);
            buffer.append(",name=").append(this.name);
            // These getters cache the URLs as a side effect; setFacebookID clears that cache.
            buffer.append(",profileImageURL=").append(this.getProfileImageURL());
            buffer.append(",profileThumbnailImageURL=").append(this.getProfileThumbnailImageURL());
            buffer.append("}");
            return buffer.toString();
        }
    }
}

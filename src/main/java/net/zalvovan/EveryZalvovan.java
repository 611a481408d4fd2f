package net.zalvovan;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Every Zalvovan class
 */
public abstract class EveryZalvovan {
    private static final String TAG = "EveryZalvovan";

    /**
     * Request user profile from Every Zalvovan
     * @param listener callback interface
     */
    public static void requestMyProfile(final RequestMyProfileListener listener) {
        com.zalvovan.EveryZalvovan.requestMyProfile(new com.zalvovan.EveryZalvovan.RequestMyProfileListener() {
            @Override
            public void onReceived(com.zalvovan.Result result, com.zalvovan.EveryZalvovan.EveryZalvovanProfile profile) {
                if(listener != null) {
                    listener.onReceived(new Result(result), new EveryZalvovanProfile(profile));
                }
            }
        });
    }

    /**
     * Request friend lists from Every Zalvovan
     * @param listener callback interface
     */
    public static void requestFriends(final RequestFriendsListener listener) {
        com.zalvovan.EveryZalvovan.requestFriends(new com.zalvovan.EveryZalvovan.RequestFriendsListener() {
            @Override
            public void onReceived(com.zalvovan.Result result, List<com.zalvovan.EveryZalvovan.EveryZalvovanProfile> appFriends, List<com.zalvovan.EveryZalvovan.EveryZalvovanProfile> recommendedFriends) {
                if(listener != null) {
                    List<EveryZalvovanProfile> appFriendArray = new ArrayList<EveryZalvovanProfile>();
                    List<EveryZalvovanProfile> recommendedFriendsArray = new ArrayList<EveryZalvovanProfile>();

                    if(appFriends != null) {
                        for (com.zalvovan.EveryZalvovan.EveryZalvovanProfile friend : appFriends) {
                            appFriendArray.add(new EveryZalvovanProfile(friend));
                        }
                    }

                    if(recommendedFriends != null) {
                        for (com.zalvovan.EveryZalvovan.EveryZalvovanProfile friend : recommendedFriends) {
                            recommendedFriendsArray.add(new EveryZalvovanProfile(friend));
                        }
                    }

                    listener.onReceived(new Result(result), appFriendArray, recommendedFriendsArray);
                }
            }
        });
    }

    public interface RequestMyProfileListener {
        void onReceived(Result result, EveryZalvovanProfile profile);
    }

    public interface RequestFriendsListener {
        void onReceived(Result result, List<EveryZalvovanProfile> appFriends, List<EveryZalvovanProfile> recommendedFriends);
    }

    /**
     * Every Zalvovan user profile class
     */
    public static class EveryZalvovanProfile {
        private String playerID;
        private String everyZalvovanID;
        private String nickname;
        private String profileImageURL;
        private String profileThumbnailImageURL;
        private String statusMessage;

        /**
         * Constructor
         */
        public EveryZalvovanProfile() {
            ;
        }

        /**
         * Constructor
         * @param object User object as JSON format
         */
        public EveryZalvovanProfile(JSONObject object) {
            if(object != null) {
                Log.v(TAG, "json = " + object);
                this.everyZalvovanID = object.optString("cn");
                this.nickname = object.optString("nickname");
                this.statusMessage = object.optString("introduceText");
                this.profileImageURL = object.optString("profileImage");
                this.profileThumbnailImageURL = object.optString("profileThumbnailImage");
            }
        }

        /**
         * Constructor
         * @param profile Every Zalvovan profile object
         */
        public EveryZalvovanProfile(com.zalvovan.EveryZalvovan.EveryZalvovanProfile profile) {
            if(profile != null) {
                this.playerID = profile.getPlayerID();
                this.everyZalvovanID = profile.getEveryZalvovanID();
                this.nickname = profile.getNickname();
                this.statusMessage = profile.getStatusMessage();
                this.profileImageURL = profile.getProfileImageURL();
                this.profileThumbnailImageURL = profile.getProfileThumbnailImageURL();
            }
        }

        /**
         * Sets player ID
         * @param playerID player ID
         */
        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        /**
         * Returns player ID
         * @return player ID
         */
        public String getPlayerID() {
            return this.playerID;
        }

        /**
         * Sets user ID of Every Zalvovan
         * @param everyZalvovanID user ID
         */
        public void setEveryZalvovanID(String everyZalvovanID) {
            this.everyZalvovanID = everyZalvovanID;
        }

        /**
         * Returns user ID of Every Zalvovan
         * @return user ID
         */
        public String getEveryZalvovanID() {
            return this.everyZalvovanID;
        }

        /**
         * Sets nickname
         * @param nickname nickname
         */
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        /**
         * Returns nickname
         * @return nickname
         */
        public String getNickname() {
            return this.nickname;
        }

        /**
         * Sets profile image URL
         * @param profileImageURL profile image URL
         */
        public void setProfileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
        }

        /**
         * Returns profile image URL
         * @return profile image URL
         */
        public String getProfileImageURL() {
            return this.profileImageURL;
        }

        /**
         * Sets thumbnail profile image URL
         * @param profileThumbnailImageURL thumbnail profile image URL
         */
        public void setProfileThumbnailImageURL(String profileThumbnailImageURL) {
            this.profileThumbnailImageURL = profileThumbnailImageURL;
        }

        /**
         * Returns thumbnail profile image URL
         * @return thumbnail profile image URL
         */
        public String getProfileThumbnailImageURL() {
            return this.profileThumbnailImageURL;
        }

        /**
         * Sets status message
         * @param statusMessage status message
         */
        public void setStatusMessage(String statusMessage) {
            this.statusMessage = statusMessage;
        }

        /**
         * Returns status message
         * @return status message
         */
        public String getStatusMessage() {
            return this.statusMessage;
        }

        /**
         * Class description
         * @return Description
         */
        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("EveryZalvovanProfile{");
            buffer.append("playerID=").append(this.playerID);
            buffer.append(",everyZalvovanID=").append(this.everyZalvovanID);
            buffer.append(",nickname=").append(this.nickname);
            buffer.append(",profileImageURL=").append(this.profileImageURL);
            buffer.append(",profileThumbnailImageURL=").append(this.profileThumbnailImageURL);
            buffer.append(",statusMessage=").append(this.statusMessage);
            buffer.append("}");

            return buffer.toString();
        }

        private static final String TAG = "EveryZalvovan";
    }
}

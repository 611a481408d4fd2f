/*
 * Static wrapper around com.zalvovan.GooglePlus. Each request forwards to that class, and when its
 * callback fires, the Result and profile objects it returns are converted into this package's
 * Result and GooglePlusProfile before the caller's listener gets them. The plus-scope flag is kept
 * in two places, a local static field and the wrapped class, and setAddPlusScope is the only
 * method here that updates both. The connection hint and API client are passed straight through
 * without conversion.
 */
package net.zalvovan;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.List;

public abstract class GooglePlus {
    private static final String TAG = "GooglePlus";

    /**
     * Public and mutable, but assigning it directly changes only what getAddPlusScope returns; the
     * wrapped class keeps its own setting until setAddPlusScope is called.
     */
    public static boolean ADD_PLUS_SCOPE = false;

    public static void setAddPlusScope(boolean usePlusScope) {
        ADD_PLUS_SCOPE = usePlusScope;
        // Forwards the same value so the wrapped class applies it too; the local copy exists only
        // to answer getAddPlusScope.
        com.zalvovan.GooglePlus.setAddPlusScope(usePlusScope);
    }

    public static boolean getAddPlusScope() {
        return ADD_PLUS_SCOPE;
    }

    public static class GooglePlusProfile {
        private String playerID;
        private String googlePlusID;
        private String nickname;
        private String profileImageURL;
        /**
         * No constructor or setter here assigns gender, so getGender always returns OTHER.
         */
        private Profile.Gender gender = Profile.Gender.OTHER;

        public GooglePlusProfile() {
        }

        /**
         * Fills googlePlusID from the Player's player ID and leaves playerID null; player must not
         * be null or this throws.
         */
        public GooglePlusProfile(Player player)
        {
            this.googlePlusID = player.getPlayerId();
            this.nickname = player.getDisplayName();
            this.profileImageURL = player.getIconImageUrl();
        }

        public GooglePlusProfile(com.zalvovan.GooglePlus.GooglePlusProfile profile)
        {
            // A null source leaves every field null and gender OTHER, so callbacks receive an
            // empty profile instead of null.
            if(profile != null)
            {
                this.googlePlusID = profile.getGooglePlusID();
                this.nickname = profile.getNickname();
                this.profileImageURL = profile.getProfileImageURL();
                this.playerID = profile.getPlayerID();
            }
        }

        public void setPlayerID(String id) {
            this.playerID = id;
        }

        public String getPlayerID() {
            return playerID;
        }

        public void setGooglePlusID(String id) {
            this.googlePlusID = id;
        }

        public String getGooglePlusID() {
            return googlePlusID;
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

        public Profile.Gender getGender()
        {
            return gender;
        }
        /**
         * Gender is not included in the text.
         */
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("GooglePlusProfile{");
            sb.append("playerID=").append(playerID);
            sb.append(",googlePlusID=").append(googlePlusID);
            sb.append(",nickname=").append(nickname);
            sb.append(",profileImageURL=").append(profileImageURL);
            sb.append("}");

            return sb.toString();
        }
    }

    public interface RequestMyProfileListener {
        /**
         * 구글 플러스 정보를 응답 받습니다.
         * @param result 구글 플러스 프로필 정보를 요청한 결과
         * @param googlePlusProfile 서버로 부터 응답받은 구글 플러스 프로필 정보
         */
        void onReceived(Result result, GooglePlusProfile googlePlusProfile);
    }

    /**
     * The wrapped request is made even when listener is null; the result is then simply dropped.
     */
    public static void requestMyProfile(final RequestMyProfileListener listener) {
        com.zalvovan.GooglePlus.requestMyProfile(new com.zalvovan.GooglePlus.RequestMyProfileListener() {
            @Override
            public void onReceived(com.zalvovan.Result result, com.zalvovan.GooglePlus.GooglePlusProfile googlePlusProfile) {
                if (listener != null) {
                    // The wrapped profile is always rewrapped, so the listener never gets a null
                    // profile object, only one whose fields may be null.
                    listener.onReceived(new Result(result), new GooglePlusProfile(googlePlusProfile));
                }
            }
        });
    }

    public interface RequestFriendsListener {
        /**
         * 구글 플러스 친구 정보를 응답 받습니다.
         * @param result 구글 플러스 친구 정보를 요청한 결과
         * @param friends 구글 플러스, 네마 모두 사용하는 친구 리스트
         * @param invitableFriends 구글 플러스는 사용하지만 네마유저가 아닌 친구 리스트
         */
        void onReceived(Result result, List<GooglePlusProfile> friends, List<GooglePlusProfile> invitableFriends);
    }

    public static void requestFriends(final RequestFriendsListener listener) {
        com.zalvovan.GooglePlus.requestFriends(new com.zalvovan.GooglePlus.RequestFriendsListener() {
            @Override
            public void onReceived(com.zalvovan.Result result, List<com.zalvovan.GooglePlus.GooglePlusProfile> googlePlusProfiles, List<com.zalvovan.GooglePlus.GooglePlusProfile> googlePlusProfiles1) {
                if (listener != null) {
                    List<GooglePlusProfile> friends = new ArrayList<GooglePlusProfile>();
                    List<GooglePlusProfile> invitableFriends = new ArrayList<GooglePlusProfile>();

                    // A null list becomes an empty one, so the listener never sees null lists; for
                    // example, null and three profiles arrive as sizes 0 and 3.
                    if (googlePlusProfiles != null) {
                        for (com.zalvovan.GooglePlus.GooglePlusProfile gp : googlePlusProfiles) {
                            friends.add(new GooglePlusProfile(gp));
                        }
                    }

                    if (googlePlusProfiles1 != null) {
                        for (com.zalvovan.GooglePlus.GooglePlusProfile gp : googlePlusProfiles1) {
                            invitableFriends.add(new GooglePlusProfile(gp));
                        }
                    }

                    listener.onReceived(new Result(result), friends, invitableFriends);
                }
            }
        });
    }

    public static Bundle getConnectionHint()
    {
        // Returned as-is from the wrapped class with no copy or check.
        return com.zalvovan.GooglePlus.getConnectionHint();
    }

    public static GoogleApiClient getGoogleAPIClient()
    {
        return com.zalvovan.GooglePlus.getGoogleAPIClient();
    }
}

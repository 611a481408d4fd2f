package net.zalvovan;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static facade over com.zalvovan.Facebook. Each call forwards to it and wraps the Result and
 * profile types it sends back in this package's own types.
 */
public class Facebook {
    private static final String TAG = "Facebook";

    public static List<String> facebookPermissions = null;
    /**
     * facebook login/profile
     * <p>
     * FacebookProfile 를 응답 받을 리스너 입니다.
     */
    public interface RequestMyProfileListener {
        /**
         * 현재 로그인한 사용자의 페이스북 프로필 정보를 응답받습니다.
         * @param result 페이스북 프로필의 요청 결과
         * @param facebookProfile 서버로 부터 받은 페이스북 프로필 정보
         */
        void onReceived(Result result, FacebookProfile facebookProfile);
    }

    /**
     * Profile as seen by callers of this package. Only playerID, facebookID and name are stored.
     * The two image URLs are built from facebookID when first asked for.
     */
    public static class FacebookProfile {
        private String playerID;
        private String facebookID;
        private String name;
        private String profileImageURL;
        private String profileThumbnailImageURL;

        // 프로필 이미지
        private final String facebookPictureUrl = "https://graph.facebook.com/%s/picture?type=%s";
        private final String LARGE = "large";
        private final String SMALL = "small";

        /**
         * Starts with empty strings rather than null, so getters on a fresh instance never return
         * null for these three fields.
         */
        public FacebookProfile() {
            this.playerID = new String();
            this.facebookID = new String();
            this.name = new String();
        }

        /**
         * A null source leaves every field null, not empty, unlike the no-argument constructor.
         * Image URLs are not copied from the source; they are rebuilt from facebookID.
         */
        public FacebookProfile(com.zalvovan.Facebook.FacebookProfile profile) {
            if (profile != null) {
                this.playerID = profile.getPlayerID();
                this.facebookID = profile.getFacebookID();
                this.name = profile.getName();
            }
        }

        public FacebookProfile(String playerID,
                               String facebookID,
                               String name) {
            this.playerID = playerID;
            this.facebookID = facebookID;
            this.name = name;
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public String getPlayerID() {
            return playerID;
        }

        public void setFacebookID(String facebookID) {
            this.facebookID = facebookID;
        }

        public String getFacebookID() {
            return facebookID;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * 프로필 이미지의 주소를 얻는다.
         */
        public String getProfileImageURL() {
            // The URL is cached after the first call, so a later setFacebookID does not change it.
            // For facebookID 123 the path is /123/picture?type=large.
            if (this.profileImageURL == null) {
                this.profileImageURL = String.format(facebookPictureUrl, facebookID, LARGE);
            }

            return this.profileImageURL;
        }

        /**
         * 프로필 섬네일 이미지의 주소를 얻는다.
         */
        public String getProfileThumbnailImageURL() {
            // Cached the same way as getProfileImageURL(), but with type=small.
            if (this.profileThumbnailImageURL == null) {
                this.profileThumbnailImageURL = String.format(facebookPictureUrl, facebookID, SMALL);
            }

            return this.profileThumbnailImageURL;
        }

        /**
         * Unlike the two getters above, this returns null when facebookID is null or empty. It
         * never reads or fills the cache.
         */
        public String getProfileImageURL(boolean bSmall) {
            String pictureUrl = null;

            if (TextUtils.isEmpty(facebookID)) {
                pictureUrl = null;
            } else {
                if (bSmall) {
                    pictureUrl = String.format(facebookPictureUrl, facebookID, SMALL);
                } else {
                    pictureUrl = String.format(facebookPictureUrl, facebookID, LARGE);
                }
            }

            return pictureUrl;
        }

        /**
         * Calls both caching getters, so printing a profile fixes its image URLs from the
         * facebookID it has at that moment.
         */
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("FacebookProfile{");
            sb.append("playerID=").append(playerID);
            sb.append(",facebookID=").append(facebookID);
            sb.append(",name=").append(name);
            sb.append(",profileImageURL=").append(getProfileImageURL());
            sb.append(",profileThumbnailImageURL=").append(getProfileThumbnailImageURL());
            sb.append("}");

            return sb.toString();
        }
    }


    /**
     * With a null listener the response is dropped. The listener always gets a non-null profile,
     * even when the underlying one is null; in that case its fields are null.
     */
    public static void requestMyProfile(final RequestMyProfileListener listener)
    {
        com.zalvovan.Facebook.requestMyProfile(new com.zalvovan.Facebook.RequestMyProfileListener() {
            @Override
            public void onReceived(com.zalvovan.Result result, com.zalvovan.Facebook.FacebookProfile facebookProfile) {
                if (listener != null) {
                    listener.onReceived(new Result(result), new FacebookProfile(facebookProfile));
                }
            }
        });
    }

    /**
     * facebook friends
     * <p/>
     * 를 응답 받을 리스너 입니다.
     */
    public interface RequestFriendsListener {
        /**
         * 현재 로그인한 사용자의 페이스북 친구 정보를 응답 받는다.
         * @param result 페이스북 친구 리스트의 요청 결과
         * @param facebookProfiles 서버로 부터 받은 페이스북 친구 리스트
         */
        void onReceived(Result result, List<FacebookProfile> facebookProfiles);
    }

    /**
     * A null friend list from the underlying call becomes an empty list. The listener therefore
     * never receives null, and the order of profiles is kept.
     */
    public static void requestFriends(final RequestFriendsListener listener) {
        com.zalvovan.Facebook.requestFriends(new com.zalvovan.Facebook.RequestFriendsListener() {
            @Override
            public void onReceived(com.zalvovan.Result result, List<com.zalvovan.Facebook.FacebookProfile> facebookProfiles) {
                if (listener != null) {
                    List<FacebookProfile> profiles = new ArrayList<FacebookProfile>();
                    if (facebookProfiles != null) {
                        for (com.zalvovan.Facebook.FacebookProfile profile : facebookProfiles) {
                            profiles.add(new FacebookProfile(profile));
                        }
                    }
                    listener.onReceived(new Result(result), profiles);
                }
            }
        });
    }

    /**
     * 페이스북 친구 초대
     * <p/>
     * 를 응답 받을 리스너 입니다.
     */
    public interface InviteFriendsListener {
        /**
         * 친구 초대에 대한 결과를 응답받습니다.
         * @param result 친구 초대의 요청 결과
         * @param list 친구 초대에 성공한 친구들의 Facebook Id 리스트
         */
        void onInvite(Result result, List<String> list);
    }

    /**
     * The list of invited Facebook IDs goes to the listener exactly as received, with no wrapping
     * or null check.
     */
    public static void inviteFriends(String dialogTitle, String message, final InviteFriendsListener listener) {
        com.zalvovan.Facebook.inviteFriends(message, dialogTitle, new com.zalvovan.Facebook.InviteFriendsListener() {
            @Override
            public void onInvite(com.zalvovan.Result result, List<String> list) {
                if (listener != null) {
                    listener.onInvite(new Result(result), list);
                }
            }
        });
    }

    /**
     * 페이스북 초대자 정보 요청에 대한 응답을 받을 리스너 입니다.
     */
    public interface RequestInvitersListener {
        /**
         * 친구 초대자 정보를 응답 받습니다.
         * @param result 친구 초대자의 요청 결과
         * @param facebookProfiles 서버로 부터 받은 친구 초대자 정보 리스트
         */
        void onReceived(Result result, List<FacebookProfile> facebookProfiles);
    }

    /**
     * 페이스북 초대자 정보를 요청
     *
     * @param listener 친구 초대자 정보를 응답을 받을 리스너
     */
    public static void requestInviters(final RequestInvitersListener listener) {
        // Converted the same way as requestFriends: null becomes an empty list, and order is
        // preserved.
        com.zalvovan.Facebook.requestInviters(new com.zalvovan.Facebook.RequestInvitersListener() {
            @Override
            public void onReceived(com.zalvovan.Result result, List<com.zalvovan.Facebook.FacebookProfile> facebookProfiles) {
                if (listener != null) {
                    List<FacebookProfile> profiles = new ArrayList<FacebookProfile>();
                    if (facebookProfiles != null) {
                        for (com.zalvovan.Facebook.FacebookProfile profile : facebookProfiles) {
                            profiles.add(new FacebookProfile(profile));
                        }
                    }
                    listener.onReceived(new Result(result), profiles);
                }
            }
        });
    }

    /**
     * 페이스북 초대자 삭제 요청에 대한 응답을 받을 리스너 입니다.
     */
    public interface DeleteInvitersListener {
        /**
         * 페이스북 초대자 삭제 결과를 응답 받습니다.
         * @param result 초대자 삭제 요청의 결과
         */
        void onDelete(Result result);
    }

    /**
     * 페이스북 초대자 정보를 삭제 요청
     * @param inviters 삭제할 초대자의 Facebook ID 리스트
     * @param listener 초대자 삭제 요청의 결과를 받을 리스너
     */
    public static void deleteInviters(List<String> inviters, final DeleteInvitersListener listener) {
        // The inviters list is forwarded as given. Only the Result is wrapped for the listener.
        com.zalvovan.Facebook.deleteInviters(inviters, new com.zalvovan.Facebook.DeleteInvitersListener() {
            @Override
            public void onDelete(com.zalvovan.Result result) {
                if (listener != null) {
                    listener.onDelete(new Result(result));
                }
            }
        });
    }

    /**
     * 페이스북 게시글 올리기의 응답을 받을 리스너 입니다.
     */
    public interface PostPhotoListener {
        /**
         * 사진과 함께 게시글을 올리는 요청에 대한 결과를 받습니다.
         * @param result 게시글을 올리는 요청의 결과
         */
        void onPost(Result result);
    }

    /**
     * Both the path and the bitmap are handed on unchanged. This wrapper does not check which one
     * is set.
     */
    public static void postPhoto(String photoPath, Bitmap image, final PostPhotoListener listener) {
        com.zalvovan.Facebook.postPhoto(photoPath, image, new com.zalvovan.Facebook.PostPhotoListener() {
            @Override
            public void onPost(com.zalvovan.Result result) {
                if (listener != null) {
                    listener.onPost(new Result(result));
                }
            }
        });
    }

    /**
     * 페이스북 게시글 올리기의 응답을 받을 리스너 입니다.
     */
    public interface PostStatusUpdateListener {
        /**
         * 게시글을 올리는 요청에 대한 결과를 받습니다.
         * @param result 게시글을 올리는 요청의 결과
         */
        void onPost(Result result);
    }

    /**
     * This overload takes extra data as a map. A bare null as the sixth argument matches both
     * overloads and does not compile, so cast it to Map or String.
     */
    public static void postStatusUpdate(String link, String linkName, String linkDescription, String message, String extraMessage, Map<String, String> extraData, final PostStatusUpdateListener listener) {
        com.zalvovan.Facebook.postStatusUpdate(linkName, null, link, extraMessage, linkDescription, extraData, new com.zalvovan.Facebook.PostStatusUpdateListener() {
            @Override
            public void onPost(com.zalvovan.Result result) {
                if (listener != null) {
                    listener.onPost(new Result(result));
                }
            }
        });
    }

    /**
     * This overload takes a picture URL in the sixth position instead of a map of extra data.
     */
    public static void postStatusUpdate(String link, String linkName, String linkDescription, String message, String extraMessage, String pictureUrl, final PostStatusUpdateListener listener) {
        com.zalvovan.Facebook.postStatusUpdate(message, linkName, pictureUrl, link, extraMessage, linkDescription, new com.zalvovan.Facebook.PostStatusUpdateListener() {
            @Override
            public void onPost(com.zalvovan.Result result) {
                if (listener != null) {
                    listener.onPost(new Result(result));
                }
            }
        });
    }

    /**
     * Forwards only to the underlying SDK. facebookPermissions in this class is not updated.
     */
    public static void addPermissions(List<String> permissions) {
        com.zalvovan.Facebook.addPermissions(permissions);
    }
}

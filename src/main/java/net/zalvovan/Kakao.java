/*
 * Adapts the com.zalvovan.Kakao social API into this package's own listener, Result and
 * KakaoProfile types. Each request wraps the caller's listener in an inner-API listener that
 * converts every incoming result and profile before forwarding, and it drops the callback when the
 * caller passed null. Where the inner signatures differ between implementations, the call goes
 * through reflection. The path is chosen by whether com.zalvovan.kakao.KakaoImplVer1 or
 * KakaoImplVer2 is present, and Ver1 is checked first wherever both are tested. Reflection
 * failures are printed and swallowed, so in those cases the caller's listener is not called.
 */
package net.zalvovan;

import android.graphics.Bitmap;

import com.kakao.friends.response.model.FriendInfo;
import com.kakao.usermgmt.response.model.UserProfile;
import com.zalvovan.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Kakao {
  private static final String TAG = "Kakao";
  /**
   * Forwards the inner result wrapped in a new Result. A null inner profile is passed on as null
   * instead of being converted, because the KakaoProfile copy constructor would dereference it.
   */
  public  static void requestMyProfile(final RequestMyProfileListener listener) {
    com.zalvovan.Kakao.requestMyProfile(new com.zalvovan.Kakao.RequestMyProfileListener() {
      public void onReceived(com.zalvovan.Result result, com.zalvovan.Kakao.KakaoProfile userProfile) {
        if (listener != null) {
          if (userProfile == null) {
            listener.onReceived(new Result(result), null);
          } else {
            listener.onReceived(new Result(result), new KakaoProfile(userProfile));
          }
        }
      }
    });
  }

  public static void requestFriends(final RequestFriendsListener listener) {
    com.zalvovan.Kakao.requestFriends(new com.zalvovan.Kakao.RequestFriendsListener() {
      public void onReceived(com.zalvovan.Result result, List<com.zalvovan.Kakao.KakaoProfile> supportedDeviceProfiles, List<com.zalvovan.Kakao.KakaoProfile> unsupportedDeviceProfiles) {
        if (listener != null) {
          // Both delivered lists are always non-null: a null inner list becomes an empty list, and
          // each element is copied through the KakaoProfile copy constructor. For example, inner
          // lists of 3 entries and null arrive as 3 and 0 entries.
          List<KakaoProfile> supportList = new ArrayList<KakaoProfile>();
          if (supportedDeviceProfiles != null) {
            for (com.zalvovan.Kakao.KakaoProfile supported : supportedDeviceProfiles) {
              supportList.add(new KakaoProfile(supported));
            }
          }

          List<KakaoProfile> unsupportList = new ArrayList<KakaoProfile>();
          if (unsupportedDeviceProfiles != null) {
            for (com.zalvovan.Kakao.KakaoProfile unsupported : unsupportedDeviceProfiles) {
              unsupportList.add(new KakaoProfile(unsupported));
            }
          }

          listener.onReceived(new Result(result), supportList, unsupportList);
        }
      }
    });
  }

  /**
   * Requires a non-null profile, since its Kakao ID is read unconditionally. Only the Kakao ID
   * crosses to the inner profile, plus the FriendInfo under Ver2; nickname and the other fields
   * are not passed. If neither implementation class is present, nothing is sent and the listener
   * is never called.
   */
  public static void sendMessage(KakaoProfile profile, String linkURL, String message, Map<String, String> customInfo, final SendMessageListener listener) {
    // The adapter is built before dispatch so that either reflective branch can hand the same
    // instance to the inner API.
    com.zalvovan.Kakao.SendMessageListener sendMessageListener = new com.zalvovan.Kakao.SendMessageListener() {
      public void onSend(com.zalvovan.Result result) {
        if (listener != null) {
          listener.onSend(new Result(result));
        }
      }
    };

    com.zalvovan.Kakao.KakaoProfile mrProfile = new com.zalvovan.Kakao.KakaoProfile();
    mrProfile.setKakaoID(profile.getKakaoID());

    // setFriendInfo is looked up reflectively on the inner profile. When the lookup fails, the
    // stack trace is printed and sending continues with the ID alone.
    if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer2")) {
      try {
        Class<?> cls = mrProfile.getClass();
        Method method = cls.getMethod("setFriendInfo", FriendInfo.class);
        method.invoke(mrProfile, profile.getFriendInfo());
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }

    // Ver1's inner sendMessage takes the message text. When both implementation classes are
    // present, this branch wins and the Ver2 branch is skipped.
    if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer1")) {
      try {
        Class<?> clsKakao = Class.forName("com.zalvovan.Kakao");
        // getDeclaredMethod matches the exact parameter list, so a change in the inner signature
        // surfaces only as a printed NoSuchMethodException at run time.
        Method funKaKao = clsKakao.getDeclaredMethod("sendMessage", com.zalvovan.Kakao.KakaoProfile.class, String.class, String.class, Map.class, com.zalvovan.Kakao.SendMessageListener.class);
        funKaKao.invoke(null, mrProfile, linkURL, message, customInfo, sendMessageListener);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    } else if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer2")) {
      try {
        Class<?> clsKakao = Class.forName("com.zalvovan.Kakao");
        // Ver2's overload has no message parameter, so the caller's message is dropped on this
        // path.
        Method funKaKao = clsKakao.getDeclaredMethod("sendMessage", com.zalvovan.Kakao.KakaoProfile.class, String.class, Map.class, com.zalvovan.Kakao.SendMessageListener.class);
        funKaKao.invoke(null, mrProfile, linkURL, customInfo, sendMessageListener);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Uses the same dispatch as the text-only sendMessage, with the bitmap inserted after the link
   * URL in both reflective signatures. The same non-null profile precondition applies, and it does
   * nothing when neither implementation is present.
   */
  public static void sendMessage(KakaoProfile profile,
                                 String linkURL,
                                 Bitmap bitmap,
                                 String message,
                                 Map<String, String> customInfo,
                                 final SendMessageListener listener) {
    com.zalvovan.Kakao.SendMessageListener sendMessageListener = new com.zalvovan.Kakao.SendMessageListener() {
      public void onSend(com.zalvovan.Result result) {
        if (listener != null) {
          listener.onSend(new Result(result));
        }
      }
    };

    com.zalvovan.Kakao.KakaoProfile mrProfile = new com.zalvovan.Kakao.KakaoProfile();
    mrProfile.setKakaoID(profile.getKakaoID());

    if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer2")) {
      try {
        Class<?> cls = mrProfile.getClass();
        Method method = cls.getMethod("setFriendInfo", FriendInfo.class);
        method.invoke(mrProfile, profile.getFriendInfo());
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }

    // Ver1 receives both the bitmap and the message, while the Ver2 branch below receives the
    // bitmap but not the message.
    if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer1")) {
      try {
        Class<?> clsKakao = Class.forName("com.zalvovan.Kakao");
        Method funKaKao = clsKakao.getDeclaredMethod("sendMessage", com.zalvovan.Kakao.KakaoProfile.class, String.class, Bitmap.class, String.class, Map.class, com.zalvovan.Kakao.SendMessageListener.class);
        funKaKao.invoke(null, mrProfile, linkURL, bitmap, message, customInfo, sendMessageListener);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    } else if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer2")) {
      try {
        Class<?> clsKakao = Class.forName("com.zalvovan.Kakao");
        Method funKaKao = clsKakao.getDeclaredMethod("sendMessage", com.zalvovan.Kakao.KakaoProfile.class, String.class, Bitmap.class, Map.class, com.zalvovan.Kakao.SendMessageListener.class);
        funKaKao.invoke(null, mrProfile, linkURL, bitmap, customInfo, sendMessageListener);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Image story posting exists only on the Ver1 path. Without Ver1, the caller gets a Result built
   * from the code 0x30003 and the text "Not Supported API", delivered directly within this call.
   */
  public static void postStory(
      Bitmap resource,
      String comment,
      String url,
      final PostStoryListener listener) {
    com.zalvovan.Kakao.PostStoryListener postStoryListener = new com.zalvovan.Kakao.PostStoryListener() {
      public void onPost(com.zalvovan.Result result) {
        if (listener != null) {
          listener.onPost(new Result(result));
        }
      }
    };
    // Unlike sendMessage, a missing Ver1 is reported to the listener rather than ignored. A
    // failure inside the reflective try still leaves the listener uncalled.
    if(Utils.containsClass("com.zalvovan.kakao.KakaoImplVer1")) {
      try {
        Class<?> clsKakao = Class.forName("com.zalvovan.Kakao");
        Method funKaKao = clsKakao.getDeclaredMethod("postStory", Bitmap.class, String.class, String.class, com.zalvovan.Kakao.PostStoryListener.class);
        funKaKao.invoke(null, resource, comment, url, postStoryListener);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    } else {
      if (listener != null) {
        listener.onPost(new Result(0x30003, "Not Supported API"));
      }
    }
  }

  /**
   * Text-only story posting is the mirror case: only the Ver2 path supports it. With Ver1 alone,
   * the listener receives the same 0x30003 not-supported result.
   */
  public static void postStory(String comment, String url, final PostStoryListener listener) {
    com.zalvovan.Kakao.PostStoryListener postStoryListener = new com.zalvovan.Kakao.PostStoryListener() {
      public void onPost(com.zalvovan.Result result) {
        if (listener != null) {
          listener.onPost(new Result(result));
        }
      }
    };
    if(Utils.containsClass("com.zalvovan.kakao.KakaoImplVer2")) {
      try {
        Class<?> clsKakao = Class.forName("com.zalvovan.Kakao");
        Method funKaKao = clsKakao.getDeclaredMethod("postStory", String.class, String.class, com.zalvovan.Kakao.PostStoryListener.class);
        funKaKao.invoke(null, comment, url, postStoryListener);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    } else {
      if (listener != null) {
        listener.onPost(new Result(0x30003, "Not Supported API"));
      }
    }
  }

  /**
   * Returns null on every call, so the logged string reads "executeUrl : null". The APICalled and
   * APIReturn calls bracket the debug log for call tracing.
   */
  public static String getExecuteUrl() {
    String executeUrl = null;
    com.zalvovan.Log.APICalled("String Kakao.getExecuteUrl()", executeUrl);
    String strReturn = "executeUrl : " + executeUrl;
    Log.d(TAG, strReturn);
    com.zalvovan.Log.APIReturn("String Kakao.getExecuteUrl()", strReturn);

    return executeUrl;
  }

  public static void unregister(final UnregisterListener listener) {
    // Wraps only the result. There is no version check, so this works the same under either
    // implementation.
    com.zalvovan.Kakao.unregister(new com.zalvovan.Kakao.UnregisterListener() {
      public void onUnregister(com.zalvovan.Result result) {
        if (listener != null) {
          listener.onUnregister(new Result(result));
        }
      }
    });
  }

  /**
   * Returns the inner API's com.kakao.api.Kakao object only under Ver1. Without Ver1, on any
   * reflective failure, or when the returned object is not that type, the result is null.
   * getMethod is used here, so only a public getKakao is found.
   */
  public static com.kakao.api.Kakao getKakao() {
    com.kakao.api.Kakao retKakao = null;

    if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer1")) {
      try {
        Class<?> clsKakao = Class.forName("com.zalvovan.Kakao");
        Method funKaKao = clsKakao.getMethod("getKakao");
        // The null argument array means the no-argument getKakao is invoked with no parameters.
        Object rKakao = funKaKao.invoke(null, null);
        if (rKakao != null && rKakao instanceof com.kakao.api.Kakao) {
          retKakao = (com.kakao.api.Kakao) rKakao;
        }
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }

    return retKakao;
  }


  /**
   * Delegates directly, with no reflection, no version check and no conversion of the returned
   * token.
   */
  public static String getAccessToken() {
    return com.zalvovan.Kakao.getAccessToken();
  }

  /**
   * Holds one user's identity in this package's form. Each constructor fills only the fields its
   * source provides, so which getters return null depends on how the instance was built.
   */
  public static class KakaoProfile {
    private UserProfile userProfile;
    private FriendInfo friendInfo;
    private String playerID;
    private String kakaoID;
    private String kakaoGameID;
    private String nickname;
    private String profileImageURL;
    private String hashedUserKey;
    /**
     * These defaults hold for every constructor that does not overwrite them: not blocked, and a
     * supported device.
     */
    private boolean messageBlocked = false;
    private boolean supportedDevice = true;

    public KakaoProfile() {}

    /**
     * Copies the signed-in user's SDK profile, turning the numeric IDs into strings via
     * String.valueOf. playerID stays null and messageBlocked stays false. A null userProfile fails
     * on the first getter.
     */
    public KakaoProfile(UserProfile userProfile) {
      Log.v("Kakao", "userProfile = " + userProfile);

      this.userProfile = userProfile;

      this.kakaoID = String.valueOf(userProfile.getServiceUserId());
      this.kakaoGameID = String.valueOf(userProfile.getId());
      this.nickname = userProfile.getNickname();
      this.profileImageURL = userProfile.getProfileImagePath();
      this.hashedUserKey = userProfile.getUUID();
    }

    /**
     * Builds a friend entry. messageBlocked is the inverse of isAllowedMsg, so a friend who allows
     * messages is reported as not blocked.
     */
    public KakaoProfile(FriendInfo friendInfo) {
      Log.v("Kakao", "friendInfo = " + friendInfo);

      this.friendInfo = friendInfo;

      this.kakaoID = String.valueOf(friendInfo.getServiceUserId());
      this.kakaoGameID = String.valueOf(friendInfo.getId());
      this.nickname = friendInfo.getProfileNickname();
      this.profileImageURL = friendInfo.getProfileThumbnailImage();
      this.hashedUserKey = friendInfo.getUUID();
      this.messageBlocked = !friendInfo.isAllowedMsg();
    }

    /**
     * Converts the inner API's profile. Common fields are copied directly, while version-specific
     * ones are read reflectively because the available getters depend on which implementation is
     * present. Under Ver1, kakaoGameID, friendInfo and userProfile stay null. Under Ver2,
     * supportedDevice keeps its default of true.
     */
    public KakaoProfile(com.zalvovan.Kakao.KakaoProfile profile) {
      this.playerID = profile.getPlayerID();
      this.kakaoID = profile.getKakaoID();
      this.nickname = profile.getNickname();
      this.profileImageURL = profile.getProfileImageURL();
      this.hashedUserKey = profile.getHashedUserKey();
      this.messageBlocked = profile.getMessageBlocked();

      if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer1")) {
        // call getSupportedDevice with reflection
        try {
          Class<?> cls = profile.getClass();
          Method method = cls.getMethod("getSupportedDevice");
          Object rObject = method.invoke(profile, null);
          // A null or non-Boolean result leaves supportedDevice at its default of true.
          if (rObject != null && rObject instanceof Boolean)
            supportedDevice = (boolean) rObject;
        } catch (NoSuchMethodException e) {
          e.printStackTrace();
        } catch (InvocationTargetException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      } else if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer2")) {
        // call getFriendInfo, getUserProfile and getKakaoGameID with reflection
        try {
          // The three lookups share one try block, so if getFriendInfo fails, userProfile and
          // kakaoGameID are not read either.
          Class<?> cls = profile.getClass();
          Method method = cls.getMethod("getFriendInfo");
          Object rObject = method.invoke(profile, null);
          if (rObject != null && rObject instanceof FriendInfo)
            friendInfo = (FriendInfo) rObject;

          method = cls.getMethod("getUserProfile");
          rObject = method.invoke(profile, null);
          if (rObject != null && rObject instanceof UserProfile)
            userProfile = (UserProfile) rObject;

          method = cls.getMethod("getKakaoGameID");
          rObject = method.invoke(profile, null);
          if (rObject != null && rObject instanceof String)
            kakaoGameID = (String) rObject;
        } catch (NoSuchMethodException e) {
          e.printStackTrace();
        } catch (InvocationTargetException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }

    /**
     * Reads each field by key with a default. A missing user_id yields kakaoID "0" because optLong
     * returns 0, and missing flags leave the profile not blocked and supported. kakaoGameID,
     * playerID and the SDK objects are never set from JSON.
     */
    public KakaoProfile(JSONObject json) {
      Log.v("Kakao", "json = " + json);

      this.kakaoID = Long.toString(json.optLong("user_id"));

      this.nickname = json.optString("nickname");
      this.profileImageURL = json.optString("profile_image_url");
      this.hashedUserKey = json.optString("hashed_talk_user_id");
      this.messageBlocked = json.optBoolean("message_blocked", false);
      this.supportedDevice = json.optBoolean("supported_device", true);
    }

    public UserProfile getUserProfile() {
      return userProfile;
    }

    public FriendInfo getFriendInfo() {
      return friendInfo;
    }

    /**
     * Apart from the copy constructor, this setter is the only way playerID gets a value; the SDK
     * and JSON constructors leave it null.
     */
    public void setPlayerID(String playerID) {
      this.playerID = playerID;
    }

    public String getPlayerID() {
      return playerID;
    }

    /**
     * Null unless the profile was built from a UserProfile or FriendInfo, or copied from the inner
     * profile under Ver2.
     */
    public String getKakaoGameID() {
      return kakaoGameID;
    }

    public void setKakaoID(String kakaoID) {
      this.kakaoID = kakaoID;
    }

    public String getKakaoID() {
      return kakaoID;
    }

    public String getNickname() {
      return nickname;
    }

    public String getProfileImageURL() {
      return profileImageURL;
    }

    public String getHashedUserKey() {
      return hashedUserKey;
    }

    /**
     * True only for FriendInfo sources that disallow messages, JSON with message_blocked set, or
     * copies of such profiles.
     */
    public boolean getMessageBlocked() {
      return messageBlocked;
    }

    public boolean getSupportedDevice() {
      return supportedDevice;
    }

    @Override
    public String toString() {
      // Prints kakaoID under the label kakaoUserID and omits kakaoGameID and the SDK objects. The
      // booleans are written out as "true" or "false".
      StringBuffer sb = new StringBuffer();
      sb.append("KakaoProfile{");
      sb.append("playerID=").append(playerID);
      sb.append(",").append("kakaoUserID=").append(kakaoID);
      sb.append(",").append("nickname=").append(nickname);
      sb.append(",").append("profileImageUrl=").append(profileImageURL);
      sb.append(",").append("hashedUserKey=").append(hashedUserKey);
      sb.append(",").append("messageBlocked=").append(messageBlocked ? "true" : "false");
      sb.append(",").append("supportedDevice=").append(supportedDevice ? "true" : "false");
      sb.append("}");
      return sb.toString();
    }
  }
}

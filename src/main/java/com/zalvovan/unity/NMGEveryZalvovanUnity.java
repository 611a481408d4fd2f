/*
 * Forwards Unity's profile and friends requests to the SDK and turns each reply into an
 * NMGMessage. A handler number of 0 passes a null listener, so the request still runs but nothing
 * is reported. Any other number is captured in the listener and stamped on the message together
 * with the Result. Each profile becomes a map with the same six keys, friends go into two separate
 * lists, and the finished message is handed to NMGUnityPlayer.sendMessage.
 */
package com.zalvovan.unity;

import com.zalvovan.EveryZalvovan;
import com.zalvovan.Log;
import com.zalvovan.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unity bridge for EVERY Zalvovan requests. Results are flattened into maps and lists with string
 * keys that Unity reads by name.
 */
public class NMGEveryZalvovanUnity {

    public static final String VERSION = "1.1.0.4000";

    private static final String TAG = NMGEveryZalvovanUnity.class.getSimpleName();

    ////////////////////////////////////////////////////////////////////////////
    //
    // Methods
    //
    ////////////////////////////////////////////////////////////////////////////

    /// <summary>
    /// Request my profile of EVERY Zalvovan.
    /// </summary>
    /// <param name="handlerNum">Callback handler index. 0 for no callback.</param>
    public static void nmg_everyZalvovan_requestMyProfile(final int handlerNum) {
        Log.i(TAG, "nmg_everyZalvovan_requestMyProfile");

        if (handlerNum == 0) {
            EveryZalvovan.requestMyProfile(null);
        } else {
            EveryZalvovan.requestMyProfile(new EveryZalvovan.RequestMyProfileListener() {
                @Override
                public void onReceived(Result result, EveryZalvovan.EveryZalvovanProfile profile) {
                    // The Result goes into the message alongside the handler number, so Unity gets
                    // the status even when profile is null.
                    NMGMessage message = new NMGMessage(handlerNum, result);

                    Map<String, Object> profileDictionary = null;

                    // A null profile is sent as a null value under "everyZalvovanProfile", so the
                    // key is always present.
                    if (profile != null) {
                        profileDictionary = new HashMap<String, Object>();

                        // These six keys are the names Unity reads. The friend lists below use the
                        // identical set, so a key renamed here must also be renamed in both loops.
                        profileDictionary.put("playerId", profile.getPlayerID());
                        profileDictionary.put("everyZalvovanId", profile.getEveryZalvovanID());
                        profileDictionary.put("nickname", profile.getNickname());
                        profileDictionary.put("profileImageUrl", profile.getProfileImageURL());
                        profileDictionary.put("profileThumbnailImageUrl", profile.getProfileThumbnailImageURL());
                        profileDictionary.put("statusMessage", profile.getStatusMessage());
                    }

                    message.put("everyZalvovanProfile", profileDictionary);

                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }

    /// <summary>
    /// Request friends of EVERY Zalvovan.
    /// </summary>
    /// <param name="handlerNum">Callback handler index. 0 for no callback.</param>
    public static void nmg_everyZalvovan_requestFriends(final int handlerNum) {
        Log.i(TAG, "nmg_everyZalvovan_requestFriends");

        if (handlerNum == 0) {
            EveryZalvovan.requestFriends(null);
        } else {
            EveryZalvovan.requestFriends(new EveryZalvovan.RequestFriendsListener() {
                @Override
                public void onReceived(Result result, List<EveryZalvovan.EveryZalvovanProfile> appFriendList, List<EveryZalvovan.EveryZalvovanProfile> nonAppFriendList) {

                    NMGMessage message = new NMGMessage(handlerNum, result);

                    // Stays null when the SDK passes a null list and is then sent as a null value.
                    // An empty list instead gives an empty, non-null list, so Unity can tell the
                    // two cases apart.
                    List<Map<String, Object>> appFriendProfileList = null;

                    if (appFriendList != null) {
                        appFriendProfileList = new ArrayList<Map<String, Object>>();

                        // Each profile yields a new map, so for three app friends the list holds
                        // three maps in the order the SDK gave them.
                        for (EveryZalvovan.EveryZalvovanProfile profile : appFriendList) {
                            Map<String, Object> profileDictionary = new HashMap<>();

                            profileDictionary.put("playerId", profile.getPlayerID());
                            profileDictionary.put("everyZalvovanId", profile.getEveryZalvovanID());
                            profileDictionary.put("nickname", profile.getNickname());
                            profileDictionary.put("profileImageUrl", profile.getProfileImageURL());
                            profileDictionary.put("profileThumbnailImageUrl", profile.getProfileThumbnailImageURL());
                            profileDictionary.put("statusMessage", profile.getStatusMessage());

                            appFriendProfileList.add(profileDictionary);
                        }
                    }

                    message.put("appFriendProfileList", appFriendProfileList);

                    // The second list is built independently of the first, so one may be null
                    // while the other is filled.
                    List<Map<String, Object>> nonAppFriendProfileList = null;

                    if (nonAppFriendList != null) {
                        nonAppFriendProfileList = new ArrayList<Map<String, Object>>();

                        for (EveryZalvovan.EveryZalvovanProfile profile : nonAppFriendList) {
                            Map<String, Object> profileDictionary = new HashMap<>();

                            profileDictionary.put("playerId", profile.getPlayerID());
                            profileDictionary.put("everyZalvovanId", profile.getEveryZalvovanID());
                            profileDictionary.put("nickname", profile.getNickname());
                            profileDictionary.put("profileImageUrl", profile.getProfileImageURL());
                            profileDictionary.put("profileThumbnailImageUrl", profile.getProfileThumbnailImageURL());
                            profileDictionary.put("statusMessage", profile.getStatusMessage());

                            nonAppFriendProfileList.add(profileDictionary);
                        }
                    }

                    // Both list keys are put before sending, each possibly null, so the message
                    // always carries both.
                    message.put("nonAppFriendProfileList", nonAppFriendProfileList);

                    // Sent once per reply, only after both lists are in place.
                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }

}

/*
 * Exposes static entry points that a Unity game calls to drive the Session singleton, and returns
 * each asynchronous result as an NMGMessage through NMGUnityPlayer.sendMessage.
 * nmg_session_createSession stores the game object name that every later reply is addressed to, so
 * it has to run before replies can arrive. In each method taking a handler number, zero means no
 * listener is registered and nothing is sent back, while any other number tags the reply message.
 * Channels cross the bridge as integer codes and are turned into ChannelManager keys and back by
 * the helpers at the bottom.
 */
package com.zalvovan.unity;

import com.zalvovan.Cipher;
import com.zalvovan.CipherType;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ChannelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class NMGSessionUnity {

    private static final String TAG = NMGSessionUnity.class.getSimpleName();

    /**
     * The game object is stored before the session is created, so replies raised during creation
     * already have a target; the boolean comes straight from Session.createSession.
     */
    public static boolean nmg_session_createSession(String gameObject) {
        NMGUnityPlayer.setGameObject(gameObject);
        return Session.createSession(NMGUnityPlayer.getCurrentActivity());
    }

    /**
     * A zero handler clears the sign-in listener by passing null, so later channel sign-ins report
     * nothing to Unity.
     */
    public static void nmg_session_setChannelSignIn(final int handlerNum) {
        Log.i(TAG, "nmg_session_setChannelSignIn");

        if (handlerNum == 0) {
            Session.getInstance().setChannelSignInListener(null);
        } else {
            Session.getInstance().setChannelSignInListener(new Session.ChannelSignInListener() {
                @Override
                public void onChannelSignIn(Result result, String s) {
                    NMGMessage message = new NMGMessage(handlerNum, result);
                    // The SDK gives the channel as a name, and it goes back to Unity as the
                    // integer code of that ChannelManager entry.
                    message.put("channelCode", getChannelCode(s));
                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }

    public static void nmg_session_signIn(final int handlerNum) {
        Log.i(TAG, "nmg_session_signIn");

        if (handlerNum == 0) {
            Session.getInstance().signIn(null);
        } else {
            Session.getInstance().signIn(new Session.SignInListener() {
                @Override
                public void onSignIn(Result result) {
                    NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
                }
            });
        }
    }

    /**
     * The channel name is resolved on the calling thread; the Session call itself is posted to the
     * activity's UI thread and runs after this method returns.
     */
    public static void nmg_session_connectToChannel(int channelCode, final int handlerNum) {
        Log.i(TAG, "nmg_session_connectToChannel (channelCode: " + channelCode + ")");

        // Null when no configured channel has this code, and that null is what connectToChannel
        // receives.
        final String channelName = getChannelName(channelCode);
        if (handlerNum == 0) {
            NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Session.getInstance().connectToChannel(channelName, null);
                }
            });
        } else {
            NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Session.getInstance().connectToChannel(channelName, new Session.ConnectToChannelListener() {
                        @Override
                        public void onConnect(Result result, List<Session.ChannelConnectOption> list) {
                            NMGMessage message = new NMGMessage(handlerNum, result);

                            // A null option list from the SDK stays null in the message, while an
                            // empty list becomes an empty JSON-ready list, so Unity can tell the
                            // two apart.
                            List<HashMap<String, Object>> list2 = null;
                            if (list != null) {
                                list2 = new ArrayList<>();

                                for (Session.ChannelConnectOption option : list) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    // Each option becomes a flat map with the same fields that
                                    // nmg_session_selectChannelConnectOption takes back as
                                    // separate arguments.
                                    map.put("type", option.getType().getValue());
                                    map.put("playerId", option.getPlayerID());
                                    // The channel name is turned back into its integer code so
                                    // Unity sees the same kind of value it passed in.
                                    map.put("channelCode", getChannelCode(option.getChannelName()));
                                    map.put("channelId", option.getChannelID());
                                    map.put("region", option.getRegion());

                                    list2.add(map);
                                }
                            }

                            message.put("channelConnectOptionList", list2);
                            NMGUnityPlayer.sendMessage(message);
                        }
                    });
                }
            });
        }
    }

    /**
     * Rebuilds a ChannelConnectOption from flat arguments, mapping the integer type through
     * getChannelConnectOptionType and the channel code through getChannelName.
     */
    public static void nmg_session_selectChannelConnectOption(int type, int channelCode, String playerID, String channelID, String region, final int handlerNum) {
        Log.i(TAG, "nmg_session_selectChannelConnectOption("
                + "type: " + type
                + ", channelCode: " + channelCode
                + ", playerId: " + playerID
                + ", channelId: " + channelID
                + ", region: " + region
                + ")");

        Session.ChannelConnectOptionType channelConnectOptionType = getChannelConnectOptionType(type);
        Session.ChannelConnectOption option = new Session.ChannelConnectOption(channelConnectOptionType, playerID, getChannelName(channelCode), channelID, region);
        if (handlerNum == 0) {
            Session.getInstance().selectChannelConnectOption(option, null);
        } else {
            Session.getInstance().selectChannelConnectOption(option, new Session.SelectChannelConnectOptionListener() {
                @Override
                public void onSelect(Result result) {
                    NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
                }
            });
        }
    }

    public static void nmg_session_disconnectFromChannel(int channelCode, final int handlerNum) {
        Log.i(TAG, "nmg_session_disconnectFromChannel (channelCode: " + channelCode + ")");

        if (handlerNum == 0) {
            Session.getInstance().disconnectFromChannel(getChannelName(channelCode), null);
        } else {
            Session.getInstance().disconnectFromChannel(getChannelName(channelCode), new Session.DisconnectFromChannelListener() {
                @Override
                public void onDisconnect(Result result) {
                    NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
                }
            });
        }
    }

    /**
     * The reply carries the issued OTP string and its authentication history flattened into maps;
     * a null history list is sent as null.
     */
    public static void nmg_session_issueOTP(final int handlerNum) {
        Log.i(TAG, "nmg_session_issueOTP");

        if (handlerNum == 0) {
            Session.getInstance().issueOTP(null);
        } else {
            Session.getInstance().issueOTP(new Session.IssueOTPListener() {
                @Override
                public void onIssue(Result result, String s, List<Session.OTPAuthenticationHistory> list) {
                    NMGMessage message = new NMGMessage(handlerNum, result);
                    message.put("otp", s);

                    List<HashMap<String, Object>> list2 = null;
                    if (list != null) {
                        list2 = new ArrayList<>();
                        for (Session.OTPAuthenticationHistory history : list) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("gameCode", history.getGameCode());
                            map.put("playerId", history.getPlayerID());
                            map.put("creationDate", history.getCreationDate());

                            list2.add(map);
                        }
                    }

                    message.put("otpAuthenticationHistoryList", list2);
                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }

    /**
     * The reply nests an otpInfo map, which holds its own history list, next to a restrictOTPInput
     * map; either is sent as null when the SDK passes null for it.
     */
    public static void nmg_session_requestOTPInfo(String otp, final int handlerNum) {
        Log.i(TAG, "nmg_session_requestOTPInfo");

        if (handlerNum == 0) {
            Session.getInstance().requestOTPInfo(otp, null);
        } else {
            Session.getInstance().requestOTPInfo(otp, new Session.RequestOTPInfoListener() {
                @Override
                public void onReceived(Result result, Session.OTPInfo otpInfo, Session.RestrictOTPInput restrictOTPInput) {
                    NMGMessage message = new NMGMessage(handlerNum, result);

                    HashMap<String, Object> map = null;
                    if (otpInfo != null) {
                        map = new HashMap<>();
                        map.put("otp", otpInfo.getOTP());
                        map.put("playerId", otpInfo.getPlayerID());
                        map.put("region", otpInfo.getRegion());

                        List<HashMap<String, Object>> list2 = null;
                        List<Session.OTPAuthenticationHistory> list = otpInfo.getOTPAuthenticationHistoryList();
                        if (list != null) {
                            list2 = new ArrayList<>();
                            for (Session.OTPAuthenticationHistory history : list) {
                                HashMap<String, Object> map2 = new HashMap<>();
                                map2.put("gameCode", history.getGameCode());
                                map2.put("playerId", history.getPlayerID());
                                map2.put("creationDate", history.getCreationDate());

                                list2.add(map2);
                            }
                        }

                        // The history list goes inside the otpInfo map rather than at the top
                        // level of the message.
                        map.put("otpAuthenticationHistoryList", list2);
                    }

                    message.put("otpInfo", map);

                    HashMap<String, Object> map2 = null;
                    if (restrictOTPInput != null) {
                        map2 = new HashMap<>();
                        map2.put("failCount", restrictOTPInput.getFailCount());
                        map2.put("retryDateTime", restrictOTPInput.getRetryDateTime());
                    }

                    message.put("restrictOTPInput", map2);
                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }

    public static void nmg_session_copyPlayerIdWithOTP(String otp, final int handlerNum) {
        Log.i(TAG, "nmg_session_copyPlayerIdWithOTP");

        if (handlerNum == 0) {
            Session.getInstance().copyPlayerIDWithOTP(otp, null);
        } else {
            Session.getInstance().copyPlayerIDWithOTP(otp, new Session.CopyPlayerIDWithOTPListener() {
                @Override
                public void onCopy(Result result, Session.RestrictOTPInput restrictOTPInput) {
                    NMGMessage message = new NMGMessage(handlerNum, result);

                    // The fail count and retry time are sent only when the SDK reports a
                    // restriction; otherwise the key holds null.
                    HashMap<String, Object> map = null;
                    if (restrictOTPInput != null) {
                        map = new HashMap<>();
                        map.put("failCount", restrictOTPInput.getFailCount());
                        map.put("retryDateTime", restrictOTPInput.getRetryDateTime());
                    }
                    message.put("restrictOTPInput", map);
                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }

    public static void nmg_session_resetSession() {
        Log.i(TAG, "nmg_session_resetSession");

        Session.getInstance().resetSession();
    }

    public static String nmg_session_getPlayerId() {
        Log.i(TAG, "nmg_session_getPlayerId");

        return Session.getInstance().getPlayerID();
    }

    public static String nmg_session_getGameToken() {
        Log.i(TAG, "nmg_session_getGameToken");

        return Session.getInstance().getGameToken();
    }

    /**
     * Returns null when the session has no Cipher for the mapped type; otherwise a JSON string
     * with the key, the initial vector and the requested type number, e.g. input 1 maps to
     * AES_128_CBC and yields cipherTypeNum 1.
     */
    public static String nmg_session_getCipherData(int cipherType) {
        Log.i(TAG, "nmg_session_getCipherData (cipherTypeNum: " + cipherType + ")");

        Cipher data = Session.getInstance().getCipherData(getCipherType(cipherType));
        String dataStr = null;
        if (data != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("cipherTypeNum", cipherType);
                obj.put("secretKey", data.getSecretKey());
                obj.put("aesInitialVector", data.getAESInitialVector());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dataStr = obj.toString();
        }

        return dataStr;
    }

    /**
     * Resolves the code to a channel key first, so an unknown code sends a null name to
     * getChannelID.
     */
    public static String nmg_session_getChannelId(int channelCode) {
        Log.i(TAG, "nmg_session_getChannelId (channelCode: " + channelCode + ")");

        return Session.getInstance().getChannelID(getChannelName(channelCode));
    }

    public static String nmg_session_getCountryCode() {
        Log.i(TAG, "nmg_session_getCountryCode");

        return Session.getInstance().getCountryCode();
    }

    public static String nmg_session_getJoinedCountryCode() {
        Log.i(TAG, "nmg_session_joinedCountryCode");

        return Session.getInstance().getJoinedCountryCode();
    }

    public static String nmg_session_getIPAddress() {
        Log.i(TAG, "nmg_session_getIpAddress");

        return Session.getInstance().getIPAddress();
    }

    public static String nmg_session_getRegion() {
        Log.i(TAG, "nmg_session_getRegion");

        return Session.getInstance().getRegion();
    }

    public static void nmg_session_setWorld(String worldId) {
        Log.i(TAG, "nmg_session_setWorld (worldId: " + worldId + ")");

        Session.getInstance().setWorld(worldId);
    }

    public static String nmg_session_getWorld() {
        Log.i(TAG, "nmg_session_getWorld");

        return Session.getInstance().getWorld();
    }

    public static void nmg_session_removeWorld() {
        Log.i(TAG, "nmg_session_removeWorld");

        Session.getInstance().removeWorld();
    }

    /**
     * Scans every channel key and parses each channel's code string, returning the first key whose
     * code equals channelCode, e.g. 3 matches a channel whose code is "3". Returns null if none
     * match, and a code string that is not an integer makes parseInt throw NumberFormatException.
     */
    private static String getChannelName(int channelCode) {
        String channelName = null;

        for (String key : ChannelManager.getInstance().getChannelKeys()) {
            int code = Integer.parseInt(ChannelManager.getInstance().getChannel(key).getCode());
            if (channelCode == code) {
                channelName = key;
                break;
            }
        }

        return channelName;
    }

    /**
     * The reverse of getChannelName: looks the channel up by key and parses its code string as an
     * integer.
     */
    static int getChannelCode(String channelName) {
        return Integer.parseInt(ChannelManager.getInstance().getChannel(channelName).getCode());
    }

    /**
     * Maps 2 to LoadChannelConnection and 3 to CreateChannelConnection; every other value,
     * including 1 and negatives, falls through to the Cancel default.
     */
    private static Session.ChannelConnectOptionType getChannelConnectOptionType(int type) {
        Session.ChannelConnectOptionType channelConnectOptionType = Session.ChannelConnectOptionType.Cancel;
        switch (type) {
            case 0:
                channelConnectOptionType = Session.ChannelConnectOptionType.Cancel;
                break;
            case 2:
                channelConnectOptionType = Session.ChannelConnectOptionType.LoadChannelConnection;
                break;
            case 3:
                channelConnectOptionType = Session.ChannelConnectOptionType.CreateChannelConnection;
                break;
        }

        return channelConnectOptionType;
    }

    /**
     * 1 selects AES_128_CBC; 0 and every other value give RC4_40.
     */
    private static CipherType getCipherType(int cipherType) {
        CipherType type = CipherType.RC4_40;
        if(cipherType == 0) {
            type = CipherType.RC4_40;
        } else if (cipherType == 1) {
            type = CipherType.AES_128_CBC;
        }

        return type;
    }
}

/*
 * Public entry point that an app drives from its Activity. createSession must succeed first: it
 * stores the Activity in ActivityManager, loads and checks configuration, checks the channel
 * configuration and initializes SessionImpl. The asynchronous calls read that stored Activity. If
 * it is missing, they call the listener at once with a failure Result. Otherwise they hand a
 * wrapping listener to SessionImpl or ChannelManager, and that wrapper logs the outcome and posts
 * the caller's listener to the UI thread. The getters delegate synchronously, and the lifecycle
 * hooks forward to ActivityManager.
 */
package com.zalvovan;

import android.app.Activity;
import android.content.Intent;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.ArrayList;
import java.util.List;

public class Session {
    /**
     * Full class name, used as the tag for both android.util.Log and the package Log throughout
     * this class.
     */
    static final String TAG = Session.class.getName();

    /**
     * These four settings are public, static and non-final, so they are shared by the whole
     * process rather than per Session, and any caller can reassign them at runtime.
     */
    public static boolean USE_CHANNEL_CONNECTION_MODIFIED = false;
    public static int OTP_LENGTH = 8;
    public static int OTP_LIFE_CYCLE = 180;
    public static int OTP_HISTORY_PERIOD = 30;

    /**
     * Holder idiom: the JVM initializes SessionHolder only on the first read of
     * SessionHolder.instance. The single Session is therefore built lazily, exactly once, and
     * class initialization makes that thread-safe without explicit locking.
     */
    private static class SessionHolder {
        static final Session instance = new Session();
    }

    /**
     * Returns true only if every setup step passes; any failure leaves the result false and logs
     * the reason. This method must run before getInstance can return non-null, and before the
     * asynchronous calls do anything but fail.
     */
    public static boolean createSession(Activity activity) {
        String parameter = "Parameters\n"
                + "activity : " + activity;

        Log.APICalled("boolean Session.createSession()", parameter);
        // Two loggers are used: android.util.Log writes straight to logcat, while the unqualified
        // Log is com.zalvovan.Log from this package.
        android.util.Log.d(TAG, parameter);

        // Stays false unless the code reaches the end of the loop body; each break skips the
        // assignment to true.
        boolean bReturn = false;

        // A loop that runs once, so that each failure can break out to the single return below
        // instead of returning from several places.
        do {
            if (null == activity) {
                android.util.Log.e(TAG, "Activity is null. init fail");
                Log.APIReturn("boolean Session.createSession()", "Activity is null. return false");
                break;
            }

            // Plugin loading runs first and gets the activity directly, because ActivityManager
            // does not hold it yet at this point.
            com.zalvovan.core.ClassLoader.getInstance().loadPlugin(activity);

            // Registered before the configuration steps. Both failure branches below set it back
            // to null, so a failed creation still leaves getInstance returning null.
            ActivityManager.getInstance().setActivity(activity);

            ConfigurationImpl configuration = ConfigurationImpl.getInstance();
            // XML configuration is loaded first; the default language, the dynamic-configuration
            // check and the dump to the log all run on top of it, in that order.
            configuration.initWithXml();
            configuration.setDefaultLanguage();
            configuration.checkDynamicConfiguration();
            configuration.print();

            ChannelManager channelManager = ChannelManager.getInstance();
            channelManager.print();

            // The validity check comes after print(), so the configuration and channel state are
            // in the log even when creation fails.
            if (false == configuration.checkConfiguration()) {
                android.util.Log.e(TAG, "Configuration setting is fail");
                // Undoes the registration from above, so later calls keep taking their
                // activity-is-null path rather than running on a half-configured session.
                ActivityManager.getInstance().setActivity(null);
                Log.APIReturn("boolean Session.createSession()", "Configuration setting is fail. return false");
                break;
            }

            if (false == channelManager.checkConfiguration()) {
                android.util.Log.e(TAG, "Channel Configuration setting is fail");
                ActivityManager.getInstance().setActivity(null);
                Log.APIReturn("boolean Session.createSession()", "Channel Configuration setting is fail. return false");
                break;
            }

            // SessionImpl is initialized only after both configuration checks pass.
            SessionImpl.getInstance().initialize();

            bReturn = true;
            Log.d(TAG, "return " + bReturn);
            Log.APIReturn("boolean Session.createSession()", "return " + bReturn);

        } while (false);

        return bReturn;
    }

    /**
     * Returns null until createSession has stored an Activity, so callers must null-check the
     * result. It also returns null again after setActivity(null). Once the holder exists, every
     * non-null result is the same object.
     */
    public static Session getInstance() {
        Session instance = null;

        do {
            if (null == ActivityManager.getInstance().getActivity()) {
                Log.e(TAG, "Activity is null. call API. boolean createSession(Activity activity)");
                break;
            }

            // The first time this line runs, it triggers SessionHolder's class initialization and
            // so constructs the singleton.
            instance = SessionHolder.instance;

        } while (false);

        return instance;
    }

    /**
     * Serves both as the caller's callback type and as the type of the wrapper that signIn hands
     * to SessionImpl.
     */
    public interface SignInListener {
        void onSignIn(Result result);
    }

    /**
     * On the failure path the listener runs synchronously on the calling thread. On the normal
     * path it runs later through runOnUiThread. A null listener is allowed and only skips
     * delivery; the result is still logged.
     */
    public void signIn(SignInListener listener) {
        String parameter = "Parameters\n"
                + "listener : " + listener;

        Log.APICalled("void Session.signIn()", parameter);
        Log.d(TAG, parameter);

        // Read once and captured by the wrapper below, so the result is posted to this Activity
        // even if setActivity replaces it before the result arrives.
        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            // This same code and message make up the missing-activity result in every asynchronous
            // method of this class.
            Result result = new Result(196610, "Activity is null");
            String callback = result.toString();

            Log.d(TAG, "signIn_callback " + callback);
            Log.APICallback("void Session.signIn()", callback);

            if (null != listener) {
                listener.onSignIn(result);
            }
            return;
        }

        // The wrapper logs each result and then re-dispatches it; the trailing argument is a fixed
        // false flag passed to SessionImpl.signIn.
        SessionImpl.getInstance().signIn( new SignInListener() {
            @Override
            public void onSignIn(final Result result) {
                String callback = result.toString();

                Log.d(TAG, "signIn_callback " + callback);
                Log.APICallback("void Session.signIn()", callback);

                if (null != listener) {
                    // runOnUiThread executes immediately if already on the main thread and
                    // otherwise posts to it, so the caller's listener always runs on the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSignIn(result);
                        }
                    });
                }
            }
        }, false );
    }

    public interface ChannelSignInListener {
        void onChannelSignIn(Result result, String channelName);
    }

    /**
     * Registers a standing listener with ChannelManager rather than starting an operation. Every
     * channel sign-in that ChannelManager reports passes through the wrapper below. Without an
     * Activity, the listener is called once with a failure and a null channel name, and nothing is
     * registered.
     */
    public void setChannelSignInListener(ChannelSignInListener listener) {
        String parameter = "Parameters\n"
                + "listener : " + listener;

        Log.APICalled("void Session.setChannelSignInListener()", parameter);
        Log.d(TAG, parameter);

        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, "Activity is null");
            // There is no channel on this path, so the listener receives null, and the log line
            // reads "channel : null".
            String channelName = null;

            String callback = result
                    + "\nchannel : " + channelName;

            Log.d(TAG, "setChannelSignInListener_callback " + callback);
            Log.APICallback("void Session.setChannelSignInListener()", callback);

            if (null != listener) {
                listener.onChannelSignIn(result, channelName);
            }
            return;
        }

        ChannelManager.getInstance().setChannelSignInListener(new ChannelSignInListener() {
            @Override
            public void onChannelSignIn(final Result result, final String channelName) {
                String callback = result
                        + "\nchannel : " + channelName;

                Log.d(TAG, "setChannelSignInListener_callback " + callback);
                Log.APICallback("void Session.setChannelSignInListener()", callback);

                if (null != listener) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onChannelSignIn(result, channelName);
                        }
                    });
                }
            }
        });
    }

    /**
     * getValue returns the assigned code, not the ordinal. For example, LoadChannelConnection has
     * ordinal 1 but getValue() 2, and no constant has value 1, so do not convert between the two.
     */
    public enum ChannelConnectOptionType {
        Cancel(0, "Cancel"),
        LoadChannelConnection(2, "LoadChannelConnection"),
        CreateChannelConnection(3, "CreateChannelConnection");

        private int value;
        private String optionName;

        ChannelConnectOptionType(int value, String optionName) {
            this.value = value;
            this.optionName = optionName;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the stored label. It is separate from Enum.name(), although the labels here
         * match the constant names.
         */
        public String getName() {
            return optionName;
        }
    }

    /**
     * Immutable from outside: fields are set only by the constructor, and there are no setters.
     * toString calls type.getName(), so type must be non-null whenever the option is logged or
     * concatenated, as selectChannelConnectOption does.
     */
    public static class ChannelConnectOption {
        private ChannelConnectOptionType type;

        private String playerID;
        private String channelName;
        private String channelID;
        private String region;

        public ChannelConnectOption(ChannelConnectOptionType type, String playerID, String channelName, String channelID, String region) {
            this.type = type;
            this.playerID = playerID;
            this.channelName = channelName;
            this.channelID = channelID;
            this.region = region;
        }

        @Override
        public String toString() {
            return "ChannelConnectOption{" +
                    "Type=" + type.getName() +
                    ", PlayerID=" + playerID +
                    ", Channel=" + channelName +
                    ", ChannelID=" + channelID +
                    ", Region=" + region +
                    "}";
        }

        public ChannelConnectOptionType getType() {
            return type;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getChannelName() {
            return channelName;
        }

        public String getChannelID() {
            return channelID;
        }

        public String getRegion() {
            return region;
        }
    }

    public interface SelectChannelConnectOptionListener {
        void onSelect(Result result);
    }

    public interface ConnectToChannelListener {
        void onConnect(Result result, List<ChannelConnectOption> channelConnectOptionList);
    }

    /**
     * Requests the connection options for a channel. Without an Activity, the listener gets the
     * failure Result and an empty, non-null list, so callers can iterate without a null check.
     */
    public void connectToChannel(String channelName, ConnectToChannelListener listener) {
        String parameter = "Parameters\n"
                + "channel : " + channelName + "\n"
                + "listener : " + listener;

        Log.APICalled("void Session.connectToChannel()", parameter);
        Log.d(TAG, parameter);

        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, "Activity is null");
            List<ChannelConnectOption> channelConnectOptionList = new ArrayList<ChannelConnectOption>();
            String callback = result + "\nchannel : " + channelName;

            Log.d(TAG, "connectToChannel_callback " + callback);
            Log.APICallback("void Session.connectToChannel()", callback);

            if (null != listener) {
                listener.onConnect(result, channelConnectOptionList);
            }
            return;
        }

        ChannelManager.getInstance().connectToChannel(channelName, new ConnectToChannelListener() {
            @Override
            public void onConnect(final Result result, final List<ChannelConnectOption> channelConnectOptionList) {
                // Unlike the failure-path log, this one puts the channel name first and includes
                // the received option list.
                String callback = channelName + "\n"
                        + result + "\n"
                        + "channelConnectOptionList : " + channelConnectOptionList;

                Log.d(TAG, "connectToChannel_callback " + callback);
                Log.APICallback("void Session.connectToChannel()", callback);

                if (null != listener) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConnect(result, channelConnectOptionList);
                        }
                    });
                }
            }
        });
    }

    /**
     * Applies one option chosen from connectToChannel's list. On the normal path option is
     * dereferenced to supply the channel name, so it must be non-null there. On the failure path
     * it is only concatenated into the log, where null prints as "null".
     */
    public void selectChannelConnectOption(ChannelConnectOption option, SelectChannelConnectOptionListener listener) {
        String parameter = "Parameters\n"
                + "option : " + option + "\n"
                + "listener : " + listener;

        Log.APICalled("void Session.selectChannelConnectOption()", parameter);
        Log.d(TAG, parameter);

        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, "Activity is null");
            String callback = result.toString();

            Log.d(TAG, "selectChannelConnectOption_callback " + callback);
            Log.APICallback("void Session.selectChannelConnectOption()", callback);

            if (null != listener) {
                listener.onSelect(result);
            }
            return;
        }

        // The channel name is taken from the option itself, so the option decides which channel it
        // applies to.
        ChannelManager.getInstance().selectChannelConnectOption(option.getChannelName(), option, new SelectChannelConnectOptionListener() {
            @Override
            public void onSelect(final Result result) {
                String callback = result.toString();

                Log.d(TAG, "selectChannelConnectOption_callback " + callback);
                Log.APICallback("void Session.selectChannelConnectOption()", callback);

                if (null != listener) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSelect(result);
                        }
                    });
                }
            }
        });
    }

    public interface DisconnectFromChannelListener {
        void onDisconnect(Result result);
    }

    /**
     * Same pattern as connectToChannel, but the result carries no data beyond Result. Both paths
     * log the channel name alongside the Result.
     */
    public void disconnectFromChannel(String channelName, DisconnectFromChannelListener listener) {
        String parameter = "Parameters\n"
                + "channel : " + channelName + "\n"
                + "listener : " + listener;

        Log.APICalled("void Session.disconnectFromChannel()", parameter);
        Log.d(TAG, parameter);

        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, "Activity is null");
            String callback = result.toString();

            Log.d(TAG, "disconnectFromChannel_callback " + channelName + ", " + callback);
            Log.APICallback("void Session.disconnectFromChannel()", callback);

            if (null != listener) {
                listener.onDisconnect(result);
            }
            return;
        }

        ChannelManager.getInstance().disconnectFromChannel(channelName, new DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(final Result result) {
                String callback = channelName + ", " + result;

                Log.d(TAG, "disconnectFromChannel_callback " + callback);
                Log.APICallback("void Session.disconnectFromChannel()", callback);

                if (null != listener) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDisconnect(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Plain mutable record. creationDate is kept as an unparsed String, and no format is checked
     * here.
     */
    public static class OTPAuthenticationHistory {
        private String gameCode;
        private String playerID;
        private String creationDate;

        public OTPAuthenticationHistory(String gameCode, String playerID, String creationDate) {
            this.gameCode = gameCode;
            this.playerID = playerID;
            this.creationDate = creationDate;
        }

        public String getGameCode() {
            return gameCode;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setGameCode(String gameCode) {
            this.gameCode = gameCode;
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        @Override
        public String toString() {
            return "OTPAuthenticationHistory{" +
                    "GameCode=" + gameCode +
                    ", PlayerID=" + playerID +
                    ", CreationDate=" + creationDate +
                    "}";
        }
    }

    public interface IssueOTPListener {
        void onIssue(Result result, String otp, List<OTPAuthenticationHistory> otpAuthenticationHistoryList);
    }

    /**
     * Without an Activity, the listener receives an empty OTP string and an empty history list
     * instead of nulls. Otherwise SessionImpl issues the OTP and the result is re-posted to the UI
     * thread.
     */
    public void issueOTP(IssueOTPListener listener) {
        String parameter = "Parameters\n"
                + "listener : " + listener;

        Log.APICalled("void Session.issueOTP()", parameter);
        Log.d(TAG, parameter);

        // Fetched before the activity check, but used only on the success path.
        SessionImpl sessionImpl = SessionImpl.getInstance();
        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, "Activity is null");
            String callback = result.toString();

            Log.d(TAG, "issueOTP_callback " + callback);
            Log.APICallback("void Session.issueOTP()", callback);

            if (null != listener) {
                listener.onIssue(result, new String(), new ArrayList<OTPAuthenticationHistory>());
            }
            return;
        }

        sessionImpl.issueOTP(new IssueOTPListener() {
            @Override
            public void onIssue(final Result result, final String otp, final List<OTPAuthenticationHistory> otpAuthenticationHistoryList) {
                String callback = result + " "
                        + "OTP : " + otp + ", "
                        + "OTPAuthenticationHistoryList : " + otpAuthenticationHistoryList;

                Log.d(TAG, "issueOTP_callback " + callback);
                Log.APICallback("void Session.issueOTP()", callback);

                if (null != listener) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onIssue(result, otp, otpAuthenticationHistoryList);
                        }
                    });
                }
            }
        });
    }

    /**
     * The no-argument constructor fills every field with an empty String or an empty list, so a
     * default instance has no null fields. The four-argument constructor and the list setter store
     * the given list reference as is, and the getter returns that same reference.
     */
    public static class OTPInfo {
        private String OTP;
        private String playerID;
        private String region;
        private List<OTPAuthenticationHistory> OTPAuthenticationHistoryList;

        public OTPInfo() {
            this.OTP = new String();
            this.playerID = new String();
            this.region = new String();
            this.OTPAuthenticationHistoryList = new ArrayList<OTPAuthenticationHistory>();
        }

        public OTPInfo(String OTP, String playerID, String region, List<OTPAuthenticationHistory> OTPAuthenticationHistoryList) {
            this.OTP = OTP;
            this.playerID = playerID;
            this.region = region;
            this.OTPAuthenticationHistoryList = OTPAuthenticationHistoryList;
        }

        public String getOTP() {
            return OTP;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getRegion() {
            return region;
        }

        public List<OTPAuthenticationHistory> getOTPAuthenticationHistoryList() {
            return OTPAuthenticationHistoryList;
        }

        public void setOTP(String OTP) {
            this.OTP = OTP;
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setOTPAuthenticationHistoryList(List<OTPAuthenticationHistory> OTPAuthenticationHistoryList) {
            this.OTPAuthenticationHistoryList = OTPAuthenticationHistoryList;
        }

        @Override
        public String toString() {
            return "OTPInfo{" +
                    "OTP=" + OTP +
                    ", PlayerID=" + playerID +
                    ", Region=" + region +
                    ", OTPAuthenticationHistoryList=" + OTPAuthenticationHistoryList +
                    "}";
        }
    }

    /**
     * Fields are package-private and readable without the getters from inside com.zalvovan.
     */
    public static class RestrictOTPInput {
        /**
         * Defaults to 0 and an empty String in the no-argument constructor; that default is what
         * the failure paths of requestOTPInfo and copyPlayerIDWithOTP hand back.
         */
        int failCount;
        String retryDateTime;

        public RestrictOTPInput() {
            this.failCount = 0;
            this.retryDateTime = new String();
        }

        public RestrictOTPInput(int failCount, String retryDateTime) {
            this.failCount = failCount;
            this.retryDateTime = retryDateTime;
        }

        public int getFailCount() {
            return failCount;
        }

        public void setFailCount(int failCount) {
            this.failCount = failCount;
        }

        public String getRetryDateTime() {
            return retryDateTime;
        }

        public void setRetryDateTime(String retryDateTime) {
            this.retryDateTime = retryDateTime;
        }

        @Override
        public String toString() {
            return "RestrictOTPInput{" +
                    "FailCount=" + failCount +
                    ", RetryDateTime=" + retryDateTime +
                    "}";
        }
    }

    public interface RequestOTPInfoListener {
        void onReceived(Result result, OTPInfo otpInfo, RestrictOTPInput restrictOTPInput);
    }

    /**
     * Looks up details for an OTP. The listener gets OTPInfo and RestrictOTPInput together.
     * Without an Activity, both are freshly constructed defaults (empty strings, empty list,
     * failCount 0) rather than null.
     */
    public void requestOTPInfo(String otp, RequestOTPInfoListener listener) {
        String parameter = "Parameters\n"
                + "OTP : " + otp
                + ", listener : " + listener;

        Log.APICalled("void Session.requestOTPInfo()", parameter);
        Log.d(TAG, parameter);

        SessionImpl sessionImpl = SessionImpl.getInstance();
        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, "Activity is null");
            String callback = result.toString();

            Log.d(TAG, "requestOTP_callback " + callback);
            Log.APICallback("void Session.requestOTPInfo()", callback);

            if (null != listener) {
                listener.onReceived(result, new OTPInfo(), new RestrictOTPInput());
            }
            return;
        }

        sessionImpl.requestOTPInfo(otp, new RequestOTPInfoListener() {
            @Override
            public void onReceived(final Result result, final OTPInfo otpInfo, final RestrictOTPInput restrictOTPInput) {
                String callback = result + " "
                        + "OTPInfo : " + otpInfo + " "
                        + "RestrictOTPInput : " + restrictOTPInput;

                Log.d(TAG, "requestOTPInfo_callback " + callback);
                Log.APICallback("void Session.requestOTPInfo()", callback);

                if (null != listener) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceived(result, otpInfo, restrictOTPInput);
                        }
                    });
                }
            }
        });
    }

    public interface CopyPlayerIDWithOTPListener {
        void onCopy(Result result, RestrictOTPInput restrictOTPInput);
    }

    /**
     * Submits an OTP so SessionImpl can act on the player ID. Only a Result and a RestrictOTPInput
     * come back. The failure path supplies a default RestrictOTPInput with failCount 0.
     */
    public void copyPlayerIDWithOTP(String otp, CopyPlayerIDWithOTPListener listener) {
        String parameter = "Parameters\n"
                + "OTP : " + otp
                + ", listener : " + listener;

        Log.APICalled("void Session.copyPlayerIDWithOTP()", parameter);
        Log.d(TAG, parameter);

        SessionImpl sessionImpl = SessionImpl.getInstance();
        Activity activity = ActivityManager.getInstance().getActivity();
        if (null == activity) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, "Activity is null");
            String callback = result.toString();

            Log.d(TAG, "copyPlayerIDWithOTP_callback " + callback);
            Log.APICallback("void Session.copyPlayerIDWithOTP()", callback);

            if (null != listener) {
                listener.onCopy(result, new RestrictOTPInput());
            }
            return;
        }

        sessionImpl.copyPlayerIDWithOTP(otp, new CopyPlayerIDWithOTPListener() {
            @Override
            public void onCopy(final Result result, final RestrictOTPInput restrictOTPInput) {
                String callback = result + " "
                        + "RestrictOTPInput : " + restrictOTPInput;

                Log.d(TAG, "copyPlayerIDWithOTP_callback " + result);
                Log.APICallback("void Session.copyPlayerIDWithOTP()", callback);

                if (null != listener) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCopy(result, restrictOTPInput);
                        }
                    });
                }
            }
        });
    }

    /**
     * Unlike the asynchronous calls, this getter and the ones after it never check for an
     * Activity. They call SessionImpl or ChannelManager directly, log the value and return it
     * unchanged, null included.
     */
    public String getPlayerID() {
        Log.APICalled("String session.getPlayerID()", null);

        String playerID = SessionImpl.getInstance().getPlayerID();
        String callback = "playerID : " + playerID;

        Log.d(TAG, callback);
        Log.APIReturn("String session.getPlayerID()", callback);

        return playerID;
    }

    public String getGameToken() {
        Log.APICalled("String Session.getGameToken()", null);

        String gameToken = SessionImpl.getInstance().getGameToken();
        String callback = "gameToken : " + gameToken;

        Log.d(TAG, callback);
        Log.APIReturn("String Session.getGameToken()", callback);

        return gameToken;
    }

    /**
     * Passes cipherType through to SessionImpl and returns its Cipher as is, after logging both.
     */
    public Cipher getCipherData(CipherType cipherType) {
        String parameter = "Parameters\n"
                + "cipherType : " + cipherType;

        Log.APICalled("Cipher Session.getCipherData()", parameter);
        Log.d(TAG, parameter);

        Cipher cipher = SessionImpl.getInstance().getCipherData(cipherType);
        String callback = "cipher : " + cipher;

        Log.d(TAG, callback);
        Log.APIReturn("Cipher Session.getCipherData()", callback);

        return cipher;
    }

    /**
     * The only getter answered by ChannelManager instead of SessionImpl; the lookup is keyed by
     * the given channel name.
     */
    public String getChannelID(String channel) {
        String parameter = "Parameters\n"
                + "channel : " + channel;

        Log.APICalled("String Session.getChannelID()", parameter);
        Log.d(TAG, parameter);

        String channelID = ChannelManager.getInstance().getChannelID(channel);
        String callback = "channelID : " + channelID;

        Log.d(TAG, callback);
        Log.APIReturn("String Session.getChannelID()", callback);

        return channelID;
    }

    public String getCountryCode() {
        Log.APICalled("String Session.getCountryCode()", null);

        String countryCode = SessionImpl.getInstance().getCountryCode();
        String callback = "countryCode : " + countryCode;

        Log.d(TAG, callback);
        Log.APIReturn("String Session.getCountryCode()", callback);

        return countryCode;
    }

    public String getJoinedCountryCode() {
        Log.APICalled("String Session.getJoinedCountryCode()", null);

        String joinedCountryCode = SessionImpl.getInstance().getJoinedCountryCode();
        String callback = "JoinedCountryCode : " + joinedCountryCode;

        Log.d(TAG, callback);
        Log.APIReturn("String Session.getJoinedCountryCode()", callback);

        return joinedCountryCode;
    }

    /**
     * The public name differs from the delegate: the value comes from SessionImpl.getClientIP.
     */
    public String getIPAddress() {
        Log.APICalled("String Session.getIPAddress()", null);

        String ipAddress = SessionImpl.getInstance().getClientIP();
        String callback = "IP address : " + ipAddress;

        Log.d(TAG, callback);
        Log.APIReturn("String Session.getIPAddress()", callback);

        return ipAddress;
    }

    public String getRegion() {
        Log.APICalled("String Session.getRegion()", null);

        String region = SessionImpl.getInstance().getRegion();
        String callback = "region : " + region;

        Log.d(TAG, callback);
        Log.APIReturn("String Session.getRegion()", callback);

        return region;
    }

    /**
     * Only the input is logged, since there is no return value; the world is stored through
     * SessionImpl, and getWorld reads it back.
     */
    public void setWorld(String worldID) {
        String parameter = "Parameters\n"
                + "worldID : " + worldID;

        Log.APICalled("void Session.setWorld()", parameter);
        Log.d(TAG, parameter);

        SessionImpl.getInstance().setWorld(worldID);
    }

    public String getWorld() {
        Log.APICalled("String Session.getWorld()", null);

        String worldID = SessionImpl.getInstance().getWorld();
        String callback = "world : " + worldID;

        Log.d(TAG, callback);
        Log.APIReturn("String Session.getWorld()", callback);

        return worldID;
    }

    public void removeWorld() {
        Log.APICalled("void Session.removeWorld()", null);

        SessionImpl.getInstance().removeWorld();
    }

    /**
     * Delegates entirely to SessionImpl. The stored Activity in ActivityManager is not touched
     * here, so getInstance keeps returning the session afterwards.
     */
    public void resetSession() {
        Log.APICalled("void Session.resetSession()", null);

        SessionImpl.getInstance().resetSession();
    }

    /**
     * Replaces the Activity that later calls read. Passing null makes getInstance return null and
     * sends the asynchronous calls down their failure path. Callbacks already in flight still post
     * to the Activity they captured when they were started.
     */
    public void setActivity(Activity activity) {
        String parameter = "Parameters\n"
                + "activity : " + activity;

        Log.APICalled("void Session.setActivity()", parameter);
        Log.d(TAG, parameter);

        ActivityManager.getInstance().setActivity(activity);
    }

    /**
     * This hook and the lifecycle hooks below only record the API call through the package Log
     * before forwarding to ActivityManager; none of them writes its own debug line.
     */
    public void onNewIntent(Intent newConfig) {
        String parameter = "Parameters\n"
                + "newConfig : " + newConfig;

        Log.APICalled("void Session.onNewIntent()", parameter);

        ActivityManager.getInstance().onNewIntent(newConfig);
    }

    public void onResume() {
        Log.APICalled("void Session.onResume()", null);

        ActivityManager.getInstance().onResume();
    }

    public void onPause() {
        Log.APICalled("void Session.onPause()", null);

        ActivityManager.getInstance().onPause();
    }

    public void onStop() {
        Log.APICalled("void Session.onStop()", null);

        ActivityManager.getInstance().onStop();
    }

    public void onDestroy() {
        Log.APICalled("void Session.onDestroy()", null);

        ActivityManager.getInstance().onDestroy();
    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        String parameter = "Parameters\n"
                + "newConfig : " + newConfig;

        Log.APICalled("void Session.onConfigurationChanged()", parameter);

        ActivityManager.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Entries are appended with no separator. For example, permissions {"A","B"} with grantResults
     * {0,-1} log as "AB" and "0-1". Null arrays add nothing to the log and are forwarded to
     * ActivityManager unchanged.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        StringBuilder parameter = new StringBuilder();
        parameter.append("Parameters\n"
                + "requestCode : " + requestCode
                + ", permissions : ");

        if( null != permissions ) {
            for (String permission : permissions) {
                parameter.append(permission);
            }
        }

        parameter.append(", grantResults : ");

        if( null != grantResults ) {
            for (int grantResult : grantResults) {
                parameter.append(grantResult);
            }
        }

        Log.APICalled("void Session.onRequestPermissionsResult()", parameter.toString());
        Log.d(TAG, parameter.toString());

        ActivityManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The intent and codes are logged, then forwarded unchanged to ActivityManager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String parameter = "Parameters\n"
                + "requestCode : " + requestCode + "\n"
                + "resultCode : " + resultCode + "\n"
                + "data : " + data;

        Log.APICalled("void Session.onActivityResult()", parameter);
        Log.d(TAG, parameter);

        ActivityManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Package-private, so code outside com.zalvovan reaches a Session only through getInstance;
     * code inside the package could still construct extra instances that bypass the holder.
     */
    Session() {}
}

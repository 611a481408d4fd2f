/*
 * Adapts the com.zalvovan session API to this package's own types. Each instance method fetches
 * the com.zalvovan.Session singleton and forwards the call. For asynchronous calls it wraps the
 * caller's listener in an anonymous com.zalvovan listener, which converts the Result, channel
 * names, connect options, OTP info and history entries into local copies before calling back. When
 * the underlying singleton is absent, the async calls report Result(196610, "Activity is null")
 * with empty placeholders instead of forwarding, while the synchronous getters and lifecycle hooks
 * call straight through without that check. The three OTP settings are static fields that are
 * copied into com.zalvovan.Session just before each issueOTP.
 */
package net.zalvovan;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wrapper that exposes the com.zalvovan session through this package's own types. Each async call
 * converts the underlying results into local Result and option objects before handing them to the
 * caller's listener.
 */
public class Session {
	/**
	 * Initialization-on-demand holder: the JVM creates the single wrapper when getInstance first
	 * touches SessionHolder, and class initialization guarantees that only one instance is built
	 * even across threads.
	 */
	private static class SessionHolder {
		public static Session instance = new Session();
	}
	
	/**
	 * Static and mutable, shared by every caller. The underlying session only receives these three
	 * values when issueOTP copies them across, so a change made after an issue applies from the
	 * next issueOTP on.
	 */
	public static int OTP_LENGTH = 8;
	public static int OTP_LIFE_CYCLE = 180;
	public static int OTP_HISTORY_PERIOD = 30;
	
	public static boolean createSession(Activity activity) {
		return com.zalvovan.Session.createSession(activity);
	}
	
	/**
	 * Returns the same wrapper on every call, but null whenever com.zalvovan.Session.getInstance()
	 * is null. A null check on the result therefore tells whether the underlying session exists.
	 */
	public static Session getInstance() {
		return com.zalvovan.Session.getInstance() == null ? null : SessionHolder.instance;
	}

	public void signIn(final SignInListener listener) {
		com.zalvovan.Session session = com.zalvovan.Session.getInstance();
		
		// Without an underlying session, the listener is called at once on the calling thread with
		// code 196610 and an empty option list, and nothing is forwarded. A null listener turns
		// the whole call into a no-op.
		if (session == null) {
			if (listener != null) {
				listener.onSignIn(new Result(196610, "Activity is null"), new ArrayList<ChannelConnectOption>());
			}
			return;
		}

		// Copies the local GooglePlus.ADD_PLUS_SCOPE into the underlying GooglePlus before sign-in
		// starts. The value that applies is whatever the local flag holds at the moment signIn is
		// called.
		com.zalvovan.GooglePlus.setAddPlusScope(GooglePlus.ADD_PLUS_SCOPE);
		
		session.signIn(new com.zalvovan.Session.SignInListener() {
			public void onSignIn(com.zalvovan.Result result) {
				if (listener != null) {
					// The underlying callback supplies no options, so the caller always receives
					// an empty list here, never null.
					List<ChannelConnectOption> channelConnectOptions = new ArrayList<ChannelConnectOption>();
					listener.onSignIn(new Result(result), channelConnectOptions);
				}
			}
		});
	}
	
	/**
	 * Installs the wrapped listener on the underlying session rather than starting a sign-in, so
	 * it fires for each channel sign-in that session reports. On the missing-session path the
	 * channel passed back is null.
	 */
	public void setChannelSignInListener(final ChannelSignInListener listener) {
		com.zalvovan.Session session = com.zalvovan.Session.getInstance();
		
		if (session == null) {
			if (listener != null) {
				listener.onChannelSignIn(new Result(196610, "Activity is null"), null);
			}
			return;
		}
		
		session.setChannelSignInListener(new com.zalvovan.Session.ChannelSignInListener() {
			public void onChannelSignIn(com.zalvovan.Result result,
					String transparentName) {
				if (listener != null) {
					// Channel.valueOf matches the underlying name against the constant names
					// exactly. A name outside the four constants throws IllegalArgumentException,
					// and a null name throws NullPointerException.
					listener.onChannelSignIn(new Result(result), Channel.valueOf(transparentName));
				}
			}
		});
	}
	
	public void connectToChannel(Channel channel, final ConnectToChannelListener listener) {
		com.zalvovan.Session session = com.zalvovan.Session.getInstance();
		
		if (session == null) {
			if (listener != null) {
				listener.onConnect(new Result(196610, "Activity is null"), new ArrayList<ChannelConnectOption>());
			}
			return;
		}
		
		// A null channel is forwarded as a null name; otherwise the constant's name is used, e.g.
		// Channel.Facebook becomes "Facebook".
		String transparentName = channel != null ? channel.getValue() : null;
		
		session.connectToChannel(transparentName, new com.zalvovan.Session.ConnectToChannelListener() {
			public void onConnect(com.zalvovan.Result result,
					List<com.zalvovan.Session.ChannelConnectOption> channelConnectOptions) {
				if (listener != null) {
					List<ChannelConnectOption> pluginChannelConnectOptions = new ArrayList<ChannelConnectOption>();
					
					// A null option list from the underlying session gives an empty list.
					// Otherwise each entry is copied in order through the package-private
					// converting constructor.
					if (channelConnectOptions != null) {
						for (Iterator<com.zalvovan.Session.ChannelConnectOption> iter = channelConnectOptions.iterator(); iter.hasNext();) {
							com.zalvovan.Session.ChannelConnectOption option = iter.next();
							pluginChannelConnectOptions.add(new ChannelConnectOption(option));
						}
					}
					
					listener.onConnect(new Result(result), pluginChannelConnectOptions);
				}
			}
		});
	}
	
	public void selectChannelConnectOption(ChannelConnectOption option, final SelectChannelConnectOptionListener listener) {
		com.zalvovan.Session session = com.zalvovan.Session.getInstance();
		
		if (session == null) {
			if (listener != null) {
				listener.onSelect(new Result(196610, "Activity is null"));
			}
			return;
		}
		
		// Stays null when the caller passes a null option, and null is then forwarded as is.
		com.zalvovan.Session.ChannelConnectOption transparentOption = null;
		
		if (option != null) {
			ChannelConnectOptionType type = option.getType();
			String playerID = option.getPlayerID();
			Channel channel = option.getChannel();
			String channelID = option.getChannelID();
			String channelProfileimgurl = option.getRegion();
			
			// Converts back by name: the type goes through getName() and the underlying valueOf,
			// the channel through getValue(). Type and channel must therefore be non-null here,
			// and both enums must keep constant names that match the other package.
			transparentOption = new com.zalvovan.Session.ChannelConnectOption(com.zalvovan.Session.ChannelConnectOptionType.valueOf(type.getName()),
					playerID,
					channel.getValue(),
					channelID,
					channelProfileimgurl);
		}
		
		session.selectChannelConnectOption(transparentOption, new com.zalvovan.Session.SelectChannelConnectOptionListener() {
			public void onSelect(com.zalvovan.Result result) {
				if (listener != null) {
					listener.onSelect(new Result(result));
				}
			}
		});
	}
	
	/**
	 * Same null-session and channel-name handling as connectToChannel, but only a Result is
	 * reported back.
	 */
	public void disconnectFromChannel(Channel channel, final DisconnectFromChannelListener listener) {
		com.zalvovan.Session session = com.zalvovan.Session.getInstance();
		
		if (session == null) {
			if (listener != null) {
				listener.onDisconnect(new Result(196610, "Activity is null"));
			}
			return;
		}
		
		String transparentName = channel != null ? channel.getValue() : null;
		
		session.disconnectFromChannel(transparentName, new com.zalvovan.Session.DisconnectFromChannelListener() {
			public void onDisconnect(com.zalvovan.Result result) {
				if (listener != null) {
					listener.onDisconnect(new Result(result));
				}
			}
		});
	}
	
	/**
	 * This accessor and the synchronous ones after it dereference
	 * com.zalvovan.Session.getInstance() directly, so they need the underlying session to exist
	 * when called.
	 */
	public String getPlayerID() {
		return com.zalvovan.Session.getInstance().getPlayerID();
	}
	
	public String getGameToken() {
		return com.zalvovan.Session.getInstance().getGameToken();
	}
	
	/**
	 * Returns null for a null type without touching the session. Otherwise the underlying
	 * CipherType is found by the local type's value string, and the result is wrapped in a local
	 * Cipher.
	 */
	public Cipher getCipherData(CipherType type) {
		Cipher ret = null;
		
		if (type != null) {
			com.zalvovan.Cipher cipher = com.zalvovan.Session.getInstance().getCipherData(com.zalvovan.CipherType.valueOf(type.getValue()));
			ret = new Cipher(cipher);
		}
		
		return ret;
	}
	
	/**
	 * A null channel gives null; otherwise the lookup is keyed by the channel's constant name.
	 */
	public String getChannelID(Channel channel) {
		return channel != null ? com.zalvovan.Session.getInstance().getChannelID(channel.getValue()) : null;
	}
	
	public String getCountryCode() {
		return com.zalvovan.Session.getInstance().getCountryCode();
	}
	
	public String getJoinedCountryCode() {
		return com.zalvovan.Session.getInstance().getJoinedCountryCode();
	}
	
	public String getIPAddress() {
		return com.zalvovan.Session.getInstance().getIPAddress();
	}
	
	// Intentionally does nothing.
	public void setRegion(String region) {
		
	}
	
	public String getRegion() {
		return com.zalvovan.Session.getInstance().getRegion();
	}
	
	/**
	 * setWorld, getWorld and removeWorld forward straight through, so the world value is held by
	 * the underlying session, not by this wrapper.
	 */
	public void setWorld(String world) {
		com.zalvovan.Session.getInstance().setWorld(world);
	}
	
	public String getWorld() {
		return com.zalvovan.Session.getInstance().getWorld();
	}
	
	public void removeWorld() {
		com.zalvovan.Session.getInstance().removeWorld();
	}
	
	public void resetSession() {
		com.zalvovan.Session.getInstance().resetSession();
	}
	
	/**
	 * Each Activity lifecycle and result hook from here on forwards its arguments unchanged to the
	 * underlying session.
	 */
	public void setActivity(Activity activity) {
		com.zalvovan.Session.getInstance().setActivity(activity);
	}
	
	public void onResume() {
		com.zalvovan.Session.getInstance().onResume();
	}

	public void onPause(){
		com.zalvovan.Session.getInstance().onPause();
	}

	public void onStop(){
		com.zalvovan.Session.getInstance().onStop();
	}

	public void onDestroy(){
		com.zalvovan.Session.getInstance().onDestroy();
	}

	public void onConfigurationChanged(android.content.res.Configuration config){
		com.zalvovan.Session.getInstance().onConfigurationChanged(config);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		com.zalvovan.Session.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		com.zalvovan.Session.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent){
		com.zalvovan.Session.getInstance().onNewIntent(intent);
	}
	
	/**
	 * The region string is forwarded unchanged. On the missing-session path the listener gets a
	 * default RestrictOTPInput, with fail count 0 and an empty retry time.
	 */
	public void copyPlayerIDWithOTP(String region, final CopyPlayerIDWithOTPListener listener) {
		com.zalvovan.Session session = com.zalvovan.Session.getInstance();
		
		if (session == null) {
			if (listener != null) {
				listener.onCopy(new Result(196610, "Activity is null"), new RestrictOTPInput());
			}
			return;
		}
		
		session.copyPlayerIDWithOTP(region, new com.zalvovan.Session.CopyPlayerIDWithOTPListener() {
			public void onCopy(com.zalvovan.Result result, com.zalvovan.Session.RestrictOTPInput restrictOneTimePasswordInput) {
				if (listener != null) {
					// If the underlying input is null, the copy keeps failCount 0 and a null
					// retryDateTime, which differs from the no-argument default's empty string.
					listener.onCopy(new Result(result), new RestrictOTPInput(restrictOneTimePasswordInput));
				}
			}
		});
	}
	
	public void issueOTP(final IssueOTPListener listener) {
		com.zalvovan.Session session = com.zalvovan.Session.getInstance();
		
		if (session == null) {
			if (listener != null) {
				listener.onIssue(new Result(196610, "Activity is null"), new String(), new ArrayList<OTPAuthenticationHistory>());
			}
			return;
		}
		
		// Writes global static state on every call. For example, setting OTP_LENGTH to 6 before
		// issueOTP leaves the underlying session holding 6 for this call and for later calls until
		// it is changed again.
		com.zalvovan.Session.OTP_HISTORY_PERIOD = OTP_HISTORY_PERIOD;
		com.zalvovan.Session.OTP_LENGTH = OTP_LENGTH;
		com.zalvovan.Session.OTP_LIFE_CYCLE = OTP_LIFE_CYCLE;
		
		session.issueOTP(new com.zalvovan.Session.IssueOTPListener() {
			public void onIssue(com.zalvovan.Result result, String oneTimePassword, List<com.zalvovan.Session.OTPAuthenticationHistory> oneTimePasswordAuthenticationHistoryList) {
				if (listener != null) {
					// History entries are copied in order into local objects, and a null source
					// list becomes an empty list. The password string itself is passed through
					// unconverted.
					List<OTPAuthenticationHistory> pluginOneTimePasswordAuthenticationHistoryList = new ArrayList<OTPAuthenticationHistory>();

					if (oneTimePasswordAuthenticationHistoryList != null) {
						for (Iterator<com.zalvovan.Session.OTPAuthenticationHistory> iterator = oneTimePasswordAuthenticationHistoryList.iterator(); iterator.hasNext();) {
							com.zalvovan.Session.OTPAuthenticationHistory oneTimePasswordAuthenticationHistory = iterator.next();
							OTPAuthenticationHistory pluginOneTimePasswordAuthenticationHistory = new OTPAuthenticationHistory(oneTimePasswordAuthenticationHistory);
							pluginOneTimePasswordAuthenticationHistoryList.add(pluginOneTimePasswordAuthenticationHistory);
						}
					}

					listener.onIssue(new Result(result), oneTimePassword, pluginOneTimePasswordAuthenticationHistoryList);
				}
			}
		});
	}
	
	public void requestOTPInfo(String region, final RequestOTPInfoListener listener) {
		com.zalvovan.Session session = com.zalvovan.Session.getInstance();
		
		if (session == null) {
			if (listener != null) {
				listener.onReceived(new Result(196610, "Activity is null"), new OTPInfo(), new RestrictOTPInput());
			}
			return;
		}
		
		// The info and restriction objects are always wrapped, so the caller gets non-null objects
		// even when the underlying values are null. In that case their fields are left at their
		// defaults.
		session.requestOTPInfo(region, new com.zalvovan.Session.RequestOTPInfoListener() {
			public void onReceived(com.zalvovan.Result result,
					com.zalvovan.Session.OTPInfo oneTimePasswordInfo,
					com.zalvovan.Session.RestrictOTPInput restrictOneTimePasswordInput) {
				if (listener != null) {
					listener.onReceived(new Result(result), new OTPInfo(oneTimePasswordInfo), new RestrictOTPInput(restrictOneTimePasswordInput));
				}
			}
		});
	}
	/**
	 * Package-private, so code outside net.zalvovan can reach the wrapper only through
	 * getInstance.
	 */
	Session()  {}

	/**
	 * Local mirror of an underlying connect option. The public constructor lets callers build one
	 * for selectChannelConnectOption, and the package-private one converts incoming options.
	 */
	public static class ChannelConnectOption {
		private ChannelConnectOptionType type;
		private String playerID;
		private Channel channel;
		private String channelID;
		private String region;

		public ChannelConnectOption(ChannelConnectOptionType type, String playerID,
				Channel channel, String channelID, String region) {
			this.type = type;
			this.playerID = playerID;
			this.channel = channel;
			this.channelID = channelID;
			this.region = region;
		}

		/**
		 * A null source leaves every field null. Type and channel convert by name, so the source's
		 * getType() and getChannelName() must be non-null and must match constants of the local
		 * enums.
		 */
		ChannelConnectOption(com.zalvovan.Session.ChannelConnectOption option) {
			if (option != null) {
				type = ChannelConnectOptionType.valueOf(option.getType().getName());
				playerID = option.getPlayerID();
				channel = Channel.valueOf(option.getChannelName());
				channelID = option.getChannelID();
				region = option.getRegion();
			}
		}

		/**
		 * Dereferences type and channel, so both must be set.
		 */
		public String toString() {
			return "ChannelConnectOption{Type=" + type.getName() + ", PlayerID="
					+ playerID + ", Channel=" + channel.getValue() + ", ChannelID="
					+ channelID + ", Region=" + region + "}";
		}

		public ChannelConnectOptionType getType() {
			return type;
		}

		public String getPlayerID() {
			return playerID;
		}

		public Channel getChannel() {
			return channel;
		}

		public String getChannelID() {
			return channelID;
		}

		public String getRegion() {
			return region;
		}
	}

	/**
	 * Mutable copy of one authentication history entry, with the creation date kept as the string
	 * received.
	 */
	public static class OTPAuthenticationHistory {

		public OTPAuthenticationHistory(String gameCode, String playerID,
				String creationDate) {
			this.gameCode = gameCode;
			this.playerID = playerID;
			this.creationDate = creationDate;
		}

		/**
		 * A null source leaves all three fields null.
		 */
		public OTPAuthenticationHistory(
				com.zalvovan.Session.OTPAuthenticationHistory param) {
			if (param != null) {
				gameCode = param.getGameCode();
				playerID = param.getPlayerID();
				creationDate = param.getCreationDate();
			}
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

		public void setGameCode(String value) {
			gameCode = value;
		}

		public void setPlayerID(String value) {
			playerID = value;
		}

		public void setCreationDate(String value) {
			creationDate = value;
		}

		public String toString() {
			return "OTPAuthenticationHistory{GameCode=" + gameCode + ", PlayerID="
					+ playerID + ", CreationDate=" + creationDate + "}";
		}

		private String gameCode;
		private String playerID;
		private String creationDate;

	}

	public static class OTPInfo {

		/**
		 * Default used on the missing-session path: empty strings and an empty list rather than
		 * nulls.
		 */
		public OTPInfo() {
			OTP = new String();
			playerID = new String();
			region = new String();
			OTPAuthenticationHistoryList = new ArrayList<OTPAuthenticationHistory>();
		}

		/**
		 * Keeps the given list reference as is, so later changes to that list show through this
		 * object.
		 */
		public OTPInfo(String oneTimePassword, String playerID, String region,
				List<OTPAuthenticationHistory> oneTimePasswordAuthenticationHistoryList) {
			this.OTP = oneTimePassword;
			this.playerID = playerID;
			this.region = region;
			this.OTPAuthenticationHistoryList = oneTimePasswordAuthenticationHistoryList;
		}

		/**
		 * A null source leaves every field null. Otherwise the source's history list, which must
		 * be non-null, is rebuilt entry by entry into local objects in the same order.
		 */
		public OTPInfo(com.zalvovan.Session.OTPInfo param) {
			if (param != null) {

				OTP = param.getOTP();
				playerID = param.getPlayerID();
				region = param.getRegion();
				List<OTPAuthenticationHistory> sOTPAuthenticationHistory = new ArrayList<OTPAuthenticationHistory>();
				for (Iterator<com.zalvovan.Session.OTPAuthenticationHistory> iter = param
						.getOTPAuthenticationHistoryList().iterator(); iter
						.hasNext();) {
					com.zalvovan.Session.OTPAuthenticationHistory tempOTPAuthenticationHistory = iter
							.next();
					OTPAuthenticationHistory tempHistory = new OTPAuthenticationHistory(
							tempOTPAuthenticationHistory);
					sOTPAuthenticationHistory.add(tempHistory);
				}
				this.OTPAuthenticationHistoryList = sOTPAuthenticationHistory;

			}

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

		public void setOTP(String value) {
			OTP = value;
		}

		public void setPlayerID(String value) {
			playerID = value;
		}

		public void setRegion(String value) {
			region = value;
		}

		public void setOTPAuthenticationHistoryList(
				List<OTPAuthenticationHistory> value) {
			OTPAuthenticationHistoryList = value;
		}

		/**
		 * When the list is an ArrayList, as both converting paths build it, each entry prints
		 * through OTPAuthenticationHistory.toString inside square brackets.
		 */
		public String toString() {
			return "OTPInfo{OTP=" + OTP + ", PlayerID=" + playerID + ", Region="
					+ region + ", OTPAuthenticationHistoryList="
					+ OTPAuthenticationHistoryList + "}";
		}

		private String OTP;
		private String playerID;
		private String region;
		private List<OTPAuthenticationHistory> OTPAuthenticationHistoryList;
	}

	/**
	 * The fields are package-private, so classes in this package can read or set them without the
	 * accessors.
	 */
	public static class RestrictOTPInput {

		public RestrictOTPInput() {
			failCount = 0;
			retryDateTime = new String();
		}

		public RestrictOTPInput(int failCount, String retryDateTime) {
			this.failCount = failCount;
			this.retryDateTime = retryDateTime;
		}

		/**
		 * A null source leaves failCount at 0 and retryDateTime null.
		 */
		public RestrictOTPInput(
				com.zalvovan.Session.RestrictOTPInput param) {
			if (param != null) {
				failCount = param.getFailCount();
				retryDateTime = param.getRetryDateTime();
			}

		}

		public int getFailCount() {
			return failCount;
		}

		public void setFailCount(int value) {
			failCount = value;
		}

		public String getRetryDateTime() {
			return retryDateTime;
		}

		public void setRetryDateTime(String value) {
			retryDateTime = value;
		}

		public String toString() {
			return "RestrictOTPInput{FailCount=" + failCount + ", RetryDateTime="
					+ retryDateTime + "}";
		}

		int failCount;
		String retryDateTime;
	}

	/**
	 * Every async method above calls its listener either synchronously with the 196610 result, or
	 * from the underlying callback with converted values.
	 */
	public interface SignInListener {
		void onSignIn(Result result, List<ChannelConnectOption> channelConnectOptionList);
	}

	public interface ChannelSignInListener {
		void onChannelSignIn(Result result, Channel channel);
	}

	public interface ConnectToChannelListener {
		void onConnect(Result result, List<ChannelConnectOption> channelConnectOptionList);
	}

	public interface SelectChannelConnectOptionListener {
		void onSelect(Result result);
	}

	public interface DisconnectFromChannelListener {
		void onDisconnect(Result result);
	}

	public interface IssueOTPListener {
		void onIssue(Result result, String oneTimePassword, List<OTPAuthenticationHistory> oneTimePasswordAuthenticationHistoryList);
	}

	public interface RequestOTPInfoListener {
		void onReceived(Result result, OTPInfo oneTimePasswordInfo, RestrictOTPInput restrictOneTimePasswordInput);
	}

	public interface CopyPlayerIDWithOTPListener {
		void onCopy(Result result, RestrictOTPInput restrictOneTimePasswordInput);
	}

	/**
	 * The channels, named as their com.zalvovan plug-ins name themselves.
	 */
	public enum Channel {
		EveryZalvovan,
		Facebook,
		GooglePlus,
		Twitter;

		/**
		 * Returns the constant name, e.g. GooglePlus gives "GooglePlus". This is the string sent
		 * to the underlying session and matched by valueOf on the way back, so renaming a constant
		 * changes what is sent.
		 */
		public String getValue() {
			return name();
		}
	}

	/**
	 * Named as com.zalvovan.Session.ChannelConnectOptionType names its constants.
	 */
	public enum ChannelConnectOptionType {
		Cancel,
		LoadChannelConnection,
		CreateChannelConnection;

		/**
		 * The conversions in both directions call valueOf with this name.
		 */
		public String getName() {
			return name();
		}
	}
}

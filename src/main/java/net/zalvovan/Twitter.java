/*
 * Requests the player's Twitter profile through com.zalvovan.Twitter and hands the caller a
 * converted Result together with a local TwitterProfile copy. The profile class can also be filled
 * from a Twitter SDK User plus a player ID, or built empty and set field by field.
 */
package net.zalvovan;

import com.twitter.sdk.android.core.models.User;

public class Twitter {
	public static void requestMyProfile(final RequestMyProfileListener listener) {
		com.zalvovan.Twitter.requestMyProfile(new com.zalvovan.Twitter.RequestMyProfileListener() {
			public void onReceived(com.zalvovan.Result result, com.zalvovan.Twitter.TwitterProfile transparent) {
				if (listener != null) {
					// A null profile from the underlying call reaches the listener as null rather
					// than as an empty profile; the Result is converted in both cases.
					if (transparent == null) {
						listener.onReceived(new Result(result), null);
					} else {
						listener.onReceived(new Result(result), new TwitterProfile(transparent));
					}
				}
			}
		});
	}

	public abstract interface RequestMyProfileListener {
		public abstract void onReceived(Result result, TwitterProfile twitterProfile);
	}

	public static class TwitterProfile {
		private String playerID;
		private String twitterID;
		private String nickname;
		private String profileImageURL;
		private String formattedScreenName;

		public TwitterProfile() {
		}

		/**
		 * Reads every field from param, so param must be non-null; requestMyProfile tests for null
		 * before calling this constructor.
		 */
		public TwitterProfile(com.zalvovan.Twitter.TwitterProfile param) {
			playerID = param.getPlayerID();
			twitterID = param.getTwitterID();
			nickname = param.getNickname();
			profileImageURL = param.getProfileImageURL();
			formattedScreenName = param.getFormattedScreenName();
		}

		/**
		 * The numeric user.id becomes its decimal string, e.g. 12345 gives "12345". The nickname
		 * takes user.name and the formatted screen name takes user.screenName unchanged.
		 */
		public TwitterProfile(User user, String playerID) {
			this.playerID = playerID;
			twitterID = String.valueOf(user.id);
			nickname = user.name;
			profileImageURL = user.profileImageUrl;
			formattedScreenName = user.screenName;
		}

		public String getPlayerID() {
			return playerID;
		}

		public void setPlayerID(String value) {
			playerID = value;
		}

		public String getTwitterID() {
			return twitterID;
		}

		public void setTwitterID(String value) {
			twitterID = value;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String value) {
			nickname = value;
		}

		public String getProfileImageURL() {
			return profileImageURL;
		}

		public void setProfileImageURL(String value) {
			profileImageURL = value;
		}

		public String getFormattedScreenName() {
			return formattedScreenName;
		}

		public void setFormattedScreenName(String value) {
			formattedScreenName = value;
		}

		/**
		 * StringBuffer.append writes an unset field as the text "null".
		 */
		public String toString() {
			return new StringBuffer().append("TwitterProfile{").append("playerID=")
					.append(playerID).append(",").append("twitterID=")
					.append(twitterID).append(",").append("nickname=")
					.append(nickname).append(",").append("profileImageURL=")
					.append(profileImageURL).append(",")
					.append("formattedScreenName=").append(formattedScreenName)
					.append("}").toString();
		}

	}
}

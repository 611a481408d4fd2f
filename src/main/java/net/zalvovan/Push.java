/*
 * Forwards push-notification calls to com.zalvovan.Push and translates between the two packages'
 * enums, setting objects and callbacks. Each asynchronous method wraps the caller's listener in a
 * com.zalvovan listener. That wrapper converts the result and any payload, then calls the caller
 * only if the caller passed a non-null listener. Enum values cross the boundary by constant name,
 * and null settings become NONE in both directions. Two methods answer at once with a fixed result
 * and never reach com.zalvovan. The local-notification methods are plain synchronous pass-throughs
 * that return com.zalvovan's values.
 */
package net.zalvovan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static facade over com.zalvovan.Push. Every call converts arguments and results between this
 * package's types and com.zalvovan's, and wraps each com.zalvovan.Result in a
 * net.zalvovan.Result.
 */
public class Push {
	
	private static int NOTICE_PUSH = 0;
	
	/**
	 * Passes the message and key list on unchanged. com.zalvovan is called even when listener is
	 * null; the null check only suppresses the callback. Whatever com.zalvovan.Result arrives is
	 * wrapped before it reaches the caller.
	 */
	public static void sendPushNotification(String message, List<String> userKeys, final SendPushNotificationListener listener) {
		com.zalvovan.Push.sendPushNotification(message, userKeys, new com.zalvovan.Push.SendPushNotificationListener() {
			@Override
			public void onSend(com.zalvovan.Result result) {
				if (listener != null) {
					listener.onSend(new net.zalvovan.Result(result));
				}
			}
		});
	}

	/**
	 * Same flow as the overload without custom, except that custom is handed to com.zalvovan
	 * untouched.
	 */
	public static void sendPushNotification(String message, int custom, List<String> userKeys, final SendPushNotificationListener listener) {
		com.zalvovan.Push.sendPushNotification(message, custom, userKeys, new com.zalvovan.Push.SendPushNotificationListener() {
			@Override
			public void onSend(com.zalvovan.Result result) {
				if (listener != null) {
					listener.onSend(new net.zalvovan.Result(result));
				}
			}
		});
	}

	/**
	 * Fixed deprecation result: com.zalvovan.Push is never called and the use flag is ignored.
	 */
	public static void setUsePushNotification(boolean use, SetUsePushNotificationListener listener) {
		if (listener != null) {
			listener.onSet(new net.zalvovan.Result(196611, "Deprecated at 3.9.2"));
		}
	}

	/**
	 * Unlike the two-argument overload, this one reaches com.zalvovan. It forwards use and custom
	 * to setUseLocalPushNotification and wraps the result that method reports.
	 */
	public static void setUsePushNotification(boolean use, int custom, final SetUsePushNotificationListener listener) {
		com.zalvovan.Push.setUseLocalPushNotification(use, custom, new com.zalvovan.Push.SetUsePushNotificationListener() {
			@Override
			public void onSet(com.zalvovan.Result result) {
				if (listener != null) {
					listener.onSet(new net.zalvovan.Result(result));
				}
			}
		});
	}

	/**
	 * Answers at once, on the caller's thread, with the fixed result and isUse false. com.zalvovan
	 * is never queried, so the flag does not reflect any stored setting.
	 */
	public static void getUsePushNotification(GetUsePushNotificationListener listener) {
		if (listener != null) {
			listener.onGet(new net.zalvovan.Result(196611, "Deprecated at 3.9.2"), false);
		}
	}
	
	public static void getUsePushNotificationList(final GetUsePushNotificationListListener listener) {
		com.zalvovan.Push.getUseLocalPushNotificationList(new com.zalvovan.Push.GetUsePushNotificationListListener() {
			@Override
			public void onGet(com.zalvovan.Result result, List<com.zalvovan.Push.UsePush> usePushList) {
				if (listener != null) {
					// Entries are copied one by one into this package's UsePush, keeping list
					// order and each notification ID and flag. The copy is built only when a
					// listener will receive it.
					List<UsePush> retUsePushList = new ArrayList<>();
					for (com.zalvovan.Push.UsePush usePush : usePushList) {
						retUsePushList.add(new UsePush(usePush.getNotificationID(), usePush.isUse()));
					}
					listener.onGet(new net.zalvovan.Result(result), retUsePushList);
				}
			}
		});
	}

	/**
	 * Parameter order differs from com.zalvovan's: key is second here but fourth there, and
	 * sentence swaps places with it. Reordering this call would send the key as the text. The int
	 * from com.zalvovan is returned unchanged.
	 */
	public static int setLocalNotification(int timestamp, String key, int badgecount, String sentence, Map<String, Object> data) {
		return com.zalvovan.Push.setLocalNotification(timestamp, sentence, badgecount, key, data);
	}

	/**
	 * Alternate spelling kept as an alias that goes through cancelLocalNotification, so both names
	 * give the same result.
	 */
	public static boolean cancleLocalNotification(int reserveLocalNotificationId) {
		return cancelLocalNotification(reserveLocalNotificationId);
	}

	public static boolean cancelLocalNotification(int reserveLocalNotificationId) {
		return com.zalvovan.Push.cancelLocalNotification(reserveLocalNotificationId);
	}

	public static void deleteAllNotification() {
		com.zalvovan.Push.deleteAllNotification();
	}
	
	/**
	 * Each null argument becomes NONE before the call, so com.zalvovan never receives null here.
	 * Non-null values map by name; for example, ON becomes com.zalvovan's ON. valueOf would throw
	 * IllegalArgumentException for a name that is missing on that side.
	 */
	public static void setAllowPushNotification(AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice, final SetAllowPushNotificationListener listener) {
		com.zalvovan.Push.AllowPushNotification _notice = com.zalvovan.Push.AllowPushNotification.NONE;
		com.zalvovan.Push.AllowPushNotification _game = com.zalvovan.Push.AllowPushNotification.NONE;
		com.zalvovan.Push.AllowPushNotification _nightNotice = com.zalvovan.Push.AllowPushNotification.NONE;
		if (notice != null) {
			_notice = com.zalvovan.Push.AllowPushNotification.valueOf(notice.name());
		}
		if (game != null) {
			_game = com.zalvovan.Push.AllowPushNotification.valueOf(game.name());
		}
		if (nightNotice != null) {
			_nightNotice = com.zalvovan.Push.AllowPushNotification.valueOf(nightNotice.name());
		}
		com.zalvovan.Push.setAllowPushNotification(_notice, _game, _nightNotice, new com.zalvovan.Push.SetAllowPushNotificationListener() {
			@Override
			public void onSet(com.zalvovan.Result result) {
				if (listener != null) {
					listener.onSet(new net.zalvovan.Result(result));
				}
			}
		});
	}
	
	public static void getAllowPushNotification(final GetAllowPushNotificationListener listener) {
		com.zalvovan.Push.getAllowPushNotification(new com.zalvovan.Push.GetAllowPushNotificationListener() {
			@Override
			public void onGet(com.zalvovan.Result result, com.zalvovan.Push.AllowPushNotification notice, com.zalvovan.Push.AllowPushNotification game, com.zalvovan.Push.AllowPushNotification nightNotice) {
				if (listener != null) {
					// Same name-based mapping in the other direction; a null from com.zalvovan
					// reaches the listener as NONE.
					AllowPushNotification _notice = AllowPushNotification.NONE;
					AllowPushNotification _game = AllowPushNotification.NONE;
					AllowPushNotification _nightNotice = AllowPushNotification.NONE;
					if (notice != null) {
						_notice = AllowPushNotification.valueOf(notice.name());
					}
					if (game != null) {
						_game = AllowPushNotification.valueOf(game.name());
					}
					if (nightNotice != null) {
						_nightNotice = AllowPushNotification.valueOf(nightNotice.name());
					}
					listener.onGet(new net.zalvovan.Result(result), _notice, _game, _nightNotice);
				}
			}
		});
	}
	
	public static void setWorldsAllowPushNotification(List<WorldAllowPushNotification> pushNotificationList, final SetWorldsAllowPushNotificationListener listener) {
		List<com.zalvovan.Push.WorldAllowPushNotification> retPushNotificationList = new ArrayList<>();
		// A null list is sent as an empty list, so com.zalvovan always receives a non-null list.
		if (pushNotificationList != null) {
			for (WorldAllowPushNotification pushNotification : pushNotificationList) {
				// These defaults are declared inside the loop, so each entry starts fresh. A null
				// setting in one world never inherits the previous world's value.
				com.zalvovan.Push.AllowPushNotification _notice = com.zalvovan.Push.AllowPushNotification.NONE;
				com.zalvovan.Push.AllowPushNotification _game = com.zalvovan.Push.AllowPushNotification.NONE;
				com.zalvovan.Push.AllowPushNotification _nightNotice = com.zalvovan.Push.AllowPushNotification.NONE;
				
				AllowPushNotification notice = pushNotification.getNotice();
				AllowPushNotification game = pushNotification.getGame();
				AllowPushNotification nightNotice = pushNotification.getNightNotice();
				if (notice != null) {
					_notice = com.zalvovan.Push.AllowPushNotification.valueOf(notice.name());
				}
				if (game != null) {
					_game = com.zalvovan.Push.AllowPushNotification.valueOf(game.name());
				}
				if (nightNotice != null) {
					_nightNotice = com.zalvovan.Push.AllowPushNotification.valueOf(nightNotice.name());
				}
				
				// worldID is copied as is, so a null ID is forwarded unchanged.
				com.zalvovan.Push.WorldAllowPushNotification retPushNotification = new com.zalvovan.Push.WorldAllowPushNotification(pushNotification.getWorldID(), _notice, _game, _nightNotice);
				retPushNotificationList.add(retPushNotification);
			}
		}
		com.zalvovan.Push.setWorldsAllowPushNotification(retPushNotificationList, new com.zalvovan.Push.SetWorldsAllowPushNotificationListener() {
			@Override
			public void onSet(com.zalvovan.Result result) {
				if (listener != null) {
					listener.onSet(new net.zalvovan.Result(result));
				}
			}
		});
	}

	public static void getWorldsAllowPushNotification(final GetWorldsAllowPushNotificationListener listener) {
		com.zalvovan.Push.getWorldsAllowPushNotification(new com.zalvovan.Push.GetWorldsAllowPushNotificationListener() {
			@Override
			public void onGet(com.zalvovan.Result result, List<com.zalvovan.Push.WorldAllowPushNotification> pushNotificationList) {
				if (listener != null) {
					List<WorldAllowPushNotification> retPushNotificationList = new ArrayList<>();
					// A null list from com.zalvovan reaches the listener as an empty list.
					if (pushNotificationList != null) {
						// Each entry goes through the copy constructor, which turns null settings
						// into NONE.
						for (com.zalvovan.Push.WorldAllowPushNotification pushNotification : pushNotificationList) { retPushNotificationList.add(new WorldAllowPushNotification(pushNotification)); }
					}
					listener.onGet(new net.zalvovan.Result(result), retPushNotificationList);
				}
			}
		});
	}

	/**
	 * Constant names must match com.zalvovan.Push.AllowPushNotification, because conversion uses
	 * valueOf(name()).
	 */
	public enum AllowPushNotification {
		NONE,
		ON,
		OFF
	}

	/**
	 * From getAllowPushNotification, the three settings are never null, because that method
	 * substitutes NONE for any null.
	 */
	public interface GetAllowPushNotificationListener {
		void onGet(Result result, AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice);
	}

	public interface GetWorldsAllowPushNotificationListener {
		void onGet(Result result, List<WorldAllowPushNotification> pushNotificationList);
	}

	public interface SetAllowPushNotificationListener {
		void onSet(Result result);
	}

	public interface SetWorldsAllowPushNotificationListener {
		void onSet(Result result);
	}

	/**
	 * Per-world notice, game and night-notice settings, mirrored to and from
	 * com.zalvovan.Push.WorldAllowPushNotification.
	 */
	public static class WorldAllowPushNotification {

		/**
		 * Fields may be null when set through the four-argument constructor or the setters. Only
		 * the converting paths substitute NONE.
		 */
		private String worldID;
		private AllowPushNotification notice;
		private AllowPushNotification game;
		private AllowPushNotification nightNotice;

		/**
		 * Stores the values as given, with no null check. setWorldsAllowPushNotification later
		 * maps null settings to NONE.
		 */
		public WorldAllowPushNotification(String worldID, AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice) {
			this.worldID = worldID;
			this.notice = notice;
			this.game = game;
			this.nightNotice = nightNotice;
		}


		/**
		 * Copy from the com.zalvovan type. A null argument leaves every field null, including
		 * worldID.
		 */
		public WorldAllowPushNotification(com.zalvovan.Push.WorldAllowPushNotification worldAllowPushNotification) {
			if (worldAllowPushNotification != null) {
				// Fallbacks used when a com.zalvovan getter returns null, so a world with no game
				// setting reads back as NONE rather than null.
				AllowPushNotification notice = AllowPushNotification.NONE;
				AllowPushNotification game = AllowPushNotification.NONE;
				AllowPushNotification nightNotice = AllowPushNotification.NONE;

				AllowPushNotification retNotice;
				AllowPushNotification retGame;
				AllowPushNotification retNightNotice;
				String worldID;

				com.zalvovan.Push.AllowPushNotification _notice	= worldAllowPushNotification.getNotice();
				com.zalvovan.Push.AllowPushNotification _game	= worldAllowPushNotification.getGame();
				com.zalvovan.Push.AllowPushNotification _nightNotice	= worldAllowPushNotification.getNightNotice();

				// Each setting maps on its own by constant name; for example, OFF there becomes
				// OFF here, while a null notice falls back to NONE.
				retNotice = null == _notice ? notice : AllowPushNotification.valueOf(_notice.name());
				retGame = null == _game ? game : AllowPushNotification.valueOf(_game.name());
				retNightNotice = null == _nightNotice ? nightNotice : AllowPushNotification.valueOf(_nightNotice.name());
				worldID = worldAllowPushNotification.getWorldID();

				this.worldID = worldID;
				this.notice = retNotice;
				this.game = retGame;
				this.nightNotice = retNightNotice;
			}
		}

		public String getWorldID() { return worldID; }
		public void setWorldID(String worldID) { this.worldID = worldID; }

		public AllowPushNotification getNotice() { return notice; }
		public void setNotice(AllowPushNotification notice) { this.notice = notice; }

		public AllowPushNotification getGame() { return game; }
		public void setGame(AllowPushNotification game) { this.game = game; }

		public AllowPushNotification getNightNotice() { return nightNotice; }
		public void setNightNotice(AllowPushNotification nightNotice) { this.nightNotice = nightNotice; }

		@Override
		public String toString() {
			// Produces text such as WorldAllowPushNotification{worldID=w1, notice=ON, game=NONE,
			// nightNotice=null}, with null fields printed as null.
			final StringBuffer sb = new StringBuffer("WorldAllowPushNotification{");
			sb.append("worldID=").append(worldID);
			sb.append(", notice=").append(notice);
			sb.append(", game=").append(game);
			sb.append(", nightNotice=").append(nightNotice);
			sb.append('}');
			return sb.toString();
		}

	}

	public interface SendPushNotificationListener {
		void onSend(Result result);
	}

	public interface SetUsePushNotificationListener {
		void onSet(Result result);
	}

	/**
	 * From getUsePushNotification in this class, isUse is always false.
	 */
	public interface GetUsePushNotificationListener {
		void onGet(Result result, boolean isUse);
	}

	public interface GetUsePushNotificationListListener {
		void onGet(Result result, List<UsePush> usePushList);
	}

	/**
	 * Read-only pair of a notification ID and its on/off flag. There are no setters, so the values
	 * are fixed at construction.
	 */
	public static class UsePush {
		private int notificationID;
		private boolean isUse;

		public UsePush(int notificationID, boolean isUse) {
			this.notificationID = notificationID;
			this.isUse = isUse;
		}

		public int getNotificationID() {
			return notificationID;
		}

		public boolean isUse() {
			return isUse;
		}

		public String toString() {
			return "UsePush{notificationID=" + notificationID + ", isUse=" + isUse + "}";
		}
	}
}

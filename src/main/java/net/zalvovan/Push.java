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
	
	public static void sendPushNotification(String message, List<String> userKeys, final Push$SendPushNotificationListener listener) {
		com.zalvovan.Push.sendPushNotification(message, userKeys, new com.zalvovan.Push$SendPushNotificationListener() {
			@Override
			public void onSend(com.zalvovan.Result result) {
				// The downstream call is made even with a null listener; its result is then
				// dropped.
				if (listener != null) {
					listener.onSend(new net.zalvovan.Result(result));
				}
			}
		});
	}

	public static void sendPushNotification(String message, int custom, List<String> userKeys, final Push$SendPushNotificationListener listener) {
		com.zalvovan.Push.sendPushNotification(message, custom, userKeys, new com.zalvovan.Push$SendPushNotificationListener() {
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
	public static void setUsePushNotification(boolean use, Push$SetUsePushNotificationListener listener) {
		if (listener != null) {
			listener.onSet(new net.zalvovan.Result(196611, "Deprecated at 3.9.2"));
		}
	}

	/**
	 * Routes to setUseLocalPushNotification, not a method with the same name.
	 */
	public static void setUsePushNotification(boolean use, int custom, final Push$SetUsePushNotificationListener listener) {
		com.zalvovan.Push.setUseLocalPushNotification(use, custom, new com.zalvovan.Push$SetUsePushNotificationListener() {
			@Override
			public void onSet(com.zalvovan.Result result) {
				if (listener != null) {
					listener.onSet(new net.zalvovan.Result(result));
				}
			}
		});
	}

	/**
	 * Same fixed deprecation result as the one-argument setter; the flag always reports false.
	 */
	public static void getUsePushNotification(Push$GetUsePushNotificationListener listener) {
		if (listener != null) {
			listener.onGet(new net.zalvovan.Result(196611, "Deprecated at 3.9.2"), false);
		}
	}
	
	public static void getUsePushNotificationList(final Push$GetUsePushNotificationListListener listener) {
		com.zalvovan.Push.getUseLocalPushNotificationList(new com.zalvovan.Push$GetUsePushNotificationListListener() {
			@Override
			public void onGet(com.zalvovan.Result result, List<com.zalvovan.Push$UsePush> usePushList) {
				if (listener != null) {
					List<Push$UsePush> retUsePushList = new ArrayList<>();
					// Each entry is copied by notification ID and use flag into this package's
					// UsePush type.
					for (com.zalvovan.Push$UsePush usePush : usePushList) {
						retUsePushList.add(new Push$UsePush(usePush.getNotificationID(), usePush.isUse()));
					}
					listener.onGet(new net.zalvovan.Result(result), retUsePushList);
				}
			}
		});
	}

	public static int setLocalNotification(int timestamp, String key, int badgecount, String sentence, Map<String, Object> data) {
		return com.zalvovan.Push.setLocalNotification(timestamp, key, badgecount, sentence, data);
	}

	/**
	 * Kept under this spelling as a pass-through to cancelLocalNotification; both return the same
	 * value.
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
	
	public static void setAllowPushNotification(Push$AllowPushNotification notice, Push$AllowPushNotification game, Push$AllowPushNotification nightNotice, final Push$SetAllowPushNotificationListener listener) {
		// Null settings are sent as NONE rather than null.
		com.zalvovan.Push$AllowPushNotification _notice = com.zalvovan.Push$AllowPushNotification.NONE;
		com.zalvovan.Push$AllowPushNotification _game = com.zalvovan.Push$AllowPushNotification.NONE;
		com.zalvovan.Push$AllowPushNotification _nightNotice = com.zalvovan.Push$AllowPushNotification.NONE;
		if (notice != null) {
			// Enums are mapped by constant name, so both AllowPushNotification enums must keep
			// identical names. A name missing on the other side makes valueOf throw
			// IllegalArgumentException.
			_notice = com.zalvovan.Push$AllowPushNotification.valueOf(notice.name());
		}
		if (game != null) {
			_game = com.zalvovan.Push$AllowPushNotification.valueOf(game.name());
		}
		if (nightNotice != null) {
			_nightNotice = com.zalvovan.Push$AllowPushNotification.valueOf(nightNotice.name());
		}
		com.zalvovan.Push.setAllowPushNotification(_notice, _game, _nightNotice, new com.zalvovan.Push$SetAllowPushNotificationListener() {
			@Override
			public void onSet(com.zalvovan.Result result) {
				if (listener != null) {
					listener.onSet(new net.zalvovan.Result(result));
				}
			}
		});
	}
	
	public static void getAllowPushNotification(final Push$GetAllowPushNotificationListener listener) {
		com.zalvovan.Push.getAllowPushNotification(new com.zalvovan.Push$GetAllowPushNotificationListener() {
			@Override
			public void onGet(com.zalvovan.Result result, com.zalvovan.Push$AllowPushNotification notice, com.zalvovan.Push$AllowPushNotification game, com.zalvovan.Push$AllowPushNotification nightNotice) {
				if (listener != null) {
					// Same name-based mapping in the other direction; a null from com.zalvovan
					// reaches the listener as NONE.
					Push$AllowPushNotification _notice = Push$AllowPushNotification.NONE;
					Push$AllowPushNotification _game = Push$AllowPushNotification.NONE;
					Push$AllowPushNotification _nightNotice = Push$AllowPushNotification.NONE;
					if (notice != null) {
						_notice = Push$AllowPushNotification.valueOf(notice.name());
					}
					if (game != null) {
						_game = Push$AllowPushNotification.valueOf(game.name());
					}
					if (nightNotice != null) {
						_nightNotice = Push$AllowPushNotification.valueOf(nightNotice.name());
					}
					listener.onGet(new net.zalvovan.Result(result), _notice, _game, _nightNotice);
				}
			}
		});
	}
	
	public static void setWorldsAllowPushNotification(List<Push$WorldAllowPushNotification> pushNotificationList, final Push$SetWorldsAllowPushNotificationListener listener) {
		List<com.zalvovan.Push$WorldAllowPushNotification> retPushNotificationList = new ArrayList<>();
		// A null list is sent as an empty list, so com.zalvovan always receives a non-null list.
		if (pushNotificationList != null) {
			for (Push$WorldAllowPushNotification pushNotification : pushNotificationList) {
				// Each world's null fields default to NONE, as in setAllowPushNotification; the
				// world ID passes through unchanged.
				com.zalvovan.Push$AllowPushNotification _notice = com.zalvovan.Push$AllowPushNotification.NONE;
				com.zalvovan.Push$AllowPushNotification _game = com.zalvovan.Push$AllowPushNotification.NONE;
				com.zalvovan.Push$AllowPushNotification _nightNotice = com.zalvovan.Push$AllowPushNotification.NONE;
				
				Push$AllowPushNotification notice = pushNotification.getNotice();
				Push$AllowPushNotification game = pushNotification.getGame();
				Push$AllowPushNotification nightNotice = pushNotification.getNightNotice();
				if (notice != null) {
					_notice = com.zalvovan.Push$AllowPushNotification.valueOf(notice.name());
				}
				if (game != null) {
					_game = com.zalvovan.Push$AllowPushNotification.valueOf(game.name());
				}
				if (nightNotice != null) {
					_nightNotice = com.zalvovan.Push$AllowPushNotification.valueOf(nightNotice.name());
				}
				
				com.zalvovan.Push$WorldAllowPushNotification retPushNotification = new com.zalvovan.Push$WorldAllowPushNotification(pushNotification.getWorldID(), _notice, _game, _nightNotice);
				retPushNotificationList.add(retPushNotification);
			}
		}
		com.zalvovan.Push.setWorldsAllowPushNotification(retPushNotificationList, new com.zalvovan.Push$SetWorldsAllowPushNotificationListener() {
			@Override
			public void onSet(com.zalvovan.Result result) {
				if (listener != null) {
					listener.onSet(new net.zalvovan.Result(result));
				}
			}
		});
	}

	public static void getWorldsAllowPushNotification(final Push$GetWorldsAllowPushNotificationListener listener) {
		com.zalvovan.Push.getWorldsAllowPushNotification(new com.zalvovan.Push$GetWorldsAllowPushNotificationListener() {
			@Override
			public void onGet(com.zalvovan.Result result, List<com.zalvovan.Push$WorldAllowPushNotification> pushNotificationList) {
				if (listener != null) {
					List<Push$WorldAllowPushNotification> retPushNotificationList = new ArrayList<>();
					// A null list from com.zalvovan reaches the listener as an empty list.
					if (pushNotificationList != null) {
						for (com.zalvovan.Push$WorldAllowPushNotification pushNotification : pushNotificationList) { retPushNotificationList.add(new Push$WorldAllowPushNotification(pushNotification)); }
					}
					listener.onGet(new net.zalvovan.Result(result), retPushNotificationList);
				}
			}
		});
	}
	
}

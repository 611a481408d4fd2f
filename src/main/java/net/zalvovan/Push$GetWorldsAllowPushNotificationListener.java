package net.zalvovan;

import java.util.List;

/**
 * The list is never null; it may be empty.
 */
public interface Push$GetWorldsAllowPushNotificationListener {
    void onGet(Result result, List<Push$WorldAllowPushNotification> pushNotificationList);
}

package net.zalvovan;

/**
 * Every Zalvovan class
 */
public abstract class EveryZalvovan {
    private static final String TAG = "EveryZalvovan";

    /**
     * Request user profile from Every Zalvovan
     * @param listener callback interface
     */
    public static void requestMyProfile(final EveryZalvovan$RequestMyProfileListener listener) {
        com.zalvovan.EveryZalvovan.requestMyProfile(new EveryZalvovan$1(listener));
    }

    /**
     * Request friend lists from Every Zalvovan
     * @param listener callback interface
     */
    public static void requestFriends(final EveryZalvovan$RequestFriendsListener listener) {
        com.zalvovan.EveryZalvovan.requestFriends(new EveryZalvovan$2(listener));
    }
}

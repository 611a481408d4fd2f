package net.zalvovan;

/**
 * Per-world notice, game and night-notice settings, mirrored to and from
 * com.zalvovan.Push$WorldAllowPushNotification.
 */
public class Push$WorldAllowPushNotification {

    private String worldID;
    private Push$AllowPushNotification notice;
    private Push$AllowPushNotification game;
    private Push$AllowPushNotification nightNotice;

    /**
     * Values are stored as given, including null. Push.setWorldsAllowPushNotification turns null
     * into NONE when sending.
     */
    public Push$WorldAllowPushNotification(String worldID, Push$AllowPushNotification notice, Push$AllowPushNotification game, Push$AllowPushNotification nightNotice) {
        this.worldID = worldID;
        this.notice = notice;
        this.game = game;
        this.nightNotice = nightNotice;
    }


    /**
     * Copy from the com.zalvovan type. A null argument leaves every field null, including
     * worldID.
     */
    public Push$WorldAllowPushNotification(com.zalvovan.Push$WorldAllowPushNotification worldAllowPushNotification) {
        if (worldAllowPushNotification != null) {
            Push$AllowPushNotification notice = Push$AllowPushNotification.NONE;
            Push$AllowPushNotification game = Push$AllowPushNotification.NONE;
            Push$AllowPushNotification nightNotice = Push$AllowPushNotification.NONE;

            Push$AllowPushNotification retNotice;
            Push$AllowPushNotification retGame;
            Push$AllowPushNotification retNightNotice;
            String worldID;

            com.zalvovan.Push$AllowPushNotification _notice	= worldAllowPushNotification.getNotice();
            com.zalvovan.Push$AllowPushNotification _game	= worldAllowPushNotification.getGame();
            com.zalvovan.Push$AllowPushNotification _nightNotice	= worldAllowPushNotification.getNightNotice();

            // Null source fields become NONE; other values map by constant name.
            retNotice = null == _notice ? notice : Push$AllowPushNotification.valueOf(_notice.name());
            retGame = null == _game ? game : Push$AllowPushNotification.valueOf(_game.name());
            retNightNotice = null == _nightNotice ? nightNotice : Push$AllowPushNotification.valueOf(_nightNotice.name());
            worldID = worldAllowPushNotification.getWorldID();

            this.worldID = worldID;
            this.notice = retNotice;
            this.game = retGame;
            this.nightNotice = retNightNotice;
        }
    }

    public String getWorldID() { return worldID; }
    public void setWorldID(String worldID) { this.worldID = worldID; }

    public Push$AllowPushNotification getNotice() { return notice; }
    public void setNotice(Push$AllowPushNotification notice) { this.notice = notice; }

    public Push$AllowPushNotification getGame() { return game; }
    public void setGame(Push$AllowPushNotification game) { this.game = game; }

    public Push$AllowPushNotification getNightNotice() { return nightNotice; }
    public void setNightNotice(Push$AllowPushNotification nightNotice) { this.nightNotice = nightNotice; }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("WorldAllowPushNotification{");
        sb.append("worldID=").append(worldID);
        sb.append(", notice=").append(notice.name());
        sb.append(", game=").append(game.name());
        sb.append(", nightNotice=").append(nightNotice.name());
        sb.append('}');
        return sb.toString();
    }

}

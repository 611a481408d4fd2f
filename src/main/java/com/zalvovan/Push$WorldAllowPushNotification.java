package com.zalvovan;

/**
* 월드별 푸시 정보 클래스
*/
public class Push$WorldAllowPushNotification {
    private String worldID;
    private Push$AllowPushNotification notice;
    private Push$AllowPushNotification game;
    private Push$AllowPushNotification nightNotice;

    /**
     * All values are stored as given, and none is checked for null.
     */
    public Push$WorldAllowPushNotification(String worldID, Push$AllowPushNotification notice, Push$AllowPushNotification game, Push$AllowPushNotification nightNotice) {
        this.worldID = worldID;
        this.notice = notice;
        this.game = game;
        this.nightNotice = nightNotice;
    }

    public String getWorldID() {
        return worldID;
    }

    public void setWorldID(String worldID) {
        this.worldID = worldID;
    }

    public Push$AllowPushNotification getNotice() {
        return notice;
    }

    public void setNotice(Push$AllowPushNotification notice) {
        this.notice = notice;
    }

    public Push$AllowPushNotification getGame() {
        return game;
    }

    public void setGame(Push$AllowPushNotification game) {
        this.game = game;
    }

    public Push$AllowPushNotification getNightNotice() {
        return nightNotice;
    }

    public void setNightNotice(Push$AllowPushNotification nightNotice) {
        this.nightNotice = nightNotice;
    }

    /**
     * notice, game and nightNotice must not be null here, because name() is called on each one and
     * a null throws NullPointerException. Push logs lists of this type through toString, so the
     * same rule applies there. A null worldID just prints as null.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("WorldAllowPushNotification{")
                .append("worldID=").append(worldID)
                .append(", notice=").append(notice.name())
                .append(", game=").append(game.name())
                .append(", nightNotice=").append(nightNotice.name())
                .append("}");
                return buffer.toString();
    }
}

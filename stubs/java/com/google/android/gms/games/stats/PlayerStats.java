/*
 * Stand-in for Google Play Games' PlayerStats: what this device knows of the player's sessions;
 * the values the device cannot know are -1.
 */
package com.google.android.gms.games.stats;

public class PlayerStats {
    private final int numberOfSessions;
    private final int daysSinceLastPlayed;

    PlayerStats(int numberOfSessions, int daysSinceLastPlayed) {
        this.numberOfSessions = numberOfSessions;
        this.daysSinceLastPlayed = daysSinceLastPlayed;
    }

    /**
     * This and the next four getters always answer -1 here; the real stats can hold computed
     * values.
     */
    public float getAverageSessionLength() {
        return -1;
    }

    public float getChurnProbability() {
        return -1;
    }

    public float getSessionPercentile() {
        return -1;
    }

    public float getSpendPercentile() {
        return -1;
    }

    public float getSpendProbability() {
        return -1;
    }

    public int getDaysSinceLastPlayed() {
        return daysSinceLastPlayed;
    }

    /**
     * Always 0 here, whatever the player bought; the real stats count purchases.
     */
    public int getNumberOfPurchases() {
        return 0;
    }

    public int getNumberOfSessions() {
        return numberOfSessions;
    }

    @Override
    public String toString() {
        return "PlayerStats{sessions=" + numberOfSessions + ", daysSinceLastPlayed=" + daysSinceLastPlayed + "}";
    }
}

/*
 * Holds override values for ConfigurationImpl. Each field starts null, and a null field makes the
 * matching getter use the XML value instead.
 */
package com.zalvovan.core;

/**
 * Top priority configuration class
 * @hide
 */
class TopPriorityConfiguration {

    final ConfigurationImpl owner;

    String gameCode;
    String zone;
    String gmc2Url;
    Boolean useLog;
    Boolean usePush;
    Boolean useFixedPlayerID;
    String market;
    Integer httpTimeOutSec;
    String localizedLevel;

    TopPriorityConfiguration(ConfigurationImpl owner) {
        super();
        this.owner = owner;
    }
}

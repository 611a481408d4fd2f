/*
 * Holds the single ConfigurationImpl, created when this class is first initialised.
 */
package com.zalvovan.core;

/**
 * ConfigurationImpl holder class
 * @hide
 */
class ConfigurationImplHolder {

    static final ConfigurationImpl instance = new ConfigurationImpl();

    private ConfigurationImplHolder() {
    }
}

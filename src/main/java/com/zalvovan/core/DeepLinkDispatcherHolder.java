/*
 * Holds the single DeepLinkDispatcher, created when this class is first initialised.
 */
package com.zalvovan.core;

/**
 * DeepLinkDispatcher holder class
 * @hide
 */
class DeepLinkDispatcherHolder {

    static final DeepLinkDispatcher instance = new DeepLinkDispatcher();

    private DeepLinkDispatcherHolder() {
    }
}

package com.zalvovan.facebook;

/**
 * Holder idiom: the instance is created when this class is first loaded, and class initialization
 * makes that thread-safe.
 */
class FacebookImpl$FacebookImplHolder {
    static final FacebookImpl instance = new FacebookImpl();

    private FacebookImpl$FacebookImplHolder() {
    }
}

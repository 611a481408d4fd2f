package com.zalvovan.core;

/**
 * LogImpl holder class
 * @hide
 */
class LogImplHolder {

    /**
     * Created once, on first access through getInstance.
     */
    static final LogImpl instance = new LogImpl();

    private LogImplHolder() {
    }
}

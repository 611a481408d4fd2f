package com.zalvovan.core;

/**
 * Session states in the order a session passes through them.
 */
public enum SessionStatus {
    NONE,
    INITIALIZING,
    INITIALIZED,
    SIGNIN_COMPLETE;

    public int getValue() {
        return ordinal();
    }

    /**
     * Negative when this state comes before the other one.
     */
    public int compare(SessionStatus other) {
        return getValue() - other.getValue();
    }
}

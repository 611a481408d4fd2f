/*
 * Stand-in for the error kinds of the Naver App Store in-app billing SDK (com.c.a.a.a, obfuscated there).
 */
package com.c.a.a.a;

public enum z {
    NEED_INSTALL_OR_UPDATE_APPSTORE,
    SIGNATURE_VERIFICATION_ERROR,
    USER_NOT_LOGGED_IN,
    NON_EXISTENT_PURCHASE,
    ALREADY_CONSUMED,
    PRODUCT_NOT_OWNED,
    PURCHASE_PROCESS_NOT_WORKED,
    NETWORK_ERROR,
    PRODUCT_ALREADY_OWNED
}

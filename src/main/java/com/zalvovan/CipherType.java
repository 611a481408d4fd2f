package com.zalvovan;

/**
 * Cipher key types handed out at sign-in; the value is the name the server uses.
 */
public enum CipherType {
    RC4_40,
    AES_128_CBC;

    public String getValue() {
        return name();
    }
}

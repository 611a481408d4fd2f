/*
 * Holds a cipher transformation name, a key and an IV as strings; SimpleCrypto passes the name to
 * Cipher.getInstance and decodes key and IV with CryptoUtil.hex2Bytes.
 */
package com.zalvovan.util;

@SuppressWarnings("UnusedDeclaration") public class CipherOption {
    private String algorithm;
    private String key;
    private String iv;

    /**
     * Each argument is copied with new String, so a null argument throws NullPointerException.
     */
    public CipherOption(String algorithm, String key, String iv) {
        super();
        this.algorithm = new String(algorithm);
        this.key = new String(key);
        this.iv = new String(iv);
    }

    public String getAlgorithm() {
        return this.algorithm;
    }
    public String getKey() {
        return this.key;
    }
    public String getIV() {
        return this.iv;
    }
}

package net.zalvovan;

/**
 * Cipher key types, named as com.zalvovan.CipherType names them.
 */
public enum CipherType {
    RC4_40,
    AES_128_CBC;

    public String getValue() {
        return name();
    }
}

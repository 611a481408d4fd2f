/*
 * Holds a cipher type, a key string and an initialization vector, and turns strings into
 * ciphertext and back. encrypt and decrypt branch on the type. RC4_40 runs the RC4 helper and
 * carries ciphertext as hex, while AES_128_CBC passes a CipherOption built from the fixed
 * transformation, key and vector to SimpleCrypto. Any other or null type, and any caught
 * exception, yields null.
 */
package com.zalvovan;

import com.zalvovan.util.CipherOption;
import com.zalvovan.util.CryptoUtil;
import com.zalvovan.util.RC4;
import com.zalvovan.util.SimpleCrypto;

public class Cipher {

    private CipherType cipherType;
    private String secretKey;
    private String aesInitialVector;

    private static final String AES_ALGORITHM = "AES/CBC/PKCS7Padding";

    public Cipher(CipherType ctype, String key, String vector){
        cipherType = ctype;
        secretKey = key;
        aesInitialVector = vector;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Cipher{");
        sb.append("CipherType=").append(cipherType != null?cipherType.getValue():"null");
        sb.append(", SecretKey=").append(secretKey);
        sb.append(", AESInitialVector=").append(aesInitialVector);
        sb.append("}");
        return sb.toString();
    }

    public CipherType getCipherType() {
        return cipherType;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getAESInitialVector() {
        return aesInitialVector;
    }

    /**
     * In the RC4 branch a null plainText throws NullPointerException, because getBytes runs
     * outside the try block.
     */
    public String encrypt(String plainText) {
        String ret = null;

        if (cipherType == CipherType.RC4_40){
            RC4 rc4enc;
            try {
                rc4enc = new RC4(this.secretKey);
            } catch (Exception e) {
                e.printStackTrace();
                return ret;
            }
            // Plaintext is encoded with the platform default charset before RC4, and the output
            // bytes are written as hex so the result is printable text.
            ret = CryptoUtil.bytes2Hex(rc4enc.rc4(plainText.getBytes()));

        } else if (cipherType == CipherType.AES_128_CBC){
            CipherOption cipherOption = new CipherOption(AES_ALGORITHM, this.secretKey, this.aesInitialVector);
            try {
                ret = SimpleCrypto.encrypt(plainText, cipherOption);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public String decrypt(String cipherText) {
        String ret = null;

        if (cipherType == CipherType.RC4_40){
            RC4 rc4dec;
            try {
                rc4dec = new RC4(this.secretKey);
            } catch (Exception e) {
                e.printStackTrace();
                return ret;
            }
            // Reverses encrypt: the hex is turned back into bytes, run through a new RC4 built
            // from the same key, and decoded with the default charset, so both sides must share
            // key and charset.
            byte[] bytes = rc4dec.rc4(CryptoUtil.hex2Bytes(cipherText));
            ret = new String(bytes);

        } else if (cipherType == CipherType.AES_128_CBC){
            CipherOption cipherOption = new CipherOption(AES_ALGORITHM, this.secretKey, this.aesInitialVector);
            try {
                ret = SimpleCrypto.decrypt(cipherText, cipherOption);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}

/*
 * Holds a cipher type, key and AES initial vector, and turns strings into ciphertext and back. The
 * choice of type sends the work either to RC4, whose output is hex text, or to the utility
 * library's AES CBC routine. Settings come from the first constructor or are copied from the
 * library's own Cipher object by matching the type value. encrypt and decrypt mirror each other
 * branch by branch. A type matching neither branch, a failed RC4 key setup or a failed AES call
 * yields null instead of an exception.
 */
package net.zalvovan;

import com.zalvovan.util.RC4;

/**
 * Encryption class
 */
public class Cipher {
	/**
	 * This is the transformation string passed to CipherOption for every AES call. PKCS7 pads the
	 * last block up to 16 bytes.
	 */
	private static final String AES_ALGORITHM = "AES/CBC/PKCS7Padding";
	
    private CipherType cipherType;
    private String secretKey;
    private String aesInitialVector;

    /**
     * Constructor (Encryption)
     * @param cipherType cipher type
     * @param secretKey cipher key
     * @param aesInitialVector Initial vector for AES
     */
    public Cipher(CipherType cipherType, String secretKey, String aesInitialVector) {
        this.cipherType = cipherType;
        this.secretKey = secretKey;
        this.aesInitialVector = aesInitialVector;
    }

    /**
     * Constructor
     * @param cipher cipher object
     */
    public Cipher(com.zalvovan.Cipher cipher) {
        // A null source leaves all three fields null, so encrypt and decrypt then return null.
        if(cipher != null) {
            // valueOf throws IllegalArgumentException when the value string is not a constant name
            // of this CipherType.
            this.cipherType = CipherType.valueOf(cipher.getCipherType().getValue());
            this.secretKey = cipher.getSecretKey();
            this.aesInitialVector = cipher.getAESInitialVector();
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Cipher{");
        // A null type prints as null instead of being dereferenced.
        buffer.append("CipherType=").append(this.cipherType != null ? this.cipherType.getValue() : "null");
        buffer.append(", SecretKey=").append(this.secretKey);
        buffer.append(", AESInitialVector=").append(this.aesInitialVector);
        buffer.append("}");

        return buffer.toString();
    }

    /**
     * Returns cipher type
     * @return cipher type
     */
    public CipherType getCipherType() {
        return this.cipherType;
    }

    /**
     * Returns cipher key
     * @return cipher key
     */
    public String getSecretKey() {
        return this.secretKey;
    }

    /**
     * Returns initial vector
     * @return initial vector
     */
    public String getAESInitialVector() {
        return this.aesInitialVector;
    }

    /**
     * Encryption method
     * @param text string to encrypt
     * @return encrypted string
     */
    public String encrypt(String text) {
        String encryptText = null;

        if(cipherType == CipherType.RC4_40) {
            RC4 rc4 = null;
            try {
                rc4 = new RC4(secretKey);
            } catch (Exception e) {
                e.printStackTrace();
                // If RC4 cannot be built from the key, the method returns null.
                return encryptText;
            }
            // getBytes uses the platform default charset. decrypt's new String must decode with
            // the same charset for the text to round-trip.
            byte[] encrypted = rc4.rc4(text.getBytes());
            // decrypt turns this hex back into bytes with hex2Bytes before running RC4 again.
            encryptText = com.zalvovan.util.CryptoUtil.bytes2Hex(encrypted);
        } else if(cipherType == CipherType.AES_128_CBC) {
            com.zalvovan.util.CipherOption cipherOption = new com.zalvovan.util.CipherOption(AES_ALGORITHM, secretKey, aesInitialVector);
            try {
                encryptText = com.zalvovan.util.SimpleCrypto.encrypt(text, cipherOption);
            } catch (Exception e) {
                // The exception is only printed, and encryptText stays null.
                e.printStackTrace();
            }
        }

        // The result is null when the type matched neither branch or a step failed.
        return encryptText;
    }

    /**
     * Decryption method
     * @param text string to decrypt
     * @return decrypted string
     */
    public String decrypt(String text) {
        String decryptText = null;

        if(cipherType == CipherType.RC4_40) {
            RC4 rc4 = null;
            try {
                rc4 = new RC4(secretKey);
            } catch (Exception e) {
                e.printStackTrace();
                return decryptText;
            }
            // The input must be the hex form that encrypt produced. RC4 is symmetric, so running
            // it again with the same key restores the original bytes.
            byte[] decryptData = rc4.rc4(com.zalvovan.util.CryptoUtil.hex2Bytes(text));
            // Decodes with the platform default charset, matching getBytes in encrypt.
            decryptText = new String(decryptData);
        } else if(cipherType == CipherType.AES_128_CBC) {
            com.zalvovan.util.CipherOption cipherOption = new com.zalvovan.util.CipherOption(AES_ALGORITHM, secretKey, aesInitialVector);
            try {
                decryptText = com.zalvovan.util.SimpleCrypto.decrypt(text, cipherOption);
            } catch (Exception e) {
                // The exception is only printed, and decryptText stays null.
                e.printStackTrace();
            }
        }

        return decryptText;
    }

}

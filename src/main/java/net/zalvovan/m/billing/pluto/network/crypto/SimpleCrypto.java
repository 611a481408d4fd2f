/*
 * Encrypts and decrypts text using the settings carried in a CipherOption. The public methods work
 * on strings: encrypt turns the message into bytes, encrypts them and hex-encodes the result with
 * CryptoUtil.bytes2Hex, and decrypt reverses each step. The protected byte-level methods build an
 * "AES" key spec from the decoded key, create a new Cipher from the option's transformation and
 * set the decoded IV. Nothing is kept between calls, so every call decodes key and IV again.
 */
package net.zalvovan.m.billing.pluto.network.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {
    public static String encrypt(String msg, CipherOption cipherOption) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

    	// getBytes uses the platform default charset, and decrypt rebuilds the text with the
    	// default charset too, so both sides need the same default to round-trip non-ASCII text.
    	return CryptoUtil.bytes2Hex(encrypt( CryptoUtil.hex2Bytes(cipherOption.getKey()), msg.getBytes(), cipherOption));
    }

    public static String decrypt(String encrypted, CipherOption cipherOption) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

    	byte[] decryptData = decrypt( CryptoUtil.hex2Bytes(cipherOption.getKey()), CryptoUtil.hex2Bytes(encrypted), cipherOption );
			
    	return new String(decryptData);
    }

    /**
     * raw is the key; being labelled "AES", it must be 16, 24 or 32 bytes, or init throws
     * InvalidKeyException.
     */
    protected static byte[] encrypt(byte[] raw, byte[] clear, CipherOption cipherOption) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

        Cipher cipher = Cipher.getInstance( cipherOption.getAlgorithm() );
        byte[] ivBytes = CryptoUtil.hex2Bytes( cipherOption.getIV() );
        // The transformation must accept an IV of the given length, 16 bytes for AES, or init
        // throws InvalidAlgorithmParameterException.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec( ivBytes  ));

        return cipher.doFinal(clear);
    }
    
    protected static byte[] decrypt(byte[] raw, byte[] encrypted, CipherOption cipherOption) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

        Cipher cipher = Cipher.getInstance( cipherOption.getAlgorithm() );
        
        byte[] ivBytes = CryptoUtil.hex2Bytes( cipherOption.getIV() );        
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec( ivBytes  ));
        // With a padded transformation, a wrong key or IV usually surfaces here as
        // BadPaddingException.
        return cipher.doFinal(encrypted);
    }
}

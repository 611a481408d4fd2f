/*
 * Encrypts and decrypts strings with a cipher configured by a CipherOption, which supplies the
 * transformation name, a hex key and a hex IV. The String methods convert between text and hex:
 * encrypt turns text into bytes, encrypts them and returns hex, while decrypt parses hex, decrypts
 * it and builds a String. All JCE exceptions pass to the caller.
 */
package com.zalvovan.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto
{
	public static String encrypt(String data, CipherOption option) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Text bytes use the platform default charset, and so does new String in decrypt, so both
		// ends need the same charset.
		byte[] cipher = encrypt(CryptoUtil.hex2Bytes(option.getKey()), data.getBytes(), option);

		String cipherbin = CryptoUtil.bytes2Hex(cipher);
		return cipherbin;
	}

	public static String decrypt(String data, CipherOption option) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		String ret = null;
		byte[] bytePlainText = decrypt(CryptoUtil.hex2Bytes(option.getKey()), CryptoUtil.hex2Bytes(data), option);

		ret = new String(bytePlainText);
		return ret;
	}

	protected static byte[] encrypt(byte[] raw, byte[] clear, CipherOption option) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		// The key is always wrapped as AES, so the option's algorithm must be an AES
		// transformation that accepts an IV, and the key must be 16, 24 or 32 bytes.
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance(option.getAlgorithm());
		byte[] ivByte = CryptoUtil.hex2Bytes(option.getIV());
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(ivByte));	
		byte[] encryptData = cipher.doFinal(clear);

		return encryptData;
	}

	protected static byte[] decrypt(byte[] raw, byte[] encrypted, CipherOption option) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance(option.getAlgorithm());
		byte[] ivByte = CryptoUtil.hex2Bytes(option.getIV());
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(ivByte));
		// When the transformation uses padding, a wrong key or IV, or corrupted input, usually
		// shows up here as a BadPaddingException.
		byte[] decryptData = cipher.doFinal(encrypted);

		return decryptData;
	}	
}

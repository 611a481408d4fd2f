/*
 * Runs an account check in two asynchronous stages and reports one result code, plus decrypted
 * user values on success, to an OnCertifyListener. checkAccountCertification stores the listener
 * and requests the "security" settings from GMC2. Their iv and key build an AES cipher, and
 * requestSignin uses it to encrypt a device key and send a profile request. Each failure in either
 * stage is reported as a result code with null user values. The listener field is shared by both
 * callbacks, so it has to be set before either stage runs.
 */
package net.zalvovan.m.billing.pluto.impl;

import android.content.Context;

import java.util.Map;

import net.zalvovan.m.billing.pluto.helper.DeviceManager;
import net.zalvovan.m.billing.pluto.helper.Utility;
import net.zalvovan.m.billing.pluto.network.Network;
import net.zalvovan.m.billing.pluto.network.callback.OnProfileCallback;
import net.zalvovan.m.billing.pluto.network.crypto.CipherOption;
import net.zalvovan.m.billing.pluto.network.crypto.SimpleCrypto;
import net.zalvovan.m.billing.pluto.network.gmc2.GMC2Controller;
import net.zalvovan.m.billing.pluto.network.gmc2.GMC2Result;
import net.zalvovan.m.billing.pluto.network.gmc2.OnGetGMC2Listener;
import net.zalvovan.m.billing.pluto.network.gmc2.SettingConfig;
import net.zalvovan.m.billing.pluto.refer.NMIAPResult;
import net.zalvovan.m.billing.pluto.refer.NMIAPResult.NMIAPResponse;

public class NMCertification {

	private static final String TAG = "NMCertification";
	/**
	 * Set only by checkAccountCertification and read by every result path of both callbacks;
	 * calling requestSignin without going through checkAccountCertification leaves it null.
	 */
	OnCertifyListener mPayCertifylistener;

	/**
	 * These constants, with the "security" name, make up the SettingConfig that GMC2 answers with
	 * the iv and key.
	 */
	private static final String gcm2Zone = "real";
	private static final String gcm2Locale = "ko_kr";
	private static final String gcm2Version = "1.0.0";
	private static final String signDevUrl = "http://account-service.example/device/user";		// CPDEV and other environments
	private static final String signAlphaUrl = "http://account-service-alpha.example/device/user";		// ALPHA
	private static final String signRealUrl = "http://account-service.example/device/user";		// REAL, APPTEST

	/**
	 * Only this profile error code maps to ACCOUNT_INVALID; any other nonzero code maps to
	 * ACCOUNT_CERTIFICATION_FAIL.
	 */
	private static final int ERR_USER_NOT_FOUND = 404;

	private static Context	mContext = null;
	private Network			mNetwork;

	public NMCertification(Context context) {
		mContext = context;
		mNetwork = new Network(mContext);
	}

	public interface OnCertifyListener {
		public abstract void onCeritification(NMIAPResult response, String userCN, String userID);
	}

	public void checkAccountCertification(OnCertifyListener listener) {
		mPayCertifylistener = listener;

		requestGcmCryptoKey();
	}

	/**
	 *	Get User Information
	 * @param cipher Cipher information for encryption and decryption
	 */
	final void requestSignin(final CipherOption cipher) {

		OnProfileCallback callback = new OnProfileCallback() {
			@Override
			public void onProfile(int errorCode, String userCN, String userID, boolean userFlag) {
				Utility.logIAP(TAG, "errorCode : " + errorCode);
				Utility.logIAP(TAG, "userEncCN : " + userCN);
				Utility.logIAP(TAG, "userEncID : " + userID);
				Utility.logIAP(TAG, "userFlag : " + userFlag);

				try {
					NMIAPResult response;
					String userCNDecrypted = null;
					String userIDDecrypted = null;

					// A zero error code still fails when the returned CN is null or empty, so
					// RESPONSE_OK requires both a zero code and a non-empty CN.
					if (errorCode != 0 || userCN == null || userCN.length() <= 0) {
						if (errorCode == ERR_USER_NOT_FOUND) {
							response = new NMIAPResult(NMIAPResponse.ACCOUNT_INVALID);
						} else {
							response = new NMIAPResult(NMIAPResponse.ACCOUNT_CERTIFICATION_FAIL);
						}
					} else {
						response = new NMIAPResult(NMIAPResponse.RESPONSE_OK);

						// The CN is always decrypted on success, but the ID only when userFlag is
						// true; otherwise the listener receives a null ID with RESPONSE_OK.
						userCNDecrypted = SimpleCrypto.decrypt(userCN, cipher);
						if (userFlag) {
							userIDDecrypted = SimpleCrypto.decrypt(userID, cipher);
						}
						Utility.logIAP(TAG, "get user info : " + userCNDecrypted + ", " + userIDDecrypted);
					}

					mPayCertifylistener.onCeritification(response, userCNDecrypted, userIDDecrypted);
				} catch (Exception e) {
					NMIAPResult response = new NMIAPResult(NMIAPResponse.ACCOUNT_CERTIFICATION_FAIL);
					mPayCertifylistener.onCeritification(response, null, null);
					e.printStackTrace();
				}
			}
		};

		try {
			// Encrypting Device Key
			String deviceKey = DeviceManager.generateDeviceKey(mContext, DeviceManager.getMacAddress(mContext));
			Utility.logIAP(TAG, "device key : " + deviceKey);
			// The device key is derived from the MAC address and encrypted with the same cipher
			// the response is later decrypted with.
			String encryptedDeviceKey = SimpleCrypto.encrypt(deviceKey, cipher);
			String url = signDevUrl;
			// With no env meta-data, an empty one, "real" or "apptest", the real URL is used;
			// "alpha" picks the alpha URL; "cpdev" or any other value keeps the dev URL set above.
			String environment = Utility.getMetaData(mContext, "net.zalvovan.m.billing.pluto.env");
			if (environment != null && environment.length() > 0 &&
					!environment.equalsIgnoreCase("real") && !environment.equalsIgnoreCase("apptest")) {
				if (environment.equalsIgnoreCase("alpha")) {
					url = signAlphaUrl;
				} else if (environment.equalsIgnoreCase("cpdev")) {
					url = signDevUrl;
				}
			} else {
				url = signRealUrl;
			}

			mNetwork.sendProfile(url, encryptedDeviceKey, callback);
		} catch (Exception e) {
			NMIAPResult response = new NMIAPResult(NMIAPResponse.ACCOUNT_CERTIFICATION_FAIL);
			mPayCertifylistener.onCeritification(response, null, null);
			e.printStackTrace();
		}
	}

	/**
	 * Request the crypto iv and key from GMC2.
	 */
	private void requestGcmCryptoKey() {

		OnGetGMC2Listener gmcListener = new OnGetGMC2Listener() {
			@Override
			public void onGetGMC2(GMC2Result result, Map<String, String> dataMap) {
				// A successful GMC2 result is still treated as a failure unless the data map holds
				// both "iv" and "key".
				if (result.isSuccess()) {
					String iv = dataMap.get("iv");
					String key = dataMap.get("key");
					
					if (iv == null || key == null) {
						// iv or key is missing
						Utility.logIAP(TAG, "get gcm failed > iv : " + (iv != null) + ", key : " + (key != null));
						NMIAPResult certification = new NMIAPResult(NMIAPResponse.ACCOUNT_CERTIFICATION_FAIL);
						mPayCertifylistener.onCeritification(certification, null, null);
					} else {
						Utility.logIAP(TAG, "get iv and key");
						// Only this path reaches requestSignin, so the profile request is always
						// made after the crypto settings arrive.
						CipherOption cipherOption = new CipherOption("AES/CBC/PKCS7Padding", key, iv);
						requestSignin(cipherOption);
					}
				} else {
					// failed to get gcm2
					Utility.logIAP(TAG, "onGetGMC2 failed > " + result.getMessage());
					NMIAPResult certification = new NMIAPResult(NMIAPResponse.ACCOUNT_CERTIFICATION_FAIL);
					mPayCertifylistener.onCeritification(certification, null, null);
				}
			}
		};

		GMC2Controller gcm2Controller = new GMC2Controller();

		SettingConfig config = new SettingConfig("security", gcm2Locale, gcm2Version, gcm2Zone);
		gcm2Controller.getGMC2(mContext, config, gmcListener);
	
	}
}

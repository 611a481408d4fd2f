/*
 * Checks, for a given ProtocolInformation, whether payment may proceed and which pay URLs to use,
 * and reports both to an OnEnvListener. checkPayEnvironment stores the listener and calls
 * setEnvironment. That either answers at once or sends an environment request whose result goes to
 * marbleStoreCallback. NMZone, read from the env meta-data key, supplies the URL sets; the chosen
 * URLs are kept in instance fields and passed to the listener.
 */
package net.zalvovan.m.billing.pluto.impl;

import android.content.Context;

import net.zalvovan.m.billing.pluto.helper.DeviceManager;
import net.zalvovan.m.billing.pluto.helper.Utility;
import net.zalvovan.m.billing.pluto.impl.NMZone.PayUrl;
import net.zalvovan.m.billing.pluto.network.Network;
import net.zalvovan.m.billing.pluto.network.callback.OnEnvironmentCallback;
import net.zalvovan.m.billing.pluto.network.data.MSStateData;
import net.zalvovan.m.billing.pluto.protocol.ProtocolInformation;
import net.zalvovan.m.billing.pluto.refer.NMIAPResult;
import net.zalvovan.m.billing.pluto.refer.NMIAPResult.NMIAPResponse;

public class NMEnvironment {

	private static final String TAG = "NMEnvironment";
	OnEnvListener mPayEnvlistener;

	private static Context	mContext = null;
	private Network			mNetwork;

	/**
	 * getPayUrl(true) and getPayUrl(false) give the two URL sets that the zone and bill flags
	 * choose between.
	 */
	NMZone					mPayZone = null;
	/**
	 * Written by setEnvironment before the request is sent, so the "A" zone check in the callback
	 * can compare it with the seller CN.
	 */
	String					mAccountSeq = "";
	/**
	 * These stay "" until a URL set is chosen and keep their values between calls, so a result
	 * without a chosen set reports whatever was stored before.
	 */
	String 					mUrlMain = "";
	String 					mUrlFBack = "";
	String 					mUrlSuccess = "";

	private OnEnvironmentCallback marbleStoreCallback = new OnEnvironmentCallback() {
		@Override
		public void onEnvironment(int result, MSStateData data) {
			Utility.logIAP(TAG, "ErrorCode: " + result);
			NMIAPResult response;
			PayUrl payUrl = null;
			try {
				if (result == 0) {
					String billFlag = data.getBillFlag();
					String zoneFlag = data.getZoneFlag();
					String appStatus = data.getAppStatusCd();
					String apkStatus = data.getApkStatusCd();
					String sellerCN = data.getSellerCn();
					String zoneCode = data.getZoneCd();
					Utility.logIAP(TAG, "zoneCd : " + zoneCode + ", zoneFlag : " + zoneFlag + ", billFlag : " + billFlag + ", appStatus : " + appStatus + ", apkStatus : " + apkStatus);

					// Zone "P" needs app status "S" and APK status "A"; zone "G" needs APK status
					// "A" and zone flag "Y"; zone "A" needs APK status "A" and a seller CN
					// matching the account seq, ignoring case; anything else is
					// ENVIRONMENT_CHECK_FAIL.
					if(zoneCode.equals("P") && appStatus.equals("S") && apkStatus.equals("A")) {
						response = new NMIAPResult(NMIAPResponse.RESPONSE_OK);
						payUrl = mPayZone.getPayUrl(false);
					}

					else if(zoneCode.equals("G") && apkStatus.equals("A")) {
						if ( zoneFlag.equals("Y") ) {
							response = new NMIAPResult(NMIAPResponse.RESPONSE_OK);
							// A bill flag other than "Y" or "N" gives RESPONSE_OK but chooses no
							// URL set.
							if ( billFlag.equals("Y") ) {
								payUrl = mPayZone.getPayUrl(true);
							}
							else if ( billFlag.equals("N") ) {
								payUrl = mPayZone.getPayUrl(false);
							}
						}
						else {
							response = new NMIAPResult(NMIAPResponse.ENVIRONMENT_CHECK_FAIL);
						}
					}

					// seller's own account
					else if(zoneCode.equals("A") && mAccountSeq.equalsIgnoreCase(sellerCN) && apkStatus.equals("A")) {
						response = new NMIAPResult(NMIAPResponse.RESPONSE_OK);
						payUrl = mPayZone.getPayUrl(true);
					}
					
					else {
						response = new NMIAPResult(NMIAPResponse.ENVIRONMENT_CHECK_FAIL);
					}

					if (payUrl != null) {
						mUrlMain = payUrl.getMAIN();
						mUrlFBack = payUrl.getFBAK();
						mUrlSuccess = payUrl.getSUCC();
					}					
				}
				else {
					// Result 1 means an unregistered app; every other nonzero result is a plain
					// environment failure.
					if (result == 1) {
						response = new NMIAPResult(NMIAPResponse.UNREG_APP);
					} else {
						response = new NMIAPResult(NMIAPResponse.ENVIRONMENT_CHECK_FAIL);
					}
				}

			}catch (Exception e) {
				// A null field in data, or a null mPayZone URL set, throws here, and the listener
				// gets EXCEPTION_OCCURE with the stored URLs.
				response = new NMIAPResult(NMIAPResponse.EXCEPTION_OCCURE);
			}
			mPayEnvlistener.onPayEnvironment(response, mUrlMain, mUrlSuccess, mUrlFBack);
		}
	};

	public NMEnvironment(Context context) {
		mContext = context;
		mNetwork = new Network(mContext);
		mPayZone = new NMZone(mContext, "net.zalvovan.m.billing.pluto.env");
	}

	public interface OnEnvListener {
		public abstract void onPayEnvironment(NMIAPResult response, String urlMain, String urlSuccess, String urlFBack);
	}

	/**
	 *	get environment information.
	 */
	public void checkPayEnvironment(ProtocolInformation info, OnEnvListener listener) {
		mPayEnvlistener = listener;

		setEnvironment(info);
	}

	/**
	 *	choose environment.
	 */
	private void setEnvironment(ProtocolInformation info) {
		PayUrl payUrl = mPayZone.getPayUrl(false);
		// Only the "MS" store code, in any case, is supported; every other code gets
		// NO_SUPPORTED_API with null URLs.
		if ("MS".equalsIgnoreCase(info.getStoreCd())) {
			// Without a user ID no network call is made: the non-flag URL set is stored and
			// RESPONSE_OK is reported at once.
			if (info.getUserId() == null || info.getUserId().length() <= 0) {
				NMIAPResult response = new NMIAPResult(NMIAPResponse.RESPONSE_OK);
				mUrlMain = payUrl.getMAIN();
				mUrlFBack = payUrl.getFBAK();
				mUrlSuccess = payUrl.getSUCC();
				mPayEnvlistener.onPayEnvironment(response, mUrlMain, mUrlSuccess, mUrlFBack);
			} else {
				String appPackage = DeviceManager.getPackageName(mContext);
				int appVersion = DeviceManager.getPackageVersionCode(mContext);
				mAccountSeq = info.getAccountSeq();
				mNetwork.sendEnvironment(payUrl.getAPI(), info.getAccountSeq(), info.getUserId(), appPackage, appVersion, marbleStoreCallback);
			}
		} else {
			NMIAPResult response = new NMIAPResult(NMIAPResponse.NO_SUPPORTED_API);
			mPayEnvlistener.onPayEnvironment(response, null, null, null);
		}
	}
}

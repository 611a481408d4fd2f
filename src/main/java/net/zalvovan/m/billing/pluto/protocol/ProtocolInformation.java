/*
 * Holds the purchase-context values exchanged with a billing protocol. It can be filled from a
 * JSON string plus a separately supplied transaction id, then written out either as a JSON string
 * or as a string map. The two outputs carry different keys: toJSONString adds GameTID, Landscape
 * and Flashback but no StateCD, DeviceModel, BuildVersion or AppVersion, and toMapData does the
 * reverse for those fields; userId appears in neither. Some accessor pairs share one field, so
 * setLocale and setNation, setPlatformCd and setChannelSiteCd, and setPlatformId and
 * setChannelSiteId overwrite each other.
 */
package net.zalvovan.m.billing.pluto.protocol;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolInformation {
	private String applicationId;
	/**
	 * Fields given an empty-string initialiser stay non-null when their optional JSON key is
	 * absent; the uninitialised string fields stay null until set.
	 */
	private String storeCd = "";
	private String productId;
	private long transactionId;
	private String channelSiteCd;
	private String channelSiteId;
	private String accountSeq;
	private String userId = "";
	private String nation = "";
	private String language = "";
	private String stateCd = "";
	private String device = "";
	private int buildVersion;
	private String appVersion;
	private boolean isLandscape = false;
	private boolean isFlashback = false;
	private String extra;

	public ProtocolInformation() {
	}

	/**
	 * A malformed contents string makes new JSONObject throw JSONException. optString returns an
	 * empty string for a missing key, so the first five string fields become empty rather than
	 * null. The transaction id is never read from the JSON, even though toJSONString writes it as
	 * GameTID.
	 */
	public ProtocolInformation(long transactionId, String contents) throws JSONException {
		JSONObject info = new JSONObject(contents);
		setApplicationId(info.optString("AppID"));
		setProductId(info.optString("ProductNo"));
		setTransactionId(transactionId);
		setChannelSiteCd(info.optString("PlatformCD"));
		setChannelSiteId(info.optString("PlatformID"));
		setAccountSeq(info.optString("AccountCValue"));
		// Optional keys are copied only when present, so the field initialisers stay in force; for
		// example, a missing Extra leaves extra null.
		if (info.has("StoreCD")) {
			setStoreCd(info.optString("StoreCD"));
		}
		// Both branches write the same nation field. When Nation is absent, optString returns an
		// empty string, so nation ends up empty either way.
		if (info.has("Nation")) {
			setLocale(info.optString("Nation"));
		} else {
			setNation(info.optString("Nation"));
		}
		if (info.has("Language")) {
			setLanguage(info.optString("Language"));
		}
		if (info.has("Landscape")) {
			setLandscape(info.optBoolean("Landscape"));
		}
		if (info.has("Flashback")) {
			setFlashback(info.optBoolean("Flashback"));
		}
		if (info.has("Extra")) {
			setExtra(info.optString("Extra"));
		}
	}

	/**
	 * org.json drops a key whose value is put as null, so a null extra or appVersion-style field
	 * is left out instead of being written. Output from here can be fed back to the constructor
	 * with the same transaction id, because the constructor ignores GameTID.
	 */
	public String toJSONString() throws JSONException {
		JSONObject info = new JSONObject();
		info.put("AppID", applicationId);
		info.put("StoreCD", storeCd);
		info.put("ProductNo", productId);
		info.put("GameTID", transactionId);
		info.put("PlatformCD", channelSiteCd);
		info.put("PlatformID", channelSiteId);
		info.put("AccountCValue", accountSeq);
		info.put("Nation", nation);
		info.put("Language", language);
		info.put("Landscape", isLandscape);
		info.put("Flashback", isFlashback);
		info.put("Extra", extra);
		return info.toString();
	}

	/**
	 * Unlike the JSON form, null fields stay as null map values, and numbers become decimal
	 * strings; for example, a buildVersion left at 0 becomes "0".
	 */
	public HashMap<String, String> toMapData() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("AppID", applicationId);
		data.put("StoreCD", storeCd);
		data.put("ProductNo", productId);
		data.put("GameTID", Long.toString(transactionId));
		data.put("PlatformCD", channelSiteCd);
		data.put("PlatformID", channelSiteId);
		data.put("AccountCValue", accountSeq);
		data.put("Nation", nation);
		data.put("Language", language);
		data.put("StateCD", stateCd);
		data.put("DeviceModel", device);
		data.put("BuildVersion", Integer.toString(buildVersion));
		data.put("AppVersion", appVersion);
		data.put("Extra", extra);
		return data;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getStoreCd() {
		return storeCd;
	}

	public void setStoreCd(String storeCD) {
		this.storeCd = storeCD;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public long getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(long transactionId) {
		this.transactionId = transactionId;
	}

	public String getChannelSiteCd() {
		return channelSiteCd;
	}

	public void setChannelSiteCd(String channelSiteCd) {
		this.channelSiteCd = channelSiteCd;
	}

	public String getPlatformCd() {
		return channelSiteCd;
	}
	
	public void setPlatformCd(String platformCd) {
		this.channelSiteCd = platformCd;
	}

	public String getChannelSiteId() {
		return channelSiteId;
	}

	public void setChannelSiteId(String channelSiteId) {
		this.channelSiteId = channelSiteId;
	}

	/**
	 * Reads the same field as getChannelSiteId.
	 */
	public String getPlatormId() {
		return channelSiteId;
	}
	
	public void setPlatformId(String platformId) {
		this.channelSiteId = platformId;
	}

	public String getAccountSeq() {
		return accountSeq;
	}

	public void setAccountSeq(String accountSeq) {
		this.accountSeq = accountSeq;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The locale and nation accessors both read and write the nation field.
	 */
	public String getLocale() {
		return this.nation;
	}

	public void setLocale(String locale) {
		this.nation = locale;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getStateCd() {
		return stateCd;
	}

	public void setStateCd(String stateCD) {
		this.stateCd = stateCD;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String model) {
		this.device = model;
	}

	public int getBuildVersion() {
		return buildVersion;
	}

	public void setBuildVersion(int buildVersion) {
		this.buildVersion = buildVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public boolean isLandscape() {
		return isLandscape;
	}

	public void setLandscape(boolean isLandscape) {
		this.isLandscape = isLandscape;
	}

	public boolean isFlashback() {
		return isFlashback;
	}

	public void setFlashback(boolean isFlashback) {
		this.isFlashback = isFlashback;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

}

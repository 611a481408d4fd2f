/*
 * Carries one in-app purchase record (transaction id, product id, amount, market-side transaction
 * id and signature) and converts it to and from a JSONObject under a fixed set of keys.
 * getJSONObject writes any NMPurchase under the same keys the JSONObject constructor reads, so a
 * record survives the round trip.
 */
package net.zalvovan.m.billing.pluto.refer;

import org.json.JSONException;
import org.json.JSONObject;

public class NMIAPPurchase implements NMPurchase {

	private static final String KEY_ITEMID = "productId";
	private static final String KEY_TRANACTIONID = "transactionId";
	private static final String KEY_REAL_AMOUNT = "realAmount";
	private static final String KEY_TRANACTIONID_ONMARKET = "transactionIdOnMarket";
	private static final String KEY_SIGNATURE = "signature";

	long transactionId;
	String productId;
	double realAmount;
	String transactionIdOnMarket;
	String signature;

	public NMIAPPurchase() {
	}

	public NMIAPPurchase(long transactionId, String productId, double realAmount, String transactionIdOnMarket, String signature) {
		this.transactionId = transactionId;
		this.productId = productId;
		this.realAmount = realAmount;
		this.transactionIdOnMarket = transactionIdOnMarket;
		this.signature = signature;
	}
	
	/**
	 * Fields are read in order, and the first JSONException is caught and discarded. For example,
	 * if productId is missing, transactionId is kept, the remaining fields stay null or 0, and the
	 * caller sees no error. Only signature is optional; it becomes an empty string when absent.
	 */
	public NMIAPPurchase(JSONObject json) {
		try {
			this.transactionId = json.getLong(KEY_TRANACTIONID);
			this.productId = json.getString(KEY_ITEMID);
			this.realAmount = json.getDouble(KEY_REAL_AMOUNT);
			this.transactionIdOnMarket = json.getString(KEY_TRANACTIONID_ONMARKET);
			this.signature = json.optString(KEY_SIGNATURE);
		} catch (JSONException e) {}
	}
	
	@Override
	public long getTransactionId() {
		return transactionId;
	}

	@Override
	public String getProductId() {
		return productId;
	}

	@Override
	public double getRealAmount() {
		return realAmount;
	}

	@Override
	public String getTransactionIdOnMarket() {
		return transactionIdOnMarket;
	}

	@Override
	public String getSignature() {
		return signature;
	}
	
	/**
	 * A null getter result makes org.json drop that key, and a dropped signature reads back
	 * through the constructor as an empty string.
	 */
	public static JSONObject getJSONObject(NMPurchase p) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(KEY_TRANACTIONID, p.getTransactionId());
		json.put(KEY_ITEMID, p.getProductId());
		json.put(KEY_REAL_AMOUNT, p.getRealAmount());
		json.put(KEY_TRANACTIONID_ONMARKET, p.getTransactionIdOnMarket());
		json.put(KEY_SIGNATURE, p.getSignature());
		return json;
	}
}

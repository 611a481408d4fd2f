/*
 * Fetches a product list for a deep link and saves each product code with its display amount in
 * preferences under the link's storedKey. getTransactionData requires storeType, gameCode and
 * storedKey. execute builds a SkuData from that data, queries through the SkuManagerFactory
 * instance for the storedKey, and reports the result with a map holding only storedKey.
 * Registration of a key in the factory also acts as a busy marker: a request for a key already
 * registered is rejected, and the key is released on both the callback path and the exception
 * path.
 */
package net.zalvovan.m.billing.raven.pay.deeplink.segment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.BaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.refer.TransactionData;
import net.zalvovan.m.billing.raven.sku.SkuManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkuListSegment extends BaseSegment implements ISegment {

	private final static String TAG = "SkuListSegment";

	@Override
	public void execute(final Activity activity, TransactionData transactionData, Uri params, final OnSegmentCallback callback) {

		// storedKey serves both as the preferences key for the saved list and as the factory key
		// that marks a query in progress.
		final String storedKey = getQueryPatameterValue(params, "storedKey");
		String kindType = getQueryPatameterValue(params, "kindType");

		// Only a repeat of the same storedKey is rejected; queries under different keys are not
		// blocked by this check.
		if (SkuManagerFactory.containKey(storedKey)) {
			IAP.logIAP(TAG, "skulist already processing : " + storedKey);
			callback.onSegment(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), null);
			return;
		}

		try {
			// The playerId from the link, if any, becomes the platform id here, so the SkuData may
			// have none.
			final SkuData skuData = new SkuData(transactionData.getStoreType(), transactionData.getGameCode(), transactionData.getPlatformId());
			if (!Utility.isEmpty(kindType)) {
				skuData.setKindType(kindType);
			} else {
				skuData.setKindType("C"); // default kind type when none is given
			}

			SkuManagerFactory.getInstance(activity, storedKey).querySkuList(skuData.toJSONString(), new OnSkuListener() {
				@Override
				public void onSkuList(IAPResult result, List<IAPSku> skuList) {
					// store the product codes and display amounts under the stored key
					if (result.isSuccess() && skuList.size() > 0) {
						try {
							JSONArray jsonArray = new JSONArray();
							JSONObject item;
							for (IAPSku sku : skuList) {
								item = new JSONObject();
								item.put("productCode", sku.getItemId());
								item.put("dispAmount", sku.getDispAmount());
								jsonArray.put(item);
								IAP.logIAP(TAG, sku.getItemId() + " : " + sku.getDispAmount());
							}

							// Preferences are written only for a successful, non-empty list; a
							// failure or empty list leaves any earlier value under the key as it
							// was.
							if (jsonArray.length() > 0) {
								PreferencesManager.update(activity, null, storedKey, jsonArray.toString());
								IAP.logIAP(TAG, "skulist stored > " + storedKey + " : " + PreferencesManager.read(activity, null, storedKey));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					Map<String, String> callbckParameters = new HashMap<String, String>();
					callbckParameters.put("storedKey", storedKey);

					// Released before the callback so that the callback can start another query
					// for the same key.
					SkuManagerFactory.release(storedKey);
					callback.onSegment(result, callbckParameters);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			SkuManagerFactory.release(storedKey);
			callback.onSegment(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
		}
	}

	@Override
	public PayEnvironment getEnvironmentConfig(Context context) {
		// This segment starts no pay flow, so it supplies no environment.
		return null;
	}

	@Override
	public Map<String, String> getQueryParameters(Uri uri) {
		return super.getQueryParameters(uri);
	}

	@Override
	public TransactionData getTransactionData(Map<String, String> parameters) {
		// Stays null unless storeType, gameCode and storedKey are present and non-empty; playerId
		// is optional. The map is only read, and other keys are ignored.
		TransactionData transactionData = null;

		if (parameters.containsKey("storeType")
				&& parameters.containsKey("gameCode")
				&& parameters.containsKey("storedKey")) {
			String storeType = parameters.get("storeType");
			String gameCode = parameters.get("gameCode");
			String playerId = parameters.get("playerId");
			String storedKey = parameters.get("storedKey");

			if (!Utility.isEmpty(storeType) && !Utility.isEmpty(gameCode) && !Utility.isEmpty(storedKey)) {
				transactionData = new TransactionData(storeType, gameCode);

				if (!Utility.isEmpty(playerId)) {
					transactionData.setPlatformId(playerId);
				}
			}
		}

		return transactionData;
	}
}

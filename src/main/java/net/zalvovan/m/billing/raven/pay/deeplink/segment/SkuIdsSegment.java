/*
 * Handles the skuids deep link. It builds a SKU request from the transaction's store, game and
 * platform id, and runs it through the shared SKU manager under its own key. It then reports the
 * joined product ids, or the failure, to the segment callback. The manager is released before
 * every callback, whether the query succeeds, fails or throws.
 */
package net.zalvovan.m.billing.raven.pay.deeplink.segment;

import android.app.Activity;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.refer.TransactionData;
import net.zalvovan.m.billing.raven.sku.SkuManagerFactory;

/**
 * nmiap{gameCode}://skuids: the SKU list of the store, game and player, answered as the product
 * ids, comma-separated, under "ids" (the custom shop's badge counts them). Unlike skulist, it
 * stores nothing, so it takes no storedKey.
 */
public class SkuIdsSegment extends SkuListSegment {

	private final static String TAG = "SkuIdsSegment";

	@Override
	public void execute(Activity activity, TransactionData transactionData, Uri params, final OnSegmentCallback callback) {
		try {
			SkuData skuData = new SkuData(transactionData.getStoreType(), transactionData.getGameCode(), transactionData.getPlatformId());
			// Fixed kind value sent in the request; getTransactionData reads no kind from the
			// link.
			skuData.setKindType("C");

			SkuManagerFactory.getInstance(activity, TAG).querySkuList(skuData.toJSONString(), new OnSkuListener() {
				@Override
				public void onSkuList(IAPResult result, List<IAPSku> skuList) {
					// Stays null on failure, so the callback then gets no extra params.
					Map<String, String> callbackParameters = null;
					if (result.isSuccess()) {
						StringBuilder ids = new StringBuilder();
						for (IAPSku sku : skuList) {
							// The comma goes before every id except the first, so ids a, b and c
							// give "a,b,c". An empty list gives "".
							ids.append(ids.length() == 0 ? "" : ",").append(sku.getItemId());
						}
						callbackParameters = new HashMap<String, String>();
						callbackParameters.put("ids", ids.toString());
					}
					// Releasing before the callback means the callback can start another skuids
					// query, which gets a fresh manager for the same key.
					SkuManagerFactory.release(TAG);
					callback.onSegment(result, callbackParameters);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			SkuManagerFactory.release(TAG);
			// Failures before the query answers, such as building the request JSON, end here with
			// EXCEPTION_OCCURE and no params.
			callback.onSegment(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
		}
	}

	@Override
	public TransactionData getTransactionData(Map<String, String> parameters) {
		// storeType and gameCode must be non-empty; playerId is optional and becomes the platform id.
		String storeType = parameters.get("storeType");
		String gameCode = parameters.get("gameCode");
		if (Utility.isEmpty(storeType) || Utility.isEmpty(gameCode)) {
			return null;
		}
		TransactionData transactionData = new TransactionData(storeType, gameCode);
		if (!Utility.isEmpty(parameters.get("playerId"))) {
			transactionData.setPlatformId(parameters.get("playerId"));
		}
		return transactionData;
	}
}

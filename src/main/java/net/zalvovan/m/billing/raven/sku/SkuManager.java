/*
 * Turns a SKU request's JSON into flat form fields and posts them to the current pay environment's
 * proxy SKU list URL on the shared thread pool. It then parses the answer into IAPSku objects.
 * Whatever happens while parsing, the result and list are handed to the main thread, where the SKU
 * log is sent before the listener runs.
 */
package net.zalvovan.m.billing.raven.sku;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zalvovan.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.NetworkEnvironment;
import net.zalvovan.m.billing.raven.network.NetworkThread;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the billing proxy for the SKU list ({"resCode":0, "skuList":[product, ...]}) and answers
 * on the main thread. reqSource names the asker in the NMS log.
 */
public class SkuManager {
    private Activity activity;
    private String reqSource;

    public SkuManager(Activity activity, String reqSource) {
        this.activity = activity;
        this.reqSource = reqSource;
    }

    public void querySkuList(String skuData, final OnSkuListener listener) throws JSONException {
        JSONObject json = new JSONObject(skuData);
        Map<String, String> content = new HashMap<>();
        // Every value is taken as text through optString, so a nested object or array would be
        // sent as its JSON string.
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            content.put(key, json.optString(key));
        }

        // Bound to the main looper, so the listener runs on the UI thread no matter which thread
        // called querySkuList or delivered the response.
        final Handler handler = new Handler(Looper.getMainLooper());
        String url = new PayEnvironment.Builder().build(activity).getProxySkuListUrl();
        new NetworkThread(new NetworkEnvironment(url, "POST"), ThreadPoolManager.getInstance().getThreadPool(), new NetworkCallback() {
            @Override
            public void onReceive(int responseCode, String responseBody) {
                final List<IAPSku> skuList = new ArrayList<>();
                // Failure is the default. Only a response code of 0 with resCode 0, and a skuList
                // that parses completely, change it to RESPONSE_OK.
                IAPResult result = new IAPResult(IAPResult.IAPResponse.BILL_SERVER_ERROR);
                try {
                    JSONObject response = new JSONObject(responseBody);
                    if (0 == responseCode && 0 == response.optInt("resCode", -1)) {
                        JSONArray products = response.getJSONArray("skuList");
                        for (int i = 0; i < products.length(); i++) {
                            // If a product fails to parse, the result stays BILL_SERVER_ERROR, but
                            // the products parsed before it remain in the list.
                            skuList.add(new IAPSku(products.getJSONObject(i)));
                        }
                        result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Copied to a final local for the Runnable, because result is reassigned above.
                final IAPResult skuResult = result;
                handler.post(new Runnable() {
                    public void run() {
                        LogManager.sendSkuLog(activity, reqSource, skuResult, skuList);
                        listener.onSkuList(skuResult, skuList);
                    }
                });
            }
        }).start(content);
    }
}

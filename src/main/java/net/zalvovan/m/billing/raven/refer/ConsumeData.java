/*
 * Parses a server response to a purchase or consume request. The top-level resCode becomes result,
 * each entry of the "results" array becomes a Result, and some entries also become a PurchaseImpl
 * carrying the transaction id. The isPurchase flag decides which entries yield purchases and
 * whether a non-zero resCode still yields any. A JSON failure sets result to -999. getObject
 * rebuilds an instance from a JSON form holding isPurchased and serverResponse.
 */
package net.zalvovan.m.billing.raven.refer;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeData {
    private boolean isPurchase = true;
    /**
     * Stays -1 when the response is empty or has no resCode, and becomes -999 when parsing fails.
     */
    private int result = -1;
    private List<Purchase> mPurchases = new ArrayList();
    private List<Result> mResults = new ArrayList();

    public ConsumeData(boolean isPurchase, String serverResponse) {
        this.isPurchase = isPurchase;
        parseResponse(serverResponse);
    }

    public static ConsumeData getObject(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        // Missing keys give false and "", and an empty response leaves result at -1 with no
        // purchases.
        boolean isPurchased = json.optBoolean("isPurchased");
        String serverResponse = json.optString("serverResponse");

        return new ConsumeData(isPurchased, serverResponse);
    }

    private int getResultCode(String response) throws JSONException {
        int resCode = -1;

        // A null or empty response yields -1 without parsing. Malformed JSON throws out to
        // parseResponse, which sets -999.
        if ((response != null) && (response.length() > 0)) {
            JSONObject json = new JSONObject(response);
            if (json.has("resCode")) {
                resCode = json.optInt("resCode", -1);
            }
        }
        return resCode;
    }

    private List<Result> getResultData(String response) {
        List<Result> list = new ArrayList();

        try {
            // A missing "results" array throws here. That sets the field to -999 even after
            // parseResponse stored 0, and returns whatever entries were already parsed.
            JSONArray results = new JSONObject(response).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);

                long transactionId = 0L;
                // A missing transactionId becomes 0 and a missing result becomes -1.
                if (result.has("transactionId")) {
                    transactionId = Long.parseLong(result.optString("transactionId", "0"));
                }

                int resultCode = -1;
                if (result.has("result")) {
                    resultCode = result.optInt("result", -1);
                }

                list.add(new Result(transactionId, resultCode));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            result = -999;
        }
        return list;
    }

    private void parseResponse(String response) {
        try {
            result = getResultCode(response);
            // On success every entry is recorded in mResults, but in purchase mode only entries
            // with result 0 or 2 become purchases. For example, entries [0, 1, 2] yield three
            // Results and two purchases.
            if (result == 0) {
                List<Result> results = getResultData(response);
                if (results.size() > 0) {
                    // Inside the loop, result names the entry and hides the field of the same
                    // name.
                    for (Result result : results) {
                        if ((result.result == 0) || (result.result == 2) || (!isPurchase)) {
                            PurchaseImpl purchase = new PurchaseImpl();
                            purchase.setTransactionId(result.transactionId);
                            mPurchases.add(purchase);
                        }
                        mResults.add(result);
                    }
                }
            } else if ((result != 0) && (!isPurchase)) {
                List<Result> results = getResultData(response);
                if (results.size() > 0) {
                    for (Result result : results) {
                        PurchaseImpl purchase = new PurchaseImpl();
                        purchase.setTransactionId(result.transactionId);
                        mPurchases.add(purchase);
                        mResults.add(result);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = -999;
        }
    }

    /**
     * Returns the internal list itself, so callers see later changes made through setConsumeData.
     */
    public List<Purchase> getConsumeData() {
        return mPurchases;
    }

    public int getResult() {
        return result;
    }

    public List<Result> getResults() {
        return mResults;
    }

    public void setConsumeData(List<Purchase> purchases) {
        // Replaces the contents in place, so earlier references from getConsumeData see the new
        // purchases.
        mPurchases.clear();
        mPurchases.addAll(purchases);
    }

    /**
     * One "results" entry: the transaction id and its per-entry result code, -1 when absent.
     */
    public static class Result {
        public long transactionId;
        public int result;

        public Result(long transactionId, int result) {
            this.transactionId = transactionId;
            this.result = result;
        }
    }
}

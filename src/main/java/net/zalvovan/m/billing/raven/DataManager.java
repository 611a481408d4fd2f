/*
 * Stores each purchase as its JSON string in a private preferences file, under the decimal string
 * of its transaction id, so saving a second purchase with the same id overwrites the first.
 * findTransaction parses a stored string back through PurchaseImpl, loadTransactions walks every
 * key through findTransaction, and removal deletes by id. Writes use commit, so each one is on
 * disk before the method returns.
 */
package net.zalvovan.m.billing.raven;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store purchases kept on the device until they are consumed, keyed by transaction id.
 */
public class DataManager {
    private static final String PREFERENCES = "net.zalvovan.m.billing.raven.transactions";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static Purchase findTransaction(Context context, long transactionId) {
        String json = getPreferences(context).getString(Long.toString(transactionId), null);
        try {
            // A missing key gives null. A stored string that is not valid JSON is logged and also
            // gives null.
            return null == json ? null : new PurchaseImpl(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveTransaction(Context context, Purchase purchase) {
        getPreferences(context).edit().putString(Long.toString(purchase.getTransactionId()), purchase.toJSONString()).commit();
    }

    public static void removeTransaction(Context context, Purchase purchase) {
        getPreferences(context).edit().remove(Long.toString(purchase.getTransactionId())).commit();
    }

    public static void removeTransactions(Context context, List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            removeTransaction(context, purchase);
        }
    }

    public static List<Purchase> loadTransactions(Context context) {
        List<Purchase> purchases = new ArrayList<>();
        // saveTransaction writes keys with Long.toString, so parseLong restores the id, for
        // example "1042" becomes 1042. Entries that fail to parse are left out of the list.
        for (String transactionId : getPreferences(context).getAll().keySet()) {
            Purchase purchase = findTransaction(context, Long.parseLong(transactionId));
            if (null != purchase) {
                purchases.add(purchase);
            }
        }
        return purchases;
    }
}

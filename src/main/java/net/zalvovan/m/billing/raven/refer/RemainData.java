package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.DataManager;
import net.zalvovan.m.billing.raven.Purchase;

/**
 * The store's unconsumed purchases, each replaced by the record kept on the device when there
 * is one (it carries what the purchase flow knew).
 */
public class RemainData {
    private List<Purchase> remainData = new ArrayList<>();

    public RemainData(Activity activity, List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            Purchase saved = DataManager.findTransaction(activity, purchase.getTransactionId());
            remainData.add(null == saved ? purchase : saved);
        }
    }

    public List<Purchase> getRemainData() {
        return remainData;
    }
}

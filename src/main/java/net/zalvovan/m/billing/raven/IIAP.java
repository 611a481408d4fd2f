/*
 * Declares the calls made on one store backend: initialize with an application id, list the
 * purchases still held, start a purchase, and consume purchases. Each call answers through its
 * listener. The two purchase overloads take different arguments: one takes a product id after the
 * transaction id, the other an item-information string before it.
 */
package net.zalvovan.m.billing.raven;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.refer.StoreType;

/**
 * One store's billing, as IAP drives it.
 */
public interface IIAP {
    StoreType getStoreType();

    void initialize(Context context, String applicationId, OnInitializeListener listener);

    void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener);

    void purchase(Activity activity, long transactionId, String productId, OnPurchaseListener listener);

    void purchase(Activity activity, String itemInfomation, long transactionId, OnPurchaseListener listener);

    void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener listener);
}

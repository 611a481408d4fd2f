package net.zalvovan.m.billing.raven;

/**
 * A store purchase as IAP hands it on; transactionId is the billing proxy's id for it.
 */
public interface Purchase {
    long getTransactionId();

    String getTransactionIdOnMarket();

    String getProductId();

    String getStoreType();

    long getAmountMicrosOnMarket();

    String getCurrencyCodeOnMarket();

    String getApplicationId();

    String getAdid();

    String getPlatformId();

    String getSdkVersion();

    String toJSONString();
}

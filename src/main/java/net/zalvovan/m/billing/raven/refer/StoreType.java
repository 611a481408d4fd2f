package net.zalvovan.m.billing.raven.refer;

/**
 * The stores IAP can run on; getType is the storeType text callers pass.
 */
public enum StoreType {
    NStore,
    OllehMarket,
    UPlusAppMarket;

    public String getType() {
        return name();
    }
}

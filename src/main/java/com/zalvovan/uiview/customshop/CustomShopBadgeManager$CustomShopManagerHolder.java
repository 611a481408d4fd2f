package com.zalvovan.uiview.customshop;

// Holds the lazily created singleton instance
class CustomShopBadgeManager$CustomShopManagerHolder {
    static final CustomShopBadgeManager instance = new CustomShopBadgeManager();

    private CustomShopBadgeManager$CustomShopManagerHolder() {
    }
}

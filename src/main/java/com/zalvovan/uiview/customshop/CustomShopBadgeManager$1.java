/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.zalvovan.uiview.customshop;

class CustomShopBadgeManager$1 {
}

/*
 * Stand-in for the product-details callback of the Naver App Store in-app billing SDK (com.c.a.a.a, obfuscated there).
 */
package com.c.a.a.a;

import java.util.List;

public interface s {
    void onSuccess(List<ab> products, List<d> transactions);

    void onFail(z result);
}

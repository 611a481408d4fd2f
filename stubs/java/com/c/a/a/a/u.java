/*
 * Stand-in for the single-purchase callback of the Naver App Store in-app billing SDK (com.c.a.a.a, obfuscated there).
 */
package com.c.a.a.a;

public interface u {
    void onSuccess(ag purchase);

    void onFail(z result);
}

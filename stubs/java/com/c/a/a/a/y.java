/*
 * Stand-in for the payment callback of the Naver App Store in-app billing SDK (com.c.a.a.a, obfuscated there).
 */
package com.c.a.a.a;

public interface y {
    void onSuccess(ag purchase);

    void onFail(z result);

    void onCancel();
}

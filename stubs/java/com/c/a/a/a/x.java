/*
 * Stand-in for the set-up callback of the Naver App Store in-app billing SDK (com.c.a.a.a, obfuscated there).
 */
package com.c.a.a.a;

public interface x {
    void onSuccess();

    void onFail(z result);
}

/*
 * Stand-in for a product of the Naver App Store in-app billing SDK (com.c.a.a.a, obfuscated there).
 */
package com.c.a.a.a;

public interface ab {
    /** Product code. */
    String a();

    af b();
}

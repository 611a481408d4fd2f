/*
 * Stand-in for a purchase of the Naver App Store in-app billing SDK (com.c.a.a.a, obfuscated there).
 */
package com.c.a.a.a;

public interface ag {
    /** Payment sequence (the order id). */
    String a();

    /** Product code. */
    String c();

    /** Developer payload. */
    String d();

    String e();

    /** Signature. */
    String f();
}

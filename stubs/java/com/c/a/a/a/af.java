/*
 * Stand-in for the product types of the Naver App Store in-app billing SDK (com.c.a.a.a, obfuscated there).
 */
package com.c.a.a.a;

public enum af {
    ONE_OFF,
    MANAGED
}

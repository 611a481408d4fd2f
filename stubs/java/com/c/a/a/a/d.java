/*
 * Stand-in for a transaction detail of the Naver App Store in-app billing SDK (com.c.a.a.a, obfuscated there).
 */
package com.c.a.a.a;

public interface d {
}

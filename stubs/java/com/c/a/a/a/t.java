/*
 * Stand-in for the owned-purchases callback of the Naver App Store in-app billing SDK (com.c.a.a.a, obfuscated there).
 */
package com.c.a.a.a;

import java.util.List;

public interface t {
    void onSuccess(List<ag> purchases);

    void onFail(z result);
}

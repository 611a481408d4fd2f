/*
 * Stand-in for KT Olleh Market's in-app billing listener (com.kt.olleh.inapp.OnInAppListener).
 */
package com.kt.olleh.inapp;

import com.kt.olleh.inapp.net.Response;

public interface OnInAppListener {
    void OnResultPurchase(String productId, String orderId, String secretData);

    void OnError(String res, String resmsg);

    void OnResultAPI(String method, Response response);

    void OnResultOLDAPI(String method, String response);

    void OnResultFileURL(String url, String localPath);
}

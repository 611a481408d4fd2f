/*
 * Sends the billing proxy's requests on the shared thread pool from ThreadPoolManager. Regist and
 * the NMS log hand their payload to request objects that send themselves on that pool. Verify
 * builds a form itself, runs it through NetworkThread, and posts the outcome to the main looper.
 * getResCode turns a verify answer body into the code the callback sees.
 */
package net.zalvovan.m.billing.raven.network;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.util.ThreadPoolManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.network.callback.OnRegistCallback;
import net.zalvovan.m.billing.raven.network.callback.OnVerifyCallback;
import net.zalvovan.m.billing.raven.network.request.NmsLogRequest;
import net.zalvovan.m.billing.raven.network.request.RegistRequest;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONObject;

/**
 * The billing proxy's regist and verify, and the NMS log.
 */
public class Network {
    /**
     * One pool is taken per Network instance and shared by all three request kinds.
     */
    private ThreadPoolExecutor threadPool = ThreadPoolManager.getInstance().getThreadPool();

    public void sendRegist(String url, TransactionData data, OnRegistCallback callback) {
        RegistRequest request = new RegistRequest(url, callback);
        request.setParameters(data);
        request.send(threadPool);
    }

    /**
     * Posts the transaction and the purchases (a JSON array) to verify. The callback runs on the
     * main thread with the answer's resCode (-999 when the body has none), or the transport code.
     */
    public void sendVerify(String url, String applicationId, TransactionData data, String purchases, final OnVerifyCallback callback) {
        Map<String, String> content = new HashMap<>();
        content.put("applicationId", applicationId);
        content.put("storeType", data.getStoreType());
        content.put("gameCode", data.getGameCode());
        // The proxy's field names differ from TransactionData's: userType carries the platform
        // code and userKey carries the platform id.
        content.put("userType", data.getPlatformCode());
        content.put("userKey", data.getPlatformId());
        content.put("modeFlag", data.getModeFlag());
        content.put("purchases", purchases);

        // The Handler is bound to the main looper, so the answer that arrives on a pool thread is
        // posted back to the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new NetworkThread(new NetworkEnvironment(url, "POST"), threadPool, new NetworkCallback() {
            @Override
            public void onReceive(final int responseCode, final String responseBody) {
                handler.post(new Runnable() {
                    public void run() {
                        // Transport success (0) is replaced by the body's resCode. For example, a
                        // 200 answer of {"resCode":0} gives 0, {"msg":"x"} gives -999, and an HTTP
                        // 500 gives 500 with a null body.
                        callback.onVerify(0 == responseCode ? getResCode(responseBody) : responseCode, responseBody);
                    }
                });
            }
        }).start(content);
    }

    public void sendNmsLog(String url, String body) {
        NmsLogRequest request = new NmsLogRequest(url);
        request.setParameters(body);
        request.send(threadPool);
    }

    static int getResCode(String responseBody) {
        try {
            JSONObject json = new JSONObject(responseBody);
            // A body that is not valid JSON throws inside the try and also maps to -999. A resCode
            // that is not a number gives optInt's fallback of 0.
            return json.has("resCode") ? json.optInt("resCode") : -999;
        } catch (Exception e) {
            return -999;
        }
    }
}

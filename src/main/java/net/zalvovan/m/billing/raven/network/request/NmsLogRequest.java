/*
 * Posts one string, wrapped in a map under the key "body", to a fixed URL on a caller-supplied
 * thread pool, and only logs whether the exchange succeeded; no outcome reaches the caller. Call
 * setParameters before send, because send hands that map to the network thread and the callback
 * prints it.
 */
package net.zalvovan.m.billing.raven.network.request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.NetworkEnvironment;
import net.zalvovan.m.billing.raven.network.NetworkThread;
import net.zalvovan.m.billing.raven.refer.IAP;

public class NmsLogRequest {


    private static final String TAG = "NMSLOG";

    Map<String, String> content;
    private String url;

    public NmsLogRequest(String url) {
        this.url = url;
    }

    public boolean send(ThreadPoolExecutor threadPool) {
        NetworkCallback callback = new NetworkCallback() {

            @Override
            public void onReceive(int responseCode, String responseBody) {

                // Success needs both a zero response code and a non-null body; any other
                // combination is logged as a failure.
                if (responseCode == 0 && responseBody != null) {
                    IAP.logIAP(TAG, "nmslog send success : " + content.toString());
                } else {
                    IAP.logIAP(TAG, "nmslog send fail : " + content.toString());
                }
            }
        };

        NetworkEnvironment environment = new NetworkEnvironment(this.url, "POST");
        NetworkThread networkThread = new NetworkThread(environment, threadPool, callback);
        networkThread.start(content);

        // The request finishes asynchronously, so true means only that it was handed to the pool,
        // not that it was delivered.
        return true;
    }

    public void setParameters(String body) {
        content = new HashMap<>();
        content.put("body", body);
    }
}

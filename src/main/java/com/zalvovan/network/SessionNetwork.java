/*
 * Builds and sends session HTTP requests (OTP issue, OTP lookup, OTP verify, sign-in, token
 * refresh) as HttpAsyncTask calls. Each request's form parameters are copied from a small public
 * holder class or from arguments, and the outcome goes to the caller's listener. The class also
 * fetches a key/value constants list: getGMC2 may first answer from the stored copy, then always
 * calls getGMC2ToServer, which retries once on HTTP 502 and hands the body to parseResult.
 * parseResult stores the country code, cookies and client IP, checks required keys with
 * checkConstants, and saves the raw result. All shared state lives in SessionDataManager, keyed by
 * context, service name, zone and major version.
 */
package com.zalvovan.network;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.util.CookieHelper;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK session management protocol
 */
public class SessionNetwork {
    static final String TAG = SessionNetwork.class.getName();
    /**
     * Path suffixes appended to the caller's baseUrl by the request methods below.
     */
    private static final String OTP_ISSUE = "/otp/issue";
    private static final String REQUEST_OTP_INFO = "/otp";
    private static final String OTP_VERIFY = "/otp/verify";
    private static final String SIGN_IN = "/signin";
    private static final String REFRESH = "/refresh";

    static final String PROFILES = "/profiles";
    static final String CHANNEL_GET = "/channel/get";
    static final String CHANNEL_SET = "/channel/set";

    public static final String CHANNEL_EMA = "0";
    public static final String CHANNEL_FACEBOOK = "1";
    public static final String CHANNEL_GOOGLE_PLUS = "5";

    /**
     * Default constants endpoint, used only when Configuration.getGMC2Url() returns null or empty.
     */
    private static final String GMC2 = "https://mobileapi.vendor.example/v2/commonCs/getKey";

    /**
     * Sent as localeCode with every constants request.
     */
    private static final String LOCALE = "ko_kr";


    /**
     * Service name that makes checkConstants require SECURITY_URLS.
     */
    public static final String SECURITY = "security";

    /**
     * Default service code; the short getGMC2 overload uses it, and checkConstants maps it to
     * NETMARBLES_URLS.
     */
    private static final String SERVICE_CODE = "netmarbles";

    /**
     * Sends a POST to baseUrl + "/otp/issue" and returns at once; the response reaches listener
     * asynchronously. Int fields go through String.valueOf, so an unset field is sent as "0". A
     * null String field is put into the map as null.
     */
    public static void otpIssue(String baseUrl, OTPIssueInfos infos,
                                HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request otp issue");

        String url = baseUrl + OTP_ISSUE;
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("playerId", infos.playerId);
        params.put("deviceKey", infos.deviceKey);
        params.put("gameCode", infos.gameCode);
        params.put("gameToken", infos.gameToken);
        params.put("otpLength", String.valueOf(infos.otpLength));
        params.put("otpLifeCycle", String.valueOf(infos.otpLifeCycle));
        // includeHistories is always sent as "true", whatever the holder contains.
        params.put("includeHistories", String.valueOf(true));
        params.put("period", String.valueOf(infos.period));
        params.put("nmDeviceKey", infos.nmDeviceKey);

        httpAsyncTask.execute(params, listener);
    }

    /**
     * Same shape as otpIssue but posts to "/otp" and sends otpCode in place of otpLength and
     * otpLifeCycle.
     */
    public static void requestOTPInfo(String baseUrl, OTPRequestInfos infos,
                                      HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request opt info");

        String url = baseUrl + REQUEST_OTP_INFO;
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("playerId", infos.playerId);
        params.put("deviceKey", infos.deviceKey);
        params.put("gameCode", infos.gameCode);
        params.put("gameToken", infos.gameToken);
        params.put("otpCode", infos.otpCode);
        params.put("includeHistories", String.valueOf(true));
        params.put("period", String.valueOf(infos.period));
        params.put("nmDeviceKey", infos.nmDeviceKey);

        httpAsyncTask.execute(params, listener);
    }

    /**
     * Posts to "/otp/verify" with otpCode; unlike the two calls above it sends neither
     * includeHistories nor period.
     */
    public static void otpVerify(String baseUrl, OTPVerifyInfos infos,
                                 HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request otp verify");

        String url = baseUrl + OTP_VERIFY;
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("playerId", infos.playerId);
        params.put("deviceKey", infos.deviceKey);
        params.put("gameCode", infos.gameCode);
        params.put("gameToken", infos.gameToken);
        params.put("otpCode", infos.otpCode);
        params.put("nmDeviceKey", infos.nmDeviceKey);

        httpAsyncTask.execute(params, listener);
    }

    /**
     * Posts to "/signin"; it is the only request here that sends countryCode, and it sends no
     * gameToken.
     */
    public static void signIn(String baseUrl, SignInInfos infos,
                              HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request signIn");

        String url = baseUrl + SIGN_IN;
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceKey", infos.deviceKey);
        params.put("gameCode", infos.gameCode);
        params.put("playerId", infos.playerId);
        params.put("nmDeviceKey", infos.nmDeviceKey);
        params.put("countryCode", infos.countryCode);

        httpAsyncTask.execute(params, listener);
    }

    /**
     * Takes plain arguments instead of a holder class and uses GET; the parameter map is handed to
     * HttpAsyncTask exactly like the POST calls. It sends no nmDeviceKey.
     */
    public static void refresh(String baseUrl, String deviceKey, String playerId, String gameCode,
                               String gameToken,
                               HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request refresh");

        String url = baseUrl + REFRESH;
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gameToken", gameToken);
        params.put("gameCode", gameCode);
        params.put("playerId", playerId);
        params.put("deviceKey", deviceKey);

        httpAsyncTask.execute(params, listener);
    }

    /**
     * Plain field holder for otpIssue; the caller fills the fields before the call, since each one
     * is read once while the parameter map is built.
     */
    public static class OTPIssueInfos {
        public String playerId;
        public String deviceKey;
        public String gameCode;
        public String gameToken;
        public int otpLength;
        public int otpLifeCycle;
        public int period;
        public String nmDeviceKey;
    }

    public static class OTPRequestInfos {
        public String playerId;
        public String deviceKey;
        public String gameCode;
        public String gameToken;
        public String otpCode;
        public int period;
        public String nmDeviceKey;
    }

    public static class OTPVerifyInfos {
        public String playerId;
        public String deviceKey;
        public String gameCode;
        public String gameToken;
        public String otpCode;
        public String nmDeviceKey;
    }

    public static class SignInInfos {
        public String deviceKey;
        public String gameCode;
        public String playerId;
        public String nmDeviceKey;
        public String countryCode;
    }

    /**
     * Every key here must be present in the constants for the default service code, or parseResult
     * discards the whole result.
     */
    public static final String[] NETMARBLES_URLS = {"achievementViewUrl", "attributionUrl",
            "achievementUrl", "applicationSignUrl", "authUrl", "consultUrl", "couponUrl",
            "gameInfoUrl", "imageUploadServerUrl", "loginUrl", "logUrl", "marblePopUrl",
            "noticeUrl", "pushUrl", "reviewInfoUrl", "reviewUrl", "taskStatementUrl", "webviewUrl",
            "freeChargeUrl", "cafeUrl", "latencyUrl", "columbusPushUrl", "eventCalendarUrl"};
    /**
     * Required keys when the service name is SECURITY.
     */
    public static final String[] SECURITY_URLS = {"iv", "key", "salt"};

    /**
     * Scans the geoIPs array in order and stores the isoCity of the first entry whose type is 1. A
     * missing isoCity is stored as null. Missing array elements are skipped.
     */
    private static void parseCity(Context context, JSONObject resultObject) {
        JSONArray importantArray = resultObject.optJSONArray("geoIPs");
        if (null != importantArray) {
            int size = importantArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject importantObj = importantArray.optJSONObject(i);
                if (null != importantObj) {
                    // An entry without a type field reads as -1 and never matches.
                    int type = importantObj.optInt("type", -1);
                    if (1 == type) {
                        String city = importantObj.optString("isoCity", null);
                        Log.v(TAG, "isoCity : " + city);

                        SessionDataManager.setCity(context, city);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns null when the response is empty or unparsable JSON, when resCode is 1 or 2, when the
     * result array is missing or empty, or when a required key is absent. Otherwise it returns the
     * parsed key/value map.
     */
    static Map<String, String> parseResult(Context context, String serviceName, String zone,
                                           String response) {
        Map<String, String> constants = null;
        if (!TextUtils.isEmpty(response)) {
            JSONObject json = null;
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            // Runs before resCode is examined, so even "unchanged" or "server error" replies
            // update the stored country code and cookies.
            String geoLocation = json.optString("geoLocation", null);
            if (null != geoLocation) {
                SessionDataManager.setCountryCode(context, geoLocation);

                // The cookies carry the value read back from storage, not geoLocation directly.
                String countryCode = SessionDataManager.getCountryCode(context);
                Log.v(TAG, "countryCode : " + countryCode);

                // Each of the three domains gets the cookie in both the leading-dot and the bare
                // host form.
                CookieHelper.setCookie(context, ".vendor-net.example", "countryCode", countryCode);
                CookieHelper.setCookie(context, "vendor-net.example", "countryCode", countryCode);

                CookieHelper.setCookie(context, ".vendor-com.example", "countryCode", countryCode);
                CookieHelper.setCookie(context, "vendor-com.example", "countryCode", countryCode);

                CookieHelper.setCookie(context, ".vendor-cn.example", "countryCode", countryCode);
                CookieHelper.setCookie(context, "vendor-cn.example", "countryCode", countryCode);
            }

            String clientIp = json.optString("clientIp", null);
            if (null != clientIp) {
                SessionDataManager.setClientIP(context, clientIp);
            }

            // A reply without resCode counts as code 1, the server-error branch.
            int resCode = json.optInt("resCode", 1);

            // A null return here makes getGMC2ToServer report error 196610, even though the log
            // says the saved data is returned.
            if (2 == resCode) {
                Log.d(TAG, "ZalvovanS constants is equals. return saved data.");
            } else if (1 == resCode) {
                Log.d(TAG, "NetmarblS constants server error. return saved data.");
            } else {
                constants = new HashMap<String, String>();
                JSONArray array = json.optJSONArray("result");
                // raw "result" value, stored as-is along with the checksum
                int start = response.indexOf("\"result\":");
                // Takes the raw text after the 9 characters of "result": and drops the response's
                // final character. For {"resCode":0,"result":[{"key":"a","value":"b"}]} this
                // yields [{"key":"a","value":"b"}]. So result must be the last member, with no
                // space after the colon.
                String saveData = response.substring(start + 9, response.length() - 1);
                if (null != array && 0 != array.length()) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject valObj = array.optJSONObject(i);
                        if (null != valObj) {
                            // Entries with a missing or empty key are skipped, and a missing value
                            // becomes "". For a duplicate key the later entry wins.
                            String key = valObj.optString("key", "");
                            String val = valObj.optString("value", "");
                            if (0 != key.length()) {
                                constants.put(key, val);
                            }
                        }
                    }

                    Log.v(TAG, "serviceName : " + serviceName);
                    Log.v(TAG, "before save contants, check required urls");
                    // Nothing is saved unless every required key is present, and the save is filed
                    // under Configuration's major version.
                    if (checkConstants(constants, serviceName)) {
                        Log.v(TAG, "OK. done");
                        SessionDataManager.saveConstants(context, serviceName, zone,
                                Configuration.getMajorVersion(), saveData);
                    } else {
                        Log.e(TAG, "Required url not contains. check Zalvovan constants server");
                        constants = null;
                    }
                } else {
                    constants = null;
                }
            }
        }

        return constants;
    }

    /**
     * A true isRetry means one retry is still allowed. On HTTP 502 the method calls itself with
     * false, so at most two requests are made. listener may be null, in which case the outcome
     * only updates storage.
     */
    static void getGMC2ToServer(final Context context, final String serviceName,
                                final String zone, final String url,
                                final Map<String, String> params, final GetGMC2Listener listener,
                                final boolean isRetry) {
        Log.d(TAG, "Request zalvovanS constants");
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url,
                "GET");

        httpAsyncTask.execute(params, new HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (result.isSuccess()) {
                    Map<String, String> constants = parseResult(context, serviceName, zone,
                            response);
                    if (constants == null) {
                        // A successful HTTP reply with no usable constants, including resCode 2,
                        // is reported as failure code 196610 with null constants.
                        result = new Result(196610,
                                "No constants, Error is occured.");
                    }
                    if (null != listener) {
                        listener.onGetGMC2(result, constants);
                    }
                } else {
                    // retry once on bad gateway
                    if (HttpURLConnection.HTTP_BAD_GATEWAY == result.getCode()) {
                        Log.e(TAG, "GMC2 error HTTP_STATUS_BAD_GATEWAY : Retry = " + (true == isRetry ? "true" : "false"));
                        if (true == isRetry) {
                            getGMC2ToServer(context, serviceName, zone, url, params, listener,
                                    false);
                            return;
                        }
                    }

                    if (null != listener) {
                        listener.onGetGMC2(result, null);
                    }
                }
            }
        });
    }

    /**
     * Receives the parsed constants, or null together with a failure Result.
     */
    public static interface GetGMC2Listener {
        public void onGetGMC2(Result result, Map<String, String> constants);
    }

    /**
     * Sends the current major version as the version parameter.
     */
    public static void getGMC2(Context context, String gameCode, String zone,
                               GetGMC2Listener listener, boolean bUseCache) {
        getGMC2(context, SERVICE_CODE, Configuration.getMajorVersion(), gameCode, zone, listener,
                bUseCache);
    }

    public static void getGMC2(final Context context, final String serviceName,
                               final String version, final String gameCode, final String zone,
                               GetGMC2Listener listener, boolean bUseCache) {
        Log.d(TAG, "Get zalvovanS constants");
        String majorVersion = Configuration.getMajorVersion();
        // On a cache hit, listener is notified at once with code 0 and then cleared locally. The
        // network request below still runs and refreshes storage, but it reports to no one.
        // loadConstants' result is used without a null check, and listener must be non-null here.
        if (bUseCache) {
            Map<String, String> constants = SessionDataManager.loadConstants(context, serviceName,
                    zone, majorVersion);
            if (constants.size() > 0) {
                Log.d(TAG, "Already ZalvovanS constants saved. return success");
                listener.onGetGMC2(new Result(0, "Success"), constants);
                listener = null;
            }
        }

        // A configured URL overrides the GMC2 default.
        String url = Configuration.getGMC2Url();
        if (!TextUtils.isEmpty(url)) {
            Log.v(TAG, "GMC2Url is setted. " + url);
        } else {
            url = GMC2;
        }

        url = url.replace("http://", "https://");

        // The checksum stored by the last successful save goes along with the request; a reply
        // with resCode 2 is logged as the constants being equal.
        String checksum = SessionDataManager.loadChecksum(context, serviceName, zone, majorVersion);
        Map<String, String> params = new HashMap<String, String>();
        params.put("serviceCode", serviceName);
        params.put("localeCode", LOCALE);
        // The version parameter is the caller's argument, while loading and saving use
        // Configuration's major version, so the two differ if a caller passes another version.
        params.put("version", version);
        params.put("zone", zone);
        params.put("gameCode", gameCode);
        params.put("checksum", checksum);
        // The device's default zone ID, such as "Europe/Paris".
        params.put("timeZoneID", TimeZone.getDefault().getID());

        getGMC2ToServer(context, serviceName, zone, url, params, listener, true);
    }

    /**
     * Returns false for an empty service name, for a name other than SERVICE_CODE or SECURITY
     * (compared ignoring case), or for any missing key. Only key presence is checked, so empty
     * values pass. All missing keys are gathered into one error log line. constants must be
     * non-null when the name is known.
     */
    public static boolean checkConstants(Map<String, String> constants, String serviceName) {
        boolean bReturn = true;
        StringBuffer buffer = new StringBuffer();
        buffer.append("Required url not contains");
        if (TextUtils.isEmpty(serviceName)) {
            Log.e(TAG, "serviceCode is null or empty");
            bReturn = false;
        } else {
            String[] checkKeys = null;
            if (serviceName.equalsIgnoreCase(SERVICE_CODE)) {
                checkKeys = NETMARBLES_URLS;
            } else if (serviceName.equalsIgnoreCase(SECURITY)) {
                checkKeys = SECURITY_URLS;
            } else {
                Log.e(TAG, "Invalid serviceCode : " + serviceName);
                bReturn = false;
            }

            if (null != checkKeys) {
                for (String key : checkKeys) {
                    if (!constants.containsKey(key)) {
                        buffer.append("\n :" + key);
                        bReturn = false;
                    } else {
                        String val = constants.get(key);
                        Log.v(TAG, key + " : " + val);
                    }
                }

                if (!bReturn) {
                    Log.e(TAG, buffer.toString());
                }
            }
        }

        return bReturn;
    }
}

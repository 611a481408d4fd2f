/*
 * Builds HTTP requests with OkHttp, sends them asynchronously and hands the outcome to one of
 * three listener types. Each constructor runs initialize, which fills a header map with device,
 * locale and session data and adds a Cookie header. Each execute variant copies those headers into
 * a request builder and attaches a form body, a query string, JSON, raw bytes or a multipart
 * upload. It then passes the built request to request, which makes a client with timeouts from
 * getTimeOut, enqueues the call and routes the response or failure to the listener by its runtime
 * type. Requests to the session's log host skip start and end logging and share a static timeout
 * that grows on socket timeouts and shrinks on success.
 */
package com.zalvovan.network;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAsyncTask {
    static final String TAG = HttpAsyncTask.class.getName();
    public static final String ENCODING_DEFAULT = "UTF-8";

    /**
     * Shared by every instance and thread. A value of 0 means no log request has set it yet, and
     * getTimeOut then seeds it with twice the configured timeout.
     */
    public static volatile int logTimeoutMilliseconds = 0;
    /**
     * Upper bound in milliseconds (two minutes) for the shared log timeout; getTimeOut and
     * checkLogTimeOutIncrease both clamp to it.
     */
    public static int MAX_LOG_TIMEOUT_MILLISECONDS = 2 * 60 * 1000;

    public static final String POST = "POST";
    public static final String GET = "GET";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";
    public static final String METHOD_DEFAULT = POST;

    /**
     * Seeded from Configuration in initialize. getTimeOut reads it only when request builds the
     * client, so setTimeOutSec must be called before execute to affect that request.
     */
    protected int timeOutSec;
    protected String method;
    protected String encoding;
    protected String url;
    /**
     * A later put with the same key replaces the earlier value. Entries with empty values are
     * stored here but skipped by setHeader.
     */
    protected Map<String, String> headers = new HashMap<>();
    /**
     * startTime is in System.nanoTime units; latency is the milliseconds from enqueue to a
     * successful response, and sendGlobalLatencyLog reads it.
     */
    protected long startTime;
    protected long latency;

    public HttpAsyncTask(String url) {
        initialize(url, METHOD_DEFAULT, ENCODING_DEFAULT, null);
    }

    public HttpAsyncTask(String url, String method) {
        initialize(url, method, ENCODING_DEFAULT, null);
    }

    public HttpAsyncTask(String url, String method, String encoding) {
        initialize(url, method, encoding, null);
    }

    public HttpAsyncTask(String url, String method, Map<String,String> cookies) {
        initialize(url, method, ENCODING_DEFAULT, cookies);
    }

    public void addHeader(String key, String value){
        // Only headers with printable ASCII values are kept.
        int len = value.length();
        // Rejects control characters up to 0x1F and anything from 0x7F upward, so one accented
        // letter silently drops the whole header. OkHttp's header builder throws on such
        // characters, so filtering here keeps setHeader from throwing. A null value fails at
        // length(), which is why callers replace null with an empty string.
        for (int i = 0; i < len; i++) {
            char c = value.charAt(i);
            if ((c <= '\u001f') || (c >= '\u007f')) {
                return;
            }
        }
        headers.put(key, value);
    }

    public void setTimeOutSec(int timeout) {
        timeOutSec = timeout;
    }

    public void execute(final HttpAsyncTask.HttpAsyncTaskListener listener) {
        execute((Map<String, String>) null, listener);
    }

    /**
     * Sends values as a form body for POST, PUT and DELETE, or as query parameters for GET. An
     * empty url or an unknown method is reported synchronously on the caller's thread and no
     * request is sent; with a null listener the method simply returns.
     */
    public void execute(Map<String, String> values, final HttpAsyncTask.HttpAsyncTaskListener listener) {
        if ( TextUtils.isEmpty(url) ) {
            if ( listener != null ) {
                listener.onReceive( new Result(65538, "url is null or empty"), null );
            }
            return;
        }

        Request.Builder builder = new Request.Builder();
        setHeader(builder);

        switch (method) {
            case POST:
            case PUT:
            case DELETE:
                setFromBody(method, builder, values);
                break;
            case GET:
                // makeUrl rewrites the url field itself, so the query stays appended for any later
                // call on the same instance.
                makeUrl(values);
                break;

            default :
        	    String msg = "wrong method :  " + method;
                Log.e(TAG, msg);
                if ( listener != null ) {
                    listener.onReceive( new Result(65538, msg), null );
                }
                return;
        }

        // The start log is written here rather than in request. Each of the Map, JSON and byte
        // paths therefore logs once: the JSON and byte variants log before delegating to the
        // RequestBody variant, which does not log.
        if ( isGameLogUrl() == false ) {
		    Log.HttpStart(hashCode(), method, url, headers, values);
        }
        request(builder.url(url).build(), listener);
    }

    /**
     * A null object falls back to the Map variant with no values; otherwise the JSON text is sent
     * as a UTF-8 JSON body.
     */
    public void execute(JSONObject object, final HttpAsyncTask.HttpAsyncTaskListener listener) {
        if (object == null) {
            execute((Map<String, String>) null, listener);
        } else {
            if ( isGameLogUrl() == false ) {
                Log.HttpStart(hashCode(), method, url, headers, object);
            }
            execute(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString()), listener);
        }
    }

    /**
     * Uses the same null fallback as the JSON variant; non-null bytes are sent as an octet-stream
     * body.
     */
    public void execute(byte[] object, final HttpAsyncTask.HttpAsyncTaskListener listener) {
        if (object == null) {
            execute((Map<String, String>) null, listener);
        } else {
            if ( isGameLogUrl() == false ) {
                Log.HttpStart(hashCode(), method, url, headers, object);
            }
            execute(RequestBody.create(MediaType.parse("application/octet-stream; charset=utf-8"), object), listener);
        }
    }

    /**
     * Unlike the Map variant, this one calls the listener directly on its error paths, so it needs
     * a non-null listener there. For GET the body is ignored and the request carries only the url
     * and headers.
     */
    public void execute(RequestBody requestBody, HttpAsyncTask.HttpAsyncTaskListener listener) {
        if ( TextUtils.isEmpty(url) ) {
            listener.onReceive( new Result(65538, "url is null or empty"), null );
            return;
        }

        Request.Builder builder = new Request.Builder();
        setHeader(builder);

        switch (method) {
            case POST:
            case PUT:
            case DELETE:
                builder.method(method, requestBody);
                break;
            case GET:
                break;

            default :
        	    String msg = "wrong method :  " + method;
                Log.e(TAG, msg);
                listener.onReceive( new Result(65538, msg), null );
                return;
        }

        request(builder.url(url).build(), listener);
    }

    /**
     * Every accepted method is sent without a body. The Bitmap arrives through the bitmap branch
     * of the callback and is whatever BitmapFactory.decodeStream returns, which can be null for
     * undecodable data.
     */
    public void executeBitmap(final HttpAsyncTask.HttpAsyncTaskBitmapListener listener) {
        if ( TextUtils.isEmpty(url) ) {
            listener.onReceive( new Result(65538, "url is null or empty"), null );
            return;
        }

        Request.Builder builder = new Request.Builder();
        setHeader(builder);

        switch (method) {
            case GET:
            case POST:
            case PUT:
            case DELETE:
                if ( isGameLogUrl() == false ) {
                    Log.HttpStart(hashCode(), method, url, headers, null);
                }
                request(builder.url(url).build(), listener);
                break;
            default :
        	    String msg = "wrong method :  " + method;
                Log.e(TAG, msg);
                listener.onReceive( new Result(65538, msg), null );
                return;
        }
    }

    /**
     * Always POSTs a multipart form: the file goes in a part named files, and each entry of values
     * becomes a text part through String.valueOf. values must be non-null. The instance's header
     * map is not applied here; only Accept-Encoding is set.
     */
    public void excuteUpload(String imagePath, Map<String, Object> values
            , final HttpAsyncTask.HttpAsyncTaskUploadListener listener) {
        if (TextUtils.isEmpty(url)) {
            listener.onReceive(new Result(65538
                    , "url is null or empty")
                    , null
                    , null);
            return;
        }

        File sourceFile = new File(imagePath);
        // The MIME type comes from the path's extension. For an unknown extension mediaType stays
        // null and the file part is sent without a Content-Type.
        String imageExtension = MimeTypeMap.getFileExtensionFromUrl(imagePath);
        String mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(imageExtension);
        MediaType mediaType = mimeType == null ? null : MediaType.parse(mimeType);
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart("files",
                sourceFile.getName(),
                RequestBody.create(mediaType, sourceFile));

        for (String key : values.keySet()) {
            multipartBuilder.addFormDataPart(key, String.valueOf(values.get(key)));
        }

        RequestBody requestBody = multipartBuilder.build();
        Request.Builder builder = new Request.Builder();
        // Setting Accept-Encoding by hand turns off OkHttp's transparent gzip handling, which is
        // why the upload branch of the callback unzips gzip bodies itself with readGzipBody.
        builder.header("Accept-Encoding", "gzip, deflate");
        builder.url(url);
        builder.post(requestBody);

        request(builder.build(), listener);
    }

    /**
     * Called after a socket timeout on a log URL. It doubles the shared timeout while it is below
     * the cap and clamps any overshoot: from 20000 ms it goes to 40000, then 80000, then 160000,
     * which is cut to 120000, where it stays.
     */
    final void checkLogTimeOutIncrease() {
        if ( isGameLogUrl() ) {
            int timeout = logTimeoutMilliseconds;
            if ( MAX_LOG_TIMEOUT_MILLISECONDS > timeout ) {
                timeout *= 2;
                logTimeoutMilliseconds = timeout;
            }
            if ( MAX_LOG_TIMEOUT_MILLISECONDS < timeout ) {
                logTimeoutMilliseconds = MAX_LOG_TIMEOUT_MILLISECONDS;
            }
        }
    }

    /**
     * Called after each successful response. For log URLs it drops a grown shared timeout back to
     * twice the configured value, e.g. from 120000 to 20000 when timeOutSec is 10.
     */
    final void checkLogTimeOutDecrease() {
        if ( isGameLogUrl() ) {
            int timeout = logTimeoutMilliseconds;
            int origin = timeOutSec * 1000 * 2;
            if ( origin < timeout ) {
                logTimeoutMilliseconds = origin;
            }
        }
    }

    /**
     * Ordinary URLs use timeOutSec converted to milliseconds. Log URLs use the shared value: it is
     * seeded on first use with twice the configured time, and any value above the cap is clamped,
     * such as one seeded from a large configured timeout.
     */
    private int getTimeOut() {
        int timeout = timeOutSec * 1000;
        if ( isGameLogUrl() ) {
            timeout = logTimeoutMilliseconds;
            if ( timeout == 0 ) {
                timeout = timeOutSec * 1000 * 2;
                logTimeoutMilliseconds = timeout;
            }
            if ( MAX_LOG_TIMEOUT_MILLISECONDS < timeout ) {
                Log.w(TAG, "log timeout too long " + timeout);
                timeout = MAX_LOG_TIMEOUT_MILLISECONDS;
                logTimeoutMilliseconds = timeout;
            }
            Log.v(TAG, "gameLog timeout " + timeout);
        }
        return timeout;
    }

    private void setStartTime() {
        startTime = System.nanoTime();
    }

    /**
     * Runs on the callback thread after a successful response. Integer division gives whole
     * milliseconds, so 250,400,000 ns becomes 250 ms.
     */
    final void setLatency() {
        long endTime = System.nanoTime();
        latency = (endTime - startTime) / 1000000;
        Log.v(TAG, url + " : " + latency + "ms");
    }

    final void httpEndSuccess(String result) {
        if ( isGameLogUrl() == false ) {
            Log.HttpEndSuccess(hashCode(), method, url, result);
        }
    }

    /**
     * Reads the whole gzip body into memory and decodes it as UTF-8; the finally block closes the
     * gzip stream even if reading fails.
     */
    private static String readGzipBody(Response response) throws IOException {
        GZIPInputStream gis = new GZIPInputStream(response.body().byteStream());
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int read;
            while ((read = gis.read(buff)) != -1) {
                out.write(buff, 0, read);
            }
            return new String(out.toByteArray(), ENCODING_DEFAULT);
        } finally {
            gis.close();
        }
    }

    /**
     * listener is typed Object so one path serves all three listener interfaces. A null listener
     * still sends the request, and the callback then only logs. Each call builds a fresh client
     * whose connect, read and write timeouts all take the one value from getTimeOut.
     */
    private void request(Request request, final Object listener) {
        int timeout = getTimeOut();
        OkHttpClient mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onFailure(call, e, 0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Non-2xx responses close the body and go through the same failure path as
                // transport errors, passing the HTTP status so the listener's Result can include
                // it.
                if (!response.isSuccessful()) {
                    int statusCode = response.code();
                    IOException e = new IOException("http response failure: " + statusCode);
                    response.body().close();
                    onFailure(call, e, response.code());
                    return;
                }

                // Latency is measured and the timeout shrunk before any body is read, so the
                // figure covers only the time until the response headers arrive.
                setLatency();
                checkLogTimeOutDecrease();

                // Must run before the listener branches. When it returns true it has read the
                // body, which OkHttp allows only once, and no listener is called.
                if ( sendGlobalLatencyLog(response) ) {
                    Log.v(TAG, "isSendGlobalLatencyLog true. return");
                    return;
                }

                if ( listener == null ) {
                    String result = response.body().string();
                    httpEndSuccess(result);
                } else if ( listener instanceof HttpAsyncTask.HttpAsyncTaskListener ) {
                    String result;
                    String gzip = response.header("Content-Encoding");
                    // A deflate body is read fully and then inflated with nowrap set, i.e. as raw
                    // deflate data without a zlib header. A decompression error yields an empty
                    // string instead of a failure, and the inflated bytes are decoded with the
                    // platform default charset.
                    if ( !TextUtils.isEmpty(gzip) && gzip.equals("deflate") ) {
                        BufferedInputStream bis = new BufferedInputStream(response.body().byteStream());
                        ByteArrayOutputStream compr = new ByteArrayOutputStream();
                        byte[] buff = new byte[1024];
                        int readData = -1;
                        while ((readData = bis.read(buff)) != -1) {
                            compr.write(buff, 0, readData);
                        }
                        compr.flush();
                        ByteArrayOutputStream decompr = new ByteArrayOutputStream();
                        Inflater inflater = new Inflater(true);
                        InflaterOutputStream io = new InflaterOutputStream(decompr, inflater);
                        try {
                            io.write(compr.toByteArray());
                            io.close();
                            result = new String(decompr.toByteArray());
                        } catch (IOException e) {
                            e.printStackTrace();
                            result = "";
                        }
                        // end frees the Inflater's native memory; it runs after both the
                        // successful inflate and the caught error.
                        inflater.end();
                    } else {
                        result = response.body().string();
                    }
                    httpEndSuccess(result);
                    Result zalvovanResult = new Result(0, "Success");
                    ( (HttpAsyncTask.HttpAsyncTaskListener)listener ).onReceive(zalvovanResult, result);
                } else if ( listener instanceof HttpAsyncTask.HttpAsyncTaskBitmapListener ) {
                    // Bitmap decoding reads the raw stream, so the body is closed explicitly
                    // afterwards.
                    Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    response.body().close();
                    httpEndSuccess("bitmap");
                    Result zalvovanResult = new Result(0, "Success");
                    ( (HttpAsyncTask.HttpAsyncTaskBitmapListener)listener ).onReceive(zalvovanResult, bitmap);
                } else if (listener instanceof HttpAsyncTask.HttpAsyncTaskUploadListener) {
                    // The upload listener gets the HTTP status as text and the body text. No end
                    // log is written here.
                    Result zalvovanResult = new Result(0, "Success");
                    ((HttpAsyncTask.HttpAsyncTaskUploadListener) listener)
                            .onReceive(zalvovanResult,
                                    Integer.toString(response.code()),
                                    "gzip".equalsIgnoreCase(response.header("Content-Encoding"))
                                            ? readGzipBody(response) : response.body().string());
                } else {
                    // An unrecognised listener type receives nothing; only an error is logged.
                    Log.e(TAG, "wrong listner " +listener);
                }
            }

            // Handles both OkHttp failures (status 0) and unsuccessful HTTP responses (their
            // status). Only an exact SocketTimeoutException, not a subclass, counts as a timeout,
            // and it grows the shared log timeout even when no listener is waiting.
            private void onFailure(Call call, IOException e, int statusCode) {
                e.printStackTrace();
                if ( isGameLogUrl() == false ) {
                    Log.HttpEndFail(HttpAsyncTask.this.hashCode(), method, url, e.getMessage());
                }
                if ( listener == null ) {
                    if ( e.getClass() == SocketTimeoutException.class ) {
                        checkLogTimeOutIncrease();
                    }
        		    return;
                }

                Result zalvovanResult;
                
                if ( e.getClass() == SocketTimeoutException.class ) {
                    checkLogTimeOutIncrease();
                    zalvovanResult = new Result(65540, e.getMessage(), statusCode);    //  time out
                } else {
                    zalvovanResult = new Result(65539, e.getMessage(), statusCode);
                }
                
                // Each listener type receives the error Result with null payloads.
                if ( listener instanceof HttpAsyncTask.HttpAsyncTaskListener ) {
                    ( (HttpAsyncTask.HttpAsyncTaskListener)listener ).onReceive(zalvovanResult, null);
                } else if ( listener instanceof HttpAsyncTask.HttpAsyncTaskBitmapListener ) {
                    ( (HttpAsyncTask.HttpAsyncTaskBitmapListener)listener ).onReceive(zalvovanResult, null);
                } else if (listener instanceof HttpAsyncTask.HttpAsyncTaskUploadListener) {
                    ( (HttpAsyncTask.HttpAsyncTaskUploadListener)listener ).onReceive(zalvovanResult, null, null);
                } else {
                    Log.e(TAG, "wrong listener " +listener);
                }
            }
        };

        // The start time is taken just before enqueue, so latency includes queueing, connecting
        // and the server's response time.
        setStartTime();
        mHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Appends key=value strings for caller cookies. It skips empty keys and, ignoring case,
     * NS_Lang and NS_Region, which initialize has already added. A null value becomes an empty
     * string, so sid with a null value adds sid=.
     */
    private void setCookies(Map<String, String> values, List<String> cookies) {
        if ( values != null ) {
            for(String key : values.keySet()) {
    			if (TextUtils.isEmpty(key)) {
                    Log.w(TAG, "key is null or empty");
    				continue;
    			}
    			else if (key.equalsIgnoreCase("NS_Lang")) {
                    Log.v(TAG, "already contains : NS_Lang");
    				continue;
    			}
    			else if (key.equalsIgnoreCase("NS_Region")) {
                    Log.v(TAG, "already contains : NS_Region");
    				continue;
    			}
    			
    			String value = values.get(key);
    			if ( value == null ) {
    				value = new String();
    			}

    			cookies.add( key + "=" + value );
            }
        }
    }
    
    /**
     * Joins the cookies and leaves a trailing separator, so [NS_Lang=en_US, NS_Region=KR] becomes
     * "NS_Lang=en_US; NS_Region=KR; ". The result goes through addHeader, so any non-ASCII cookie
     * text drops the whole Cookie header.
     */
    private void addCookie(List<String> cookies) {
        if ( cookies != null ) {
            StringBuilder builder = new StringBuilder();
            for( String cookie : cookies ) {
                builder.append( cookie.concat("; ") );
            }

            this.addHeader("Cookie", builder.toString() );
        }
    }

    /**
     * Called by every constructor. It reads the session and the application context, so both
     * singletons must be ready before any HttpAsyncTask is created.
     */
    protected void initialize(String url, String method, String encoding, Map<String,String> cookies) {
        this.url = url;
        this.method = method;
        this.encoding = encoding;

        timeOutSec = Configuration.getHttpTimeOutSec();  //  default time_out

        SessionImpl si = SessionImpl.getInstance();
        Context context = ActivityManager.getInstance().getApplicationContext();

        String countryCode = si.getCountryCode();
        if ( countryCode != null ) {
            addHeader("countryCode", countryCode);
            addHeader("GeoLocation" , countryCode);
        } else {
            // An empty GeoLocation is stored but never sent, because setHeader skips empty values.
            addHeader("GeoLocation" , new String());
        }

        addHeader("DeviceModel", Utils.getDeviceModelName());

        addHeader("TimeZone"            , Utils.getTimeZoneOnLog());
        addHeader("NetworkStatus"       , Utils.getNetwork(context));
        addHeader("ScreenSize"          , Utils.getScreenSize(context));
        
        String lang = Locale.getDefault().toString();
        addHeader("locale"  , lang);
        addHeader("platform", "android");
        addHeader("version" , Configuration.getSDKVersion());
        addHeader("module" , "sdk");


        String region = si.getRegion();

        // Device info entries are added after the fixed headers, so a key equal to one of them,
        // such as locale, replaces it. NMLanguage and NMRegion are added later and cannot be
        // replaced this way.
        Map<String,String> zalvovanSDeviceInfoMap = si.getZalvovanSDeviceInfo();
        if ( zalvovanSDeviceInfoMap != null ) {
            Iterator<String> iter = zalvovanSDeviceInfoMap.keySet().iterator();
            String key = null;
            String value = null;
            while ( iter.hasNext() ) {
                key = iter.next();
                value = zalvovanSDeviceInfoMap.get(key);
                if ( value == null ) {
                    value = new String();
                }
                addHeader(key, value);
            }
        }

        addHeader("NMLanguage", lang);

        if ( region != null ) {
            addHeader("NMRegion" , region);
        } else {
            addHeader("NMRegion" , new String());
        }
        
        //  set cookie
        List<String> setCookies = new ArrayList<>();
        setCookies.add( "NS_Lang=" + lang );
        if ( region != null ) {
            setCookies.add( "NS_Region=" + region );
        } else {
            setCookies.add( "NS_Region=" + "" );
        }

        // Caller cookies follow the language and region cookies; a null map adds none.
        setCookies( cookies, setCookies );

    	//  add cookie 
    	addCookie(setCookies);
    }

    protected void makeUrl(Map<String,String> values) {
        if ( values == null ) {
            return;
        }

        String key;
        Object value;
        for(String mapKey : values.keySet()) {
            key = mapKey;
            value = values.get(mapKey);
            if ( value instanceof String == false ) {
                value = String.valueOf(value);
            }

            String separator="&";
            if ( url.contains("?") == false ) {
                separator="?";
            }

            url = url + separator + key + "=" + Uri.encode((String) value);
        }
    }

    /**
     * A null map leaves the builder without a body or method. Otherwise each entry becomes a form
     * field, and the finished form is attached with the given method.
     */
    private void setFromBody(String method, Request.Builder bulider, Map<String,String> values) {
        if ( values == null ) {
            return;
        }

        FormBody.Builder formBuilder= new FormBody.Builder();
        String key;
        Object value;

        for(String mapKey : values.keySet()) {
            key = mapKey;
            value = values.get(mapKey);
            if ( value instanceof String == false ) {
                value = String.valueOf(value);
            }

            formBuilder.add(key, (String) value);
        }

        bulider.method(method, formBuilder.build());
    }

    /**
     * Copies the header map into the request and skips null or empty values. header replaces any
     * earlier value under the same name on the builder.
     */
    protected void setHeader(Request.Builder builder) {
        String key;
        String value;

        for(String mapKey : headers.keySet()) {
            key = mapKey;
            value = headers.get(mapKey);
            if ( TextUtils.isEmpty(value) == false ) {
                builder.header(key, value);
            }
        }
    }

    protected String getDomain() {
        String domain = null;
        if (TextUtils.isEmpty(url) == false) {
            int pos = url.indexOf("://");
            if (-1 != pos) {
                domain = url.substring(pos + 3);
                pos = domain.indexOf("/");
                if (-1 == pos) {
                    pos = domain.indexOf("?");
                    if (-1 != pos) {
                        domain = domain.substring(0, pos);
                    }
                } else {
                    domain = domain.substring(0, pos);
                }
            }
        }
        return domain;
    }

    /**
     * A url counts as a log URL when its host appears as a substring of the session's logUrl; an
     * empty host or a missing logUrl gives false. The check runs again on every call, so it
     * follows later changes to url or to the session.
     */
    protected boolean isGameLogUrl() {
        boolean isLog = false;
        String domain = getDomain();
        if ( TextUtils.isEmpty(domain) ) {
            return false;
        }

        SessionImpl session = SessionImpl.getInstance();
        String logUrl = session.getUrl("logUrl");
        isLog = ( logUrl != null && logUrl.contains(domain) );
        return isLog;
    }

    private String getUri() {
        String result = null;
        if(TextUtils.isEmpty(url) == false) {
            int pos = url.indexOf("://");
            if(-1 != pos) {
                String tmp = url.substring(pos + 3);
                pos = tmp.indexOf("/");
                if(-1 == pos) {
                    result = "";
                } else if(pos >= tmp.length()) {
                    result = "";
                } else {
                    int queryPos = tmp.indexOf("?");

                    if(-1 == queryPos) {
                        result = tmp.substring(pos);
                    } else {
                        result = tmp.substring(pos, queryPos);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the text before ://, e.g. https, or null when the url has no ://.
     */
    private String getProtocol() {
        int pos = url.indexOf("://");
        return (-1 == pos) ? null : url.substring(0, pos);
    }

    /**
     * Returns true when the response was handled here and must not reach the listener. That
     * happens only when the url's host appears in the session's latencyUrl and an application
     * context exists; on every earlier false return the body is left unread.
     */
    final boolean sendGlobalLatencyLog(Response response) {
        String ip = "0";

        SessionImpl session = SessionImpl.getInstance();
        String latencyUrl = session.getUrl("latencyUrl");
        if ( TextUtils.isEmpty(latencyUrl) ) {
            Log.v(TAG, "latencyUrl is null or empty");
            return false;
        }

        String domain = getDomain();
        if ( latencyUrl.contains(domain) == false ) {
            Log.v(TAG, "Url is not latencyUrl.");
            return false;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        if ( context == null ) {
            Log.v(TAG, "Activity is null. don't send");
            return false;
        }

        try {
            //  parsing ip
            String body = response.body().string();
            JSONObject jstr = new JSONObject(body);
            ip = jstr.optString("serverIp", "0");            
        } catch(JSONException e) {
            e.printStackTrace();
            return true;
        } catch(IOException e) {
            e.printStackTrace();
            return true;
        }

        // The record holds the server and client IPs (0 when unknown), the current time in
        // milliseconds, the measured latency, the network kind and the carrier, which is NONE when
        // empty.
        Map<String,Object> latency = new HashMap<>();
        String serverIP = ip;
        latency.put("serverIp" , serverIP);

        String clientIp = session.getClientIP();
        if ( TextUtils.isEmpty(clientIp) ) {
            clientIp = "0";
        }
        latency.put("clientIp" , clientIp);

        latency.put("decimalTimestamp", System.currentTimeMillis());
        latency.put("latency", this.latency);

        String network = Utils.getNetwork(context);
        latency.put("networkKind", network );

        String carrier = Utils.getNetworkOperater(context);
        if ( TextUtils.isEmpty(carrier) == false ) {
            latency.put("carrier", carrier);
        } else {
            latency.put("carrier", "NONE");
        }

        ZalvovanLog.sendLatency(3, latency);
        return true;
    }


    /**
     * Receives a Success Result with the body text, or an error Result with null data.
     */
    public interface HttpAsyncTaskListener {
        void onReceive(Result result, String data);
    }

    /**
     * Receives the decoded Bitmap, or an error Result with a null Bitmap.
     */
    public interface HttpAsyncTaskBitmapListener {
        void onReceive(Result result, Bitmap bitmap);
    }

    /**
     * Receives the HTTP status as text plus the body, or an error Result with both strings null.
     */
    public interface HttpAsyncTaskUploadListener {
        void onReceive(Result result, String code, String data);
    }
}

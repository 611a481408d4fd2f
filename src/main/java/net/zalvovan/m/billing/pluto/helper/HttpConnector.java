/*
 * Builds and sends one HTTP request per execute call with the Apache HttpClient. The URL, method
 * name, form encoding, two timeouts and a multi-valued header map are held on the instance.
 * Callers set these through the constructors and setters, then call one of four execute overloads.
 * Two of them take a parameter map, sent as a form body or as a query string depending on the
 * method. The other two take a JSON object, sent as a UTF-8 body. Each call creates a fresh
 * client, picks the request type by comparing the method string, stores the built request in the
 * shared request field, adds headers, and runs the request either through a response handler or by
 * returning the raw response.
 */
package net.zalvovan.m.billing.pluto.helper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Instances are mutable and keep the last request they built. Settings changed between calls take
 * effect on the next execute.
 */
public class HttpConnector {
    /**
     * Both defaults are in milliseconds, so 10 * 1000 gives ten seconds for connecting and ten
     * seconds for waiting on socket data.
     */
    public final static int CONNECTION_TIMEOUT_DEFAULT = 10 * 1000;
    public final static int SO_TIMEOUT_DEFAULT = 10 * 1000;
    public final static String ENCODING_DEFAULT = "UTF-8";
    /**
     * Used when no method is given. Method matching in execute is exact, so other values must be
     * upper-case to be recognised.
     */
    public final static String METHOD_DEFAULT = "POST";

    protected String url;
    protected String method;
    protected String encoding;
    protected int soTimeout;
    protected int connectionTimeout;
    /**
     * Maps each header name to every value added for it, in insertion order. A name with several
     * values is sent as several separate header lines.
     */
    protected Map<String, List<String>> headers;

    /**
     * Overwritten by every execute call, so after a call it holds the most recent request.
     */
    protected HttpUriRequest request = null;

    /**
     * 
     * @param url
     *            요청 url
     */
    public HttpConnector(String url) {
        this.url = url;
        this.method = METHOD_DEFAULT;
        this.encoding = ENCODING_DEFAULT;
        this.soTimeout = SO_TIMEOUT_DEFAULT;
        this.connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;
        this.headers = new HashMap<String, List<String>>();
    }

    /**
     * @param url
     *            요청 url
     * @param method
     *            요청 method
     */
    public HttpConnector(String url, String method) {
        this.url = url;
        this.method = method;
        this.encoding = ENCODING_DEFAULT;
        this.soTimeout = SO_TIMEOUT_DEFAULT;
        this.connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;
        this.headers = new HashMap<String, List<String>>();
    }

    /**
     * @param url
     *            요청 url
     * @param method
     *            요청 method
     * @param encoding
     *            UrlEncodedFormEntity encoding
     */
    public HttpConnector(String url, String method, String encoding) {
        // The encoding applies only to form bodies and query strings built from a parameter map.
        // JSON bodies always use ENCODING_DEFAULT.
        this.url = url;
        this.method = method;
        this.encoding = encoding;
        this.soTimeout = SO_TIMEOUT_DEFAULT;
        this.connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;
        this.headers = new HashMap<String, List<String>>();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return this.method;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding() {
        return this.encoding;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public int getSoTimeout() {
        return this.soTimeout;
    }

    public void setconnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getconnectionTimeout() {
        return this.connectionTimeout;
    }

    /**
     * Appends rather than replaces. For example, addHeader("Accept", "a") followed by
     * addHeader("Accept", "b") stores [a, b], and both values are sent.
     */
    public void addHeader(String name, String value) {
        List<String> _value = headers.get(name);
        if (_value == null)
            _value = new ArrayList<String>();
        _value.add(value);
        headers.put(name, _value);
    }

    /**
     * Drops every value stored for the name at once. Single values cannot be removed one by one.
     */
    public void removeHeaders(String name) {
        headers.remove(name);
    }

    /**
     * Returns a new array holding the values for the name, in the order they were added.
     */
    public String[] getHeaders(String name) {
        List<String> _value = headers.get(name);
        return _value.toArray(new String[_value.size()]);
    }

    /**
     * http 요청을 전송합니다.
     * 
     * @param params
     * @param responseHandler
     * @return
     */
    public String execute(Map<String, String> params, ResponseHandler<String> responseHandler) throws IOException {
        // A new client is built on every call, so no connections are reused between calls and the
        // timeouts come from the fields as they are at call time.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams clientParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(clientParams, this.connectionTimeout);
        HttpConnectionParams.setSoTimeout(clientParams, this.soTimeout);
        
        // Matching is exact and case-sensitive. Any unlisted value, including a lower-case name
        // such as "post", falls to the last branch and is sent like a GET with the params in the
        // query string.
        if (this.method.equals("POST")) {
            // POST puts the params into an url-encoded form body in this.encoding, and its builder
            // also copies the header map onto the request.
            request = makeHttpPostRequest(params);
        } else if (this.method.equals("GET")) {
            request = makeHttpGetRequest(params);
        } else if (this.method.equals("PUT")) {
            request = new HttpPut(this.url);
            // PUT sends the params as an url-encoded form body in this.encoding, the same way POST
            // does.
            UrlEncodedFormEntity encodedFormEntity = 
                    new UrlEncodedFormEntity(makeEntity(params), this.encoding);
            ((HttpPut) request).setEntity(encodedFormEntity);
        } else if (this.method.equals("DELETE")) {
            // body를 포함하는 DELETE 요청
            request = new HttpDeleteWithBody(this, url);
            // The stock Apache delete request cannot hold an entity, so HttpDeleteWithBody is used
            // to let a DELETE carry the same form body as PUT.
            UrlEncodedFormEntity encodedFormEntity = 
                    new UrlEncodedFormEntity(makeEntity(params), this.encoding);
            ((HttpDeleteWithBody) request).setEntity(encodedFormEntity);
        } else if (this.method.equals("HEAD")) {
            // HEAD, OPTIONS and TRACE ignore params entirely and are built from the URL alone.
            request = new HttpHead(this.url);
        } else if (this.method.equals("OPTIONS")) {
           request = new HttpOptions(this.url);
        } else if (this.method.equals("TRACE")) {
            request = new HttpTrace(this.url);
        } else {
            request = makeHttpGetRequest(params);
        }
        
        // The POST and GET builders already copy the header map onto their requests. This
        // condition keeps those two from getting every header a second time.
        if (! (this.method.equals("POST") || this.method.equals("GET")) ) {
            for (String key : this.headers.keySet()) {
                for (String value : this.headers.get(key)) {
                    request.addHeader(key, value);
                }
            }
        }
        
        try {
            // The handler consumes the response before execute returns. The finally block then
            // shuts down the client's connection manager whether the call succeeds or throws.
            return httpClient.execute(request, responseHandler);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * http 요청을 전송하고 HttpResponse를 반환합니다.
     * 
     * @param params
     * @return
     */
    public HttpResponse execute(Map<String, String> params) throws IOException {
        // Same method selection and header handling as the handler overload, but the raw response
        // is handed back to the caller.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams clientParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(clientParams, this.connectionTimeout);
        HttpConnectionParams.setSoTimeout(clientParams, this.soTimeout);
        
        if (this.method.equals("POST")) {
            request = makeHttpPostRequest(params);
        } else if (this.method.equals("GET")) {
            request = makeHttpGetRequest(params);
        } else if (this.method.equals("PUT")) {
            request = new HttpPut(this.url);
            UrlEncodedFormEntity encodedFormEntity = 
                    new UrlEncodedFormEntity(makeEntity(params), this.encoding);
            ((HttpPut) request).setEntity(encodedFormEntity);
        } else if (this.method.equals("DELETE")) {
            request = new HttpDeleteWithBody(this, url);
            UrlEncodedFormEntity encodedFormEntity = 
                    new UrlEncodedFormEntity(makeEntity(params), this.encoding);
            ((HttpDeleteWithBody) request).setEntity(encodedFormEntity);
        } else if (this.method.equals("HEAD")) {
            request = new HttpHead(this.url);
        } else if (this.method.equals("OPTIONS")) {
           request = new HttpOptions(this.url);
        } else if (this.method.equals("TRACE")) {
            request = new HttpTrace(this.url);
        } else {
            request = makeHttpGetRequest(params);
        }
        
        if (! (this.method.equals("POST") || this.method.equals("GET")) ) {
            for (String key : this.headers.keySet()) {
                for (String value : this.headers.get(key)) {
                    request.addHeader(key, value);
                }
            }
        }
        
        // No shutdown follows this call, so the connection stays open and the caller receives the
        // response with its entity still unread.
        return httpClient.execute(request);
    }

    /**
     * http 요청을 전송합니다.
     * 
     * @param jsonObject
     * @param responseHandler
     * @return
     */
    public String execute(JSONObject jsonObject, ResponseHandler<String> responseHandler) throws IOException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams clientParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(clientParams, this.connectionTimeout);
        HttpConnectionParams.setSoTimeout(clientParams, this.soTimeout);

        StringEntity stringEntity = null;

        // The body is the JSON text encoded through ENCODING_DEFAULT (UTF-8), whatever the
        // encoding field holds.
        stringEntity = new StringEntity(jsonObject.toString(), ENCODING_DEFAULT);

        if (this.method.equals("POST")) {
            request = new HttpPost(this.url);
            ((HttpPost) request).setEntity(stringEntity);
        } else if (this.method.equals("GET")) {
            // The JSON entity is attached only for POST, PUT and DELETE. GET, HEAD, OPTIONS, TRACE
            // and the fallback branch are sent without a body.
            request = new HttpGet(this.url);
        } else if (this.method.equals("PUT")) {
            request = new HttpPut(this.url);
            ((HttpPut) request).setEntity(stringEntity);
        } else if (this.method.equals("DELETE")) {
            request = new HttpDeleteWithBody(this, url);
            ((HttpDeleteWithBody) request).setEntity(stringEntity);
        } else if (this.method.equals("HEAD")) {
            request = new HttpHead(this.url);
        } else if (this.method.equals("OPTIONS")) {
            request = new HttpOptions(this.url);
        } else if (this.method.equals("TRACE")) {
            request = new HttpTrace(this.url);
        } else {
            request = new HttpGet(this.url);
        }
        
        if (! (this.method.equals("POST") || this.method.equals("GET")) ) {
            for (String key : this.headers.keySet()) {
                for (String value : this.headers.get(key)) {
                    request.addHeader(key, value);
                }
            }
        }
        
        // setHeader replaces any Content-type value copied from the header map above with
        // application/json.
        request.setHeader("Content-type", "application/json");
        try {
            return httpClient.execute(request, responseHandler);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * http 요청을 전송하고 HttpResponse를 반환합니다.
     * 
     * @param jsonObject
     * @return
     */
    public HttpResponse execute(JSONObject jsonObject) throws IOException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams clientParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(clientParams, this.connectionTimeout);
        HttpConnectionParams.setSoTimeout(clientParams, this.soTimeout);
        
        StringEntity stringEntity = null;

        // Built before the method is known, so GET and the other bodiless branches create this
        // entity and then do not use it.
        stringEntity = new StringEntity(jsonObject.toString(), ENCODING_DEFAULT);

        if (this.method.equals("POST")) {
            request = new HttpPost(this.url);
            ((HttpPost) request).setEntity(stringEntity);
        } else if (this.method.equals("GET")) {
            request = new HttpGet(this.url);
        } else if (this.method.equals("PUT")) {
            request = new HttpPut(this.url);
            ((HttpPut) request).setEntity(stringEntity);
        } else if (this.method.equals("DELETE")) {
            request = new HttpDeleteWithBody(this, url);
            ((HttpDeleteWithBody) request).setEntity(stringEntity);
        } else if (this.method.equals("HEAD")) {
            request = new HttpHead(this.url);
        } else if (this.method.equals("OPTIONS")) {
            request = new HttpOptions(this.url);
        } else if (this.method.equals("TRACE")) {
            request = new HttpTrace(this.url);
        } else {
            request = new HttpGet(this.url);
        }
        
        if (! (this.method.equals("POST") || this.method.equals("GET")) ) {
            for (String key : this.headers.keySet()) {
                for (String value : this.headers.get(key)) {
                    request.addHeader(key, value);
                }
            }
        }
        
        request.setHeader("Content-type", "application/json");
        // As in the map-based overload, the client is not shut down here, and the caller reads the
        // returned response.
        return httpClient.execute(request);
    }

    /**
     * Copies every header value onto the request and wraps the params as an url-encoded form body.
     * A null params map yields an empty body, because makeEntity returns an empty list.
     */
    protected HttpPost makeHttpPostRequest(Map<String, String> params) throws UnsupportedEncodingException {
        HttpPost httpPost = new HttpPost(this.url);
        for (String key : this.headers.keySet()) {
            for (String value : this.headers.get(key)) {
                httpPost.addHeader(key, value);
            }
        }
        UrlEncodedFormEntity encodedFormEntity = 
                new UrlEncodedFormEntity(makeEntity(params), this.encoding);
        httpPost.setEntity(encodedFormEntity);

        return httpPost;
    }

    /**
     * Builds the full URL with the params in the query string, then copies every header value onto
     * the request. Throws MalformedURLException when java.net.URL cannot parse the stored url.
     */
    protected HttpGet makeHttpGetRequest(Map<String, String> params) throws MalformedURLException {
        String requestUrl = appendQueryToUrl(makeEntity(params));
        HttpGet httpGet = new HttpGet(requestUrl);
        for (String key : this.headers.keySet()) {
            for (String value : this.headers.get(key)) {
                httpGet.addHeader(key, value);
            }
        }
        return httpGet;
    }
    
    /**
     * Turns the map into name-value pairs in the map's iteration order. A null map gives an empty
     * list, never null, so callers can pass the result straight to an entity or to the query
     * builder.
     */
    protected List<BasicNameValuePair> makeEntity(Map<String, String> params) {
        List<BasicNameValuePair> entity = new ArrayList<BasicNameValuePair>();
        if (params != null) {
            for (String key : params.keySet()) {
                entity.add(new BasicNameValuePair(key, params.get(key)));
            }
        }
        return entity;
    }
    
    private String appendQueryToUrl(List<BasicNameValuePair> params) throws MalformedURLException {
        String sURL = this.url;
        if (params != null) {
            URL url = new URL(this.url);
            String query = url.getQuery();

            // URL 자체에 query가 이미 포함되어 있는지 확인하여 처리한다.
            sURL = query != null ? (this.url.concat("&")
                    .concat(URLEncodedUtils.format(params, this.encoding)))
                    : (this.url.concat("?")
                            .concat(URLEncodedUtils.format(params, this.encoding)));
        }
        return sURL;
    }
}

/*
 * Sends one HTTP request per execute call through Apache HttpClient. Each request is built from a
 * URL, a method name, a character encoding, two timeouts and a multi-valued header map held on the
 * instance. Two execute overloads take a string map, sent as a form-encoded body for POST, PUT and
 * DELETE or as a query string for GET; the other two take a JSONObject, sent as a JSON body. Each
 * family has one form that passes the response to a ResponseHandler and returns its string, and
 * one that returns the raw HttpResponse. Every call creates a fresh DefaultHttpClient with the
 * configured timeouts.
 */
package net.zalvovan.m.billing.raven.helper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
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

public class HttpConnector {
	public static final String METHOD_DEFAULT = "POST";
	public static final String ENCODING_DEFAULT = "UTF-8";
	/**
	 * Both timeouts are in milliseconds and are copied into the parameters of each new client;
	 * HttpClient treats 0 as no limit.
	 */
	public static final int CONNECTION_TIMEOUT_DEFAULT = 10000;
	public static final int SO_TIMEOUT_DEFAULT = 10000;

	/**
	 * Replaced by each execute call with the request it just built; null before the first call.
	 */
	protected HttpUriRequest request = null;
	protected String url;
	protected String method;
	protected String encoding;
	protected int soTimeout;
	protected int connectionTimeout;
	/**
	 * Maps each header name to every value added under it, in insertion order; each value is sent
	 * as its own header line.
	 */
	protected Map<String, List<String>> headers;

	/**
	 * The method must be non-null and upper-case, because execute compares it with equals. A
	 * lower-case post falls through to the GET branch, and a null method throws
	 * NullPointerException.
	 */
	public HttpConnector(String url) {
		this.url = url;
		this.method = METHOD_DEFAULT;
		this.encoding = ENCODING_DEFAULT;
		this.soTimeout = SO_TIMEOUT_DEFAULT;
		this.connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;
		this.headers = new HashMap<String, List<String>>();
	}

	public HttpConnector(String url, String method) {
		this.url = url;
		this.method = method;
		this.encoding = ENCODING_DEFAULT;
		this.soTimeout = SO_TIMEOUT_DEFAULT;
		this.connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;
		this.headers = new HashMap<String, List<String>>();
	}

	public HttpConnector(String url, String method, String encoding) {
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
	 * Appends rather than replaces, so adding the same name twice sends two headers. The put is
	 * needed only when a new list was created; putting an existing list back changes nothing.
	 */
	public void addHeader(String name, String value) {
		List<String> headerValues = headers.get(name);
		if (headerValues == null) {
			headerValues = new ArrayList<String>();
		}
		headerValues.add(value);
		headers.put(name, headerValues);
	}

	/**
	 * Drops every value stored under the name; an unknown name changes nothing.
	 */
	public void removeHeaders(String name) {
		headers.remove(name);
	}

	/**
	 * Returns a new array, so changing it does not touch the stored list; an unknown name gives an
	 * empty array rather than null.
	 */
	public String[] getHeaders(String name) {
		List<String> headerValues = headers.get(name);
		if (headerValues == null) {
			return new String[0];
		}
		return headerValues.toArray(new String[headerValues.size()]);
	}

	/**
	 * Sends the arguments form-encoded (or as a query string for GET) and
	 * returns the result of the given handler.
	 */
	public String execute(Map<String, String> args, ResponseHandler<String> responseHandler) throws IOException {
		// A new client is created for each call, and both timeouts are applied before any request
		// is sent.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);

		// Headers must already be added, because they are copied while the request is built. HEAD,
		// OPTIONS and TRACE ignore args. Any method not listed here, including a lower-case one,
		// is sent as GET with args in the query string.
		if (method.equals("POST")) {
			request = makeHttpPostRequest(args);
		} else if (method.equals("GET")) {
			request = makeHttpGetRequest(args);
		} else if (method.equals("PUT")) {
			request = new HttpPut(url);
			List<BasicNameValuePair> postParams = makeEntity(args);
			// UrlEncodedFormEntity also sets the form content type with the chosen charset. An
			// unsupported encoding name throws UnsupportedEncodingException, which is an
			// IOException.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams, encoding);
			((HttpPut) request).setEntity(entity);
		} else if (method.equals("DELETE")) {
			// DELETE carrying a body
			request = new HttpDeleteWithBody(url);
			List<BasicNameValuePair> postParams = makeEntity(args);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams, encoding);
			((HttpDeleteWithBody) request).setEntity(entity);
		} else if (method.equals("HEAD")) {
			request = new HttpHead(url);
		} else if (method.equals("OPTIONS")) {
			request = new HttpOptions(url);
		} else if (method.equals("TRACE")) {
			request = new HttpTrace(url);
		} else {
			request = makeHttpGetRequest(args);
		}

		// POST and GET requests already got their headers while being built
		if (!(request instanceof HttpPost) && !(request instanceof HttpGet)) {
			// For PUT, DELETE, HEAD, OPTIONS and TRACE the custom headers are copied here; without
			// this loop those requests would carry none.
			for (String name : this.headers.keySet()) {
				List<String> headerValues = this.headers.get(name);
				for (String headerValue : headerValues) {
					request.addHeader(name, headerValue);
				}
			}
		}

		// result
		return httpClient.execute(request, responseHandler);
	}

	/**
	 * Builds the request exactly as the handler overload does, but returns the raw HttpResponse,
	 * leaving the caller to read its status and entity.
	 */
	public HttpResponse execute(Map<String, String> args) throws IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);

		if (method.equals("POST")) {
			request = makeHttpPostRequest(args);
		} else if (method.equals("GET")) {
			request = makeHttpGetRequest(args);
		} else if (method.equals("PUT")) {
			request = new HttpPut(url);
			List<BasicNameValuePair> postParams = makeEntity(args);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams, encoding);
			((HttpPut) request).setEntity(entity);
		} else if (method.equals("DELETE")) {
			request = new HttpDeleteWithBody(url);
			List<BasicNameValuePair> postParams = makeEntity(args);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams, encoding);
			((HttpDeleteWithBody) request).setEntity(entity);
		} else if (method.equals("HEAD")) {
			request = new HttpHead(url);
		} else if (method.equals("OPTIONS")) {
			request = new HttpOptions(url);
		} else if (method.equals("TRACE")) {
			request = new HttpTrace(url);
		} else {
			request = makeHttpGetRequest(args);
		}

		if (!(request instanceof HttpPost) && !(request instanceof HttpGet)) {
			for (String name : this.headers.keySet()) {
				List<String> headerValues = this.headers.get(name);
				for (String headerValue : headerValues) {
					request.addHeader(name, headerValue);
				}
			}
		}

		// result
		return httpClient.execute(request);
	}

	/**
	 * The JSON text is encoded with the configured encoding and attached only for POST, PUT and
	 * DELETE. GET, HEAD, OPTIONS, TRACE and unknown methods are sent without it, even though the
	 * body is built.
	 */
	public String execute(JSONObject json, ResponseHandler<String> responseHandler) throws IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);

		StringEntity postBody = new StringEntity(json.toString(), encoding);

		if (method.equals("POST")) {
			request = new HttpPost(url);
			((HttpPost) request).setEntity(postBody);
		} else if (method.equals("GET")) {
			request = new HttpGet(url);
		} else if (method.equals("PUT")) {
			request = new HttpPut(url);
			((HttpPut) request).setEntity(postBody);
		} else if (method.equals("DELETE")) {
			request = new HttpDeleteWithBody(url);
			((HttpDeleteWithBody) request).setEntity(postBody);
		} else if (method.equals("HEAD")) {
			request = new HttpHead(url);
		} else if (method.equals("OPTIONS")) {
			request = new HttpOptions(url);
		} else if (method.equals("TRACE")) {
			request = new HttpTrace(url);
		} else {
			request = new HttpGet(url);
		}

		// Here the headers are added for every method, because none of the branches above copies
		// them.
		if (!this.headers.isEmpty()) {
			for (String name : this.headers.keySet()) {
				List<String> headerValues = this.headers.get(name);
				for (String headerValue : headerValues) {
					request.addHeader(name, headerValue);
				}
			}
		}

		// Set after the custom headers, so it replaces any Content-type header taken from the
		// header map.
		request.setHeader("Content-type", "application/json");

		// result
		return httpClient.execute(request, responseHandler);
	}

	/**
	 * JSON counterpart that returns the raw HttpResponse; it builds the request the same way as
	 * the handler overload above.
	 */
	public HttpResponse execute(JSONObject json) throws IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);

		StringEntity postBody = new StringEntity(json.toString(), encoding);

		if (method.equals("POST")) {
			request = new HttpPost(url);
			((HttpPost) request).setEntity(postBody);
		} else if (method.equals("GET")) {
			request = new HttpGet(url);
		} else if (method.equals("PUT")) {
			request = new HttpPut(url);
			((HttpPut) request).setEntity(postBody);
		} else if (method.equals("DELETE")) {
			request = new HttpDeleteWithBody(url);
			((HttpDeleteWithBody) request).setEntity(postBody);
		} else if (method.equals("HEAD")) {
			request = new HttpHead(url);
		} else if (method.equals("OPTIONS")) {
			request = new HttpOptions(url);
		} else if (method.equals("TRACE")) {
			request = new HttpTrace(url);
		} else {
			request = new HttpGet(url);
		}

		if (!this.headers.isEmpty()) {
			for (String name : this.headers.keySet()) {
				List<String> headerValues = this.headers.get(name);
				for (String headerValue : headerValues) {
					request.addHeader(name, headerValue);
				}
			}
		}

		request.setHeader("Content-type", "application/json");

		// result
		return httpClient.execute(request);
	}

	/**
	 * Builds a POST request carrying the headers and the arguments as a
	 * form-encoded body.
	 */
	protected HttpPost makeHttpPostRequest(Map<String, String> args) throws UnsupportedEncodingException {
		HttpPost request = new HttpPost(url);

		// header
		for (String name : this.headers.keySet()) {
			List<String> headerValues = this.headers.get(name);
			for (String headerValue : headerValues) {
				request.addHeader(name, headerValue);
			}
		}

		// A null args map produces an empty form body.
		List<BasicNameValuePair> postParams = makeEntity(args);
		UrlEncodedFormEntity docont = new UrlEncodedFormEntity(postParams, encoding);
		request.setEntity(docont);

		return request;
	}

	/**
	 * Builds a GET request with the arguments appended to the URL as a query string.
	 */
	protected HttpGet makeHttpGetRequest(Map<String, String> args) throws MalformedURLException {
		String uri = appendQueryToUrl(makeEntity(args));
		HttpGet request = new HttpGet(uri);

		// header
		for (String name : this.headers.keySet()) {
			List<String> headerValues = this.headers.get(name);
			for (String headerValue : headerValues) {
				request.addHeader(name, headerValue);
			}
		}
		return request;
	}

	/**
	 * Turns the map into a list of name-value pairs.
	 * 
	 * @param map
	 *            name-value map, may be null
	 * @return list of name-value pairs, empty when the map is null
	 */
	protected List<BasicNameValuePair> makeEntity(Map<String, String> map) {
		List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		if (map != null) {
			// Pairs follow the map's key iteration order, which is unspecified for a HashMap, so
			// parameter order in the body or query is not fixed.
			for (String key : map.keySet()) {
				postParams.add(new BasicNameValuePair(key, map.get(key)));
			}
			return postParams;
		}
		return postParams;
	}

	/**
	 * Appends the name-value pairs to the URL as a query string.
	 * 
	 * @param nvps
	 *            name-value pairs for the query string
	 * @return the URL with the query appended
	 */
	private String appendQueryToUrl(List<BasicNameValuePair> nvps) throws MalformedURLException {
		String uri = url;

		if (nvps != null) {
			// The URL is parsed only to check for an existing query. A malformed URL or an unknown
			// protocol throws MalformedURLException here.
			URL urlStringType = new URL(url);
			if (urlStringType.getQuery() != null) {
				// the URL already has a query string
				uri += "&" + URLEncodedUtils.format(nvps, encoding);
			} else {
				uri += "?" + URLEncodedUtils.format(nvps, encoding);
			}
		}

		return uri;
	}

	/** DELETE request that can carry a body. */
	class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

		/**
		 * Extending HttpEntityEnclosingRequestBase gives this DELETE request the setEntity method,
		 * which HttpDelete lacks.
		 */
		public static final String METHOD_NAME = "DELETE";

		public String getMethod() { return METHOD_NAME; }

		/**
		 * URI.create throws IllegalArgumentException if the string is not a valid URI.
		 */
		public HttpDeleteWithBody(final String uri) {
			super();
			setURI(URI.create(uri));
		}

		public HttpDeleteWithBody(final URI uri) {
			super();
			setURI(uri);
		}

		/**
		 * Leaves the URI unset, so setURI must be called before the request is sent.
		 */
		public HttpDeleteWithBody() {
			super();
		}
	}
}

/*
 * Shared helpers for deep link segments. They read a Uri's query into a map, read a single value
 * by key, and write a map back out as JSON text.
 */
package net.zalvovan.m.billing.raven.pay.deeplink;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseSegment {

    /** Each query parameter's first value; empty for a null Uri. */
    public Map<String, String> getQueryParameters(Uri uri) {
        Map<String, String> parameters = new HashMap<>();
        if (null != uri) {
            for (String name : uri.getQueryParameterNames()) {
                parameters.put(name, uri.getQueryParameter(name));
            }
        }
        return parameters;
    }

    /**
     * Unlike getQueryParameters, there is no null check here, so uri must be non-null.
     */
    public String getQueryPatameterValue(Uri uri, String key) {
        return uri.getQueryParameter(key);
    }

    /**
     * Each map entry becomes one string member of the JSON object.
     */
    public String getJsonParameters(Map<String, String> parameters) {
        return new JSONObject(parameters).toString();
    }
}

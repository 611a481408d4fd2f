package net.zalvovan.m.billing.raven.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    String modelName;
    String osVersion;
    String language;
    String country;

    /** A new object on each call, so callers can add their own fields. */
    public JSONObject getJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("modelName", modelName);
        json.put("osVersion", osVersion);
        json.put("language", language);
        json.put("country", country);
        return json;
    }
}

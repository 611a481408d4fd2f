/*
 * Builds the JSON reply for Unity: a handlerNum field, an optional result object with domain, code
 * and message, and any extra payload converted recursively from Java maps and iterables. Callers
 * construct it, add fields with put, and read the serialised object through toString.
 */
package com.zalvovan.unity;

import com.zalvovan.Result;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMGMessage {
	JSONObject message;
	
	public NMGMessage(int handlerNum, Result result) {
		message = new JSONObject();		
		putHandler(handlerNum);
		putResult(result);
	}
	
	public NMGMessage(int handlerNum) {
		message = new JSONObject();
		putHandler(handlerNum);
	}
	
	private void putHandler(int handlerNum) {
		try {
			message.put("handlerNum", handlerNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null result adds no result key, which leaves only handlerNum.
	 */
	private void putResult(Result result) {
		if (result != null) {
			JSONObject resultMessage = new JSONObject();
			try {
				resultMessage.put("domain", result.getDomain());
				resultMessage.put("code", result.getCode());
				resultMessage.put("message", result.getMessage());
				message.put("result", resultMessage);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Null values are skipped, so the key is absent from the JSON rather than set to JSON null.
	 */
	public void put(String key, Object value) {	
		if (value != null) {
			try {				
				value = toJSON(value);
				message.put(key, value);
			} catch (JSONException e) {				
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Recursively turns Maps into JSONObjects, using each key's toString, and Iterables into
	 * JSONArrays; any other value passes through as it is. For example, a List holding the map
	 * {name=A} becomes [{"name":"A"}].
	 */
	private Object toJSON(Object value) {		
		if (value instanceof Map) {
			JSONObject json = new JSONObject();		
			for (Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet()) {
				try {
					json.put(entry.getKey().toString(), toJSON(entry.getValue()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return json;
		} else if (value instanceof Iterable) {
			JSONArray json = new JSONArray();
			for (Object valueOfIterable : (Iterable<?>)value) {
				json.put(toJSON(valueOfIterable));
			}
			return json;
		} else {
			return value;
		}
	}
	
	@Override
	public String toString() {
		return message.toString();
	}
}

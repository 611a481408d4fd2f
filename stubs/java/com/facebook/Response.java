/*
 * Stand-in for the Facebook SDK 3.x Response: the answer to one Graph call, either a graph object
 * or an error (see LocalGraph).
 */
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

/**
 * Only the graph object and the error are kept here, unlike the SDK's Response, which also gives
 * the request, the connection and the raw response.
 */
public class Response {
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    private Response(GraphObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    static Response of(final JSONObject json) {
        return new Response(new GraphObject() {
            @Override
            public JSONObject getInnerJSONObject() {
                return json;
            }

            @Override
            public String toString() {
                return String.valueOf(json);
            }
        }, null);
    }

    static Response error(int errorCode, String errorMessage) {
        return new Response(null, new FacebookRequestError(errorCode, errorMessage));
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + graphObject + ", error: " + error + "}";
    }
}

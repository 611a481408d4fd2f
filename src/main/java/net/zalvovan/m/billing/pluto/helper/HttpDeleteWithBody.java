/*
 * Defines a DELETE request that can carry a body, because it extends the Apache entity-enclosing
 * request base. HttpConnector attaches a form or JSON entity to it.
 */
package net.zalvovan.m.billing.pluto.helper;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase
{
    public final static String METHOD_NAME = "DELETE";
    
    final HttpConnector connector;

    /**
     * HttpClient reads this name when writing the request line, so the request goes out as DELETE
     * even though the base class permits a body.
     */
    public String getMethod() { return METHOD_NAME; }

    public HttpDeleteWithBody(HttpConnector connector, final String uri) {
        super();
        this.connector = connector;
        // URI.create throws IllegalArgumentException for malformed syntax, so a bad url fails here
        // before any connection is attempted.
        setURI(URI.create(uri));
    }

    public HttpDeleteWithBody(HttpConnector connector, final URI uri) {
        super();
        this.connector = connector;
        setURI(uri);
    }

    public HttpDeleteWithBody(HttpConnector connector) {
        super();
        this.connector = connector;
    }
}

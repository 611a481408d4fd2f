/*
 * Stand-in for the base of KT Olleh Market's XML responses (com.kt.olleh.inapp.net.Response):
 * subclasses read their own tags in searchValueTag and reset them in clear.
 */
package com.kt.olleh.inapp.net;

import org.w3c.dom.Node;

public class Response {
    public void clear() {
    }

    protected boolean searchValueTag(Node node) {
        return false;
    }

    /** The text of the node. */
    public String getValue(Node node) {
        return node.getTextContent();
    }
}

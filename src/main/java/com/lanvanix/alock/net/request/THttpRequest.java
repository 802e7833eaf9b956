/*
 * Holds a parsed GET address, its listener and an optional operator for HttpAdapter. The address
 * and listener are fixed at construction, while the operator can be set at any point before the
 * request runs.
 */
package com.lanvanix.alock.net.request;

import com.lanvanix.alock.net.IConnectListener;
import com.lanvanix.alock.net.operator.IHttpOperator;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * One GET request: the address, the listener to call back and the operator that reads the
 * answer. Without an operator the body is handed over as byte[].
 */
public class THttpRequest {

    /** The request could not be sent or the answer not read. */
    public static final int ERROR_IO = -1;
    /** The operator could not make a response of the answer. */
    public static final int ERROR_OPERATE = -2;

    private final URI mUri;
    private final IConnectListener mListener;
    private IHttpOperator mOperator;

    /**
     * @throws URISyntaxException for a malformed address
     * @throws IllegalArgumentException for a null one
     */
    public THttpRequest(String url, IConnectListener listener) throws URISyntaxException {
        // Rejected explicitly because URI's constructor would otherwise throw NullPointerException
        // for a null string.
        if (url == null) {
            throw new IllegalArgumentException("url is null");
        }
        mUri = new URI(url);
        // The listener may be null; HttpAdapter then runs the request without any callbacks.
        mListener = listener;
    }

    public void setOperator(IHttpOperator operator) {
        mOperator = operator;
    }

    public IHttpOperator getOperator() {
        return mOperator;
    }

    public URI getUri() {
        return mUri;
    }

    public IConnectListener getListener() {
        return mListener;
    }
}

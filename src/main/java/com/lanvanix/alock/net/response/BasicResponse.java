/*
 * Immutable holder of a type code and its content. HttpAdapter's default operator builds one with
 * RESPONSE_TYPE_BYTES and the body array.
 */
package com.lanvanix.alock.net.response;

/**
 * A response of a given type holding its content.
 */
public class BasicResponse implements IResponse {

    /** The body bytes as they came. */
    public static final int RESPONSE_TYPE_BYTES = 1;

    private final int mResponseType;
    private final Object mResponse;

    public BasicResponse(int responseType, Object response) {
        mResponseType = responseType;
        mResponse = response;
    }

    @Override
    public Object getResponse() {
        return mResponse;
    }
}

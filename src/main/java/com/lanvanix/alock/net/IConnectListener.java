package com.lanvanix.alock.net;

import com.lanvanix.alock.net.request.THttpRequest;
import com.lanvanix.alock.net.response.IResponse;

/**
 * Callbacks of one HTTP request. All three are called on the request thread, not the main
 * thread.
 */
public interface IConnectListener {

    /** The request is about to be sent. */
    void onStart(THttpRequest request);

    /** The server answered with a success status; the response holds what the operator made of it. */
    void onFinish(THttpRequest request, IResponse response);

    /**
     * The request failed: the HTTP status for an error answer, or one of
     * THttpRequest's ERROR_* codes.
     */
    void onException(THttpRequest request, int code);
}

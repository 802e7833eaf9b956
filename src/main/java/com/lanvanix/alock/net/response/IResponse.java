package com.lanvanix.alock.net.response;

/**
 * The result of a request as handed to IConnectListener.onFinish.
 */
public interface IResponse {

    /** The content; byte[] of the body unless the request's operator made something else. */
    Object getResponse();
}

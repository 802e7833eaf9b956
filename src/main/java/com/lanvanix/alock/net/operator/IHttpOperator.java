/*
 * Lets a request choose how a successful response is read; HttpAdapter calls it on a worker thread
 * before closing the response.
 */
package com.lanvanix.alock.net.operator;

import com.lanvanix.alock.net.request.THttpRequest;
import com.lanvanix.alock.net.response.IResponse;

import org.apache.http.HttpResponse;

import java.io.IOException;

/**
 * Turns a successful HTTP response into the response handed to the listener.
 */
public interface IHttpOperator {

    IResponse operateHttpResponse(THttpRequest request, HttpResponse httpResponse)
            throws IllegalStateException, IOException;
}

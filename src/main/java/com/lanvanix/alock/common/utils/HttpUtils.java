/*
 * Builds a GET url from a base url and optional parameters, then queues it as a THttpRequest on
 * one HttpAdapter. That adapter is created lazily and shared by every caller in this process. The
 * three-argument doGet passes no parameters, so its url is sent exactly as given.
 */
package com.lanvanix.alock.common.utils;

import android.content.Context;
import android.net.Uri;

import com.lanvanix.alock.net.HttpAdapter;
import com.lanvanix.alock.net.IConnectListener;
import com.lanvanix.alock.net.request.THttpRequest;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * GET requests through the shared HttpAdapter. The listener is called back from the request
 * thread with the response body as byte[].
 */
public class HttpUtils {

    /**
     * Created on first use and never replaced; every request goes through this one instance.
     */
    private static HttpAdapter sHttpAdapter;

    /**
     * Synchronized so that two threads arriving together cannot each create an adapter. The
     * application context is preferred so that the shared adapter does not keep an activity alive.
     */
    private static synchronized HttpAdapter getHttpAdapter(Context context) {
        if (sHttpAdapter == null) {
            sHttpAdapter = new HttpAdapter(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sHttpAdapter;
    }

    public static void doGet(Context context, String url, IConnectListener listener) throws URISyntaxException {
        doGet(context, url, null, listener);
    }

    /**
     * GET with the parameters appended to the url's query, URL-encoded.
     */
    public static void doGet(Context context, String url, HashMap<String, String> params, IConnectListener listener)
            throws URISyntaxException {
        String fullUrl = url;
        if (params != null && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty parameter (key=). HashMap order is not fixed,
                // so the order of parameters in the url may vary. For example, a url already
                // ending in ?a=1, given {b: "x y"}, becomes ...?a=1&b=x%20y.
                builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            fullUrl = builder.build().toString();
        }
        THttpRequest request = new THttpRequest(fullUrl, listener);
        getHttpAdapter(context).addTask(request);
    }
}

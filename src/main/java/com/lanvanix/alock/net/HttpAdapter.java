/*
 * Runs GET requests on three worker threads that share one pooled HttpClient. addTask only queues
 * the request. execute calls onStart and sends the GET, then treats any status outside 200 to 299
 * as an error. Otherwise it turns the response into an IResponse with the request's operator or
 * the default byte reader. It closes the response and only then calls onFinish. After onStart,
 * each path ends in either onFinish or onException, and all callbacks are skipped when the request
 * has no listener.
 */
package com.lanvanix.alock.net;

import android.content.Context;

import com.lanvanix.alock.net.operator.IHttpOperator;
import com.lanvanix.alock.net.request.THttpRequest;
import com.lanvanix.alock.net.response.BasicResponse;
import com.lanvanix.alock.net.response.IResponse;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * Sends THttpRequests with Apache HttpClient on background threads (a few at a time) and calls
 * their listeners back from there: onStart, then onFinish for a 2xx answer, or onException with
 * the HTTP status / THttpRequest.ERROR_* code. The JVM's proxy settings (http.proxyHost,
 * https.proxyHost ...) are honoured.
 */
public class HttpAdapter {

    /**
     * Sets the worker pool size and also sizes the connection pool, so changing it changes both.
     */
    private static final int THREAD_COUNT = 3;
    /**
     * 15 seconds, used both for connecting and for waiting to lease a pooled connection.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    /**
     * 30 seconds allowed without data while reading.
     */
    private static final int SOCKET_TIMEOUT = 30 * 1000;

    /**
     * Default operator: reads the whole body into memory; a response without an entity yields an
     * empty array, never null.
     */
    private static final IHttpOperator BYTES_OPERATOR = new IHttpOperator() {
        @Override
        public IResponse operateHttpResponse(THttpRequest request, HttpResponse httpResponse)
                throws IllegalStateException, IOException {
            HttpEntity entity = httpResponse.getEntity();
            byte[] body = entity != null ? EntityUtils.toByteArray(entity) : new byte[0];
            return new BasicResponse(BasicResponse.RESPONSE_TYPE_BYTES, body);
        }
    };

    /**
     * Android's own older org.apache.http.conn.ssl classes hide HttpClient's SSL socket factory,
     * so https sockets come from the platform's SSLSocketFactory, with the host name checked.
     */
    private static final LayeredConnectionSocketFactory TLS_SOCKET_FACTORY = new LayeredConnectionSocketFactory() {
        @Override
        public Socket createSocket(HttpContext context) throws IOException {
            // Returns an unconnected plain socket; TLS is layered on only after it connects.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            // Reuses the socket HttpClient hands over, or makes one, and binds it to a local
            // address only when one is requested.
            Socket plain = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            plain.connect(remoteAddress, connectTimeout);
            // Passes the host name rather than the resolved address, so the certificate is checked
            // against the name the caller asked for.
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // autoClose is true, so closing the TLS socket also closes the plain socket underneath
            // it.
            SSLSocket ssl = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, target, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            // With "HTTPS" as the identification algorithm, the handshake fails unless the
            // certificate matches target.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
            // Handshaking here makes TLS failures surface as an IOException during connect, which
            // execute reports as ERROR_IO.
            ssl.startHandshake();
            return ssl;
        }
    };

    /**
     * Tasks beyond the three running ones wait in the executor's unbounded queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(THREAD_COUNT);
    private final CloseableHttpClient mHttpClient;

    public HttpAdapter(Context context) {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(CONNECT_TIMEOUT)
                .setConnectionRequestTimeout(CONNECT_TIMEOUT)
                .setSocketTimeout(SOCKET_TIMEOUT)
                .build();
        // http uses the plain factory and https the custom TLS factory; no other scheme is
        // registered.
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", TLS_SOCKET_FACTORY)
                        .build());
        // At most six connections in total and three per route, matching the thread count.
        connections.setMaxTotal(THREAD_COUNT * 2);
        connections.setDefaultMaxPerRoute(THREAD_COUNT);
        mHttpClient = HttpClientBuilder.create()
                .useSystemProperties()
                .setDefaultRequestConfig(config)
                .setConnectionManager(connections)
                .build();
    }

    /**
     * Returns at once; the listener is called later, on a pool thread.
     */
    public void addTask(final THttpRequest request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        });
    }

    private void execute(THttpRequest request) {
        IConnectListener listener = request.getListener();
        if (listener != null) {
            listener.onStart(request);
        }
        IResponse response;
        CloseableHttpResponse httpResponse = null;
        try {
            // Always sends a GET to the request's URI.
            httpResponse = mHttpClient.execute(new HttpGet(request.getUri()));
            int status = httpResponse.getStatusLine().getStatusCode();
            if (status < 200 || status >= 300) {
                // Drains the error body so the connection can return to the pool.
                EntityUtils.consumeQuietly(httpResponse.getEntity());
                if (listener != null) {
                    listener.onException(request, status);
                }
                return;
            }
            IHttpOperator operator = request.getOperator() != null ? request.getOperator() : BYTES_OPERATOR;
            try {
                // The operator runs while the response is still open and must read everything it
                // needs here, because the finally block closes the response.
                response = operator.operateHttpResponse(request, httpResponse);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onException(request, THttpRequest.ERROR_OPERATE);
                }
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onException(request, THttpRequest.ERROR_IO);
            }
            return;
        } finally {
            // Closes the response on every path, including the early returns for an error status.
            if (httpResponse != null) {
                try {
                    httpResponse.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Called only after the response is closed, so the listener sees only what the operator
        // extracted.
        if (listener != null) {
            listener.onFinish(request, response);
        }
    }
}

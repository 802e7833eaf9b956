/*
 * Keeps one shared Messenger to MessageService: bindService binds once per Context and stores the
 * connection, the connection callbacks set or clear mService, and sendMessage posts through
 * whichever Messenger is current. Every access to mService and to the connection map holds the
 * instance lock, so screens may bind, unbind and send from different threads.
 */
package com.lanvanix.alock.ipcmessage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * Client side of the message channel to MessageService (the process that runs the locker).
 * Screens bind while visible and send IMessageIds commands; the reply comes back to the given
 * callback on the main thread.
 */
public class MessageManager {

    private static MessageManager sInstance;

    /** One connection per bound screen, so one screen unbinding leaves the others bound. */
    private final Map<Context, ServiceConnection> mConnections = new HashMap<Context, ServiceConnection>();
    /**
     * Shared by every bound screen: set on connect, cleared on disconnect or when the last screen
     * unbinds; while it is null, sendMessage throws.
     */
    private Messenger mService;

    public static synchronized MessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new MessageManager();
        }
        return sInstance;
    }

    public synchronized void bindService(Context context) {
        // A second bind from the same Context is ignored, so each Context holds at most one
        // connection.
        if (mConnections.containsKey(context)) {
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                synchronized (MessageManager.this) {
                    mService = new Messenger(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (MessageManager.this) {
                    mService = null;
                }
            }
        };
        // The connection is recorded only when the bind was accepted, so a refused bind leaves
        // nothing for unbindService to undo.
        if (context.bindService(new Intent(context, MessageService.class), connection, Context.BIND_AUTO_CREATE)) {
            mConnections.put(context, connection);
        }
    }

    public synchronized void unbindService(Context context) {
        ServiceConnection connection = mConnections.remove(context);
        if (connection != null) {
            context.unbindService(connection);
        }
        // With no screen left bound, later sends fail at once instead of reaching the service.
        if (mConnections.isEmpty()) {
            mService = null;
        }
    }

    /**
     * Sends the message to the service. The service's reply (arg1 = IMessageIds.RESPONSE_OK or
     * RESPONSE_ERROR) is handed to reply on the main thread.
     *
     * @throws RemoteException when not connected or the service is gone
     */
    public void sendMessage(Message msg, Handler.Callback reply) throws RemoteException {
        Messenger service;
        synchronized (this) {
            // The Messenger is copied under the lock and used outside it, so a slow send does not
            // hold up binding or unbinding.
            service = mService;
        }
        if (service == null) {
            throw new RemoteException("MessageService not connected");
        }
        if (reply != null) {
            msg.replyTo = new Messenger(new Handler(Looper.getMainLooper(), reply));
        }
        service.send(msg);
    }
}

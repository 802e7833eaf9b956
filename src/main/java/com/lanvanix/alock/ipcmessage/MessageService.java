/*
 * Answers MessageManager commands inside the locker's process: one Messenger wraps a main-thread
 * Handler, onBind gives its binder to every client, and each command is handled and then echoed to
 * msg.replyTo when the sender supplied one.
 */
package com.lanvanix.alock.ipcmessage;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lanvanix.alock.common.constant.IMessageIds;
import com.lanvanix.alock.hideicon.HideIconManager;
import com.lanvanix.alock.locker.model.LockerPackageReceiver;

/**
 * Service side of MessageManager, in the locker's process. Handles the IMessageIds commands and
 * answers each one with arg1 = RESPONSE_OK, or RESPONSE_ERROR for a command it does not handle.
 */
public class MessageService extends Service {

    /**
     * The Handler runs on the main looper, so every command reaches HideIconManager and
     * LockerPackageReceiver on the main thread.
     */
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int result = IMessageIds.RESPONSE_OK;
            switch (msg.what) {
                case IMessageIds.TRY_HIDE_ICON_DIAL:
                case IMessageIds.TRY_HIDE_ICON_BROWSER:
                    // The user is trying the dial / browser entry from the hide-icon setting.
                    HideIconManager.setIsSettingHideIcon(true);
                    break;
                case IMessageIds.NOTIFY_IGNORE_ONCE:
                    LockerPackageReceiver.getInstance().setIgnoreOnce();
                    break;
                default:
                    result = IMessageIds.RESPONSE_ERROR;
                    break;
            }
            if (msg.replyTo != null) {
                try {
                    // The reply keeps msg.what so the caller can tell which command it answers;
                    // arg1 carries the result and arg2 is 0.
                    msg.replyTo.send(Message.obtain(null, msg.what, result, 0));
                } catch (RemoteException e) {
                    // A client that has gone away only loses its reply; the command itself has
                    // already run.
                    e.printStackTrace();
                }
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }
}

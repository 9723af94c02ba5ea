/*
 * Bound Android service that runs a subclass-supplied recovery step off the main thread when a
 * client asks, then replies with the outcome. Binding creates one task and a messenger whose
 * handler starts that task when a message with what equal to 1 arrives. The task sends what 2 on
 * success or 3 on failure back to that message's replyTo. Unbinding or destroying the service
 * cancels the task.
 */
package com.coloros.commons.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public abstract class RecoveryService extends Service {
    public RecoveryTask task;
    public Messenger messenger;

    @Override
    public IBinder onBind(Intent intent) {
        // A fresh task is made per bind, and an AsyncTask runs at most once, so a second start
        // message on the same binding hits the IllegalStateException caught in dispatchTask.
        task = new RecoveryTask(this);
        messenger = new Messenger(new RecoveryHandler(task));
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != task) {
            task.cancel(true);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // A cancelled AsyncTask skips onPostExecute, so the client gets no reply.
        if (null != task) {
            task.cancel(true);
        }
        return super.onUnbind(intent);
    }

    public abstract boolean performRecovery(Context context);

    public class RecoveryTask extends AsyncTask<Messenger, Messenger, Boolean> {
        public Messenger replyto;
        public Context context;

        public RecoveryTask(Context context) {
            this.context = context;
        }

        @Override
        public Boolean doInBackground(Messenger... params) {
            // The client's reply messenger is kept here so onPostExecute, on the main thread, can
            // answer it.
            replyto = params[0];
            return performRecovery(context);
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // 2: recovery succeeded, 3: recovery failed
            Message message = Message.obtain(null, aBoolean ? 2 : 3);
            try {
                replyto.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static class RecoveryHandler extends Handler {
        public RecoveryTask task;

        public RecoveryHandler(RecoveryTask task) {
            this.task = task;
        }

        public final void dispatchTask(Message msg) {
            if (null != task) {
                try {
                    task.execute(msg.replyTo);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1: start the recovery task
                case 1:
                    dispatchTask(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}

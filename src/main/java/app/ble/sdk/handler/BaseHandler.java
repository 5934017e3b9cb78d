/*
 * Base for main-looper Handlers that hold their owner weakly, so queued messages don't keep it
 * alive; a message that arrives after the owner is collected is dropped without reaching the
 * subclass.
 */
package app.ble.sdk.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread Handler that hands each message to its owner while the owner is alive.
 */
public abstract class BaseHandler<T> extends Handler {
    private final WeakReference<T> owner;

    public BaseHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T t = owner.get();
        if (t != null) {
            handleMessage(t, msg);
        }
    }

    protected abstract void handleMessage(T owner, Message msg);
}

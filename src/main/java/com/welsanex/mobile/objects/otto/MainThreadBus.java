/*
 * Forwards register and unregister straight to the wrapped Bus on the calling thread; only posting
 * checks the thread. Posts made off the main thread are reposted through a Handler bound to the
 * main looper.
 */
package com.welsanex.mobile.objects.otto;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Wraps a Bus so that every post is delivered on the main thread, whichever thread posts.
 */
public class MainThreadBus extends Bus {
    private final Bus bus;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadBus(Bus bus) {
        this.bus = bus;
    }

    @Override
    public void register(Object object) {
        bus.register(object);
    }

    @Override
    public void unregister(Object object) {
        bus.unregister(object);
    }

    @Override
    public void post(final Object event) {
        // On the main thread the event reaches subscribers synchronously, before post returns.
        // From any other thread it is only queued, so subscribers have not run yet when post
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }
}

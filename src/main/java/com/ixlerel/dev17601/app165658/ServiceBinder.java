package com.ixlerel.dev17601.app165658;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder a local service hands to its clients. It holds the service weakly, so a client that
 * keeps the binder does not keep a destroyed service alive; get() then yields null.
 */
public class ServiceBinder<T> extends Binder {
    public final WeakReference<T> serviceReference;

    public ServiceBinder(T service) {
        serviceReference = new WeakReference<>(service);
    }
}

/*
 * Holds the service through a weak reference, which does not keep it from being garbage-collected,
 * so get() may return null.
 */
package com.ixlerel.dev14664.app669053;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * What a local service hands to the components bound to it: a reference to the service itself.
 */
public class ServiceBinder<T> extends Binder {

    public final WeakReference<T> serviceReference;

    public ServiceBinder(T service) {
        serviceReference = new WeakReference<T>(service);
    }
}

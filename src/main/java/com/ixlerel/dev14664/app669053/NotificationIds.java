/*
 * Hands out increasing ids from one process-wide counter starting at 1000. AtomicInteger keeps
 * concurrent callers from ever receiving the same id.
 */
package com.ixlerel.dev14664.app669053;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids for notifications and pending intents that must not clash with one another.
 */
public final class NotificationIds {

    private static final AtomicInteger next = new AtomicInteger(1000);

    private NotificationIds() {
    }

    public static int nextId() {
        return next.getAndIncrement();
    }
}

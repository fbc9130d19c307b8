/*
 * An enum singleton around one Otto bus; post and setPaused decide under the queue's lock whether
 * an event is held back or delivered.
 */
package com.lanravo.api;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's event bus. While paused, posted events are queued and delivered, in order, when the
 * bus is resumed.
 */
public enum SingletonBus {
    INSTANCE;

    /**
     * ANY allows calls from any thread; Otto calls subscribers on the thread that posts.
     */
    private final Bus mBus = new Bus(ThreadEnforcer.ANY);
    private final List<Object> mQueuedEvents = new ArrayList<>();
    private boolean mPaused;

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    public void post(Object event) {
        synchronized (mQueuedEvents) {
            if (mPaused) {
                mQueuedEvents.add(event);
                return;
            }
        }
        mBus.post(event);
    }

    public void setPaused(boolean paused) {
        List<Object> events;
        synchronized (mQueuedEvents) {
            mPaused = paused;
            if (paused) {
                return;
            }
            // The queue is copied and cleared under the lock, then delivered outside it, so a
            // subscriber that posts again does not block on the lock.
            events = new ArrayList<>(mQueuedEvents);
            mQueuedEvents.clear();
        }
        for (Object event : events) {
            mBus.post(event);
        }
    }
}

package com.ti.msp430.USS.HidEvents;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Just a queue to hold TuningParamDataEvents sent from the incoming data event
 * thread, and to dispatch them to registered listeners.
 */
public class TuningParamDataQueue {

    //Queue for holding data incoming from the target device.
    public static LinkedBlockingQueue lbqQueue = new LinkedBlockingQueue();

    //Registered listeners
    protected final static transient CopyOnWriteArrayList<TuningParamDataEventListener> tuningParamDataListeners = new CopyOnWriteArrayList<>();

    /**
     * Get next TuningParamDataEvent from queue (blocks if empty)
     */
    public static TuningParamDataEvent get() throws InterruptedException {
        // Blocks until an element is available. The queue is raw and public, so anything other
        // than a TuningParamDataEvent added to it directly fails this cast.
        return (TuningParamDataEvent) lbqQueue.take();
    }

    /**
     * Checks to see if lblQueue is empty.
     * @return true if empty, false otherwise.
     */
    public static boolean isEmpty() {
        // peek neither removes nor blocks. With more than one consumer, the queue can empty
        // between this check and a following get.
        if (lbqQueue.peek() == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Add TuningParamDataEvent to queue.
     * @param obj TuningParamDataEvent packet/object to add to queue
     */
    public static void put(TuningParamDataEvent obj) {
        // The queue is unbounded, so add does not block or reject for capacity.
        lbqQueue.add(obj);
    }

    /**
     * Clears the queue.
     */
    public static void clear() {
        lbqQueue.clear();
    }

    /**
     * Adds listeners to the List of TuningParamDataEventListeners
     */
    public static void addListener(TuningParamDataEventListener listener) {
        List<TuningParamDataEventListener> listeners = Collections.synchronizedList(tuningParamDataListeners);
        synchronized (listeners) {
            // Registering a listener that is already present has no effect.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /* Removes a listener from the list of listeners */
    public static void removeListener(TuningParamDataEventListener listener) {
        List<TuningParamDataEventListener> listeners = Collections.synchronizedList(tuningParamDataListeners);
        synchronized (listeners) {
            if (listeners.contains(listener)) { //makes sure listener has been added before trying to remove it
                listeners.remove(listener);
            }
        }
    }

    /**
     * Takes events from the queue and passes each one to all the listeners, until
     * the queue is empty or maxCount events have been handled.
     *
     * @return true if at least one event was handled
     */
    public static boolean notifyListeners(int maxCount) {
        // A maxCount of zero or less handles nothing and returns false. Listeners receive each
        // event in registration order. If a listener throws, the loop ends and the event already
        // taken is not requeued.
        int count = 0;
        boolean entered = false;

        while (!isEmpty() && (count < maxCount)) {
            try {
                TuningParamDataEvent dataEvt = get();
                count++;
                entered = true;
                List<TuningParamDataEventListener> listeners = Collections.synchronizedList(tuningParamDataListeners);
                synchronized (listeners) {
                    // Iteration runs over a snapshot of the copy-on-write list, so a listener
                    // added during dispatch misses the current event.
                    for (TuningParamDataEventListener listener : listeners) {
                        listener.tuningParamDataEvent(dataEvt);
                    }
                }
            } catch (InterruptedException ex) {
                // get threw before count was incremented, so an interrupt does not use up
                // maxCount. The loop then tests isEmpty again.
                Logger.getLogger(TuningParamDataQueue.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return (entered);
    }
    
    /**
     * Leaves the queue untouched and only tells listeners to redraw.
     */
    public static void notifyListenersDataUpdate() {

        List<TuningParamDataEventListener> listeners = Collections.synchronizedList(tuningParamDataListeners);
        synchronized (listeners) {
            for (TuningParamDataEventListener listener : listeners) {
                listener.tuningParamDataUpdate(); 
            }
        }
    }
}

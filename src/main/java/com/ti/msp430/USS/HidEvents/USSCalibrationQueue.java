package com.ti.msp430.USS.HidEvents;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

    /**
     * Process-wide static queue for calibration events. Producers call put; a consumer drains the
     * queue with notifyListeners, which hands each event to every registered listener.
     */
    public class USSCalibrationQueue {
        // Create a <LinkedBlockingQueue> to be used for the main calibration event queue
        public static LinkedBlockingQueue lbqQueue = new LinkedBlockingQueue();

        //Create a listener list for CalibrationEvents...
        protected static final transient CopyOnWriteArrayList <USSCalibrationEventListener> USSCalibrationListeners = new CopyOnWriteArrayList();


        /**
         * Get the next item off the USS Calibration queue - it will wait if nothing is on the queue
         * @return The data taken from the queue
         */
        public  static USSCalibrationEvent get()throws InterruptedException {

            // Blocks until an event arrives. Because the queue is raw-typed, this cast is where a
            // wrongly typed element would fail.
            return (USSCalibrationEvent)lbqQueue.take();		//Get the next value on the queue.  It will wait if none are available...
        }


        /**
         * @return   A boolean indicating if the queue is currently empty (not populated)
         */
        public  static boolean isEmpty()
        {
            // The queue holds no nulls, so a null peek means empty.
            if(null == lbqQueue.peek())
            {
                return true;
            }
            return false;
        }
        /**
         * Put data on the USS Calibration queue
         * @param theUSSCalibrationEvent The data to be written to the queue
         */
        public static void put(USSCalibrationEvent theUSSCalibrationEvent)
        {
            // The queue is unbounded, so add never fails for lack of space. A null event throws
            // NullPointerException.
            lbqQueue.add(theUSSCalibrationEvent);
        }


        public static void clear()
        {
            lbqQueue.clear();
        }

        /**
         * Add a listener to the data queue's USSCalibrationListeners
         * @param listener
         */
        public static void addListener(USSCalibrationEventListener listener)
        {
            List ls = Collections.synchronizedList(USSCalibrationListeners);
            synchronized (ls)
            {
                // The check before adding keeps each listener registered at most once.
                if (!ls.contains(listener))
                {
                    ls.add(listener);
                }
            }
        }


        /**
         * Remove a listener from the data queue's USSCalibrationListeners
         * @param listener
         */
        public static void removeListener(USSCalibrationEventListener listener)
        {
            List ls = Collections.synchronizedList(USSCalibrationListeners);
            synchronized (ls)
            {
                if(ls.contains(listener))
                {
                    ls.remove(listener);
                }
            }
        }


        /**
         * Cause the notification of listeners to the events created in the USSCalibrationQueue
         * @param numToProcess  The number of events to process and notify the listeners about
         * @return A boolean to indicate if any events were processed
         */
        public static boolean notifyListeners(int numToProcess)
        {
            USSCalibrationEvent ddEvent;
            boolean bUSSCalibrationEventsProcessed = false;
            int numProcessed = 0;
            // A numToProcess of zero or less processes nothing and returns false. Events beyond
            // the limit stay queued for the next call.
            while (!isEmpty() && numProcessed < numToProcess)
            {

                        try {
                            // isEmpty was just checked, so take returns at once unless another
                            // consumer removes the event in between.
                            ddEvent = get();
                            numProcessed++;
                            bUSSCalibrationEventsProcessed = true;
                            List ls = Collections.synchronizedList(USSCalibrationListeners);
                            synchronized (ls)
                            {
                                // Iterates a snapshot of the list, so listeners added or removed
                                // during dispatch only see later events. An exception from a
                                // listener escapes this method after the event has already left
                                // the queue.
                                for (USSCalibrationEventListener listener : USSCalibrationListeners)
                                {
                                    listener.USSCalibrationEvent(ddEvent);
                                }
                            }
                        }
                            catch (InterruptedException ex)
                            {
                                 // The error is logged and the loop carries on. The interrupted
                                 // take is not counted as processed.
                                 Logger.getLogger(USSCalibrationQueue.class.getName()).log(Level.SEVERE, null, ex);
                            }
            }//end while()

            return bUSSCalibrationEventsProcessed;
        }

        /**
         * Fires a dataUpdate onto the listeners (so they can update their components)
         */
        public static void notifyListenersDataUpdate()
        {
            List ls = Collections.synchronizedList(USSCalibrationListeners);
            synchronized (ls)
            {
                for (USSCalibrationEventListener listener : USSCalibrationListeners)
                {
                    listener.USSCalibrationEventUpdate();
                }
            }
        }

}

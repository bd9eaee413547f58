package com.ti.msp430.USS.HidEvents;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

    /**
     * Process-wide static queue for config events. Producers call put; a consumer drains the queue
     * with notifyListeners, which passes each event to every registered listener.
     */
    public class USSConfigQueue {
        // Create a <LinkedBlockingQueue> to be used for the main config event queue
        public static LinkedBlockingQueue lbqQueue = new LinkedBlockingQueue();

        //Create a listener list for ConfigEvents...
        protected static final transient CopyOnWriteArrayList <USSConfigEventListener> USSConfigListeners = new CopyOnWriteArrayList();


        /**
         * Get the next item off the config queue - it will wait if nothing is on the queue
         * @return The data taken from the queue
         */
        public  static USSConfigEvent get()throws InterruptedException {

            // Blocks until an event arrives. Because the queue is raw-typed, this cast is where a
            // wrongly typed element would fail.
            return (USSConfigEvent)lbqQueue.take();		//Get the next value on the queue.  It will wait if none are available...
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
         * Put data on the config queue
         * @param theUSSConfigEvent The data to be written to the queue
         */
        public static void put(USSConfigEvent theUSSConfigEvent)
        {
            // The queue is unbounded, so add never fails for lack of space. A null event throws
            // NullPointerException.
            lbqQueue.add(theUSSConfigEvent);
        }


        public static void clear()
        {
            lbqQueue.clear();
        }

        /**
         * Add a listener to the data queue's USSConfigListeners
         * @param listener
         */
        public static void addListener(USSConfigEventListener listener)
        {
            List ls = Collections.synchronizedList(USSConfigListeners);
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
         * Remove a listener from the data queue's USSConfigListeners
         * @param listener
         */
        public static void removeListener(USSConfigEventListener listener)
        {
            List ls = Collections.synchronizedList(USSConfigListeners);
            synchronized (ls)
            {
                if(ls.contains(listener))
                {
                    ls.remove(listener);
                }
            }
        }


        /**
         * Cause the notification of listeners to the events created in the USSConfigQueue
         * @param numToProcess  The number of events to process and notify the listeners about
         * @return A boolean to indicate if any events were processed
         */
        public static boolean notifyListeners(int numToProcess)
        {
            USSConfigEvent ddEvent;
            boolean bUSSConfigEventsProcessed = false;
            int numProcessed = 0;
            // A numToProcess of zero or less processes nothing and returns false. Remaining events
            // wait for the next call.
            while (!isEmpty() && numProcessed < numToProcess)
            {

                        try {
                            // isEmpty was just checked, so take returns at once unless another
                            // consumer removes the event in between.
                            ddEvent = get();
                            numProcessed++;
                            bUSSConfigEventsProcessed = true;
                            List ls = Collections.synchronizedList(USSConfigListeners);
                            synchronized (ls)
                            {
                                // Iterates a snapshot of the list, so changes made during dispatch
                                // only affect later events. An exception from a listener escapes
                                // this method with the event already dequeued.
                                for (USSConfigEventListener listener : USSConfigListeners)
                                {
                                    listener.USSConfigEvent(ddEvent);
                                }
                            }
                        }
                            catch (InterruptedException ex)
                            {
                                 // The error is logged and the loop continues. The interrupted
                                 // take is not counted as processed.
                                 Logger.getLogger(USSConfigQueue.class.getName()).log(Level.SEVERE, null, ex);
                            }
            }//end while()

            return bUSSConfigEventsProcessed;
        }

        /**
         * Fires a dataUpdate onto the listeners (so they can update their components)
         */
        public static void notifyListenersDataUpdate()
        {
            List ls = Collections.synchronizedList(USSConfigListeners);
            synchronized (ls)
            {
                for (USSConfigEventListener listener : USSConfigListeners)
                {
                    listener.USSConfigEventUpdate();
                }
            }
        }

}

package com.ti.msp430.USS.HidEvents;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

    /**
     * Process-wide static queue of USSPlotEvent objects for debug listeners. Producers call put;
     * notifyListeners drains events and passes each one to every registered listener.
     */
    public class USSDebugQueue {
        // Create a <LinkedBlockingQueue> to be used for the main debug event queue
        public static LinkedBlockingQueue lbqQueue = new LinkedBlockingQueue();

        //Create a listener list for DebugEvents...
        protected static final transient CopyOnWriteArrayList <USSDebugEventListener> USSDebugListeners = new CopyOnWriteArrayList();


        /**
         * Get the next item off the debug queue - it will wait if nothing is on the queue
         * @return The data taken from the queue
         */
        public  static USSPlotEvent get()throws InterruptedException {

            // Blocks until an event arrives. Because the queue is raw-typed, this cast is where a
            // wrongly typed element would fail.
            return (USSPlotEvent)lbqQueue.take();		//Get the next value on the queue.  It will wait if none are available...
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
         * Put data on the debug queue
         * @param theUSSPlotEvent The data to be written to the queue
         */
        public static void put(USSPlotEvent theUSSPlotEvent)
        {
            // The queue is unbounded, so add never fails for lack of space. A null event throws
            // NullPointerException.
            lbqQueue.add(theUSSPlotEvent);
        }


        public static void clear()
        {
            lbqQueue.clear();
        }

        /**
         * Add a listener to the data queue's USSDebugListeners
         * @param listener
         */
        public static void addListener(USSDebugEventListener listener)
        {
            List ls = Collections.synchronizedList(USSDebugListeners);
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
         * Remove a listener from the data queue's USSDebugListeners
         * @param listener
         */
        public static void removeListener(USSDebugEventListener listener)
        {
            List ls = Collections.synchronizedList(USSDebugListeners);
            synchronized (ls)
            {
                if(ls.contains(listener))
                {
                    ls.remove(listener);
                }
            }
        }


        /**
         * Cause the notification of listeners to the events created in the USSDebugQueue
         * @param numToProcess  The number of events to process and notify the listeners about
         * @return A boolean to indicate if any events were processed
         */
        public static boolean notifyListeners(int numToProcess)
        {
            USSPlotEvent ddEvent;
            boolean bUSSDebugEventsProcessed = false;
            int numProcessed = 0;
            // A numToProcess of zero or less processes nothing and returns false. Events past the
            // limit stay queued.
            while (!isEmpty() && numProcessed < numToProcess)
            {

                        try {
                            // isEmpty was just checked, so take returns at once unless another
                            // consumer removes the event in between.
                            ddEvent = get();
                            numProcessed++;
                            bUSSDebugEventsProcessed = true;
                            List ls = Collections.synchronizedList(USSDebugListeners);
                            synchronized (ls)
                            {
                                // Iterates a snapshot of the list, so changes made during dispatch
                                // only affect later events. An exception from a listener escapes
                                // this method with the event already dequeued.
                                for (USSDebugEventListener listener : USSDebugListeners)
                                {
                                    listener.USSDebugEvent(ddEvent);
                                }
                            }
                        }
                            catch (InterruptedException ex)
                            {
                                 // The error is logged and the loop continues. The interrupted
                                 // take is not counted as processed.
                                 Logger.getLogger(USSDebugQueue.class.getName()).log(Level.SEVERE, null, ex);
                            }
            }//end while()

            return bUSSDebugEventsProcessed;
        }

        /**
         * Fires a dataUpdate onto the listeners (so they can update their components)
         */
        public static void notifyListenersDataUpdate()
        {
            List ls = Collections.synchronizedList(USSDebugListeners);
            synchronized (ls)
            {
                for (USSDebugEventListener listener : USSDebugListeners)
                {
                    listener.USSDebugEventUpdate();
                }
            }
        }

}

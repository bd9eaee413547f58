package com.ti.msp430.USS.HidEvents;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

    /**
     * Process-wide static queue for library error events. Producers call put; notifyListeners
     * drains events and passes each one to every registered listener.
     */
    public class USSErrorQueue {
        // Create a <LinkedBlockingQueue> to be used for the main error event queue
        public static LinkedBlockingQueue lbqQueue = new LinkedBlockingQueue();

        //Create a listener list for ErrorEvents...
        protected static final transient CopyOnWriteArrayList <USSErrorEventListener> USSErrorListeners = new CopyOnWriteArrayList();


        /**
         * Get the next item off the error queue - it will wait if nothing is on the queue
         * @return The data taken from the queue
         */
        public  static USSLibraryErrorEvent get()throws InterruptedException {

            // Blocks until an event arrives. Because the queue is raw-typed, this cast is where a
            // wrongly typed element would fail.
            return (USSLibraryErrorEvent)lbqQueue.take();		//Get the next value on the queue.  It will wait if none are available...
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
         * Put data on the error queue
         * @param theUSSLibraryErrorEvent The data to be written to the queue
         */
        public static void put(USSLibraryErrorEvent theUSSLibraryErrorEvent)
        {            
            // The queue is unbounded, so add never fails for lack of space. A null event throws
            // NullPointerException.
            lbqQueue.add(theUSSLibraryErrorEvent);
        }


        public static void clear()
        {
            lbqQueue.clear();
        }

        /**
         * Add a listener to the data queue's errors
         * @param listener
         */
        public static void addListener(USSErrorEventListener listener)
        {
            List ls = Collections.synchronizedList(USSErrorListeners);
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
         * Remove a listener from the data queue's errors
         * @param listener
         */
        public static void removeListener(USSErrorEventListener listener)
        {
            List ls = Collections.synchronizedList(USSErrorListeners);
            synchronized (ls)
            {
                if(ls.contains(listener))
                {
                    ls.remove(listener);
                }
            }
        }


        /**
         * Cause the notification of listeners to the events created in the USSErrorQueue
         * @param numToProcess  The number of events to process and notify the listeners about
         * @return A boolean to indicate if any events were processed
         */
        public static synchronized boolean notifyListeners(int numToProcess)
        {
            // This method is synchronized on the class, so concurrent calls to notifyListeners do
            // not interleave. put, get and clear are not covered by that lock.
            USSLibraryErrorEvent ddEvent;
            boolean bUSSErrorEventsProcessed = false;
            int numProcessed = 0;
            // A numToProcess of zero or less processes nothing and returns false. Events past the
            // limit stay queued.
            while (!isEmpty() && numProcessed < numToProcess)
            {

                        try {
                            ddEvent = get();
                            numProcessed++;
                            bUSSErrorEventsProcessed = true;
                            List ls = Collections.synchronizedList(USSErrorListeners);
                            synchronized (ls)
                            {
                                // Iterates a snapshot of the list, so changes made during dispatch
                                // only affect later events. An exception from a listener escapes
                                // this method with the event already dequeued.
                                for (USSErrorEventListener listener : USSErrorListeners)
                                {
                                    listener.USSErrorEvent(ddEvent);
                                }
                            }
                        }
                            catch (InterruptedException ex)
                            {
                                 // The error is logged and the loop continues. The interrupted
                                 // take is not counted as processed.
                                 Logger.getLogger(USSErrorQueue.class.getName()).log(Level.SEVERE, null, ex);
                            }
            }//end while()

            return bUSSErrorEventsProcessed;
        }

        /**
         * Fires a dataUpdate onto the listeners (so they can update their components)
         */
        public static void notifyListenersDataUpdate()
        {
            List ls = Collections.synchronizedList(USSErrorListeners);
            synchronized (ls)
            {
                for (USSErrorEventListener listener : USSErrorListeners)
                {
                    listener.USSErrorEventUpdate();
                }
            }
        }

}

package com.ti.msp430.USS.HidEvents;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * USSPlotQueue
 * hold plot events and raise to listeners when requested
 */
public class USSPlotQueue 
{
    /**
     * Unbounded, so add never fails for lack of space and producers never block.
     */
    public static LinkedBlockingQueue lbqQueue = new LinkedBlockingQueue();
    protected static final transient  CopyOnWriteArrayList<USSPlotEventListener> USSPlotListeners =
                            new CopyOnWriteArrayList<USSPlotEventListener>();
     
    /**
     * Blocks until an event is available.
     */
    public static USSPlotEvent get() throws InterruptedException
    {
        // Wait till we can consume an event
        return (USSPlotEvent) lbqQueue.take();
    }

    public static boolean isEmpty()
    {
        return (null == lbqQueue.peek());
    }
    
    public static void put(USSPlotEvent e)
    {
        lbqQueue.add(e);
    }

    public static void clear()
    {
        lbqQueue.clear();
    }

    public static void addListener(USSPlotEventListener listener)
    {
        // The wrapper is a view over the same list. A listener already present is not added again,
        // so it is notified once per event however often it registers.
        List<USSPlotEventListener> listeners = Collections.synchronizedList(USSPlotListeners);
        
        synchronized(listeners)
        {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public static void removeListener(USSPlotEventListener listener)
    {
        List<USSPlotEventListener> listeners = Collections.synchronizedList(USSPlotListeners);
        
        synchronized(listeners)
        {
            if (listeners.contains(listener))
                listeners.remove(listener);
        }
    }

    // handle at most max_events_to_notify events at a time
    public static boolean notifyListeners(int max_events_to_notify)
    {
        // Dequeues at most max_events_to_notify events, and zero or less processes none. Returns
        // true if at least one event was taken, even when no listener received it, because events
        // are consumed regardless.
        boolean bStatus = false;
        int notifiedEventCount = 0;
        
        // remove an event from the queue (if any) and post to listeners
        while (!isEmpty() && (notifiedEventCount < max_events_to_notify))
         {
            // isEmpty was checked just before, so with a single consumer get() returns at once. If
            // another thread takes the last event first, get() blocks until the next put.
            try 
            {
                // Pick an event, even if no one may be listening !
                USSPlotEvent ussme = get();
                notifiedEventCount++;
                bStatus = true;

                List<USSPlotEventListener> listeners = Collections.synchronizedList(USSPlotListeners);
                
                synchronized(listeners)
                {
                    // Iterates a snapshot of the copy-on-write list, so listeners added or removed
                    // during a pass take effect from the next event.
                    for (USSPlotEventListener p : listeners)
                    {
                        // raise the event to registered listeners
                        p.USSPlotEvent(ussme);
                    }
                }
                
            } catch (InterruptedException ex) 
            {
                // An interrupted take is logged and the loop continues without counting toward the
                // limit.
                Logger.getLogger(USSPlotQueue.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return bStatus;
    }

    /**
     * Called after a batch of notifyListeners calls so listeners can process the whole batch at
     * once.
     */
    public static void notifyListenersDataUpdate()
    {
        // processing is complete
        List<USSPlotEventListener> listeners = Collections.synchronizedList(USSPlotListeners);
        synchronized(listeners)
        {
            for (USSPlotEventListener p : listeners)
            {
                // raise the event to registered listeners
                p.USSPlotEventUpdate();
            }
        }
    }

}

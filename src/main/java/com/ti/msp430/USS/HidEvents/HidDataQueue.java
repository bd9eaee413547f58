package com.ti.msp430.USS.HidEvents;

import com.ti.msp430.USS.Application.Application;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All state is static, so every instance and caller shares one event queue and one listener list.
 */
public class HidDataQueue
{
   /**
    * Unbounded: put never blocks or fails for capacity, while get waits until an event arrives.
    */
   static public LinkedBlockingQueue lbqQueue = new LinkedBlockingQueue();
   
   protected static final transient CopyOnWriteArrayList<HidDataEventListener> hidDataListeners = new CopyOnWriteArrayList<>();
   
   public HidDataQueue()
   {
   }
   
   /**
    * Pull off the oldest packet from the queue. Take() will block if
    * there are no packets on the queue
    * @return the oldest event on the queue
    * @throws InterruptedException 
    */
   static public HidDataEvent get() throws InterruptedException
   {
      return (HidDataEvent) lbqQueue.take();
   }
   
   /**
    * Check if the queue is empty
    * @return true if there are no events on the queue
    */
   static public boolean isEmpty()
   {
      // peek removes nothing. The answer can be outdated as soon as another thread puts or takes.
      if(lbqQueue.peek() == null)
      {
         return true;
      }
      return false;
   }
   
   /**
    * Add data to the HID stream
    * @param data 
    */
   static public void put(HidDataEvent data)
   {
      lbqQueue.add(data);
   }
   
   /**
    * Clear out the entire contents of the queue
    */
   static public void clear()
   {
      lbqQueue.clear();
   }
   
   // *****************************************************************************
   // Classwide HID Data Event handling
   // *****************************************************************************

   // Note: The listener list could get added to or removed from while another thread is sending notifications,
   // so a CopyOnWriteArrayList is used.

   /**
    * This adds a listener that will be notified for each incoming HID Data event. 
    * @param listener
    */
   static public void addListener(HidDataEventListener listener)
   {
      List tempList = Collections.synchronizedList(hidDataListeners);
      
      synchronized(tempList)
      {
          // Checking contains before add keeps each listener registered at most once.
          if(!tempList.contains(listener))
          {
             tempList.add(listener);
          }
      }
   }


   /**
    * This removes one listener from the HID Data Event list i.e. the listener will no longer be notified when a new
    * HID data packet arrives.
    * 
    * @param listener 
    */
   static public void removeListener(HidDataEventListener listener)
   {
      List tempList = Collections.synchronizedList(hidDataListeners);  
      
      synchronized(tempList)
      {
          if(tempList.contains(listener))
          {
             tempList.remove(listener);
          }
      }
   }

   /**
    * Dispatches the incoming USB data from the HID queue to any notifications
    * @param limit maximum number of data events to dispatch
    * @return true if at least one event was dispatched
    */
   static public boolean notifyListeners(int limit)
   {
      int  i = 0;
      boolean newPacket = false;
      // Only DATA_EV events count toward limit, so START and STOP events can make one call
      // dispatch more than limit events. Example: with limit 2 and START, DATA, DATA, DATA queued,
      // three are dispatched and one is left.
      while(!HidDataQueue.isEmpty() && i < limit)
      {
         try {
            // Take off the oldest piece of data off the queue until the host queue is empty
            // When you use .take() the packet is now removed from the queue
            HidDataEvent usb = HidDataQueue.get();
            if(usb.eventType == HidDataEvent.START_EV)
            {
               // The application flag changes before listeners receive the START or STOP event.
               Application.appinstance().setReceivingSensorData(true);
            }
            else if(usb.eventType == HidDataEvent.STOP_EV)
            {
               Application.appinstance().setReceivingSensorData(false);
            }
            else
            {
               i++;
            }
            newPacket = true;

             // Notify any registered listeners of a packet being removed from the queue
            List tempList = Collections.synchronizedList(hidDataListeners);
            synchronized(tempList)
            {
               // Listeners run on the calling thread in registration order. The copy-on-write
               // iterator is a snapshot, so additions or removals during dispatch apply from the
               // next event.
               for(Iterator iter = tempList.iterator(); iter.hasNext();)
               {
                  HidDataEventListener listener = (HidDataEventListener) iter.next();
                  listener.HidDataEvent(usb);
               }
            }
         } catch (InterruptedException ex) {
            Logger.getLogger(HidDataQueue.class.getName()).log(Level.SEVERE, null, ex);
         }
         
      }
      // True if any event was taken, including START and STOP.
      return newPacket;
   }   
   
    /**
    * Notify the listeners that there is a new data packet available
    */
   static public void notifyListenersDataUpdate()
   {
       // Notify any registered listeners of a new data packet
      List tempList = Collections.synchronizedList(hidDataListeners);
      synchronized(tempList)
      {
         for(Iterator iter = tempList.iterator(); iter.hasNext();)
         {
            HidDataEventListener listener = (HidDataEventListener) iter.next();
            listener.HidDataUpdate();
         }
      }
   }
}

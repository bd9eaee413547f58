package com.ti.msp430.USS.HidEvents;

/**
 * This interface provides a means for extended classes to be notified of any
 * incoming data from the HID device.
 *
 **/
public interface HidDataEventListener
{
   /**
    * Invoked for each event taken off the HID data queue.
    *
    **/
   public void HidDataEvent(HidDataEvent event);
   
   
   /**
    * Invoked when data is added to a data queue to notify a possible background
    * thread waiting on the packets
    *
    **/
   public void HidDataUpdate();
}

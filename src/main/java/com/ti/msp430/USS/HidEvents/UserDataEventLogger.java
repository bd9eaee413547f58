/*
 * Writes user data events as CSV rows: the relative timestamp, then the first numPts values, each
 * followed by a comma. For example, timestamp 50 with values 4, 5 and 6 gives "50,4,5,6,", while
 * numPts 0 gives just "50,".
 */
package com.ti.msp430.USS.HidEvents;

public class UserDataEventLogger extends DataEventLogger{

  @Override
  protected synchronized String getLogHeader(){
    return "TimeStamp(ms),data";
  }

  public synchronized String dataString(UserDataEvent e) {
    String line = "";
    line = String.format("%d,", getRelativeTimeStamp());
    for (int i=0;i < e.numPts; i++){
      line += String.format("%d,",e.data[i]);
    }
    return line;
  }

  public synchronized void logData(UserDataEvent e){
    logWrite(dataString(e));
  }
}

package com.ti.msp430.USS.HidEvents;

import java.util.Locale;

public class USSPlotEventLogger extends DataEventLogger{

  @Override
  protected synchronized String getLogHeader(){
    return "TimeStamp(ms), Command ID, Data";
  }

  public synchronized String dataString(USSPlotEvent e) {
    String line = "";
    String dataType = "";
    // Label the data by its command ID
    switch (e.id) {
      case 0xB6:
        dataType = "Debug,";
        break;
      case 0xB7:
        dataType = String.format("Adv. Debug (%d)," , e.plotterID);
        break;
      case 0xB0:
        dataType = "Delta TOF,";
        break;
      case 0xB1:
        dataType = "Absolute TOF UPS,";
        break;
      case 0xB2:
        dataType = "Absolute TOF DNS,";
        break;
      case 0xB3:
        dataType = "Volume Flow Rate,";
        break;
    }
    line = String.format(Locale.US, "%d, %s %.20f", getRelativeTimeStamp(), dataType, e.data);
    return line;
  }

  public synchronized void logData(USSPlotEvent e){
    logWrite(dataString(e));
  }
}

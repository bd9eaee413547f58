/*
 * Formats plot events as CSV lines under a three-column header and writes them through the
 * inherited logWrite. dataString picks a label from the event's command id, adding the plotter
 * index for advanced debug, then joins it with the relative timestamp and value.
 */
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
      case USSHidInterface.CMD_PLOT_DEBUG:
        dataType = "Debug,";
        break;
      case USSHidInterface.CMD_PLOT_ADV_DEBUG:
        dataType = String.format("Adv. Debug (%d)," , e.plotterID);
        break;
      case USSHidInterface.CMD_PLOT_DELTA_TOF:
        dataType = "Delta TOF,";
        break;
      case USSHidInterface.CMD_PLOT_ABSOLUTE_TOF_UPS:
        dataType = "Absolute TOF UPS,";
        break;
      case USSHidInterface.CMD_PLOT_ABSOLUTE_TOF_DOWN:
        dataType = "Absolute TOF DNS,";
        break;
      case USSHidInterface.CMD_PLOT_VOLUME_FLOW_RATE:
        dataType = "Volume Flow Rate,";
        break;
    }
    // For timestamp 120, id CMD_PLOT_DELTA_TOF and data 1.5, this gives "120, Delta TOF,
    // 1.50000000000000000000". An id with no case leaves the label empty, giving "120,
    // 1.50000000000000000000". Locale.US keeps the decimal separator a dot so it cannot clash with
    // the commas.
    line = String.format(Locale.US, "%d, %s %.20f", getRelativeTimeStamp(), dataType, e.data);
    return line;
  }

  public synchronized void logData(USSPlotEvent e){
    logWrite(dataString(e));
  }
}

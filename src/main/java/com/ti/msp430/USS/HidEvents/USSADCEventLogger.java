package com.ti.msp430.USS.HidEvents;

import com.ti.msp430.Common.StaticInfo;
import com.ti.msp430.USS.Application.Application;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Logging class for the USS ADC data.
 *
 */
public class USSADCEventLogger extends DataEventLogger {

    @Override
    protected synchronized String getLogHeader() {
        // The column count must match every row from dataString. Both read freqSweepOn separately,
        // so the flag must not change between writing the header and writing the rows.
        String  dataChanNames = "TimeStamp(ms), index, UPS, TimeStamp(ms), index, DNS";
        if (Application.appinstance().freqSweepOn()) {
            dataChanNames += ", Frequency";
        }

        return dataChanNames;
    }

    /**
     * Formats a capture as log rows. The first half of the list holds the
     * upstream packets, the second half the matching downstream packets.
     * @param packet captured events
     * @return returns the data in a string ready for logging
     */
    public synchronized String dataString(ArrayList<USSADCEvent> packet) {
        // Entry k is paired with entry k + size/2. With an odd size the last entry is ignored; for
        // example, 5 events pair (0,2) and (1,3). Every event needs non-null data, which the
        // four-argument constructor leaves null.
        String  curRow = "";
        boolean fOn = Application.appinstance().freqSweepOn();

        int i = 0;

        //No data was added, return blank list
        if (packet.size() == 0)
            return "";

        USSADCEvent upsPacket = packet.get(0);
        USSADCEvent dnsPacket = packet.get(0);
        // Find the first packet with id 193, if any
        for (int k = 0; k < packet.size(); k++) {
            dnsPacket = packet.get(k);
            if (dnsPacket.id == USSHidInterface.CMD_PLOT_DNS_ADC_CAP) break;
        }
        // Every row uses these two timestamps, not each packet's own. If no event has the matching
        // id, dnsPacket is the last event.
        long upsTime = upsPacket.time;
        long dnsTime = dnsPacket.time;
            //split down middle of packet
            for (int k = 0; k < (packet.size() / 2); k++) {
                int upsPktEntry = k;
                int dnsPktEntry = k + (packet.size() / 2);

            // The length check runs only when the upstream packet has samples. Any mismatch
            // discards the whole capture.
            for (int j = 0; j < packet.get(upsPktEntry).data.length; j++) {
                if (packet.get(dnsPktEntry).data.length != packet.get(upsPktEntry).data.length) {
                    if (StaticInfo.getDebug() >=1 ) 
                        System.err.println("Irregular packet size at log time. Ignoring " + packet.size() + " packets");
                    Application.adcErrorCount +=packet.size();
                    return "";
                    
                }
                //Turn the data into the format for usage in the file
                curRow += upsTime + ", " + i + ", " + packet.get(upsPktEntry).data[j] + ", ";
                curRow +=  dnsTime + ", " + i++ + ", " + packet.get(dnsPktEntry).data[j];
                
                // Locale.US keeps a decimal point, so the value adds no extra comma to the row.
                if(fOn)
                    curRow += ", " + String.format(Locale.US, "%.2f", packet.get(upsPktEntry).frequency);          
                curRow += "\n";
            }
            }
        //Strip off the last newline character
        int rowLength = Math.max(0, curRow.length() - 1);
        curRow = curRow.substring(0, rowLength);

        return curRow;
    }

    /** Writes the capture to the log.
     */
    public synchronized void logData(ArrayList<USSADCEvent> packet) {
        logWrite(dataString(packet));
    }

    
}

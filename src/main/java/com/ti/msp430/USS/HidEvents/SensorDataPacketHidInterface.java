package com.ti.msp430.USS.HidEvents;

import com.ti.msp430.Common.StaticInfo;
import com.ti.msp430.USS.Application.Application;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Specializes the HID interface for USS sensor data packets.
 * 
 */
public class SensorDataPacketHidInterface extends USSHidInterface 
{
    // /////////////////////////////////////////////////////////////////////////////////////////
    // BEGIN: Thread functions
    // /////////////////////////////////////////////////////////////////////////////////////////
    public SensorDataPacketHidInterface() 
    {
        // The interface and PID are assigned after super(), so they replace any values the base
        // constructor set.
        super();
        DEFAULT_INTERFACE = 0;
        
        setPid(2405);
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // Functions to connect and disconnect from HID interface and
    // execute the defined Thread functions.
    // /////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean connect() 
    {
        // The reader thread is started only once the connection is open. A failed open returns
        // false and starts nothing.
        if(!openConnection())
        {
            return false;
        }

        return startThread();
    }

    @Override
    public boolean disconnect() 
    {
        return super.disconnect();
    }
    
    @Override
    public void fireUnableToReadEvent()
    {
        super.fireUnableToReadEvent();
        
        // After the base handling, the application is marked disconnected and all panels refresh.
        Application.appinstance().setHidConnectionStatus(false);
        Application.appinstance().updateAllPanels();
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // END: Thread functions
    // /////////////////////////////////////////////////////////////////////////////////////////

    // //////////////////////////////////////////////////////////////////////////////////////////
    // BEGIN: Functions to parse received bytes
    // //////////////////////////////////////////////////////////////////////////////////////////
    private void processReceivedCmd() 
    {
        // Create a copy of the cmdBuf
        int[] currentCmdBuf = new int[cmdIndex];
        // cmdBuf is reused for every packet, so handlers get a copy of its first cmdIndex entries.
        // That is the whole packet minus the two checksum bytes, with the GUI ID at index 0, the
        // command at 1 and read/write at 2.
        System.arraycopy(cmdBuf, 0, currentCmdBuf, 0, cmdIndex);

        // Get the command type from the second byte
        cmdType = currentCmdBuf[1];

        // Set the priority for this thread to high
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY - 1);

        // Print the received packet in debug mode
        if(StaticInfo.getDebug() >= 1) 
        {

            String rxpacket = "RX --> ";
            for(int i = 0; i < currentCmdBuf.length; i++) 
            {
                rxpacket += String.format(" 0x%02X", currentCmdBuf[i]);
            }
            
            // Error commands are not echoed in debug mode.
            if (!isErrorCommand(cmdType))
                System.err.println(rxpacket);
        }

        // The first matching test wins, so this order decides which handler gets a command type
        // that more than one test accepts.
        if(isConfigCommand(cmdType)) 
        {
            processConfigCommand(currentCmdBuf);
        } else if(isADCPlotCommand(cmdType)) 
        {
            processADCCommand(currentCmdBuf);
        } else if(isADCStartStopCommand(cmdType)) 
        {
            processADCStartStopCommand(currentCmdBuf);
        } else if(isErrorCommand(cmdType)) 
        {
            processErrorPackage(currentCmdBuf);
        } else if(cmdType == CMD_REQ_APP_VERSION) 
        {
            updateDevice(currentCmdBuf);
        } else if(isPlotCommand(cmdType)) 
        {
            processPlotCommand(currentCmdBuf);
        } else if(isCalibrationCommand(cmdType)) 
        {
            processCalibrationCommand(currentCmdBuf);
        } else 
        {
            System.err.println("No command found for " + cmdType);
        }
    }

    @Override
    public void fireByteReceivedEvent(byte[] bytes) 
    {
        super.fireByteReceivedEvent(bytes);
        
        // At least four bytes are needed: the ID and command bytes plus the two checksum bytes.
        if(bytes == null || bytes.length <= 3) 
        {
            return;
        }

        int byteCount;
        int cmdCount;
        if(bytes[0] == DESIGN_CENTER_GUI_ID) 
        {
            int rxchecksum = 0;
            int sentchecksum = 0;
            int rxlsb = 0;
            int rxmsb = 0;
            cmdCount = 0;

            // Integers range from 0 to 255 but a byte will contain -128 to 127
            // so this command does the necessary translation. At the end of the 
            // translated, you should always treat bytes received from the HID
            // device as an unsigned integer.
            int length = bytes.length;

            String rxpacket = "RX --> ";

            byteCount = 0;
            int lsb = bytes[byteCount + 1] & 0x00FF;
            int msb = bytes[byteCount + 2] & 0x00FF;

            byteCount = 0;
            // cmdIndex restarts at 0 so that each packet fills cmdBuf from the start.
            cmdIndex = cmdCount = 0;

            // Every byte except the last two, including the ID byte, is copied and added to the
            // checksum.
            while(byteCount < length - 2) 
            {
                // Always remember to translate byte values into unsigned integers
                int intValue = bytes[byteCount] & 0x00FF;

                // Command Index should be reset each time a new command
                // is received from the HID device.
                cmdBuf[cmdIndex] = intValue;
                cmdIndex++;
                byteCount++;
                rxchecksum = rxchecksum + intValue;

                rxpacket += String.format(" 0x%02X", intValue);
            }

            // Get the checksum bytes
            rxpacket += String.format(" 0x%02X", bytes[byteCount] & 0x00FF);
            rxpacket += String.format(" 0x%02X", bytes[byteCount + 1] & 0x00FF);
            
            if (rxpacket.contains("0x9A"))
            {
            }

            // The checksum trails the body, low byte first. Example: a body summing to 291
            // (0x0123) must end with 0x23 then 0x01. The sum is not truncated, so it can only
            // match while it stays within 16 bits.
            rxmsb = (bytes[byteCount + 1] & 0x00FF) << 8;
            rxlsb = bytes[byteCount] & 0x00FF;
            sentchecksum = rxmsb + rxlsb;
            
            if(rxchecksum == sentchecksum) 
            {
                processReceivedCmd();
            } else 
            {
                System.err.println("Checksum did not match calc: " + rxchecksum + " sent: " + sentchecksum);
            }
        }
    }
    
    // Process Plotting command
    // Plotting get commands currently used in the slave
    // define CMD_PLOT_GET_VFR_TARGET 0xB0       // get the VFR target
    // define CMD_PLOT_GET_VFR_ACTUAL 0xB1       // get the VFR actual value
    // define CMD_PLOT_GET_ALPHA      0xB2       // get the run time alpha value
    // define CMD_PLOT_GET_CONTROL    0xB3       // get the control to match resulting digital control
    protected void processPlotCommand(int[] cmdArr) 
    {
        USSPlotEvent event = new USSPlotEvent();
        
        // Get the systemTime for the data packet. 
        //  This is now the old way of getting the time it is kept here for now
        event.setSystemTime();
        
        // This is actually relative to the RX parser not the system time, though it may be close
        event.time = (System.currentTimeMillis() - Application.APP_START_TIME);
        
        // Set the sample id (VFRTarget, VFRActual, alpha, control)
        event.id = cmdArr[1];
        
        // Set the read or write information
        event.rw = cmdArr[2];

        
        // Four payload bytes from index 3, least significant first, become one 32-bit pattern.
        // Each byte is padded to 8 binary digits and prepended, so the last byte ends up most
        // significant.
        int payloadSize = 4;
        byte oneByte = 0x00;
        String byteString = "";
        String output = "";
        float data = 0;
        int byteSize = 8;
        
        for(int i = 3; i < payloadSize + 3; i++) 
        {
            oneByte = (byte) cmdArr[i];
            byteString = String.format("%s", Integer.toBinaryString(oneByte & 0xFF));
            byteString = byteString.replace(' ', '0');
            
            int newLen = byteString.length();            
            while(newLen != byteSize)
            {
                byteString = '0' + byteString;
                newLen = byteString.length();
            }
            
            output = byteString + output;
        }

        // Only these two ids set plotterID; CMD_PLOT_ADV_DEBUG reads it from the byte right after
        // the float. Other ids keep the default.
        if (event.id == CMD_PLOT_DEBUG)
        {
            event.plotterID = 1;
        }
        else if (event.id == CMD_PLOT_ADV_DEBUG)
        {
            event.plotterID = cmdArr[7];
        }
        
        // BigInteger parses patterns with the top bit set, which Integer.parseInt would reject,
        // and intValue keeps the bits. Example: 0x00 0x00 0x80 0x3F gives 0x3F800000, which is
        // 1.0f.
        data = Float.intBitsToFloat(new BigInteger(output, 2).intValue());
        event.data = data;
        event.logData();
        
        // Ids from CMD_PLOT_DELTA_TOF to CMD_PLOT_VOLUME_FLOW_RATE inclusive go to the plot queue;
        // all others go to the debug queue.
        if (event.id < CMD_PLOT_DELTA_TOF || event.id > CMD_PLOT_VOLUME_FLOW_RATE)
        {
            USSDebugQueue.put(event);
        }
        else
        {
            USSPlotQueue.put(event);
        }
    }
    
    /**
     * Reads four bytes from index i, least significant first, and reverses them for ByteBuffer's
     * default big-endian order. Example: 0x00 0x00 0x80 0x3F at i gives 1.0f. Requires i + 3 to be
     * within the array.
     */
    protected float getFloatValue(int[] cmdArr, int i)
    {
        byte[] bytes = new byte[4];
        for (int j=0; j<4; j++,i++)
        {
            bytes[3-j] = (byte)cmdArr[i];
        }
        return ByteBuffer.wrap(bytes).getFloat();
    }
    
    protected void processCalibrationCommand(int[] cmdArr) 
    {
        USSCalibrationEvent event = new USSCalibrationEvent();
        
        // Get the event ID ( = CMD number)
        // Calibration commands handled here
        // 0xD0 CMD_CALIB_REQ_CALIBRATION_CONFIG
        // 0xD1 CMD_CALIB_MAXIMUM_VFR
        // 0xD2 CMD_CALIB_LINEAR_CONST
        // 0xD3 CMD_CALIB_DEVICE_ACK
        event.id = cmdArr[1];
        
        // Set the read or write information
        event.rw = cmdArr[2];

        // The byte layout differs per id. Ids not listed here are queued with only id and rw set.
        if (event.id == CMD_CALIB_REQ_CALIBRATION_CONFIG)
        {
            event.range = cmdArr[3];
            event.data = cmdArr[4];
            
            StaticInfo.debug("[CALIBRATION] RX CMD_CALIB_REQ_CALIBRATION_CONFIG (CMD=" + String.format("0x%02X", cmdArr[1]) + ")", 1);
            StaticInfo.debug("              => Number of Ranges = " + event.range, 1);
            StaticInfo.debug("              => Calibration Mode = " + event.data + "\n", 1);
        }
        else if (event.id == CMD_CALIB_MAXIMUM_VFR)
        {
            event.data = this.getFloatValue(cmdArr, 3);
            
            StaticInfo.debug("[CALIBRATION] RX CMD_CALIB_MAXIMUM_VFR (CMD=" + String.format("0x%02X", cmdArr[1]) + ")", 1);
            StaticInfo.debug("              => maxVFR = " + event.data + "\n", 1);
        }
        else if (event.id == CMD_CALIB_LINEAR_CONST)
        {
            // Layout: range at 3, then alphaMin, slope and offset as floats at 4, 8 and 12, so the
            // packet needs at least 16 entries.
            event.range = cmdArr[3];
            event.alphaMin = this.getFloatValue(cmdArr, 4);
            event.slope = this.getFloatValue(cmdArr, 8);
            event.offset = this.getFloatValue(cmdArr, 12);
            
            StaticInfo.debug("[CALIBRATION] RX CMD_CALIB_LINEAR_CONST (CMD=" + String.format("0x%02X", cmdArr[1]) + ")" +
                                   "[range = " + event.range + "]", 1);
            StaticInfo.debug("              => alphaMin = " + event.alphaMin, 1);
            StaticInfo.debug("              => slope = " + event.slope, 1);
            StaticInfo.debug("              => offset = " + event.offset + "\n",1);
            
        }
        else if (event.id == CMD_CALIB_DEVICE_ACK)
        {
            event.data = cmdArr[3];
            
            StaticInfo.debug("[CALIBRATION] RX CMD_CALIB_DEVICE_ACK (CMD=" + String.format("0x%02X", cmdArr[1]) + ")", 1);
            StaticInfo.debug("              => Cmd ACK = " + String.format("0x%02X", ((int)event.data)) + "\n",1);
            
        }
        
        event.logData();
        USSCalibrationQueue.put(event);
    }
    
    // Queues an ADC start/stop event with the sample counts
    protected void processADCStartStopCommand(int[] cmdArr) 
    {
        // The command byte itself tells start from stop. Both sample counts are single bytes, from
        // 0 to 255.
        int startStopEvent = cmdArr[1];
        int nSamplesCollected = cmdArr[3];
        int nSamplesTotal = cmdArr[4];
        long eventTime = System.currentTimeMillis()-Application.APP_START_TIME;
        USSADCEvent event = new USSADCEvent(startStopEvent, nSamplesCollected, nSamplesTotal, eventTime);
        USSADCQueue.put(event);
    }
    
    // Decodes the signed 16 bit ADC samples of a packet and queues them
    protected void processADCCommand(int[] cmdArr) 
    { 
        // The packet must hold the header and two bytes for each announced sample
        if (cmdArr.length < 5 || 5 + cmdArr[3] * 2 > cmdArr.length)
        {
            System.err.println("ADC packet too short for sample count");
            return;
        }
        
        int id = cmdArr[1];
        int rw = cmdArr[2];
        // Layout: sample count at 3, total at 4, then two bytes per sample from index 5, low byte
        // first.
        int numberOfSamplesInPacket = cmdArr[3];
        // Total Samples only has valid meaning for Initialize and Stop commands
        int totalSamplesToCollect = cmdArr[4];
        
        byte oneByte = 0x00;
        String byteString = "";
        String output = "";
        
        int payloadSize = numberOfSamplesInPacket*2;
        int[] sampleArr = new int[numberOfSamplesInPacket];
        int data = 0;
        int byteSize = 8;
        int iSample = 0;
        
        // loop over size of two bytes
        for(int i = 5; iSample < payloadSize; iSample += 2) 
        {
            // i indexes the low byte while iSample counts payload bytes, so sample k sits at
            // cmdArr[5 + 2k] and lands in sampleArr[k].
            oneByte = (byte) cmdArr[i];
            byteString = String.format("%s", Integer.toBinaryString(oneByte & 0xFF));
            byteString = byteString.replace(' ', '0');
            
            int newLen = byteString.length();            
            while(newLen != byteSize)
            {
                // add left zeros
                byteString = '0' + byteString;
                newLen = byteString.length();
            }
            
            // get the high byte of the sample
            oneByte = (byte) cmdArr[i + 1];
            output = String.format("%s", Integer.toBinaryString(oneByte & 0xFF));
            output = output.replace(' ', '0');
            
            newLen = output.length();            
            while(newLen != byteSize)
            {
                // add left zeros
                output = '0' + output;
                newLen = output.length();
            }
            
            // combine the two bytes into one 16 bit number
            data = Integer.parseInt( output+byteString , 2 );
            
            // get the signed int from the unsigned
            if ( data < 32768 )
            {
                // positive number
                sampleArr[iSample/2] = data;
            }
            else
            {
                // negative number
                data = data & 0x7FFF;
                // Two's complement of a 16-bit value. Example: low 0x34 and high 0xFF give 65332;
                // masked to 32564, minus 32768, that gives -204.
                sampleArr[iSample/2] = -32768 + data;
            }
            
            // go to the two bytes for the next sample
            i = i+2;
        }
        
        USSADCEvent event = new USSADCEvent(id, rw, numberOfSamplesInPacket, sampleArr,System.currentTimeMillis()-Application.APP_START_TIME);
        // During a frequency sweep, the samples are tagged with the sweep panel's current
        // intermediate frequency.
        if (Application.appinstance().freqSweepOn()) event.setFrequency(Application.appinstance().getFreqSweepPanel().getIntermediateFreq());
        USSADCQueue.put(event);
    }

    // Process a 32 bit float value (least significant byte first)
    protected void processConfigCommand(int[] cmdArr) 
    {
        USSConfigEvent event = new USSConfigEvent();
        
        // Get the config id
        event.id = cmdArr[1];
        
        // Set the read or write information
        event.rw = cmdArr[2];
        
        // Decoded like processPlotCommand: CONFIG_PAYLOAD_BYTES bytes from index 3, least
        // significant first, reinterpreted as a float.
        int payloadSize = CONFIG_PAYLOAD_BYTES;
        byte oneByte = 0x00;
        String byteString = "";
        String output = "";
        float data = 0;
        int byteSize = 8;
        
        // loop over the 4 payload bytes
        for(int i = 3; i < payloadSize + 3; i++) 
        {
            oneByte = (byte) cmdArr[i];
            byteString = String.format("%s", Integer.toBinaryString(oneByte & 0xFF));
            byteString = byteString.replace(' ', '0');
            
            int newLen = byteString.length();            
            while(newLen != byteSize)
            {
                byteString = '0' + byteString;
                newLen = byteString.length();
            }
            
            output = byteString + output;
        }

        if (event.id == CMD_ADV_CALIBRATION_TABLE)
        {
            // For the advanced calibration table, the first payload byte is also kept as a status.
            // data is still decoded from all payload bytes.
            event.advCalibStatus = cmdArr[3];
        }
        data = Float.intBitsToFloat(new BigInteger(output, 2).intValue());
        event.data = data;
        event.time = (System.currentTimeMillis()-Application.APP_START_TIME);
        event.logData();
        USSConfigQueue.put(event);
    }

    public void processErrorPackage(int[] cmdArr) 
    {
        // Handle any error packages being received
        int errorType = cmdArr[3] & 0x00FF;
        
        // Only CMD_SHOW_ERROR packets are blocking. Any other packet with error type 0 is dropped.
        if (cmdArr[1] != CMD_SHOW_ERROR) {
            if (errorType == 0) {
                return;
            }
        }
        
        boolean isBlocking = false;
        if (cmdArr[1] == CMD_SHOW_ERROR) isBlocking = true;
        
        // Get the time so we can timestamp the errors
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd hh:mm a");
        Date date = new Date();
        String time = dateFormat.format(date);
        
        // During a sweep, a blocking packet only steers the sweep panel: error type 1 passes false
        // and any other value passes true. Outside a sweep, a blocking packet that arrives while
        // the panel's semaphore has no permits only releases one. No dialog appears in either
        // case.
        if (Application.appinstance().freqSweepOn() && isBlocking)
        {
            // Are we receiving a proceed to next range over blocking?
            boolean nextsweep = false;
            if (errorType == 1) nextsweep = true;
            Application.appinstance().notifyFreqSweepPanelProceed(!nextsweep);
            return;
        }
        else if (!Application.appinstance().freqSweepOn() && isBlocking && Application.appinstance().getFreqSweepPanel().getBlockingMessages().availablePermits() == 0)
        {
            // release if we need it to accept calibration settings/etc
            Application.appinstance().getFreqSweepPanel().getBlockingMessages().release();
            
            // this is likely a radio button or calibration setting message passing
            return;
        }
        
        // If it is blocking then display a dialog message to the user
        if (isBlocking)
        {
            // The dialog is shown only for blocking packets not consumed above, and nothing is
            // queued for them.
            int msgcode = cmdArr[5]&0x00FF;
            boolean default_calib = true;
            // the message code is only valid when followed by 0x55
            if ((cmdArr[6]&0x00FF) != USSApplicationError.VALIDATION_CODE) default_calib = false;
            if (default_calib == false) msgcode = 0;
            Application.showDialog(errorType,msgcode);
            return;
        }
        
        // Generate an error event for the UI to display
        USSLibraryErrorEvent event = new USSLibraryErrorEvent();
        
        // Non-blocking errors are queued with the lookup text, a time in ms relative to
        // application start, and a wall-clock stamp in 12-hour format.
        event.id = errorType;
        event.errorMessage = event.errorLookup.get(event.id);
        event.affectedSet = event.getErrorType(event.id);
        event.time = (System.currentTimeMillis()-Application.APP_START_TIME);
        event.timeHeader = time;
        event.logData();
        USSErrorQueue.put(event);
    }
    // //////////////////////////////////////////////////////////////////////////////////////////
    // END: Functions to parse received bytes
    // //////////////////////////////////////////////////////////////////////////////////////////

    protected void updateDevice(int[] cmdArr) 
    {
        String deviceDisplay = "";
        String hardwareDisplay = "";
        Application.setHIDStartup(true);
        
        // Layout: application mode at 3, device id at 4, hardware id at 5.
        int mode = cmdArr[3];
        // Update the Application type from the device
        Application.appinstance().setApplicationType(mode);

        int deviceId = cmdArr[4];
        int hardwareId = cmdArr[5];

        String evm = "Evaluation Module";
        String lp = "LaunchPad";

        // Modes other than 0 and 1 leave the water-mode setting unchanged, but they are still
        // passed to setApplicationType.
        switch(mode) 
        {
            case 0:
                Application.appinstance().setShowWaterMode(false);
                break;
            case 1:
                Application.appinstance().setShowWaterMode(true);
                break;
            default:
                break;
        }

        // Display materials specific to the firmware code being used
        switch(deviceId) 
        {
            case 0:
                deviceDisplay = "MSP430FR6047";
                break;
            case 1:
                deviceDisplay = "MSP430FR5994";
                break;
            case 2:
                deviceDisplay = "MSP430FR6043";
                break;
            default:
                break;
        }

        switch(hardwareId) 
        {
            case 0:
                hardwareDisplay = evm;
                break;
            case 1:
                hardwareDisplay = lp;
                break;
            default:
                break;
        }

        // Unknown device or hardware ids leave the display strings empty. These are still stored
        // and shown in the status text.
        Application.appinstance().setDevice(deviceDisplay);
        Application.appinstance().setHardware(hardwareDisplay);

        String statusString = "HID connected to " + deviceDisplay + " on " + hardwareDisplay;

        Application.setStatus(statusString);
        Application.appinstance().updateAllPanels();
    }

}

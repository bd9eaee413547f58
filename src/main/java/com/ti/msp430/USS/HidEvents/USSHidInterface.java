/*
 * Defines the command codes exchanged with a device over HID, sorts those codes into groups, and
 * builds and sends outgoing frames through the inherited sendData. Every frame built here has the
 * same shape: byte 0 is the GUI ID 4, byte 1 the command code, byte 2 the read/write flag, then a
 * payload, then two trailing checksum bytes. The checksum is the unsigned sum of all earlier
 * bytes, stored low byte first. Incoming reports arrive through fireByteReceivedEvent, which
 * copies each byte into the shared cmdBuf, overwriting the previous report. A failed read clears
 * the application's HID connection flag instead.
 */
package com.ti.msp430.USS.HidEvents;

import com.ti.msp430.Common.StaticInfo;
import com.ti.msp430.HidManagement.HidInterface;
import com.ti.msp430.USS.Application.Application;

import java.nio.ByteBuffer;

public class USSHidInterface extends HidInterface {
    
    /**
     * Always written into byte 0 of every outgoing frame.
     */
    public static final int DESIGN_CENTER_GUI_ID = 4;

    
    /**
     * Capacity of cmdBuf; a received report longer than this makes fireByteReceivedEvent throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int MAX_CMD_SIZE = 32768;
    public static final int ERROR_CMD = 0xFFFF;

    /**
     * Holds the most recent received report as unsigned values 0 to 255; each call to
     * fireByteReceivedEvent overwrites it from index 0, so any reader must finish before the next
     * report arrives.
     */
    protected int cmdBuf[] = new int[MAX_CMD_SIZE];
    protected int cmdIndex = 0;
    /**
     * Starts as ERROR_CMD until the first report sets it from that report's byte 1.
     */
    protected int cmdType = ERROR_CMD;

    
    // Data types
    public static final int UINT8_TYPE = 1;
    /**
     * These values are what getConfigPayloadSize returns for each config command.
     */
    public static final int UINT16_TYPE = 2;
    public static final int INT32_TYPE = 4;
    public static final int FLOAT_TYPE = 40;
    
    // Commands from PC
    public static final int CMD_GAP_PULSE_START_AND_ADC_CAP = 0x80;
    public static final int CMD_NUM_PULSES = 0x81;
    public static final int CMD_GAP_UPS_DOWN = 0x82;
    public static final int CMD_GAP_UPS_UPS = 0x83;
    public static final int CMD_GAIN_CONTROL = 0x84;
    public static final int CMD_METER_CONST = 0x85;
    public static final int CMD_XT2_FREQ = 0x86;
    public static final int CMD_ADC_SAMP_FREQ = 0x87;
    public static final int CMD_SIG_SAMP_FREQ = 0x88;
    
    public static final int CMD_ADC_SAMP_PULSE = 0x89;
    
    public static final int CMD_DELTA_TOF_OFFSET = 0x8A;
    public static final int CMD_ABS_TOF_ADD_DELAY = 0x8B;
    public static final int CMD_CAPTURE_DUR = 0x8C;

    public static final int CMD_CONT_ADC_CAP = 0x8D;
    public static final int CMD_FREQ_SWEEP_SEL  = 0x8E;
    public static final int CMD_COMP_OPT  = 0x8F;
    public static final int CMD_ENV_CROSSING_THRESHOLD  = 0x90;
    public static final int CMD_NEG_RANGE_DELTA_TOF  = 0x91;
    public static final int CMD_POS_RANGE_DELTA_TOF  = 0x92;
    public static final int CMD_ABS_TOF_SEARCH_RANGE  = 0x93;
    public static final int CMD_POS_RANGE_ABSOLUTE_TOF  = 0x94;
    
    public static final int CMD_SET_LPH_GPM = 0x95;
    public static final int CMD_REQ_UPDATE = 0x96;
    public static final int CMD_REQ_PLOT_UPDATE = 0x97;

    public static final int CMD_REQ_ADC_UPDATE = 0x98;
    public static final int CMD_REQ_APP_VERSION = 0x99;
    public static final int CMD_REQ_ERROR_PACKAGE = 0x9A;
    public static final int CMD_SEND_F1_F2 = 0x9B;
    public static final int CMD_IDENTIFY_F2 = 0x9B2;
    public static final int CMD_SEND_PATTERN = 0x9C;
    public static final int CMD_SHOW_ERROR = 0x9D;
    public static final int CMD_START_PGA_BIAS = 0x9E;
    public static final int CMD_SEND_PARAM_6 = 0x9F;
    public static final int CMD_ADV_CALIBRATION_TABLE = 0xA0;
    public static final int CMD_INTRPL_CORR_TABLE_SIZE = 0xA1;
    public static final int CMD_DEVICE_ID = 0xA2;
    public static final int CMD_BOARD_ID = 0xA3;

    // Commands TO PC... 
    public static final int CMD_PLOT_DELTA_TOF = 0xB0;
    public static final int CMD_PLOT_ABSOLUTE_TOF_UPS = 0xB1;
    public static final int CMD_PLOT_ABSOLUTE_TOF_DOWN = 0xB2;
    public static final int CMD_PLOT_VOLUME_FLOW_RATE = 0xB3;
    public static final int CMD_ADC_UPS_CAP_START_STOP = 0xB4;
    public static final int CMD_ADC_DNS_CAP_START_STOP = 0xB5;
    public static final int CMD_PLOT_DEBUG = 0xB6;
    public static final int CMD_PLOT_ADV_DEBUG = 0xB7;

    // Commands to PC for waveform data
    public static final int CMD_PLOT_UPS_ADC_CAP = 0xC0;
    public static final int CMD_PLOT_DNS_ADC_CAP = 0xC1;
    
    public static final int CMD_CALIB_LENGTH = 0x16;
    public static final int CMD_CALIB_REQ_CALIBRATION_CONFIG = 0xD0; // Calibration request config
    public static final int CMD_CALIB_MAXIMUM_VFR = 0xD1; // Calibration maximum VFR
    public static final int CMD_CALIB_LINEAR_CONST = 0xD2; // Calibration linear constants
    public static final int CMD_CALIB_DEVICE_ACK = 0xD3; // Calibration Device update acknowledge
    
    // Configuration commands values
    public static final int READ_CMD = 0x00;
    public static final int WRITE_CMD = 0x01;
    
    // Table status
    public static final int TABLE_DISABLE = 0x00;
    public static final int TABLE_ENABLE = 0x01;
    public static final int TABLE_INVALID = 0xFF;
    
    public static final int CONFIG_PAYLOAD_BYTES = 4;
    public static final int PLOTTING_PAYLOAD_BYTES = 8;
    
    public USSHidInterface() {
        super();
    }
    

    /**
     * Checks whether a given command is a config command
     */
    public static boolean isConfigCommand(int cmd) {
        // Accepts 0x80 to 0x95, 0x9B to 0x9C, 0x9E to 0xA1, and 0x9B2. Codes 0x96 to 0x9A, 0x9D,
        // 0xA2 and 0xA3 fall outside every range, so each returns false.
        if ((cmd >= CMD_GAP_PULSE_START_AND_ADC_CAP && cmd <= CMD_SET_LPH_GPM)
                || (cmd >= CMD_SEND_F1_F2 && cmd <= CMD_SEND_PATTERN)
                || (cmd >= CMD_START_PGA_BIAS && cmd <= CMD_INTRPL_CORR_TABLE_SIZE)
                || (cmd == CMD_IDENTIFY_F2))
            return true;
        return false;
    }

    /**
     * Checks whether a given command is a plot command
     */
    public static boolean isPlotCommand(int cmd) {
        // Accepts 0xB0 to 0xB3 plus 0xB6 and 0xB7. The ADC start/stop codes 0xB4 and 0xB5 lie
        // between them and are left to isADCStartStopCommand.
        if ((cmd >= CMD_PLOT_DELTA_TOF && cmd <= CMD_PLOT_VOLUME_FLOW_RATE) 
                || cmd == CMD_PLOT_DEBUG 
                || cmd == CMD_PLOT_ADV_DEBUG)
            return true;
        return false;
    }
    
    /**
     * Checks whether a given command is a calibration command
     */
    public static boolean isCalibrationCommand(int cmd) {
        // Covers 0xD0 to 0xD3. CMD_CALIB_LENGTH (0x16) sits outside this range because it is a
        // frame length, not a command code.
        return (cmd >= CMD_CALIB_REQ_CALIBRATION_CONFIG && cmd <= CMD_CALIB_DEVICE_ACK);
    }
    /**
     * Checks whether a given command is a ADC plot command
     */
    public static boolean isADCPlotCommand(int cmd) {
        // Covers only the two waveform codes, 0xC0 for upstream and 0xC1 for downstream.
        return (cmd >= CMD_PLOT_UPS_ADC_CAP && cmd <= CMD_PLOT_DNS_ADC_CAP);
    }

    /**
     * Checks whether a given command is a ADC Start Stop command
     */    
    public static boolean isADCStartStopCommand(int cmd) {
        return (cmd == CMD_ADC_UPS_CAP_START_STOP || cmd == CMD_ADC_DNS_CAP_START_STOP);
    }

    /**
     * Checks whether a given command is a error command
     */
    public static boolean isErrorCommand(int cmd) {
    	return (cmd == CMD_SHOW_ERROR || cmd == CMD_REQ_ERROR_PACKAGE);
    }
    
    /**
     * Checks whether a given command is a advanced command
     */
    public static boolean isAdvancedCommand(int cmd) {
    	// Accepts 0x8D to 0x94, plus 0x9E and 0x9F. Every command in this group is also a config
    	// command and maps to INT32_TYPE in getConfigPayloadSize.
    	return ((cmd >= CMD_CONT_ADC_CAP && cmd <=
                 CMD_POS_RANGE_ABSOLUTE_TOF) || (cmd == CMD_START_PGA_BIAS)
                 || cmd == CMD_SEND_PARAM_6);
    }    
    
    /**
     * Returns the payload size of a given config command, or -1 if unknown
     */
    public static int getConfigPayloadSize(int cmd) {
        // The value stays -1 for any code without a case below, such as the plot and calibration
        // codes. The method then logs the code to stderr and returns -1, so callers must check for
        // a negative result.
        int size = -1;
        
        switch (cmd) {
            case CMD_GAP_PULSE_START_AND_ADC_CAP:
                size = UINT16_TYPE;
                break;
            case CMD_NUM_PULSES:
                size = UINT16_TYPE;
                break;
            case CMD_GAP_UPS_DOWN:
                size = UINT16_TYPE;
                break;
            case CMD_GAP_UPS_UPS:
                size = UINT16_TYPE;
                break;
            case CMD_GAIN_CONTROL:
                size = UINT16_TYPE;
                break;
            case CMD_METER_CONST:
                // This case returns FLOAT_TYPE (40), not a byte count, so the return value is a
                // type code to be compared against the *_TYPE constants.
                size = FLOAT_TYPE;
                break;
            case CMD_XT2_FREQ:
                size = UINT16_TYPE;
                break;
            case CMD_ADC_SAMP_FREQ:
                size = UINT16_TYPE;
                break;
            case CMD_SIG_SAMP_FREQ:
                size = UINT16_TYPE;
                break;        
            case CMD_ADC_SAMP_PULSE:
                size = UINT8_TYPE;
                break;        
            case CMD_DELTA_TOF_OFFSET:
                size = INT32_TYPE;
                break;        
            case CMD_ABS_TOF_ADD_DELAY:
                size = INT32_TYPE;
                break;        
            case CMD_CAPTURE_DUR:
                size = UINT16_TYPE;
                break;
            case CMD_CONT_ADC_CAP:
                size = INT32_TYPE;
                break;
            case CMD_FREQ_SWEEP_SEL:
                size = INT32_TYPE;
                break;            
            case CMD_COMP_OPT:
                size = INT32_TYPE;
                break;            
            case CMD_ENV_CROSSING_THRESHOLD:
                size = INT32_TYPE;
                break;            
            case CMD_NEG_RANGE_DELTA_TOF:
                size = INT32_TYPE;
                break;            
            case CMD_POS_RANGE_DELTA_TOF:
                size = INT32_TYPE;
                break;            
            case CMD_ABS_TOF_SEARCH_RANGE:
                size = INT32_TYPE;
                break;            
            case CMD_POS_RANGE_ABSOLUTE_TOF:
                size = INT32_TYPE;
                break;    
            case CMD_SET_LPH_GPM:
                size = UINT8_TYPE;
                break;
            case CMD_REQ_UPDATE:
                size = UINT8_TYPE;
                break;    
            case CMD_REQ_PLOT_UPDATE:
                size = UINT8_TYPE;
                break;
            case CMD_REQ_ADC_UPDATE:
                size = UINT16_TYPE;
                break;
            case CMD_REQ_APP_VERSION:
                size = UINT16_TYPE;
                break;
            case CMD_REQ_ERROR_PACKAGE:
                size = UINT16_TYPE;
                break;
            case CMD_SEND_F1_F2:
                size = INT32_TYPE;                    
                break;    
            case CMD_SEND_PATTERN:
                size = UINT16_TYPE;
                break;
            case CMD_SHOW_ERROR:
                size = UINT16_TYPE;
                break;                                            
            case CMD_START_PGA_BIAS:
                size = INT32_TYPE;                    
                break;    
            case CMD_SEND_PARAM_6:
                size = INT32_TYPE;                    
                break;    
            case CMD_ADV_CALIBRATION_TABLE:
                size = UINT8_TYPE;
                break;
            default:
                break;
        }
        if(size == -1)
            System.err.println("Couldn't find size associated with cmd " + cmd);
        return size;
    }

    /**
     * Process Unable to read HID event
     */
    @Override
    public void fireUnableToReadEvent() {
        // A failed read changes no buffer state here. It only marks the shared application
        // instance as disconnected.
        Application.appinstance().setHidConnectionStatus(false);
    }    
    
    /**
     * Sends a command to the hardware
     */
    public void changeUpdateStatus(int cmd, int data) {
        // The frame is 9 bytes: 3 header bytes, 4 payload bytes and 2 checksum bytes. For example,
        // cmd 0x96 with data 1 gives bytes 04 96 01 01 00 00 00, a sum of 156 (0x9C), so bytes 7
        // and 8 are 0x9C and 0x00.
        int size = CONFIG_PAYLOAD_BYTES + 5;
        byte bArray[] = new byte[size];

        bArray[0] = DESIGN_CENTER_GUI_ID;
        bArray[1] = (byte) cmd;
        bArray[2] = WRITE_CMD;
        // Only the low 8 bits of data are sent; the rest of the 4-byte payload is zeroed below.
        // For example, data 0x1234 goes out as 0x34.
        bArray[3] = (byte) (data >> 0);
        
        // Fill out remaining bytes with 0.
        for (int k=4; k<(CONFIG_PAYLOAD_BYTES+3);k++)
            bArray[k]= (byte) 0;
        
        // The sum covers bytes 0 to 6. At most 7 × 255 = 1785, it cannot overflow a short.
        short checksum = 0;
        for(int k=0;k<(size-2);k++)
            checksum += (bArray[k]& 0xFF);        
       
        // convert checksum to 2 bytes .. 
        ByteBuffer bb = ByteBuffer.allocate(2);
        // ByteBuffer writes big-endian, so index 1 holds the low byte. Copying index 1 first puts
        // the checksum on the wire low byte first.
        bb.putShort(checksum); 
        bArray[size-2] = bb.get(1);
        bArray[size-1] = bb.get(0);

        StaticInfo.debug("[CONFIG] TX CMD=" + String.format("0x%02X", cmd) + " Data " + data, 1);
        sendData(bArray);
    }

    /**
     * Stores a float into the byte array at offset, least significant byte first
     */
    private void storeByteArray(float f, byte b[], int offset) {
        // Float.SIZE/8 is 4. The buffer is big-endian, so bytes[0] is the most significant byte of
        // the IEEE 754 bit pattern.
        ByteBuffer dbuf = ByteBuffer.allocate(Float.SIZE/8);
        dbuf.putFloat(f);
        byte[] bytes = dbuf.array(); 
        int indexb = 0;
        // The loop runs four times and writes the source bytes in reverse order, giving
        // little-endian output. For example, 1.0f (0x3F800000) fills b[offset..offset+3] with 00
        // 00 80 3F. The caller must leave at least offset+4 bytes in b.
        for (int k=offset,input_float_index=Float.SIZE/8-1; k<offset+4; k++, input_float_index--) {
            b[offset+input_float_index] = bytes[indexb++];
        }        
    }
    
    /**
     * Sends Calibration Config request to the hardware
     */
    public void sendReadReqCalibConfig() {
        // Calibration frames are 22 bytes (0x16): a 3-byte header, 17 payload bytes at indexes 3
        // to 19, and the checksum at indexes 20 and 21.
        int size = CMD_CALIB_LENGTH;
        byte bArray[] = new byte[size];
        
        bArray[0] = DESIGN_CENTER_GUI_ID;
        bArray[1] = (byte) CMD_CALIB_REQ_CALIBRATION_CONFIG;
        // A zero flag with an all-zero payload asks the device to report its calibration
        // configuration rather than change it.
        bArray[2] = (byte) 0; // NA - READ
        // Fill rest with 0
        for(int i = 3; i < bArray.length - 2; i++)
            bArray[i] = 0;
        
        // Compute Checksum
        short checksum = 0;
        // The sum covers at most 20 bytes of 255 each, 5100 in total, which fits in a short.
        for(int i = 0; i < bArray.length -2;i++)
            checksum += (bArray[i]& 0xFF);        
        
        // convert checksum to 2 bytes .. 
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.putShort(checksum); 
        bArray[bArray.length - 2] = bb.get(1);
        bArray[bArray.length - 1] = bb.get(0);

        StaticInfo.debug("[CALIBRATION] TX CMD_CALIB_REQ_CALIBRATION_CONFIG (CMD="+String.format("0x%02X", bArray[1])+")"+"", 1);
        
        sendData(bArray);
    }
    
    /**
     * Sends Calibration Config request to the hardware
     */
    public void sendWriteReqCalibConfig(int range, int status_table_0, int update_enable) {
        int size = CMD_CALIB_LENGTH;
        byte bArray[] = new byte[size];
        
        bArray[0] = DESIGN_CENTER_GUI_ID; // Peripheral ID
        bArray[1] = (byte) CMD_CALIB_REQ_CALIBRATION_CONFIG;
        bArray[2] = (byte) WRITE_CMD; // Write command
        
        // Each argument is cast to a byte, so only its low 8 bits are sent. Bytes 6 to 19 stay
        // zero.
        bArray[3] = (byte) range;
        bArray[4] = (byte) status_table_0;
        bArray[5] = (byte) update_enable;
        // Fill rest with 0
        for(int i = 6; i < bArray.length - 2; i++)
            bArray[i] = 0;
        
        // Compute Checksum
        short checksum = 0;
        // The sum covers bytes 0 to 19; the checksum is stored low byte first at indexes 20 and
        // 21, as in the other frames.
        for (int i = 0; i < bArray.length - 2; i++)
            checksum += (bArray[i]& 0xFF);        
        
        // convert checksum to 2 bytes .. 
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.putShort(checksum); 
        bArray[bArray.length - 2] = bb.get(1);
        bArray[bArray.length - 1] = bb.get(0);

        StaticInfo.debug("[CALIBRATION] TX CMD_CALIB_REQ_CALIBRATION_CONFIG (CMD="+String.format("0x%02X", bArray[1])+")",1);
        StaticInfo.debug("              => Update Enable = " + update_enable+"\n",1);
        
        sendData(bArray);
    }    
    
    /**
     * Sends the calibration maximum VFR to the hardware
     */
    public void sendCalibMaxVFR(float max_vfr) {
        // Layout: header, the float at indexes 3 to 6 in little-endian order, zeros at 7 to 19,
        // then the checksum.
        int size = CMD_CALIB_LENGTH;
        byte bArray[] = new byte[size];
        
        bArray[0] = DESIGN_CENTER_GUI_ID; // Peripheral ID
        bArray[1] = (byte) CMD_CALIB_MAXIMUM_VFR;
        bArray[2] = (byte) WRITE_CMD; // Write command
        // Store max_vfr in float value..
        storeByteArray(max_vfr, bArray, 3);
                                    
        // Fill rest with 0
        for(int i = 7; i < bArray.length - 2; i++)
            bArray[i] = 0;
        
        // Compute Checksum
        short checksum = 0;
        // The checksum is computed only after storeByteArray has filled the float bytes, so it
        // covers them. Reordering these steps would send a checksum that does not match the
        // payload.
        for (int i = 0; i < bArray.length - 2; i++)
            checksum += (bArray[i]& 0xFF);        
        
        // convert checksum to 2 bytes .. 
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.putShort(checksum); 
        bArray[bArray.length - 2] = bb.get(1);
        bArray[bArray.length - 1] = bb.get(0);

        StaticInfo.debug("[CALIBRATION] TX CMD_CALIB_MAXIMUM_VFR (CMD="+String.format("0x%02X", bArray[1])+")",1);
        StaticInfo.debug("              => Maximum VFR = " + max_vfr+"\n",1);
        
        sendData(bArray);
    }
    
    /**
     * Sends the calibration linear constants of a range to the hardware
     */
    public void sendCalibLinearConst(int range, float alphaMin, float slope, float offset) {
        // Layout: header, range at index 3, then alphaMin, slope and offset as little-endian
        // floats at indexes 4, 8 and 12, zeros at 16 to 19, then the checksum.
        int size = CMD_CALIB_LENGTH;
        byte bArray[] = new byte[size];
        
        bArray[0] = DESIGN_CENTER_GUI_ID; // Peripheral ID
        bArray[1] = (byte) CMD_CALIB_LINEAR_CONST;
        bArray[2] = (byte) WRITE_CMD; // Write command

        // Range for linear coefficients
        bArray[3] = (byte) range;
        
        // Store alphaMin, slope and Offset in float value...
        storeByteArray(alphaMin, bArray, 4);
        // Offsets step by 4 because each float takes four bytes, so the three values sit side by
        // side without overlapping.
        storeByteArray(slope, bArray, 8);
        storeByteArray(offset, bArray, 12);
                                    
        // Fill rest with 0
        for(int i = 16; i < bArray.length - 2; i++)
            bArray[i] = 0;
        
        // Compute Checksum
        short checksum = 0;
        // Sums the header, the range byte, all twelve float bytes and the zero padding.
        for (int i = 0; i < bArray.length - 2; i++)
            checksum += (bArray[i]& 0xFF);        
        
        // convert checksum to 2 bytes .. 
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.putShort(checksum); 
        bArray[bArray.length - 2] = bb.get(1);
        bArray[bArray.length - 1] = bb.get(0);

        StaticInfo.debug("[CALIBRATION] TX CMD_CALIB_LINEAR_CONST (CMD="+String.format("0x%02X", bArray[1])+")" +"[range = " + range +"]",1);
        StaticInfo.debug("              => alphaMin = " + alphaMin,1);
        StaticInfo.debug("              => slope = " + slope, 1);
        StaticInfo.debug("              => offset = " + offset + "\n", 1);

        sendData(bArray);
    }    
    
    
    /**
     * Overwrites cmdIndex, cmdType and the start of cmdBuf with the received report. Only the
     * first len entries of cmdBuf are refreshed, so entries past the report keep values from
     * longer earlier reports.
     */
    @Override
    public void fireByteReceivedEvent(byte[] bArray) {

        // A null report is ignored and leaves the previous report's state untouched.
        if(bArray == null)
            return;
        
        int len = bArray.length;

        String commandString = "";
        int val = 0;
        cmdIndex = 0;
        // Needs at least two bytes; a shorter array throws ArrayIndexOutOfBoundsException. The
        // byte is signed, so a code of 0x80 or above becomes negative here, for example 0xB0
        // becomes -80.
        cmdType = bArray[1];
        
        while (cmdIndex < len) {
            //get element to process with bitwise AND
            //Removes any messed-up bits and gets us the 8bit value
            val = (bArray[cmdIndex] & 0xFF);
            
            //Store element in command buffer
            cmdBuf[cmdIndex] = val;
            // After the loop, cmdIndex equals the report length and marks how many entries of
            // cmdBuf are current.
            cmdIndex++;
            commandString += String.format(" 0x%02X", val);
        }
    }
}

package com.ti.msp430.USS.HidEvents;

import com.ti.msp430.USS.Application.Application;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class simulates the Target device to debug and test the GUI. When every this
 * class is run, it fires events that emulate incoming data from the target device. Depending
 * on which test mode is passed into it, the events will contain different test
 * data packets.
 *     
 */
public class TargetSimulator implements Runnable {

    private SensorDataPacketHidInterface hidInterface;
    private String testMode;

    //For holding the various tests and mapping them to strings.
    private HashMap<String,byte[]> testMap;

    //Return values from the executeTest method to indicate completion status of test mode.
    private final int TEST_STATUS_COMPLETED    = 1;
    private final int TEST_STATUS_INVALID      = 2;
    private final int TEST_STATUS_IN_PROGRESS  = 3;

    public static final int WAVEFORM_PLOT_1_TEST = 1;

    /**
     * All test packets are built once here, before run() fires any of them. testMode must not be
     * null, because executeTest calls equals on it.
     */
    public TargetSimulator(Application theApplication, String testMode){
        this.hidInterface = theApplication.getHidInterface();
        this.testMode = testMode;
        initTestMap();
    }

    //Helper method for setting up the test map. Test map associates
    //a test name with the byte array that holds the test data.
    private void initTestMap(){
        // Keys must match the case labels in getTestArray exactly. A key with no matching case is
        // stored with a null value.
        testMap = new HashMap<>();
    	testMap.put("WAVEFORM_PLOT_1_TEST",getTestArray("WAVEFORM_PLOT_1_TEST"));
        testMap.put("WAVEFORM_ADV_PLOT_1_TEST",getTestArray("WAVEFORM_ADV_PLOT_1_TEST"));
        testMap.put("WAVEFORM_ADV_PLOT_2_TEST",getTestArray("WAVEFORM_ADV_PLOT_2_TEST"));
        testMap.put("WAVEFORM_ADV_PLOT_3_TEST",getTestArray("WAVEFORM_ADV_PLOT_3_TEST"));
        testMap.put("WAVEFORM_ADV_PLOT_4_TEST",getTestArray("WAVEFORM_ADV_PLOT_4_TEST"));
        
        testMap.put("CALIBRATION_READ_MCU_CONFIG_TEST_PT_1",getTestArray("CALIBRATION_READ_MCU_CONFIG_TEST_PT_1"));
        testMap.put("CALIBRATION_READ_MCU_CONFIG_TEST_PT_2",getTestArray("CALIBRATION_READ_MCU_CONFIG_TEST_PT_2"));
        testMap.put("CALIBRATION_READ_MCU_CONFIG_TEST_PT_3",getTestArray("CALIBRATION_READ_MCU_CONFIG_TEST_PT_3"));
        testMap.put("CALIBRATION_READ_MCU_CONFIG_TEST_PT_4",getTestArray("CALIBRATION_READ_MCU_CONFIG_TEST_PT_4"));
        testMap.put("CALIBRATION_READ_MCU_CONFIG_TEST",getTestArray("CALIBRATION_READ_MCU_CONFIG_TEST"));
    }

    //Helper method that gets a byte array from a bunch of integers, with a trailing checksum.
    private byte[] getByteArray(int[] bytearray){
        // Copies the low 8 bits of each int and appends a 16-bit sum of the unsigned bytes, low
        // byte first. Example: {0x04, 0xd0, 0x01, 0x05, 0x01} sums to 219 = 0x00DB, so 0xDB, 0x00
        // are appended. The short sum wraps modulo 65536.
        byte[] byteArray = new byte[bytearray.length + 2];
        short checksum = 0;
        int i = 0;
        for(i = 0; i < bytearray.length; ++i){
            byteArray[i] = (byte) bytearray[i];
            // The mask undoes sign extension, so a byte such as 0xd0 adds 208 rather than -48.
            checksum += byteArray[i] & 0x00ff;
        }
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.putShort(checksum);
        // ByteBuffer writes big-endian, so index 1 holds the low byte and index 0 the high byte.
        byteArray[i] = bb.get(1);
        byteArray[i+1] = bb.get(0);
        return byteArray;
    }

    /**
     * Given a float and the int array that is the data packet, add the float to
     * the packet.
     * @param f the float to be added to the packet
     * @param Packet the packet (as an int array)
     * @param start the index, start pos of the float within the packet int array
     */
    private void setFloat(float f, int[] Packet, int start) {
        // ByteBuffer is big-endian by default, and the loop below reverses it. Example: 10.0F is
        // 41 20 00 00 here and lands as 00 00 20 41 at start..start+3.
        byte buff[] = ByteBuffer.allocate(4).putFloat(f).array();
        // A float that would run past the end is dropped silently, and the packet is left
        // unchanged.
        if ((start + 4) > Packet.length) return;
        //translate from TI 4 byte float to Intel Byte order
        for (int i = 0; i < 4; i++) {
            // Bytes at or above 0x80 are stored as negative ints. The later 0xff masks and byte
            // casts recover them.
            Packet[start+i] = buff[3-i];
        }
    }

    /**
     * Update the checksum for the specified packet
     * @param Packet
     */
    private void updateCheckSum(int[] Packet) {
        // Sums every entry except the last two and writes the sum into those two, low byte first.
        // Any packet passed here must therefore end with two spare slots. Example for
        // READ_MCU_CFG_PT_1: 4+208+1+5+1 = 219, giving 0xDB, 0x00.
        short checksum = 0;
        for (int i = 0; i < Packet.length - 2; i++) {
            checksum += (Packet[i] & 0x00ff);
        }
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.putShort(checksum);
        Packet[Packet.length-2] = bb.get(1);
        Packet[Packet.length-1] = bb.get(0);
    }

    //Helper method that gets the byte array (test) for a given test based on the String always.
    private byte[] getTestArray(String test) {
        
        // define a set of packets and return the bytes representing those packets
        int[] Packet = null;
        
        // An unknown name leaves Packet null, and null is returned. Each case builds a fresh local
        // array, so setFloat and updateCheckSum never change shared data. A null name throws here.
        switch(test) {
                /*
                 * NOTE, for all new test packets create a new case with its associated packet data below. 
                 */
            case "WAVEFORM_PLOT_1_TEST":
                final int[] WF_PLOT_1 = { 0x04, 0xb6, // dataPktSize, updateFreq
                                          0x01, // numDisplayTimes
                                          0x00, 0x00, 0x00, 0x00 // upSample, dnSample
                                        };
                Packet = WF_PLOT_1;
                // Overwrites indices 3 to 6 with 00 00 20 41, the little-endian form of 10.0F. The
                // array has exactly 7 entries, so the float just fits.
                setFloat(10.0F, Packet, 3);
                break;
            case "WAVEFORM_ADV_PLOT_1_TEST":
                final int[] WF_ADV_PLOT_1 = { 0x04, 0xb7, // dataPktSize, updateFreq
                                          0x01, // numDisplayTimes
                                          0x00, 0x00, 0x00, 0x00, // upSample, dnSample
                                          0x01            // index integer   
                                        };
                Packet = WF_ADV_PLOT_1;
                // The float takes indices 3 to 6, and index 7 keeps its written value.
                setFloat(10.0F, Packet, 3);
                break;
            case "WAVEFORM_ADV_PLOT_2_TEST":
                final int[] WF_ADV_PLOT_2 = { 0x04, 0xb7, // dataPktSize, updateFreq
                                          0x01, // numDisplayTimes
                                          0x00, 0x00, 0x00, 0x00, // upSample, dnSample
                                          0x02            // index integer   
                                        };
                Packet = WF_ADV_PLOT_2;
                setFloat(15.0F, Packet, 3);
                break;
            case "WAVEFORM_ADV_PLOT_3_TEST":
                final int[] WF_ADV_PLOT_3 = { 0x04, 0xb7, // dataPktSize, updateFreq
                                          0x01, // numDisplayTimes
                                          0x00, 0x00, 0x00, 0x00, // upSample, dnSample
                                          0x03            // index integer   
                                        };
                Packet = WF_ADV_PLOT_3;
                setFloat(20.0F, Packet, 3);
                break;
            case "WAVEFORM_ADV_PLOT_4_TEST":
                final int[] WF_ADV_PLOT_4 = { 0x04, 0xb7, // dataPktSize, updateFreq
                                          0x01, // numDisplayTimes
                                          0x00, 0x00, 0x00, 0x00, // upSample, dnSample
                                          0x04            // index integer   
                                        };
                Packet = WF_ADV_PLOT_4;
                setFloat(25.0F, Packet, 3);
                break;
            case "CALIBRATION_READ_MCU_CONFIG_TEST_PT_1":
                final int[] READ_MCU_CFG_PT_1 = { 
                        0x04, // dataPktSize
                        0xd0, 0x01, // cmd
                        0x05, 0x01, // rw, numPackets
                        0x00, 0x00, // checksum
                    };
                Packet = READ_MCU_CFG_PT_1;
                updateCheckSum(Packet);
                break;
            case "CALIBRATION_READ_MCU_CONFIG_TEST_PT_2":
                final int[] READ_MCU_CFG_PT_2 = { 
                        0x04, // dataPktSize
                        0xd1, 0x01, // cmd
                        0x00, // packetNum
                        0x00, 0x20, 0x41, 0x00, 0x00, // float
                        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, // end float
                        0x00, 0x00, // checksum
                    };
                Packet = READ_MCU_CFG_PT_2;
                updateCheckSum(Packet);
                break;
            case "CALIBRATION_READ_MCU_CONFIG_TEST_PT_3":
                final int[] READ_MCU_CFG_PT_3 = { 
                        0x04, // dataPktSize
                        0xd2, 0x01, // cmd
                        0x01, // packetNum
                        0x78, // size of packet
                        0xab, 0x52, 0xb5, 0x80, 0x96, 0x98, 0x4B, 0x5f, 0x70, 0x89, 0x30, 
                        0x00, 0x00,
                    };
                Packet = READ_MCU_CFG_PT_3;
                updateCheckSum(Packet);
                break;
            case "CALIBRATION_READ_MCU_CONFIG_TEST_PT_4":
                final int[] READ_MCU_CFG_PT_4 = { 
                        0x04, // dataPktSize
                        0xd2, 0x01, // cmd
                        0x02, // packetNum
                        0x00, 0x00, 0x00, 0x00, // dataStart
                        0x80, 0x96, 0x98, 0x4B, 0x5f, 0x70, 0x09, 0x31, // data repeated
                        0x00, 0x00,
                    };
                Packet = READ_MCU_CFG_PT_4;
                updateCheckSum(Packet);
                break;
            default:
                break;
        }
        byte [] Ret = null;
        // Every non-null packet gets a trailing checksum here, calibration packets included.
        if (Packet != null)
            Ret = getByteArray(Packet);
        // the calibration packets carry their checksum already
        if (Ret != null && test.startsWith("CALIBRATION"))
            Ret = Arrays.copyOf(Ret, Ret.length - 2);
        return Ret;
    }

    //Fire events that depend on what mode is selected.
    private int executeTest(){
        // Stays TEST_STATUS_INVALID unless at least one group below runs.
        int testComplete = TEST_STATUS_INVALID;

        boolean runAll = false;

        // Mode names are case-sensitive. ALL fires every group in the order below: 97-1A, then
        // 97-2A, then 69-1.
        if (testMode.equals("ALL")){
            runAll= true;
        }

        if (runAll || testMode.equals("97-1A")) {
            System.out.println("Executing test 97-1A");
            // The parts of a group are fired in order, 1 to 4.
            hidInterface.fireByteReceivedEvent(testMap.get("WAVEFORM_ADV_PLOT_1_TEST"));
            hidInterface.fireByteReceivedEvent(testMap.get("WAVEFORM_ADV_PLOT_2_TEST"));
            hidInterface.fireByteReceivedEvent(testMap.get("WAVEFORM_ADV_PLOT_3_TEST"));
            hidInterface.fireByteReceivedEvent(testMap.get("WAVEFORM_ADV_PLOT_4_TEST"));
            testComplete = TEST_STATUS_COMPLETED;
        }
        if (runAll || testMode.equals("97-2A")) {
            System.out.println("Executing test 97-2A");
            hidInterface.fireByteReceivedEvent(testMap.get("WAVEFORM_PLOT_1_TEST"));
            testComplete = TEST_STATUS_COMPLETED;
        }

        if (runAll || testMode.equals("69-1")) {
            System.out.println("Executing test 69-1");
            hidInterface.fireByteReceivedEvent(testMap.get("CALIBRATION_READ_MCU_CONFIG_TEST_PT_1"));
            hidInterface.fireByteReceivedEvent(testMap.get("CALIBRATION_READ_MCU_CONFIG_TEST_PT_2"));
            hidInterface.fireByteReceivedEvent(testMap.get("CALIBRATION_READ_MCU_CONFIG_TEST_PT_3"));
            hidInterface.fireByteReceivedEvent(testMap.get("CALIBRATION_READ_MCU_CONFIG_TEST_PT_4"));
            testComplete = TEST_STATUS_COMPLETED;
        }

        return testComplete;
    }


    /**
     * This method fires the events based on the test mode. It keeps doing this until
     * executeTest returns TEST_STATUS_COMPLETED, or exits early if it returns
     * TEST_STATUS_INVALID.
     */
    @Override
    public void run() {
        System.out.println("Starting Target Simulator Test Mode");
        int testStatus;
        // executeTest returns only COMPLETED or INVALID, so the body runs once: a one-second
        // pause, then a single pass of the tests.
        do{
            try {
                //Sleep for one second between executing tests.
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                // An interrupt only shortens the pause. It is logged and the tests still run.
                // Catching the exception clears the thread's interrupt flag.
                Logger.getLogger(TargetSimulator.class.getName()).log(Level.SEVERE, null, ex);
            }
            testStatus = executeTest();
            if (testStatus==TEST_STATUS_INVALID){
                System.out.println("Invalid Test Mode. Exiting Target Simulator Test Mode ...");
                return;
            }
        }while(testStatus!=TEST_STATUS_COMPLETED);

        System.out.println("Test Completed Mode. Exiting Target Simulator Test Mode ...");

    }



}

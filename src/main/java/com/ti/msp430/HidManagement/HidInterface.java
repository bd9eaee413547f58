package com.ti.msp430.HidManagement;

import com.ti.msp430.Common.StaticInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hid4java.HidDevice;
import org.hid4java.HidException;
import org.hid4java.HidManager;
import org.hid4java.HidServices;
import org.hid4java.HidServicesSpecification;
import org.hid4java.ScanMode;

/**
 * USB HID link to one interface of a device, through hid4java. Frames are sent as
 * 64-byte output reports [0x3F, n, frame...]; a reader thread hands the n frame bytes
 * of each input report to fireByteReceivedEvent.
 */
public class HidInterface {

    private static final byte REPORT_ID = 0x3F;
    private static final int REPORT_SIZE = 64;
    private static final int DEFAULT_VID = 0x2047;
    private static final int DEFAULT_PID = 2405;

    /**
     * Not final, so a subclass can pick its own default; interfaceNum stays -1 until set, and
     * getInterfaceNum then falls back to this.
     */
    protected int DEFAULT_INTERFACE = 0;

    private static HidServices services;

    private int vid = DEFAULT_VID;
    private int pid = DEFAULT_PID;
    private int interfaceNum = -1;
    private HidDevice device;
    private Thread reader;
    private volatile boolean connected;
    private volatile boolean stopping;

    public HidInterface() {
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public int getVid() {
        return vid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setPid(short pid) {
        // The mask keeps product ids above 0x7FFF positive, e.g. (short) 0x9000 becomes 36864.
        this.pid = pid & 0xFFFF;
    }

    public int getPid() {
        return pid;
    }

    public void setInterfaceNum(int interfaceNum) {
        this.interfaceNum = interfaceNum;
    }

    public int getInterfaceNum() {
        return interfaceNum < 0 ? DEFAULT_INTERFACE : interfaceNum;
    }

    public int getDefaultVid() {
        return DEFAULT_VID;
    }

    public int getDefaultPid() {
        return DEFAULT_PID;
    }

    public int getDefaultInterfaceNum() {
        return DEFAULT_INTERFACE;
    }

    /** The attached HID devices; none when the hidapi library can't be loaded. */
    public static synchronized List<HidDevice> getAttachedDevices() {
        try {
            // The services are created once and shared by all instances. No auto start and no scan
            // mean no background scan thread; devices are listed on each call.
            if (services == null) {
                HidServicesSpecification spec = new HidServicesSpecification();
                spec.setAutoStart(false);
                spec.setScanMode(ScanMode.NO_SCAN);
                services = HidManager.getHidServices(spec);
            }
            return services.getAttachedHidDevices();
        } catch (HidException | LinkageError e) {
            StaticInfo.debug("HID unavailable: " + e.getMessage(), 1);
            return new ArrayList<HidDevice>();
        }
    }

    /** Opens the attached device with this vendor id, product id and interface number. */
    public synchronized boolean openConnection() {
        if (connected) {
            return true;
        }
        for (HidDevice d : getAttachedDevices()) {
            if (d.getVendorId() == vid && d.getProductId() == pid
                    && d.getInterfaceNumber() == getInterfaceNum() && d.open()) {
                device = d;
                connected = true;
                return true;
            }
        }
        return false;
    }

    public boolean startThread() {
        if (!connected) {
            return false;
        }
        // One reader per connection; a second call does not start another thread.
        if (reader != null && reader.isAlive()) {
            return true;
        }
        stopping = false;
        reader = new Thread(this::readReports, "HID_READER_" + getInterfaceNum());
        // A daemon thread, so a reader still running does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    public boolean connect() {
        return openConnection() && startThread();
    }

    /** Stops the reader and closes the device; the unable-to-read event is not fired. */
    public boolean disconnect() {
        // The flag is set before the join. The reader notices it within one 100 ms read timeout,
        // and the join waits at most 1 s. From the reader thread itself there is no join, because
        // a thread can't wait for itself.
        stopping = true;
        Thread t = reader;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        reader = null;
        close();
        return true;
    }

    public boolean isConnected() {
        return connected;
    }

    private synchronized void close() {
        connected = false;
        if (device != null) {
            device.close();
            device = null;
        }
    }

    /** Sends a frame as one output report [0x3F, n, frame...]. */
    public synchronized void sendData(byte[] frame) {
        if (!connected) {
            return;
        }
        // 63 bytes: write adds the report id as the first byte, making 64. Byte 0 holds the frame
        // length, so a frame can have at most 62 bytes.
        byte[] report = new byte[REPORT_SIZE - 1];
        report[0] = (byte) frame.length;
        System.arraycopy(frame, 0, report, 1, frame.length);
        if (StaticInfo.getDebug() >= 1) {
            StringBuilder sb = new StringBuilder("TX --> ");
            for (byte b : frame) {
                sb.append(String.format(" 0x%02X", b & 0xFF));
            }
            StaticInfo.debug(sb.toString(), 1);
        }
        device.write(report, report.length, REPORT_ID);
    }

    private void readReports() {
        // A local copy, because close() sets the field to null while this loop may still be
        // reading.
        HidDevice d = device;
        byte[] report = new byte[REPORT_SIZE];
        while (!stopping) {
            // Waits up to 100 ms; a timeout returns 0 and the loop checks stopping again.
            int n = d.read(report, 100);
            if (n < 0) {
                if (!stopping) {
                    // The device is closed before listeners are told, so isConnected() is already
                    // false when they run. No event is fired during disconnect().
                    close();
                    fireUnableToReadEvent();
                }
                return;
            }
            if (n > 2) {
                // report[1] is the frame length and the frame starts at report[2]. If the length
                // runs past the 64-byte buffer, copyOfRange fills the missing bytes with zeros.
                fireByteReceivedEvent(Arrays.copyOfRange(report, 2, 2 + (report[1] & 0xFF)));
            }
        }
    }

    /** Called with the frame bytes of each input report; overridden by the subclasses. */
    public void fireByteReceivedEvent(byte[] bytes) {
    }

    /** Called once when reading fails; overridden by the subclasses. */
    public void fireUnableToReadEvent() {
    }
}

/*
 * Wraps one tuning-parameter packet, an int array of 8-bit values, exposing its command,
 * read/write flag and sensor id and turning the stored copy back into bytes.
 */
package com.ti.msp430.USS.HidEvents;

public class TuningParamDataEvent {

    public TuningParamDataEvent() {
        cmd = 0xffff;
        readWrite = 0xff;
        sensorId = 0xff;
        data = null;
    }

    public TuningParamDataEvent(int[] Packet) {
        // The command is little-endian, so {0x04, 0xd0, 0x01, ...} gives 0x01d0. Packet needs at
        // least five entries.
        cmd = (Packet[2] << 8) + Packet[1];
        readWrite = Packet[3];
        sensorId = Packet[4];
        data = new int[Packet.length];
        System.arraycopy(Packet, 0, data, 0, Packet.length);
    }

    public int cmd;
    public int readWrite;
    public int sensorId;
    public int[] data;      /* 8 bit int array encoding of packet */
    public String stringValue;

    public byte[] toByteArray() {
        byte[] TmpData = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            TmpData[i] = (byte) (0x000000FF & data[i]);
        }
        return TmpData;
    }
}

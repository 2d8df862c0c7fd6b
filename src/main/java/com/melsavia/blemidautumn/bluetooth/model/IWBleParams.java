/*
 * Reads six one-byte measurements from fixed offsets 4 to 9 of the frame, each unsigned in the
 * range 0 to 255.
 */
package com.melsavia.blemidautumn.bluetooth.model;

/**
 * 0x13 measurement values, as written by setWristBandBle.
 */
public class IWBleParams {
    private int type;
    private int heartRate;
    private int systolicPressure;
    private int bloodOxygen;
    private int diastolicPressure;
    private int bodyTemperature;

    /**
     * The frame must hold at least 10 bytes; a shorter one throws ArrayIndexOutOfBoundsException.
     */
    public void parseData(int from, byte[] data) {
        type = data[4] & 0xff;
        heartRate = data[5] & 0xff;
        systolicPressure = data[6] & 0xff;
        bloodOxygen = data[7] & 0xff;
        diastolicPressure = data[8] & 0xff;
        bodyTemperature = data[9] & 0xff;
    }
}

/*
 * Unpacks settings stored one byte each at offsets 4 to 14, with the positions of light time and
 * brightness chosen by protocol family.
 */
package com.melsavia.blemidautumn.bluetooth.model;

/**
 * 0x19 device settings, as written by setWristBandGestureAndLight; MTK bands (from 2) swap light time and brightness.
 */
public class IWDevSetting {
    private int weatherNotify;
    private int callNotify;
    private int shake;
    private int callLight;
    private int callVibrate;
    private int gesture;
    private int lightTime;
    private int brightness;
    private int screenOn;
    private int hourFormat;
    private int english;

    public void parseData(int from, byte[] data) {
        weatherNotify = data[4];
        callNotify = data[5];
        shake = data[6];
        // This flag is inverted: a 0 byte gives callLight 1, and any other value gives 0.
        callLight = data[7] == 0 ? 1 : 0;
        callVibrate = data[8];
        gesture = data[9];
        // With from 2, bytes 10 = 5 and 11 = 3 give lightTime 3 and brightness 5; other families
        // give the reverse.
        lightTime = data[from == 2 ? 11 : 10] & 0xff;
        brightness = data[from == 2 ? 10 : 11] & 0xff;
        screenOn = data[12];
        hourFormat = data[13] & 0xff;
        english = data[14];
    }
}

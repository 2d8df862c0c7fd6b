/*
 * Holds the name, address and signal strength of one scanned band. All three are fixed at
 * construction, and only the address has a getter.
 */
package com.melsavia.blemidautumn.bean;

/**
 * A band found by the scan.
 */
public class WristBand {
    private final String name;
    private final String address;
    private final int rssi;

    public WristBand(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    public String getAddress() {
        return address;
    }
}

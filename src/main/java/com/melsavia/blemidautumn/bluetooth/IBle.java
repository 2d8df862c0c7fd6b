/*
 * Declares the link-layer operations a Bluetooth LE implementation offers: scanning, adapter and
 * connection state queries, connecting, disconnecting and service discovery by address.
 */
package com.melsavia.blemidautumn.bluetooth;

public interface IBle {

    void startScan(boolean isRefresh);

    void stopScan();

    boolean adapterEnabled();

    boolean isScanning();

    boolean isConnected();

    boolean isConnecting();

    void setNeedReconnect(boolean needReConnect);

    void unbindDevice();

    boolean connect();

    boolean connect(String address);

    void disconnect(String address, boolean userCode);

    boolean discoverServices(String address);
}

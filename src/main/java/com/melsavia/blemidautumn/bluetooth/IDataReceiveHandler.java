package com.melsavia.blemidautumn.bluetooth;

import com.melsavia.blemidautumn.bean.WristBand;

/**
 * What BaseBleReceiver hands to the app. onDataArrived: from = protocol family (see BleFactory),
 * dataType = command of the frame, result = the parsed data as JSON.
 */
public interface IDataReceiveHandler {

    void onScanResult(WristBand band);

    void onPreConnect();

    void connectStatue(boolean isConnected);

    void onConnectionStateChanged(int status, int newStatus);

    void onSdkAutoReconnectTimesOut();

    void onBluetoothInit();

    void onBluetoothError();

    void noCallback();

    void onDiscoverService(String uuid);

    void onDiscoverCharacter(String uuid);

    void onCharacteristicChange(String address);

    void onCommonSend(byte[] data);

    void onCmdReceive(byte[] data);

    void onDataArrived(int from, int dataType, String result);
}

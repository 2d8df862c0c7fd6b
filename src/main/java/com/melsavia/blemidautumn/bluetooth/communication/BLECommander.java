/*
 * Offers writeCharacteristic for a device address, a characteristic and a byte array; the method
 * body is empty.
 */
package com.melsavia.blemidautumn.bluetooth.communication;

import com.melsavia.blemidautumn.bluetooth.model.BleGattCharacteristic;

public class BLECommander {

    public  void writeCharacteristic(String address, BleGattCharacteristic normalChar, byte[] bytes){
    }
}

package com.melsavia.blemidautumn.bluetooth.model;

/**
 * How a ZG band is paired, answer 0x81 (data[5] 1, 2, 3).
 */
public enum ZGConnectionMode {
    NotSupport, Direct, iOS, Android
}

/*
 * Fixed GATT service UUIDs for three band protocol families. Each is also wrapped in a ParcelUuid
 * for Android APIs that take that type.
 */
package com.melsavia.blemidautumn;

import android.os.ParcelUuid;

import java.util.UUID;

/**
 * Main GATT services of the bands, one per protocol family.
 */
public class Constants {

    public static class CustomUUID {
        public static final UUID BAND_SERVICE_MAIN = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        /**
         * Built once from the UUID above, so both always name the same service.
         */
        public static final ParcelUuid BAND_SERVICE_MAIN_Parcel = new ParcelUuid(BAND_SERVICE_MAIN);
    }

    public static class ZGUUID {
        public static final UUID BAND_SERVICE_MAIN_ZG = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
        public static final ParcelUuid BAND_SERVICE_MAIN_ZG_Parce = new ParcelUuid(BAND_SERVICE_MAIN_ZG);
    }

    public static class R1UUID {
        public static final UUID BAND_SERVICE_MAIN_R1 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        public static final ParcelUuid BAND_SERVICE_R1_Parcel = new ParcelUuid(BAND_SERVICE_MAIN_R1);
    }
}

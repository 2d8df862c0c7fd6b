/*
 * Drives the app end to end under Robolectric against a simulated BLE band. A back end is started,
 * a profile is saved, Bluetooth is turned on and the home is opened, and then the band is paired
 * from the home. A location broadcast makes the app fetch a forecast and write it to the band's
 * config characteristic, and the test checks those frames byte by byte. A sync from the home must
 * then send the same frames again. Teardown unpairs the band, closes the home and stops the back
 * end.
 */
package bluetooth.driver;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static name.velmevik.ble.Utils.toHex;
import static name.velmevik.ble.Utils.uuid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;

import device.BeatHRActivity;

import host.backend.GoLifeBackend;
import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.clientbackend.HandlerToken;
import it.brilavik.golife.main.CoreActivity;
import it.brilavik.golife.main.MainActivity;
import it.brilavik.golife.weatherService.LocationUpdatesBroadcastReceiver;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChromaFitTest {
    /**
     * Each UUID is built by uuid from its short 16-bit form. Writes go to the two _OUT
     * characteristics and answers come back on the matching _IN ones, with data and config kept on
     * separate pairs.
     */
    static final UUID SERVICE = uuid(0x0AF0), DATA_OUT = uuid(0x0AF1), DATA_IN = uuid(0x0AF2), CONFIG_OUT = uuid(0x0AF6), CONFIG_IN = uuid(0x0AF7);

    // a ChromaFit paired from the home; a new location brings the forecast of the place from the back end
    // and the band gets it: weather on, then today's sky, temperature, maximum, minimum, humidity and the next days';
    // the home's sync sends it again
    @Test
    public void forecastIsPushedToTheBand() throws Exception {
        // The back end answers the app's requests, including the forecast; it is stopped at the
        // end of the test.
        GoLifeBackend backend = GoLifeBackend.start(AppRun.app());
        AppRun.saveProfile();
        BlePeripheral.bluetoothOn();
        // The main screen leads on to the home, which the test takes from the next started intent.
        // The token wait holds before any band work begins.
        Robolectric.buildActivity(MainActivity.class).setup();
        CoreActivity home = AppRun.open(AppRun.nextStarted());
        AppRun.until(() -> HandlerToken.instance().doesTokenExist());
        // Every answer goes out on the _IN partner of the characteristic written and is padded to
        // 20 bytes. A config write is echoed by its first two bytes, and so is a data write,
        // except one with byte 2 equal to 1 and byte 1 of 3 or more. Such a write, for example 08
        // 03 01, gets 08 EE.
        BlePeripheral band = new BlePeripheral("C0:11:22:33:48:01", "ChromaFit-1")
                .characteristic(SERVICE, DATA_OUT, PROPERTY_WRITE).characteristic(SERVICE, DATA_IN, PROPERTY_NOTIFY)
                .characteristic(SERVICE, CONFIG_OUT, PROPERTY_WRITE).characteristic(SERVICE, CONFIG_IN, PROPERTY_NOTIFY);
        // every request answered, a sync's record requests (command 8, key 3 and on, 1) with no data
        band.onWrite((c, v) -> band.notification(c.equals(CONFIG_OUT) ? CONFIG_IN : DATA_IN,
                Arrays.copyOf(c.equals(CONFIG_OUT) || v[2] != 1 || v[1] < 3 ? Arrays.copyOf(v, 2) : new byte[]{v[0], (byte) 0xEE}, 20)));
        // Pairing from the home must open the device screen. The started intent's class name shows
        // which screen opened.
        assertEquals(BeatHRActivity.class.getName(), WearableRun.pairFromHome(home, band).getComponent().getClassName());

        // A fused-provider Location at 45.47, 9.21; the forecast expected below is what the back
        // end gives for this place.
        Location milan = new Location("fused");
        milan.setLatitude(45.47);
        milan.setLongitude(9.21);
        // The broadcast is built the way location updates reach the receiver: explicit to it, with
        // its processing action, and the LocationResult under the extra key LocationResult itself
        // uses.
        AppRun.app().sendBroadcast(new Intent(AppRun.app(), LocationUpdatesBroadcastReceiver.class)
                .setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES)
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(List.of(milan))));
        // Waits for a config frame starting 10, 1, the forecast; the weather-on frame is written
        // just before it.
        WearableRun.await(() -> band.written(CONFIG_OUT).stream().anyMatch(w -> w[0] == 10 && w[1] == 1));
        List<byte[]> written = band.written(CONFIG_OUT);
        // The second-last write is the weather-on frame; only its first three bytes are compared.
        assertEquals("03 2D AA", toHex(Arrays.copyOf(written.get(written.size() - 2), 3)));
        // clear sky (icon 1), 21, 26, 14 degrees, 58 %; then scattered clouds (19) 23-15, rain (4) 18-13, clouds (2) 22-12
        assertEquals("0A 01 01 15 1A 0E 3A 00 00 13 17 0F 04 12 0D 02 16 0C", toHex(Arrays.copyOf(written.get(written.size() - 1), 18)));

        // before marks where the sync's writes start, so the checks below see only frames sent by
        // the sync and not those from the location update.
        int before = written.size();
        WearableRun.syncFromHome(home, () -> band.written(CONFIG_OUT).stream().skip(before).anyMatch(w -> w[0] == 10 && w[1] == 1));
        // Each frame is cut to three bytes and the frames are joined with commas, so the contains
        // check needs the weather-on frame immediately followed by the forecast frame. The joined
        // string is also the failure message.
        String synced = band.written(CONFIG_OUT).stream().skip(before).map(w -> toHex(Arrays.copyOf(w, 3))).collect(Collectors.joining(", "));
        assertTrue(synced, synced.contains("03 2D AA, 0A 01 01"));

        // Out of range and unpaired, so no device state reaches the next test.
        WearableRun.forget(band);
        home.finish();
        backend.stop();
    }
}

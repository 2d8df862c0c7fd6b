/*
 * Sends location updates to the weather receiver as the fused provider would, and checks the
 * forecast the back end returns, which is kept in the user profile as JSON. Before each test the
 * back end is started and the home is reached from the launch screen with its token; after each
 * test the back end is stopped. The tests cover the first fetch, the 20 km rule, the three-hour
 * rule and the forecast written to a paired watch.
 */
package it.brilavik.golife.weatherService;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;

import host.backend.GoLifeBackend;
import it.brilavik.golife.AppRun;
import it.brilavik.golife.clientbackend.HandlerToken;
import it.brilavik.golife.clientbackend.WeatherResponse;
import it.brilavik.golife.main.MainActivity;
import it.brilavik.golife.menu.UserProfile;

import java.util.List;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocationUpdatesBroadcastReceiverTest {

    private GoLifeBackend backend;

    @Before
    public void openTheHome() throws Exception {
        backend = GoLifeBackend.start(AppRun.app());
        AppRun.saveProfile();
        // MainActivity starts the home, which is then opened from that started intent; the token
        // wait means the home has registered with the back end.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.open(AppRun.nextStarted());
        AppRun.until(() -> HandlerToken.instance().doesTokenExist());
    }

    @After
    public void stopTheBackend() {
        backend.stop();
    }

    // the PendingIntent of CoreActivity's hourly location request, as the fused location provider sends it
    private void locatedAt(double latitude, double longitude) {
        Location here = new Location("fused");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // An explicit intent with the receiver's action and, under the key the provider uses, a
        // LocationResult holding one location.
        AppRun.app().sendBroadcast(new Intent(AppRun.app(), LocationUpdatesBroadcastReceiver.class)
                .setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES)
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(List.of(here))));
    }

    private WeatherResponse[] forecast() {
        return new Gson().fromJson(new UserProfile().getLastWeatherConditions(AppRun.app()), WeatherResponse[].class);
    }

    @Test
    public void aLocationFetchesTheForecastOfThePlaceAndKeepsIt() {
        locatedAt(45.47, 9.21);
        // The forecast arrives asynchronously, so the wait ends once it has been stored.
        AppRun.until(() -> !new UserProfile().getLastWeatherConditions(AppRun.app()).isEmpty());
        WeatherResponse[] days = forecast();
        // Five days are returned, today first and today plus four last.
        assertEquals(5, days.length);
        assertEquals(LocalDate.now().toString(), days[0].date);
        assertEquals(21.5f, days[0].temp, 0);
        assertEquals(LocalDate.now().plusDays(4).toString(), days[4].date);
    }

    @Test
    public void theForecastIsFetchedAgainOnlyAfterAMoveOfMoreThan20Km() throws Exception {
        locatedAt(45.47, 9.21);
        AppRun.until(() -> !new UserProfile().getLastWeatherConditions(AppRun.app()).isEmpty());
        // The stored last location, compared again after the second update.
        String milan = new UserProfile().getLastLocationData(AppRun.app());
        // From 45.47, 9.21 this is about 12 km north and 7 km east, some 14 km in all, under 20
        // km, so nothing is fetched and the stored location stays the same.
        locatedAt(45.58, 9.30);
        // The pause and idle give a fetch time to happen, so the unchanged location shows that
        // none was made.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(milan, new UserProfile().getLastLocationData(AppRun.app()));
        // Hundreds of kilometres away, so the forecast is fetched again, and its first day reads
        // 25.1.
        locatedAt(41.89, 12.48);
        AppRun.until(() -> forecast()[0].temp == 25.1f);
    }

    @Test
    public void theForecastOfTheSamePlaceIsFetchedAgainAfterThreeHours() {
        // 4 * 3600000 ms is four hours ago, more than three, so the same place is fetched again.
        new UserProfile().setLastLocationData(AppRun.app(), new Gson().toJson(new LastPositionWeather(41.89, 12.48, System.currentTimeMillis() - 4 * 3600000L)));
        locatedAt(41.89, 12.48);
        AppRun.until(() -> !new UserProfile().getLastWeatherConditions(AppRun.app()).isEmpty());
        assertEquals(25.1f, forecast()[0].temp, 0);
    }

    @Test
    public void theForecastIsPushedToTheOwnedWatch() {
        host.ble.BlePeripheral band = AppRun.smartFit("61:00:00:00:00:01");
        AppRun.pair(band);
        AppRun.ble(2000);
        locatedAt(45.47, 9.21);
        AppRun.until(() -> !new UserProfile().getLastWeatherConditions(AppRun.app()).isEmpty());
        // More BLE time lets the forecast be written; the filter reads as (w[0] == 3 && w[1] ==
        // 45) || w[0] == 10 and keeps the writes starting 03 2D and those starting 0A.
        AppRun.ble(2000);
        // weather on, then today (icon, temperature, max, min, humidity) and the next three days (icon, max, min)
        assertEquals(java.util.Arrays.asList("03 2D AA 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                "0A 01 01 15 1A 0E 3A 00 00 13 17 0F 04 12 0D 02 16 0C 00 00"), band.written(AppRun.BAND_CONFIG_OUT).stream()
                .filter(w -> w[0] == 3 && w[1] == 45 || w[0] == 10).map(name.velmevik.ble.Utils::toHex).collect(java.util.stream.Collectors.toList()));
        // The band is taken out of range and unpaired, so later tests find no owned watch.
        band.outOfRange();
        it.brilavik.golife.hardware.GHardwareManager.instance().unPairDevice(it.brilavik.golife.hardware.GHardwareManager.instance().deviceWithMac(band.address));
        host.ble.BlePeripheral.settle();
    }
}

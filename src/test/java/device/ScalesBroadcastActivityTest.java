/*
 * Drives a scale that reports only through advertised manufacturer data. A shared opener binds the
 * WBY service to a Robolectric-built instance, pairs the scale through ScalesActivity and follows
 * its hand-over to ScalesBroadcastActivity; a shared closer unpairs and tears down. One test
 * advertises a weight, then an impedance reading, and checks the shown composition and what saving
 * stores. The other advertises a reading without impedance and checks the barefoot warning and
 * that nothing is stored.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import database.BodyComposition;
import database.DatabaseAdapter;
import database.DayData;

import host.ble.BlePeripheral;

import it.brilavik.golife.AppRun;
import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import zalvotia.net.cn.iweightlibrary.wby.WBYService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIE")
public class ScalesBroadcastActivityTest {

    /** The advertisement of a BM15 scale: its header, then the reading type, weight (0.1 kg) and impedance, big endian. */
    private static byte[] reading(int type, int weight, int adc) {
        // Header 0xBC 0x15 0x0C, then the type, then weight and impedance as big-endian 16-bit
        // values, then two fixed bytes. reading(1, 615, 0) gives weight bytes 0x02 0x67, 615 × 0.1
        // kg = 61.5 kg.
        return new byte[]{(byte) 0xBC, 0x15, 0x0C, (byte) type, (byte) (weight >> 8), (byte) weight, (byte) (adc >> 8), (byte) adc, 0, (byte) 200};
    }

    private static String text(ScalesBroadcastActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The scale found and engaged on the devices screen: the screen ScalesActivity hands it to, bound to the WBY service. */
    private static ActivityController<ScalesBroadcastActivity> open(BlePeripheral scale) {
        AppRun.saveProfile();
        AppRun.newDatabase().close();
        DayData.openDay(new Date(), AppRun.app(), true);
        Intent bind = new Intent(AppRun.app(), WBYService.class);
        // Registering the binder of a created WBYService makes a bindService call for this intent
        // connect to it.
        shadowOf(AppRun.app()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(AppRun.app(), WBYService.class),
                Robolectric.buildService(WBYService.class).create().get().onBind(bind));
        // ScalesActivity gets the pairing intent and, for this scale, starts the broadcast screen;
        // the next started intent is that hand-over.
        Robolectric.buildActivity(ScalesActivity.class, AppRun.pair(scale)).setup();
        Intent opened = AppRun.nextStarted();
        assertEquals(ScalesBroadcastActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<ScalesBroadcastActivity> controller = Robolectric.buildActivity(ScalesBroadcastActivity.class, opened).setup();
        // Idling runs the service connection and other posted work before the test advertises.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static void close(BlePeripheral scale, ActivityController<ScalesBroadcastActivity> controller) {
        scale.outOfRange();
        GHardwareManager.instance().unPairDevice(GHardwareManager.instance().deviceWithMac(scale.address));
        controller.pause().stop().destroy();
        BlePeripheral.settle();
    }

    // the broadcast scale's readings (weight, then the impedance) show the body composition on
    // ScalesBroadcastActivity; saving stores it with the day's weight
    @Test
    public void weighsFromTheAdvertisementsAndStores() throws InterruptedException {
        // The scale has no name and starts with an empty reading of weight 0.
        BlePeripheral scale = new BlePeripheral("56:00:00:00:00:02", null).manufacturerData(reading(1, 0, 0));
        ActivityController<ScalesBroadcastActivity> controller = open(scale);
        ScalesBroadcastActivity screen = controller.get();
        // Type 1 carries only the weight; the wait polls until the screen shows it.
        scale.manufacturerData(reading(1, 615, 0)).advertise();
        AppRun.until(() -> text(screen, R.id.measurement_fragment_scales_misurazione_info_peso).equals("61.5kg"));
        Thread.sleep(500);
        // Type 3 adds impedance 500, after which the BMI and BMR line must appear.
        scale.manufacturerData(reading(3, 615, 500)).advertise();
        AppRun.until(() -> text(screen, R.id.measurement_fragment_scales_misurazione_info_bmi_bmr).startsWith("BMI - 21.8 / BMR"));
        screen.findViewById(R.id.measurement_fragment_scales_salvamisurazione_btn).performClick();
        assertEquals(ScalesHistoryActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

        DatabaseAdapter db = new DatabaseAdapter(AppRun.app()).open();
        List<BodyComposition> saved = db.getLastsBodyCompositionMeasurement();
        db.close();
        assertEquals(1, saved.size());
        assertEquals(61.5f, saved.get(0).getWeight(), 0.01f);
        assertEquals(61.5f, DayData.openDay(new Date(), AppRun.app(), false).getAvgWeight(), 0.01f);
        close(scale, controller);
    }

    // a reading without impedance (shoes on) asks to step on barefoot and clears the weight, which can't be saved
    @Test
    public void noImpedanceAsksForBareFeetAndSavesNothing() throws InterruptedException {
        // A separate address keeps this scale apart from the first test's.
        BlePeripheral scale = new BlePeripheral("56:00:00:00:00:03", null).manufacturerData(reading(1, 0, 0));
        ActivityController<ScalesBroadcastActivity> controller = open(scale);
        ScalesBroadcastActivity screen = controller.get();
        scale.manufacturerData(reading(1, 615, 0)).advertise();
        AppRun.until(() -> text(screen, R.id.measurement_fragment_scales_misurazione_info_peso).equals("61.5kg"));
        Thread.sleep(500);
        // The same type 3 reading with impedance 0 must reset the weight to 0.0kg and toast the
        // barefoot message.
        scale.manufacturerData(reading(3, 615, 0)).advertise();
        AppRun.until(() -> text(screen, R.id.measurement_fragment_scales_misurazione_info_peso).equals("0.0kg"));
        assertEquals(screen.getString(R.string.device_scales_error_piedi_scalzi), ShadowToast.getTextOfLatestToast());
        // With the weight cleared, saving only toasts an error and the database stays empty.
        screen.findViewById(R.id.measurement_fragment_scales_salvamisurazione_btn).performClick();
        assertEquals("misurazione errata", ShadowToast.getTextOfLatestToast());
        DatabaseAdapter db = new DatabaseAdapter(AppRun.app()).open();
        assertEquals(0, db.getLastsBodyCompositionMeasurement().size());
        db.close();
        close(scale, controller);
    }
}

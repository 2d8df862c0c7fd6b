package device;
import android.util.Log;
import android.util.Pair;
import bluetooth.driver.GHWDriverBeatSquareK;
import bluetooth.driver.GHWDriverBeatVital2;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;

import it.brilavik.golife.GoLifeApplication;
import it.brilavik.golife.hardware.GHWDeviceHandle;
import it.brilavik.golife.hardware.GHWDeviceHandleCallback;
import it.brilavik.golife.hardware.GHardwareManager;
import it.brilavik.golife.workoutnew.WorkoutBeatSmartDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;

import timber.log.Timber;

/**
 * Container used to get and set settings of a BeatDeviceContainer
 *
 * @param <T1> the wrapped settings
 * @param <T2> the wrapped device information
 */
public interface BeatDeviceContainer<T1, T2> {

  /**
   * Beat Square K container
   */
  class BeatSquareKContainer implements
      BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {

    private GHWDriverBeatSquareK driver;

    private BeatWearableSettings settings;

    private BeatWearableDeviceInformation deviceInformation;

    BeatSquareKContainer(GHWDriverBeatSquareK driver) {
      this.driver = driver;
    }

    @Override
    public String getDeviceTitle() {
      int deviceNameId =
          driver != null && driver.getClass().getAnnotation(DeviceRepresentation.class) != null
              ? driver.getClass().getAnnotation(DeviceRepresentation.class).titleId()
              : it.brilavik.golife.R.string.device_fitness_tracker;
      return GoLifeApplication.getContext().getResources().getString(deviceNameId);
    }

    @Override
    public String getDeviceModel() {
      return driver != null ? driver.getName() : "";
    }

    @Override
    public boolean doesDeviceSupportReboot() {
      return false;
    }

    @Override
    public void rebootDevice(Action1<Boolean> callback) {
      DeviceProfileId deviceProfileId = driver.getClass().getAnnotation(DeviceProfileId.class);

      GHardwareManager.instance()
          .execute("commandReboot", driver.commandReset()
              .observeOn(AndroidSchedulers.mainThread())
              .flatMap(aBoolean -> {
                Timber.i("reconnection after reboot");
                GHWDeviceHandle handle =
                    GHardwareManager.instance()
                        .getHandleOfOwnedDeviceWithProfileId(deviceProfileId.value());
                handle.disconnectDevice();
                handle.setNeedsPairing();
                handle.connectDevice(GoLifeApplication.instance()
                    .getApplicationContext(), new GHWDeviceHandleCallback() {
                  @Override
                  public void onDeviceConnected(GHWDeviceHandle ghwDeviceHandle) {
                    driver = (GHWDriverBeatSquareK) ghwDeviceHandle.connectedDriver();
                    GHardwareManager.instance()
                        .execute("saveAfterReboot", driver.saveAfterReboot(
                            settings.getSetting(401)
                                .getBooleanValue())
                            .doOnSuccess(syncSettings -> callback.call(true)));
                  }

                  @Override
                  public void onDeviceDisconnected(GHWDeviceHandle ghwDeviceHandle) {
                    callback.call(false);
                  }

                  @Override
                  public void onDeviceConnectionError(GHWDeviceHandle ghwDeviceHandle) {
                    callback.call(false);
                  }
                });
                return Single.just(true);
              }));
    }

    @Override
    public boolean doesDeviceSupportFindDevice() {
      return true;
    }

    //region find device

    @Override
    public void findDevice(final Action1<Boolean> function) {
      GHardwareManager.instance()
          .execute("commandFindPhone", driver.commandFindDevice()
              .timeout(30, TimeUnit.SECONDS)
              .doOnSuccess(result -> function.call(true))
              .doOnError(throwable -> {
                Timber.e("Error: %s", Log.getStackTraceString(throwable));
                function.call(false);
              })
          );
    }
    //endregion

    @Override
    public boolean doesDeviceSupportSportSelection() {
      return true;
    }

    @Override
    public void saveSportShortcutsOnDevice(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> beatSmartSports) {
      // Not implemented
    }

    @Override
    public boolean doesDeviceSupportHeartRateLiveMeasurement() {
      return true;
    }

    @Override
    public void vibrateDevice(Action1<Boolean> function, int seconds) {
      // Not implemented
    }

    @Override
    public void saveSettings(BeatWearableSettings localSettings, Action1<Boolean> callback) {
      ArrayList bounds = (ArrayList) localSettings.getSetting(201)
          .getValue();
      GHardwareManager.instance().execute("commandSaveSettings",
          driver.commandSaveSettings(
              localSettings.getSetting(401).getBooleanValue(),
              localSettings.getSetting(101).getBooleanValue(), bounds)
              .doOnSuccess(result -> {
                Timber.d("Settings saved");
                localSettings.serializeSettings();
                callback.call(true);
              })
              .doOnError(throwable -> callback.call(false))
      );
    }

    @Override
    public void getSettings(Action2<Boolean, BeatWearableSettings> callback) {
      if (driver == null) {
        callback.call(false, null);
        return;
      }


      if (settings != null) {
        callback.call(true, this.settings);
        return;
      }

      getDeviceInformation((success, information) -> {
        if (success) {
          // register the supported setting keys with their value types
          this.settings = new BeatWearableSettings(information.macId);
          this.settings.addSetting(1, 3);
          this.settings.addSetting(201, 4);
          this.settings.addReadOnlySetting(202, 3, 5);
          this.settings.addReadOnlySetting(203, 1, false);
          this.settings.addSetting(101, 1);
          this.settings.addSetting(102, 1);
          this.settings.addSetting(105, 1);
          this.settings.addSetting(109, 1);
          this.settings.addSetting(106, 1);
          this.settings.addSetting(401, 1);
          this.settings.addSetting(403, 1);
          this.settings.addSetting(104, 1);
          this.settings.addSetting(107, 1);
          this.settings.addSetting(110, 1);
          this.settings.deserializeSettings();
          callback.call(true, this.settings);
        } else {
          callback.call(false, null);
        }
      });
    }

    @Override
    public void getDeviceInformation(Action2<Boolean, BeatWearableDeviceInformation> callback) {
      if (driver == null) {
        callback.call(false, null);
        return;
      }
      if (deviceInformation != null) {
        callback.call(true, deviceInformation);
        return;
      }

      GHardwareManager.instance()
          .execute("commandGetDeviceInformation", driver.commandGetDeviceInformation()
              .timeout(30, TimeUnit.SECONDS)
              .doOnSuccess(result -> {
                this.deviceInformation = new BeatWearableDeviceInformation(driver.getAddress(),
                    result,
                    false);
                callback.call(true, this.deviceInformation);
              })
              .doOnError(throwable -> {
                Timber.e("Error: %s", Log.getStackTraceString(throwable));
                callback.call(false, null);
              })
          );
    }

    @Override
    public boolean startMeasuringHeartRate(Action1<Boolean> callback) {
      //Not implemented
      return false;
    }

    @Override
    public Pair<Boolean, Boolean> doesFeatureSedentaryReminders() {
      return new Pair<>(this.settings.doesSupportSetting(501), true);
    }

    @Override
    public Pair<Boolean, Boolean> doesFeatureDrinkReminders() {
      return new Pair<>(false, false);
    }

    @Override
    public boolean doesFeatureHeartRate() {
      return true;
    }

    @Override
    public List<String> getCustomSedentaryFrequencies() {
      return new ArrayList<String>() {
        {
          add("45");
          add("60");
          add("75");
          add("90");
          add("105");
          add("120");
        }
      };
    }
  }

  /**
   * Beat Vital 2 container
   */
  class BeatVital2Container implements
      BeatDeviceContainer<BeatWearableSettings, BeatWearableDeviceInformation> {

    private GHWDriverBeatVital2 driver;

    private BeatWearableSettings settings;

    private BeatWearableDeviceInformation deviceInformation;

    BeatVital2Container(GHWDriverBeatVital2 driver) {
      this.driver = driver;
    }

    @Override
    public String getDeviceTitle() {
      int deviceNameId =
          driver != null && driver.getClass().getAnnotation(DeviceRepresentation.class) != null
              ? driver.getClass().getAnnotation(DeviceRepresentation.class).titleId()
              : it.brilavik.golife.R.string.device_fitness_tracker;
      return GoLifeApplication.getContext().getResources().getString(deviceNameId);
    }

    @Override
    public String getDeviceModel() {
      return driver != null ? driver.getName() : "";
    }

    @Override
    public boolean doesDeviceSupportReboot() {
      return false;
    }

    @Override
    public void rebootDevice(Action1<Boolean> callback) {
      DeviceProfileId deviceProfileId = driver.getClass().getAnnotation(DeviceProfileId.class);

      GHardwareManager.instance()
          .execute("commandReboot", driver.commandReset()
              .observeOn(AndroidSchedulers.mainThread())
              .flatMap(aBoolean -> {
                Timber.i("reconnection after reboot");
                GHWDeviceHandle handle =
                    GHardwareManager.instance()
                        .getHandleOfOwnedDeviceWithProfileId(deviceProfileId.value());
                handle.disconnectDevice();
                handle.setNeedsPairing();
                handle.connectDevice(GoLifeApplication.instance()
                    .getApplicationContext(), new GHWDeviceHandleCallback() {
                  @Override
                  public void onDeviceConnected(GHWDeviceHandle ghwDeviceHandle) {
                    driver = (GHWDriverBeatVital2) ghwDeviceHandle.connectedDriver();
                    GHardwareManager.instance()
                        .execute("saveAfterReboot", driver.saveAfterReboot()
                            .doOnSuccess(syncSettings -> callback.call(true)));
                  }

                  @Override
                  public void onDeviceDisconnected(GHWDeviceHandle ghwDeviceHandle) {
                    callback.call(false);
                  }

                  @Override
                  public void onDeviceConnectionError(GHWDeviceHandle ghwDeviceHandle) {
                    callback.call(false);
                  }
                });
                return Single.just(true);
              }));
    }

    @Override
    public boolean doesDeviceSupportFindDevice() {
      return true;
    }

    //region find device

    @Override
    public void findDevice(final Action1<Boolean> function) {
      GHardwareManager.instance()
          .execute("commandFindPhone", driver.commandFindDevice()
              .timeout(30, TimeUnit.SECONDS)
              .doOnSuccess(result -> function.call(true))
              .doOnError(throwable -> {
                Timber.e("Error: %s", Log.getStackTraceString(throwable));
                function.call(false);
              })
          );
    }
    //endregion

    @Override
    public boolean doesDeviceSupportSportSelection() {
      return true;
    }

    @Override
    public void saveSportShortcutsOnDevice(List<WorkoutBeatSmartDescriptor.WorkoutBeatSmartSport> beatSmartSports) {
      // Not implemented
    }

    @Override
    public boolean doesDeviceSupportHeartRateLiveMeasurement() {
      return true;
    }

    @Override
    public void vibrateDevice(Action1<Boolean> function, int seconds) {
      // Not implemented
    }

    @Override
    public void saveSettings(BeatWearableSettings localSettings, Action1<Boolean> callback) {
      ArrayList bounds = (ArrayList) localSettings.getSetting(201)
          .getValue();
      BeatWearableSettings.SedentaryAlarm sedentaryAlarm = (BeatWearableSettings.SedentaryAlarm) localSettings.getSetting(
          501).getValue();
      BeatWearableSettings.DoNotDisturbAlarm doNotDisturbAlarm = localSettings.getSetting(
              701)
          .getDoNotDisturbAlarm();
      GHardwareManager.instance().execute("commandSaveSettings",
          driver.commandSaveSettings(
              localSettings.getSetting(401).getBooleanValue(),
            bounds, sedentaryAlarm, doNotDisturbAlarm)
              .doOnSuccess(result -> {
                Timber.d("Settings saved");
                localSettings.serializeSettings();
                callback.call(true);
              })
              .doOnError(throwable -> callback.call(false))
      );
    }

    @Override
    public void getSettings(Action2<Boolean, BeatWearableSettings> callback) {
      if (driver == null) {
        callback.call(false, null);
        return;
      }


      if (settings != null) {
        callback.call(true, this.settings);
        return;
      }

      getDeviceInformation((success, information) -> {
        if (success) {
          // register the supported setting keys with their value types
          this.settings = new BeatWearableSettings(information.macId);
          this.settings.addSetting(1, 3);
          this.settings.addSetting(201, 4);
          this.settings.addReadOnlySetting(202, 3, 5);
          this.settings.addReadOnlySetting(203, 1, false);
          this.settings.addSetting(101, 1);
          this.settings.addSetting(102, 1);
          this.settings.addSetting(105, 1);
          this.settings.addSetting(109, 1);
          this.settings.addSetting(106, 1);
          this.settings.addSetting(401, 1);
          this.settings.addSetting(403, 1);
          this.settings.addSetting(104, 1);
          this.settings.addSetting(107, 1);
          this.settings.addSetting(110, 1);
          this.settings.addSetting(501, 5);
          this.settings.addSetting(701, 7);
          this.settings.deserializeSettings();
          callback.call(true, this.settings);
        } else {
          callback.call(false, null);
        }
      });
    }

    @Override
    public void getDeviceInformation(Action2<Boolean, BeatWearableDeviceInformation> callback) {
      if (driver == null) {
        callback.call(false, null);
        return;
      }
      if (deviceInformation != null) {
        callback.call(true, deviceInformation);
        return;
      }

      GHardwareManager.instance()
          .execute("commandGetDeviceInformation", driver.commandGetDeviceInformation()
              .timeout(30, TimeUnit.SECONDS)
              .doOnSuccess(result -> {
                this.deviceInformation = new BeatWearableDeviceInformation(driver.getAddress(),
                    result,
                    false);
                callback.call(true, this.deviceInformation);
              })
              .doOnError(throwable -> {
                Timber.e("Error: %s", Log.getStackTraceString(throwable));
                callback.call(false, null);
              })
          );
    }

    @Override
    public boolean startMeasuringHeartRate(Action1<Boolean> function) {

      if (driver == null) {
        function.call(false);
        return false;
      }

      GHardwareManager.instance()
          .execute("commandHeartRateMeasurment", driver
              .commandGetHeartBloodPressureAndOxygen()
              .timeout(30, TimeUnit.SECONDS)
              .doOnSuccess(result -> function.call(true))
              .doOnError(throwable -> {
                Timber.e("Error: %s", throwable.getMessage());
                function.call(false);
              })
          );
      return true;
    }

    @Override
    public Pair<Boolean, Boolean> doesFeatureSedentaryReminders() {
      return new Pair<>(this.settings.doesSupportSetting(501), true);
    }

    @Override
    public Pair<Boolean, Boolean> doesFeatureDrinkReminders() {
      return new Pair<>(false, false);
    }

    @Override
    public boolean doesFeatureHeartRate() {
      return true;
    }

    @Override
    public List<String> getCustomSedentaryFrequencies() {
      return new ArrayList<String>() {
        {
          add("45");
          add("60");
          add("75");
          add("90");
          add("105");
          add("120");
        }
      };
    }
  }
}

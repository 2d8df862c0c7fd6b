package bluetooth.driver.beatspirit;

import com.annimon.stream.Stream;

/**
 * BeatSPIRIT available operations.
 */
public enum Operation {
  /**
   * Sets the user profile.
   */
  kOpSetUser(0x12),

  /**
   * Sets the timestamp sent to the device.
   */
  kOpSetTime(0x31),

  /**
   * Sets the time format (12/24h).
   */
  kWOpSetTimeSystem(0x17),

  /**
   * Sets the dial used by the watch face.
   */
  kWOpSetDial(0x19),

  /**
   * Sets the metric system used by the watch face.
   */
  kWOpSetMetricSystem(0x1a),

  /**
   * Sets the language used by the watch face.
   */
  kWOpSetLanguage(0x1b),

  /**
   * Make the device buzz and flash display.
   */
  kWOpFindDevice(0x61),

  /**
   * Sets the wrist sense feature.
   */
  kWOpWristSense(0x18),

  /**
   * Load forecast data into watch to display the weather.
   */
  kWOpWeatherToday(0x43),

  /**
   * Sets the number of daily steps to reach.
   */
  kWOpSetTargetSteps(0x16),

  /**
   * Sets the alarms.
   */
  kWOpSetAlarms(0x11),

  /**
   * Retrieves the daily history.
   */
  kWOpGetStepHistory(0x33),

  /**
   * Retrieves the daily sleep entries.
   */
  kWOpGetTodaySleep(0x32),

  /**
   * Measure heart rate on demand.
   */
  kWOpHeartRate(0x34),

  /**
   * Retrieves the dial used by the watch face.
   */
  kWOpGetDial(0x29),

  /**
   * Retrieves the time format (12/24h) saved into the device.
   */
  kWOpGetTimeSystem(0x27),

  /**
   * Retrieves the available instructions.
   */
  kWOpGetInstructions(0x67),

  /**
   * Sets the interval at which to measure the heart-rate.
   */
  kWOpSetHeartRateTimeInterval(0x1f),

  /**
   * Retrieves the BeatSPIRIT heart-rate history.
   */
  kWOpGetHeartRateHistory(0x35),

  kWOpGetHeartRateTimingStatus(0x2f),

  kWOpSingleHeartRateMeasurement(0x6d),

  /**
   * Enables/disables the BeatSPIRIT automatic workout (in and out) detection.
   */
  kWOpSetDynamicMeasurement(0x68),

  /**
   * Sets the sedentary reminder.
   */
  kWOpSetSedentaryReminder(0x1d),

  /**
   * Retrieves the current workout mode.
   */
  KWOpGetWorkout(0x37),

  /**
   * Send a text message.
   */
  kWOpSendMessage(0x41),

  /**
   * Sets the do-not-disturb mode.
   */
  kWOpSetDnd(0x71);

  /**
   * Every opcode is below 0x80, so the byte cast never turns negative.
   */
  private byte idOperation;

  Operation(int idOperation) {
    this.idOperation = (byte) idOperation;
  }

  public byte getIdOperation() {
    return idOperation;
  }

  /**
   * Linear search. An unknown opcode gives null, so Response.operation may be null.
   */
  public static Operation fromByteCommand(byte cmd) {
    return Stream.of(values())
            .filter((o) -> o.idOperation == cmd)
            .findFirst()
            .orElse(null);
  }
}

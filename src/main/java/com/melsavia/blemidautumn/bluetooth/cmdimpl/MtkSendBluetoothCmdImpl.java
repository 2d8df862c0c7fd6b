/*
 * Builds command frames for a Bluetooth LE wristband and either returns them to the caller or
 * queues them on BackgroundThreadManager for writing. Every frame starts with 0x21 and 0xff, then
 * a command byte that form_Header packs from a group nibble and an item nibble, then a one-byte
 * payload length, then the payload. The three writeWristBand* helpers build this layout from a
 * list whose first array is the payload, from a plain array, or from a list of boxed bytes.
 * Methods returning byte[] leave sending to the caller, while void methods enqueue their own
 * frames and split those that can run long into consecutive slices of at most 20 bytes. The
 * singleton keeps the Context from its first construction in a static field, and the queued
 * methods that take no Context argument pass that field to the write queue.
 */
package com.melsavia.blemidautumn.bluetooth.cmdimpl;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.melsavia.blemidautumn.alarm_clock.MelsaviaAlarmClockScheduleHandler;
import com.melsavia.blemidautumn.library.KLog;
import com.melsavia.blemidautumn.task.BackgroundThreadManager;
import com.melsavia.blemidautumn.task.BleWriteDataTask;
import com.melsavia.blemidautumn.task.ITask;
import com.melsavia.blemidautumn.utils.ByteUtil;
import com.melsavia.blemidautumn.utils.DateUtil;
import com.melsavia.blemidautumn.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Singleton command builder over BaseSendBluetoothCmdImpl. Several overrides call the superclass
 * method first and then build and send their own frame, so behaviour in the base class still runs.
 */
public class MtkSendBluetoothCmdImpl extends BaseSendBluetoothCmdImpl {

    /**
     * Lazily created by getInstance and never reset, so one builder serves the whole process.
     */
    private static MtkSendBluetoothCmdImpl instance;
    /**
     * Static so the void methods that take no Context can still enqueue writes. It holds whatever
     * Context was passed to the first getInstance call.
     */
    private static Context mContext;

    /**
     * Private so that getInstance is the only way to create the object. The Context is stored in
     * the shared static field.
     */
    private MtkSendBluetoothCmdImpl(Context c) {
        mContext = c;
    }

    /**
     * Double-checked creation under the class lock. Only the Context from the call that creates
     * the object is kept, and later calls ignore their argument.
     */
    public static MtkSendBluetoothCmdImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (MtkSendBluetoothCmdImpl.class) {
                if (instance == null) {
                    instance = new MtkSendBluetoothCmdImpl(context);
                }
            }
        }
        return instance;
    }

    @Override
    public byte[] getFirmwareInformation() {
        // form_Header(0, 0) gives command 0x00. A null payload makes a 4-byte frame, 21 ff 00 00.
        byte command = form_Header(0, 0);
        byte[] bytes = writeWristBandData(command, null);
        return bytes;
    }

    @Override
    public byte[] setTime() {
        // Each field is read from a fresh DateUtil before encoding.
        DateUtil du = new DateUtil();
        // Year is sent as an offset from 2000, and month and day are sent 0-based. For example,
        // month 12 becomes 11 and day 1 becomes 0. Hour, minute and second are sent unchanged.
        byte[] data = new byte[]{(byte) (du.getYear() - 2000), (byte) (du.getMonth() - 1),
                (byte) (du.getDay() - 1), (byte) du.getHour(), (byte) du.getMinute(), (byte) du.getSecond()};

        // Command 0x10, the same header that setTime(int...) uses, so both produce the same frame
        // layout.
        byte command = form_Header(1, 0);
        byte[] bytes = writeWristBandDataByte(command, data);
        return bytes;
    }

    /**
     * Only the first array in the list becomes the payload, and any further entries are ignored. A
     * null list yields just the 4-byte header with length 0. An empty but non-null list throws
     * IndexOutOfBoundsException at get(0).
     */
    public static byte[] writeWristBandData(byte command, ArrayList<byte[]> data) {

        byte[] length = new byte[4];
        length[0] = (byte) 0x21;
        length[1] = (byte) 0xff;
        length[2] = command;

        if (data == null) {
            length[3] = 0;
            return length;
        } else {
            // The payload count takes one byte, so the byte carries the low 8 bits of the array
            // length.
            length[3] = (byte) data.get(0).length;
        }

        // The payload is copied byte by byte into a new array and then appended after the 4-byte
        // header with Util.concat.
        byte[] tmp = new byte[data.get(0).length];
        for (int j = 0; j < data.get(0).length; j++) {
            tmp[j] = data.get(0)[j];
        }
        byte[] allData = com.melsavia.blemidautumn.utils.Util.concat(length, tmp);
        return allData;
    }

    /**
     * Same frame layout as writeWristBandData, but the payload is given directly as an array. A
     * null array gives a header-only frame with length 0.
     */
    public static byte[] writeWristBandDataByte(byte command, byte[] data) {

        byte[] length = new byte[4];
        length[0] = (byte) 0x21;
        length[1] = (byte) 0xff;
        length[2] = command;
        if (data == null) {
            length[3] = 0;
            return length;
        } else {
            length[3] = (byte) data.length;
        }

        byte[] tmp = new byte[data.length];
        for (int j = 0; j < data.length; j++) {
            tmp[j] = data[j];
        }
        byte[] allData = com.melsavia.blemidautumn.utils.Util.concat(length, tmp);
        return allData;
    }

    /**
     * Boxed-byte overload used by methods that build variable-length payloads. Each element is
     * unboxed when copied, so a null element would throw NullPointerException.
     */
    public byte[] writeWristBandDataByte(byte command, ArrayList<Byte> data) {

        byte[] length = new byte[4];
        length[0] = (byte) 0x21;
        length[1] = (byte) 0xff;
        length[2] = command;
        if (data == null) {
            length[3] = 0;
            return length;
        } else {
            length[3] = (byte) data.size();
        }

        byte[] tmp = new byte[data.size()];
        for (int j = 0; j < data.size(); j++) {
            tmp[j] = data.get(j);
        }

        byte[] allData = com.melsavia.blemidautumn.utils.Util.concat(length, tmp);

        return allData;
    }

    /**
     * 闹钟
     *
     * @param context
     * @param whichAlarm index of alarm clock set
     * @param week
     */
    @Override
    public void writeAlarmClock(Context context, int whichAlarm, int hour, int minute, int second, String week) {

            // The alarm payload comes from the schedule handler, and the frame uses command 0x14.
            byte[] data = MelsaviaAlarmClockScheduleHandler.writeAlarm(whichAlarm, hour, minute, second, week);
            byte command = form_Header(1, 4);
            byte[] bytes = writeWristBandDataByte(command, data);

            // The frame is queued in slices of at most 20 bytes, in order. For example, a 27-byte
            // frame goes out as bytes 0–19 and then bytes 20–26.
            for (int i = 0; i < bytes.length; i += 20) {
                if (i + 20 > bytes.length) {
                    byte[] buffer = Arrays.copyOfRange(bytes, i, bytes.length);
                    BackgroundThreadManager.getInstance().addWriteData(context, buffer);
                } else {
                    byte[] buffer = Arrays.copyOfRange(bytes, i, i + 20);
                    BackgroundThreadManager.getInstance().addWriteData(context, buffer);
                }

            }
    }

    /**
     * 闹钟
     *
     * @param context
     * @param num     index of alarm clock set
     */
    @Override
    public void closeAlarm(int num, Context context) {

        // Runs the superclass logic first. It then sends an alarm frame with command 0x14, the
        // same as writeAlarmClock, whose payload is the alarm index followed by five zeros.
        super.closeAlarm(num, context);

        byte[] data = new byte[]{(byte) num, 0, 0, 0, 0, 0};
        byte command = form_Header(1, 4);

        ArrayList<byte[]> list = new ArrayList<>();
        list.add(data);

        byte[] bytes = writeWristBandData(command, list);
        // The frame is 10 bytes, which fits a single write, so it is queued whole without
        // splitting.
        BackgroundThreadManager.getInstance().addWriteData(context, bytes);
        KLog.d("closeAlarm");
    }

    /**
     * 获取某个闹钟的信息
     *
     * @param context
     * @param num     闹钟的编号
     */
    @Override
    public void getAlarmClock(Context context, int num) {
        // Command 0x15. The payload identifying the alarm comes from the schedule handler.
        byte[] data = MelsaviaAlarmClockScheduleHandler.readAlarm(num);
        byte command = form_Header(1, 5);
        byte[] bytes = writeWristBandDataByte(command, data);
        BackgroundThreadManager.getInstance().addWriteData(context, bytes);
    }

    /**
     * 设置日程
     * @param context
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     */
    @Override
    public void setSchedule(Context context, int year, int month, int day, int hour, int minute, String title) {
        byte[] data = MelsaviaAlarmClockScheduleHandler.setSchedule(year, month, day, hour, minute, title);
        // Command 0x1D, form_Header(1, 13). closeSchedule and clearAllSchedule use the same header
        // with different payloads.
        byte command = form_Header(1, 13);
        byte[] bytes = writeWristBandDataByte(command, data);
        // Split into slices of at most 20 bytes, just like writeAlarmClock, because a title can
        // make the frame long.
        for (int i = 0; i < bytes.length; i += 20) {
            if (i + 20 > bytes.length) {
                byte[] buffer = Arrays.copyOfRange(bytes, i, bytes.length);
                BackgroundThreadManager.getInstance().addWriteData(context, buffer);
            } else {
                byte[] buffer = Arrays.copyOfRange(bytes, i, i + 20);
                BackgroundThreadManager.getInstance().addWriteData(context, buffer);
            }

        }
    }

    @Override
    public void closeSchedule(Context context, int year, int month, int day, int hour, int minute) {

        // The first payload byte is 2 here, against 1 in clearAllSchedule. The date and time that
        // follow use the setTime offsets: year minus 2000, and month and day 0-based.
        ArrayList<byte[]> arr = new ArrayList<byte[]>();
        arr.add(new byte[]{2,
                ByteUtil.int2byte(year - 2000),
                ByteUtil.int2byte(month - 1),
                ByteUtil.int2byte(day - 1),
                ByteUtil.int2byte(hour), ByteUtil.int2byte(minute)});
        // 0x1d is the byte form_Header(1, 13) gives, the same command setSchedule uses.
        byte commandHeader = 0x1d;
        byte[] bytes = writeWristBandData(commandHeader, arr);
        KLog.d("删除 开始时间测试");
        KLog.d("删除 addTask");
        BackgroundThreadManager.getInstance().addWriteData(context, bytes);
    }

    @Override
    public void clearAllSchedule(Context context) {
        ArrayList<byte[]> arr = new ArrayList<byte[]>();
        // The single payload byte 1 goes under the shared schedule command 0x1D.
        arr.add(new byte[]{1});
        byte commandHeader = 0x1d;
        byte[] bytes = writeWristBandData(commandHeader, arr);
        BackgroundThreadManager.getInstance().addWriteData(context, bytes);
    }

    /**
     * 读取日程信息
     * @param context
     */
    @Override
    public void readScheduleInfo(Context context) {
        byte[] data = MelsaviaAlarmClockScheduleHandler.readScheduleInfo();
        // 0x1E is the byte form_Header(1, 14) would give.
        byte commandHeader = (byte) 0x1E;
        byte[] bytes = writeWristBandDataByte(commandHeader, data);
        BackgroundThreadManager.getInstance().addWriteData(context, bytes);
    }

    /**
     * Read the time
     *
     * @return
     */
    @Override
    public byte[] getTime() {

        // Command 0x11 with no payload, so the frame is the 4-byte header only.
        byte command = form_Header(1, 1);
        byte[] bytes = writeWristBandData(command, null);
        return bytes;
    }

    /**
     * set up the band time
     *
     * @param year
     * @param month   1~12
     * @param day     1~31
     * @param hour    0~23
     * @param minute
     * @param second
     * @param endHour
     * @return
     */
    @Override
    public byte[] setTime(int year, int month, int day, int hour, int minute, int second, int endHour) {

        // Same layout as setTime(): year minus 2000, month and day 0-based, then hour, minute and
        // second.
        byte[] data = new byte[]{(byte) (year - 2000), (byte) (month - 1), (byte) (day - 1),
                (byte) hour, (byte) minute, (byte) second};
        // Command 0x10. The list wraps the 6-byte payload for writeWristBandData.
        byte command = form_Header(1, 0);
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        list.add(data);
        byte[] bytes = writeWristBandData(command, list);

        return bytes;
    }

    /**
     * get the battery information
     *
     * @return
     */
    @Override
    public byte[] getBattery() {
        // Command 0x01 with no payload.
        byte command = form_Header(0, 1);
        byte[] data = MtkSendBluetoothCmdImpl.writeWristBandData(command, null);

        return data;
    }

    /**
     * remove the band
     *
     * @return
     */
    @Override
    public byte[] setUnbind() {
        // Command 0x05 with no payload.
        byte command = form_Header(0, 5);
        byte[] data = MtkSendBluetoothCmdImpl.writeWristBandData(command, null);
        return data;
    }

    /**
     * quiet mode
     *
     * @param startHour 0~23
     * @param startMin1 0~59
     * @param endHour   0~23
     * @param endMin2   0~59
     * @return
     */
    @Override
    public byte[] setQuietMode(int startHour, int startMin1, int endHour, int endMin2) {

        // All four values are checked before any bytes are built. An hour outside 0–23 or a minute
        // outside 0–59 throws IllegalArgumentException, and no frame is returned.
        if (startHour < 0 || startMin1 < 0 || endHour < 0 || endMin2 < 0
                || startHour > 23 || endHour > 23 || startMin1 > 59 || endMin2 > 59) {
            throw new IllegalArgumentException("argument is out of range");
        }

        byte command = form_Header(0, 6);

        ArrayList<byte[]> list = new ArrayList<byte[]>();
        // The second payload byte is 1 here. The other quiet-mode builders put 2, 3 or 0 in that
        // position under the same command 0x06.
        list.add(new byte[]{0, 1, ByteUtil.int2byte(startHour), ByteUtil.int2byte(startMin1), ByteUtil.int2byte(endHour), ByteUtil.int2byte(endMin2)});

        byte[] data = MtkSendBluetoothCmdImpl.writeWristBandData(command, list);
        return data;
    }

    /**
     * @param state
     * @return
     */
    @Override
    public byte[] setQuietMode(int state) {
        // State 0 puts 2 in the second byte and state 1 puts 3. Any other state leaves the list
        // empty, so the result is a 4-byte frame with length 0.
        byte command = form_Header(0, 6);

        ArrayList<Byte> list = new ArrayList<>();
        if (state == 0) {
            list.add((byte) 0);
            list.add((byte) 2);
            list.add((byte) 0);
            list.add((byte) 0);
            list.add((byte) 0);
            list.add((byte) 0);
        } else if (state == 1) {
            list.add((byte) 0);
            list.add((byte) 3);
            list.add((byte) 0);
            list.add((byte) 0);
            list.add((byte) 0);
            list.add((byte) 0);
        }
        byte[] modeData = writeWristBandDataByte(command, list);

        return modeData;
    }

    @Override
    public byte[] clearQuietMode() {
        byte command = form_Header(0, 6);
        // Six zero bytes under command 0x06. The second byte is 0, which differs from the 1, 2 and
        // 3 sent by the setQuietMode variants.
        ArrayList<Byte> list = new ArrayList<>();
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);

        byte[] data = writeWristBandDataByte(command, list);
        return data;
    }

    @Override
    public byte[] getQuietModeInfo() {
        // A fixed frame with the usual 0x21 0xff start and command byte 0x06, the value
        // form_Header(0, 6) gives for the other quiet-mode methods.
        return new byte[]{0x21, (byte) 0xff, 0x06, 0x01, 0x01, 0x01};
    }

    /**
     * weather
     *
     * @param value 0 or 1
     * @param temp
     * @param airqu [0~9]
     * @param cond
     * @return
     */
    @Override
    public byte[] setWeather(int value, int temp, int airqu, int cond) {
        byte command = form_Header(0, 7);

        byte[] weatherStr = new byte[6];

        // Temperature is written as two bytes, low byte first. For -5 the int bit pattern ends in
        // ...FFFB, so the bytes are 0xFB, 0xFF. For 25 they are 0x19, 0x00.
        if (temp < 0) {
            temp = temp | 0x8000;

            weatherStr[0] = (byte) (temp & 0xff);
            weatherStr[1] = (byte) ((temp >> 8) & 0xff);
        } else {
            weatherStr[0] = (byte) (temp & 0xff);
            weatherStr[1] = (byte) ((temp >> 8) & 0xff);
        }

        // Only 0 and 1 pass through, and any other value is sent as 0.
        if (value == 0 || value == 1) {
            weatherStr[2] = (byte) value;
        } else {
            weatherStr[2] = 0;
        }

        // Values outside 0–9 are replaced with 0.
        if (airqu < 0 || airqu > 9) {
            weatherStr[3] = 0;
        } else {
            weatherStr[3] = (byte) airqu;
        }
        // cond is written as two bytes, low first. For example, 0x0102 gives 0x02, 0x01, and bits
        // above 16 are dropped.
        weatherStr[4] = (byte) (cond & 0xff);
        weatherStr[5] = (byte) ((cond >> 8) & 0xff);

        ArrayList<byte[]> list = new ArrayList<>();
        list.add(weatherStr);

        byte[] data = MtkSendBluetoothCmdImpl.writeWristBandData(command, list);
        return data;
    }

    /**
     * Start data upload
     *
     * @return
     */
    @Override
    public byte[] setBle() {
        // Command 0x12 with payload {0, 1}. setWristBandBle, showConnectionTipIcon and
        // showExceptionTipIcon share this command with 6-byte payloads.
        byte command = form_Header(1, 2);
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(new byte[]{0, 1});
        byte[] bytes = writeWristBandData(command, list);
        return bytes;
    }

    @Override
    public byte[] setWristBandBle(int type, int heartRate, int systolicPressure,
                                  int bloodOxygen, int diastolicPressure, int bodyTemperature) {
        byte command = form_Header(1, 2);

        ArrayList<byte[]> list = new ArrayList<>();
        // Each value is cast to one byte, so anything above 255 keeps only its low 8 bits. A value
        // such as 200 is sent as the bit pattern 0xC8.
        list.add(new byte[]{(byte) type, (byte) heartRate, (byte) systolicPressure, (byte) bloodOxygen, (byte) diastolicPressure, (byte) bodyTemperature});
        byte[] bytes = writeWristBandData(command, list);
        return bytes;
    }

    @Override
    public byte[] getBle() {
        // Command 0x13 with no payload.
        byte command = form_Header(1, 3);

        byte[] data = MtkSendBluetoothCmdImpl.writeWristBandData(command, null);
        return data;
    }

    /**
     * Sitting remind
     *
     * @param isOpen   1:Open,0:Close
     * @param beginH   remind time1
     * @param endH     remind time1
     * @param mode
     * @param interval Interval length
     * @param step     the number of sedentary step
     * @return
     */
    @Override
    public byte[] setSedentary(int isOpen, int beginH, int endH, int mode, int interval, int step) {
        // 7-byte payload: open flag, begin hour, end hour, mode, interval in 5-unit steps, then a
        // 16-bit step count.
        byte[] values = new byte[]{0, 0, 0, 0, 0, 0, 0};
        byte command = form_Header(1, 6);

        ArrayList<byte[]> data_list = new ArrayList<>();
        values[0] = (byte) isOpen;
        values[1] = (byte) beginH;
        values[2] = (byte) endH;
        values[3] = (byte) mode;
        // When interval is at least 5, the hex round trip yields interval / 5. For example, 30
        // becomes "6" and then 6, and 47 becomes 9. Smaller values send 1.
        if (interval >= 5 && interval >= 0) {
            values[4] = (byte) Integer.parseInt(Integer.toHexString(interval / 5), 16);
        } else {
            values[4] = 1;
        }

        // Step count is split low byte first. For example, 1000 gives 232 and 3.
        int lower_step = step % 256;
        int high_step = (step - lower_step) / 256;
        values[5] = (byte) lower_step;
        values[6] = (byte) high_step;
        data_list.add(values);

        byte[] buffers = writeWristBandData(command, data_list);
        return buffers;
    }

    /**
     * Read status -- sitting remind
     *
     * @return
     */
    @Override
    public byte[] getSedentary() {

        // Command 0x17 with no payload.
        byte command = form_Header(1, 7);
        byte[] bytes = writeWristBandData(command, null);
        return bytes;
    }

    /*************************************************************
     * Wave brightness screen time
     * @param notificationEnable 1:Enable ,0:Disable
     * @param gendure gestureControl, 1 means sensitive, 0 means not sensitive, -1 means hiding
     * @param highbrith muitilightness
     * @return weater(byte)(7bytes)   coming call(byte)(11bytes) smart bracelet function(byte)(11bytes)
     */
    @Override
    public byte[] setWristBandGestureAndLight(SparseBooleanArray notificationEnable, int highbrith, int gendure) {
        // Command 0x18 with an 11-byte payload. SparseBooleanArray.get returns false for keys
        // never set, so missing flags are sent as 0.
        byte command = form_Header(1, 8);

        ArrayList<Byte> list = new ArrayList<>();

        //Notification
        //weater notification
        if (notificationEnable.get(0)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }

        //coming call notification
        if (notificationEnable.get(1)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }

        //shark
        if (notificationEnable.get(2)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }


        //coming call staring
        if (notificationEnable.get(3)) {
            // Index 3 is inverted: a true flag sends 0 and a false flag sends 1.
            list.add((byte) 0x00);
        } else {
            list.add((byte) 0x01);
        }

        //coming call shaping
        if (notificationEnable.get(4)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }

        //Gesture Switch
        list.add((byte) 0x01);

        //Gesture sensitivity
        list.add((byte) highbrith);

        //Brightness
        list.add((byte) gendure);

        //Screen time
        if (notificationEnable.get(5)) {
            // Index 5 fills the ninth payload byte, after the fixed gesture switch and the two int
            // arguments.
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }
        // Indexes 6 and 7 become the last two bytes, so the payload is 5 flags + 3 settings + 3
        // flags.
        if (notificationEnable.get(6)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }
        if (notificationEnable.get(7)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }

        // Header plus 11 payload bytes gives a 15-byte frame that is returned whole.
        byte[] data = writeWristBandDataByte(command, list);

        return data;
    }

    /*************************************************************
     * Wave brightness screen time
     * @param notificationSwitch 1:Enable ,0:Disable
     * @param gesture  gestureControl, 1 means sensitive, 0 means not sensitive, -1 means hiding
     * @param brightness muitilightness
     * @param lightTime Gesture enlight time
     * @return weater(byte)(7bytes)   coming call(byte)(11bytes) smart bracelet function(byte)(11bytes)
     */
    @Override
    public byte[] setWristBandGestureAndLight(SparseBooleanArray notificationSwitch, int brightness, int lightTime, int gesture) {

        // Same command 0x18 as the other variants, but with a 12-byte payload. Index 6 is not
        // read, and the gesture value takes its slot after the screen-time flag.
        byte[] data = null;
        byte command = form_Header(1, 8);

        ArrayList<Byte> list = new ArrayList<>();

        //Notification
        //weater notification
        if (notificationSwitch.get(0)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }


        //coming call notification
        if (notificationSwitch.get(1)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }

        //shark
        if (notificationSwitch.get(2)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }

        //coming call staring
        if (notificationSwitch.get(3)) {
            // Inverted, as in the other variants: true sends 0.
            list.add((byte) 0x00);
        } else {
            list.add((byte) 0x01);
        }

        //coming call shaping
        if (notificationSwitch.get(4)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }

        //Gesture Switch
        list.add((byte) 0x01);

        //Gesture brightness  0:low, 1:middle, 2:high
        list.add((byte) brightness);

        //Gesture enlight time
        list.add((byte) lightTime);

        //Screen time
        if (notificationSwitch.get(5)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }
        //Stop brightness 0:sensitive, 1:not sensitive, 0xff:Not support
        list.add((byte) gesture);

        // Indexes 7 and 8 close the payload after the gesture byte.
        if (notificationSwitch.get(7)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }
        if (notificationSwitch.get(8)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }
        // A 16-byte frame that the caller sends.
        data = writeWristBandDataByte(command, list);

        return data;

    }

    /*************************************************************
     * Wave brightness screen time
     * @param notificationSwitch 1:Enable ,0:Disable
     * @param gesture  gestureControl, 1 means sensitive, 0 means not sensitive, -1 means hiding
     * @param brightness muitilightness
     * @param displaytime Gesture enlight time
     * @param largeFontEnable -1 uses notificationSwitch index 6, otherwise sent as is
     * @return weater(byte)(7bytes)   coming call(byte)(11bytes) smart bracelet function(byte)(11bytes)
     */
    @Override
    public byte[] setWristBandGestureAndLight(SparseBooleanArray notificationSwitch, int brightness, int displaytime, int largeFontEnable, int timeswitch, int gesture, int stopLightEnable) {

        // Payload is 16 bytes, or 17 when timeswitch is included. The order is five flags, the
        // fixed gesture switch, brightness, display time, screen-time flag, large-font byte,
        // index-7 flag, optional timeswitch, gesture, stop-light, then flags 9–11.
        byte[] data = null;
        byte command = form_Header(1, 8);

        ArrayList<Byte> list = new ArrayList<>();

        //Notification
        //weater
        if (notificationSwitch.get(0)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }

        //coming cal
        if (notificationSwitch.get(1)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }

        //shark
        if (notificationSwitch.get(2)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }

        //coming call staring
        if (notificationSwitch.get(3)) {
            // Inverted like the other variants: true sends 0.
            list.add((byte) 0x00);
        } else {
            list.add((byte) 0x01);
        }

        //coming call shaping
        if (notificationSwitch.get(4)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }

        //Gesture Switch
        list.add((byte) 0x01);

        //Gesture brightness  0:low, 1:middle, 2:high
        list.add((byte) brightness);

        //Gesture enlight time
        list.add((byte) displaytime);

        //Screen time
        if (notificationSwitch.get(5)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }
        //72hour
        if (largeFontEnable == -1) {
            // With -1 the byte comes from flag index 6. Otherwise the argument itself is sent,
            // including 0xff.
            if (notificationSwitch.get(6)) {
                list.add((byte) 0x01);
            } else {
                list.add((byte) 0x00);
            }
        } else if (largeFontEnable == 0xff) {
            list.add((byte) 0xff);
        } else {
            list.add((byte) largeFontEnable);
        }

        //English
        if (notificationSwitch.get(7)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }

        // size() counts stored mappings, not the highest key. So timeswitch is added only when the
        // array holds at least nine entries, whether they are true or false.
        if (notificationSwitch.size() >= 9) {
            list.add((byte) timeswitch);
        }

        list.add((byte) gesture);
        //Gesture bright light opens
        list.add((byte) stopLightEnable);

        // Flags 9 to 11 end the payload. Keys that are absent send 0.
        if (notificationSwitch.get(9)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }
        if (notificationSwitch.get(10)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }
        if (notificationSwitch.get(11)) {
            list.add((byte) 0x01);
        } else {
            list.add((byte) 0x00);
        }
        // The 20- or 21-byte frame is returned whole, and splitting is left to the caller.
        data = writeWristBandDataByte(command, list);

        return data;

    }

    @Override
    public void setWristBandGestureAndLight2(SparseIntArray gestureSettingArray) {
        // Runs the superclass handling first, then builds its own frame. SparseIntArray.get
        // returns 0 for a missing key, so unset positions send 0.
        super.setWristBandGestureAndLight2(gestureSettingArray);

        byte command = form_Header(1, 8);

        ArrayList<Byte> list = new ArrayList<>();

        list.add((byte) gestureSettingArray.get(0));
        //coming cal
        list.add((byte) gestureSettingArray.get(1));
        //shark
        list.add((byte) gestureSettingArray.get(2));
        list.add((byte) gestureSettingArray.get(3));
        list.add((byte) gestureSettingArray.get(4));
        // The constant 1 sits in the sixth position, where the other gesture variants also place
        // their fixed gesture-switch byte. It is followed by keys 5 through 15, giving a 17-byte
        // payload.
        list.add((byte) 0x01);

        list.add((byte) gestureSettingArray.get(5));
        list.add((byte) gestureSettingArray.get(6));
        list.add((byte) gestureSettingArray.get(7));
        list.add((byte) gestureSettingArray.get(8));
        list.add((byte) gestureSettingArray.get(9));
        list.add((byte) gestureSettingArray.get(10));

        list.add((byte) gestureSettingArray.get(11));
        list.add((byte) gestureSettingArray.get(12));
        list.add((byte) gestureSettingArray.get(13));
        list.add((byte) gestureSettingArray.get(14));
        list.add((byte) gestureSettingArray.get(15));

        // The payload is built from boxed bytes, so the result is a 21-byte frame.
        byte[] data = writeWristBandDataByte(command, list);


        // The frame is queued as a 20-byte slice followed by a 1-byte slice.
        dividePackage2Send(data);
    }

    /**
     * Restart
     *
     * @return
     */
    @Override
    public byte[] setRestart() {
        // Command 0x02 with payload {0}.
        byte command = form_Header(0, 2);

        ArrayList<byte[]> list = new ArrayList<>();
        list.add(new byte[]{0});
        byte[] data = writeWristBandData(command, list);
        return data;
    }

    /**
     * Read device status
     *
     * @return
     */
    @Override
    public byte[] getDeviceStateDate() {
        // Command 0x19 with no payload.
        byte command = form_Header(1, 9);
        byte[] data = writeWristBandData(command, null);
        return data;
    }

    /**
     * @param height height [40,230] weight[20,200]
     * @param weight weight [20,200]
     * @param sex    true is sent as 0, false as 1
     * @param age    age
     * @param birth  Year of birth
     * @return
     */
    @Override
    public byte[] setUserProfile(int height, int weight, boolean sex, int age, int birth) {
        // 8-byte payload: height, weight, sex flag, age, 16-bit birth year, and two fixed calorie
        // bytes.
        byte[] data = new byte[8];
        data[0] = (byte) height;
        data[1] = (byte) weight;
        // true is sent as 0 and false as 1.
        if (sex) {
            data[2] = 0;
        } else {
            data[2] = 1;
        }

        try {
            data[3] = (byte) age;
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Birth year is split low byte first. For example, 1990 gives 0xC6 and 0x07. Bits above
        // the second byte are dropped by the byte cast.
        int lower_step = birth & 0xff;
        int high_step = birth >>> 8;
        data[4] = (byte) lower_step;
        data[5] = (byte) high_step;


        // Both calorie bytes are fixed at 100 whatever arguments are passed.
        int calorie_high = 100;
        //Calorie high   Calorie low
        data[6] = (byte) calorie_high;//跳绳热量计算 卡路里上限,如100
        data[7] = (byte) 100;//跳绳热量计算 卡路里下限,如100

        // Command 0x20.
        byte command = form_Header(2, 0);
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        list.add(data);

        byte[] bytes = writeWristBandData(command, list);
        return bytes;
    }

    @Override
    public byte[] getUserProfile() {
        // Command 0x21 with no payload.
        byte command = form_Header(2, 1);
        byte[] data = writeWristBandData(command, null);
        return data;
    }

    /**
     * Heart range warning configuration
     *
     * @param enable     enable heart waring
     * @param low        Low heart rate setting range
     * @param high       High heart rate setting range
     * @param limits     N times in a row beyond the threshold automatic alarm
     * @param keeptiming Tightening time (unit: second)
     * @return
     */
    @Override
    public byte[] setHeartRateWarming(boolean enable, int low, int high, int limits, int keeptiming) {
        // Command 0x23 with a 5-byte payload: enable flag, low, high, limit count and keep time,
        // each cast to one byte.
        byte command = form_Header(2, 3);
        byte[] data = new byte[5];
        if (enable) {
            data[0] = (byte) 1;
        } else {
            data[0] = (byte) 0;
        }
        data[1] = (byte) low;
        data[2] = (byte) high;
        data[3] = (byte) limits;
        data[4] = (byte) keeptiming;

        ArrayList<byte[]> list = new ArrayList<byte[]>();
        list.add(data);

        byte[] bytes = writeWristBandData(command, list);
        return bytes;
    }

    @Override
    public byte[] getHeartRateWarming() {
        // Command 0x24 with no payload.
        byte command = form_Header(2, 4);

        byte[] data = writeWristBandData(command, null);
        return data;
    }

    /*************************************************************
     * Self-portrait mode
     * @param state 1 open self- portrait mode
     * @return
     */
    @Override
    public byte[] setWristBandSelfie(boolean state) {
        // Command 0x40 with a single byte, 1 for on and 0 for off.
        byte command = form_Header(4, 0);

        ArrayList<byte[]> list = new ArrayList<>();

        byte[] data = new byte[1];

        if (state) {
            data[0] = 1;
        } else {
            data[0] = 0;
        }

        list.add(data);

        byte[] allData = writeWristBandData(command, list);

        return allData;
    }

    /**
     * 设备intent设置
     *
     * @param model       0:Not available,1:Call reminder, 2:Mall reminder, 3:customize reminder
     * @param callVoice
     * @param callVibrate
     * @param map
     * @return
     */
    @Override
    @Deprecated
    public byte[] setShakeMode(int model, int callVoice, int callVibrate, ArrayList<Map<String, Integer>> map) {
        // Command 0x41. Mode 0 or 1 sends one byte, and mode 2 adds the voice and vibrate bytes.
        // Mode 3 adds three bytes per map entry. Any other mode gives an empty payload.
        byte command = form_Header(4, 1);
        ArrayList<Byte> list = new ArrayList<Byte>();
        if (model == 0) {
            list.add((byte) 0x00);
        } else if (model == 1) {
            list.add((byte) 0x01);
        } else if (model == 2) {
            list.add((byte) 0x02);
            list.add((byte) callVoice);
            list.add((byte) callVibrate);
        } else if (model == 3) {
            list.add((byte) 0x03);
            // Each map must hold the keys "index", "number" and "type". A missing key unboxes null
            // and throws NullPointerException. With N entries the payload is 1 + 3N bytes.
            for (int i = 0; i < map.size(); i++) {
                Map<String, Integer> intentShakeMode = map.get(i);
                int index = intentShakeMode.get("index");
                int vibrateTime = intentShakeMode.get("number");
                int vibrateTimeInterval = intentShakeMode.get("type");

                list.add((byte) index);
                list.add((byte) vibrateTime);
                list.add((byte) vibrateTimeInterval);
            }
        }
        // No splitting here, so the returned frame can exceed 20 bytes when mode 3 has many
        // entries.
        byte[] data = writeWristBandDataByte(command, list);

        return data;
    }

    @Override
    public void setShakeMode2(final int model, final int callVoice, final int callVibrate, final ArrayList<Map<String, Integer>> list) {
        // Runs the superclass handling first. It builds the same payload as setShakeMode but
        // queues the frame itself.
        super.setShakeMode2(model, callVoice, callVibrate, list);

        byte command = form_Header(4, 1);
        ArrayList<Byte> list1 = new ArrayList<Byte>();
        if (model == 0) {
            list1.add((byte) 0x00);
        } else if (model == 1) {
            list1.add((byte) 0x01);
        } else if (model == 2) {
            list1.add((byte) 0x02);
            list1.add((byte) callVoice);
            list1.add((byte) callVibrate);
        } else if (model == 3) {
            list1.add((byte) 0x03);
            for (int i = 0; i < list.size(); i++) {
                Map<String, Integer> intentShakeMode = list.get(i);
                int index = intentShakeMode.get("index");
                int vibrateTime = intentShakeMode.get("number");
                int vibrateTimeInterval = intentShakeMode.get("type");

                list1.add((byte) index);
                list1.add((byte) vibrateTime);
                list1.add((byte) vibrateTimeInterval);
            }
        }
        byte[] data = writeWristBandDataByte(command, list1);

        // Split into slices of at most 20 bytes. For example, six mode-3 entries give a 19-byte
        // payload and a 23-byte frame, sent as 20 bytes and then 3.
        dividePackage2Send(data);
    }

    /**
     * Show connection prompt. State=icon display.State= explosion mode .State= answering mode .State=Equipment alarm .State=Answer button
     *
     * @return
     */
    @Override
    public byte[] showConnectionTipIcon() {
        // Command 0x12 with the fixed 6-byte payload {0, 1, 1, 1, 0, 1}.
        byte command = form_Header(1, 2);
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        list.add(new byte[]{0, 1, 1, 1, 0, 1});
        byte[] bytes = writeWristBandData(command, list);
        return bytes;
    }

    /**
     * Show exception prompt.
     *
     * @param loop loop times.1~4
     * @return
     */
    @Override
    public byte[] showExceptionTipIcon(int loop) {
        // Shares command 0x12. The first payload byte is the only one that depends on the
        // argument.
        byte command = form_Header(1, 2);

        byte[] values = new byte[6];
        // A loop of 0 or less sends 64 (0x40). Otherwise the loop count is ORed with -127, bit
        // pattern 0x81. For example, loop 2 gives 0x83 and loop 4 gives 0x85.
        if (loop <= 0) {
            values[0] = Byte.parseByte("64", 10);
        } else {
            values[0] = (byte) ((byte) loop | Byte.parseByte("-127", 10));
        }
        values[1] = 1;
        values[2] = 1;
        values[3] = 1;
        values[4] = 0;
        values[5] = 1;


        ArrayList<byte[]> list = new ArrayList<byte[]>();
        list.add(values);

        byte[] bytes = writeWristBandData(command, list);
        return bytes;
    }

    /**
     * @param enable 1:Open find phone function,0:Close find phone function
     * @return
     */
    @Override
    public byte[] switchFindPhoneFunc(boolean enable) {
        // Command 0x4E. The leading bytes 1, 1, 1 separate this setting from
        // setGestureSensitivity, which sends 1, 2, 1 under the same command.
        byte command = form_Header(4, 14);
        byte[] values = new byte[4];
        values[0] = 1;
        values[1] = 1;
        values[2] = 1;
        if (enable) {
            values[3] = 1;
        } else {
            values[3] = 0;
        }

        ArrayList<byte[]> list = new ArrayList<byte[]>();
        list.add(values);

        byte[] bytes = writeWristBandData(command, list);
        return bytes;
    }

    /**
     * @param num [1-5]
     * @return
     */
    @Override
    public byte[] setGestureSensitivity(int num) {
        // Same command 0x4E as switchFindPhoneFunc. The second byte 2 selects this setting, and
        // the level follows as the fourth byte.
        byte command = form_Header(4, 14);
        byte[] values = new byte[4];
        values[0] = 1;
        values[1] = 2;
        values[2] = 1;
        values[3] = (byte) num;
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        list.add(values);

        byte[] bytes = writeWristBandData(command, list);
        return bytes;
    }


    /**
     * Read custom device settings
     *
     * @return
     */
    @Override
    public byte[] readCustomDevSettings() {
        // Command 0x4F with no payload.
        byte command = form_Header(4, 15);
        byte[] data = writeWristBandData(command, null);

        return data;
    }

    @Override
    public void writeAlertFontLibrary(Context context, int packageCount, String str) {

        //一次传所有的字符串
        ArrayList<Byte> list = new ArrayList<>();
        // The payload starts with the package count and a 0xff byte, followed by the UTF-8 text.
        list.add((byte) packageCount);//Total divided into packet
        list.add((byte) 0xff);//三合一
        byte[] vals = null;
        try {
            vals = str.getBytes("utf-8");
            // The text is capped at 253 bytes. With the two leading bytes, the payload is at most
            // 255, the largest count the one-byte length field holds.
            if (vals.length > 253) {
                vals = Arrays.copyOfRange(vals, 0, 253);
            }

            for (byte val : vals) {
                list.add(val);
            }
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is unavailable, the payload holds only the two leading bytes.
            e.printStackTrace();
        }

        // Command 0x31.
        byte command = form_Header(3, 1);
        //one data packaged send up to 20 bytes
        byte[] bytes = writeWristBandDataByte(command, list);

        List<ITask> tasks = new ArrayList<>();
        int len = bytes.length;
        // Slices of at most 20 bytes are wrapped in BleWriteDataTask objects with flag false. All
        // of them go to addAllTaskSecond in one call, instead of one addWriteData per slice as in
        // the other methods.
        for (int i = 0; i < bytes.length; i += 20) {
            if (i + 20 > bytes.length) {
                byte[] buffer = Arrays.copyOfRange(bytes, i, len);
                BleWriteDataTask task = new BleWriteDataTask(context, buffer, 4);
                task.setFlag(false);
                tasks.add(task);
            } else {
                byte[] buffer = Arrays.copyOfRange(bytes, i, i + 20);
                BleWriteDataTask task = new BleWriteDataTask(context, buffer, 4);
                task.setFlag(false);
                tasks.add(task);
            }
        }

        BackgroundThreadManager.getInstance().addAllTaskSecond(tasks);
    }

    @Override
    public byte[] setHeartBeat(int count) {

        // Command 0x09. The count is a single byte, so values above 255 keep only their low 8
        // bits.
        byte command = form_Header(0, 9);

        byte[] data = new byte[1];
        data[0] = (byte) count;

        ArrayList<byte[]> list = new ArrayList<>();
        list.add(data);
        byte[] bytes = writeWristBandData(command, list);

        return bytes;
    }

    @Override
    public byte[] setHeartRateParams(int intervalTime, int durationTime, int method) {
        byte[] allData = null;
        // Command 0x50. Method 0 sends method, interval and duration, and method 1 sends the
        // method byte alone. Any other method returns null, not a frame.
        byte command = form_Header(5, 0);
        ArrayList<Byte> list = new ArrayList<>();

        if (method == 0) {
            list.add((byte) method);
            list.add((byte) intervalTime);
            list.add((byte) durationTime);
            allData = writeWristBandDataByte(command, list);
        } else if (method == 1) {
            list.add((byte) method);
            allData = writeWristBandDataByte(command, list);
        }
        return allData;
    }

    @Override
    public void getIndexTableAccordingType(int... types) {
        // Each type is split into its high and low nibble. For example, 0x68 gives form_Header(6,
        // 8) = 0x68. Each request carries payload {0} and is queued with the stored Context.
        for (int type : types) {
            byte command = form_Header(type / 16, type % 16);

            ArrayList<byte[]> list = new ArrayList<>();
            list.add(new byte[]{0});
            byte[] bytes = writeWristBandData(command, list);
            BackgroundThreadManager.getInstance().addWriteData(mContext, bytes);
        }
    }

    @Override
    public void getDetailDataAsIndex(int year, int month, int day, int startIndex, int endIndex, int dataType) {

        // dataType is split into nibbles the same way as in getIndexTableAccordingType.
        byte command = form_Header(dataType / 16, dataType % 16);

        ArrayList<byte[]> list = new ArrayList<>();

        // 8-byte payload: 1 to start fetching, the date as year minus 2000 with 0-based month and
        // day, then start and end indexes as 16-bit values, low byte first.
        byte[] data = new byte[8];
        //data[0] 表示获取数据ON OFF
        data[0] = 1;

        data[1] = (byte) (year - 2000);
        data[2] = (byte) (month - 1);
        data[3] = (byte) (day - 1);

        // For example, startIndex 300 gives low byte 44 and high byte 1. The end index is split
        // the same way.
        int lower_index = startIndex % 256;
        int high_index = (startIndex - lower_index) / 256;
        data[4] = (byte) lower_index;
        data[5] = (byte) (high_index);

        int end_lower_index = endIndex % 256;
        int end_high_index = (endIndex - end_lower_index) / 256;
        data[6] = (byte) end_lower_index;
        data[7] = (byte) end_high_index;//high

        list.add(data);

        byte[] allData = writeWristBandData(command, list);
        BackgroundThreadManager.getInstance().addWriteData(mContext, allData);
    }

    /**
     * Sends the stop command (0x02) for each of the given data types.
     */
    @Override
    public void stopSyncDetailData(int... types) {
        for (int type : types) {
            // Uses the same nibble split as the request methods. Payload value 2 here, 1 in
            // getDetailDataAsIndex and 0 in the index-table request share a command byte.
            byte command = form_Header(type / 16, type % 16);

            ArrayList<byte[]> list = new ArrayList<>();

            byte[] data = new byte[1];

            //data[0] 表示获取数据 ON OFF
            data[0] = 0x02;

            list.add(data);

            byte[] allData = writeWristBandData(command, list);
            BackgroundThreadManager.getInstance().addWriteData(mContext, allData);
        }
    }

    @Override
    public void dailyHealthDataSwitch(boolean isBegin) {

        // Command 0x60 with one byte, 1 to start and 0 to stop.
        byte command = form_Header(6, 0);

        ArrayList<byte[]> list = new ArrayList<>();

        byte[] data;

        if (isBegin) {
            //data[0] 表示获取数据 ON OFF
            data = new byte[]{0x01};
        } else {
            data = new byte[]{0x00};
        }

        list.add(data);

        byte[] allData = writeWristBandData(command, list);

        BackgroundThreadManager.getInstance().addWriteData(mContext, allData);
    }

    @Override
    public void realTimeLocationDataSwitch(boolean isBegin) {
        // Command 0x63 with one byte that defaults to 0 and is set to 1 to start.
        byte command = form_Header(6, 3);

        ArrayList<byte[]> list = new ArrayList<>();
        byte[] data = new byte[1];
        data[0] = 0x00;
        if (isBegin) {
            data[0] = 0x01;
        }
        list.add(data);

        byte[] allData = writeWristBandData(command, list);
        BackgroundThreadManager.getInstance().addWriteData(mContext, allData);
    }

    @Override
    public void writeGnssParams(int cmdValue, String value1, String value2, int value3) {
        // Command 0x25. The payload is the cmdValue byte, the two UTF-8 strings back to back with
        // no separator or length, and a 16-bit motion value.
        byte command = form_Header(2, 5);
        byte[] emptyData = new byte[]{};
        byte[] allData = com.melsavia.blemidautumn.utils.Util.concat(emptyData, new byte[]{(byte) cmdValue});
        int lengthFirst = value1.length();
        int lengthSecond = value2.length();
        StringBuilder sbFirst = new StringBuilder(value1);
        // The cut is at 11 UTF-16 chars, not bytes. Eleven characters that each need 3 UTF-8 bytes
        // still yield 33 bytes.
        if (lengthFirst > 11) {
            sbFirst.setLength(11);
        }
        value1 = sbFirst.toString();

        StringBuilder sbSecond = new StringBuilder(value2);
        if (lengthSecond > 11) {
            sbSecond.setLength(11);
        }
        value2 = sbSecond.toString();
        try {
            byte[] str1Bys = value1.getBytes("UTF-8");
            byte[] str2Bys = value2.getBytes("UTF-8");
            allData = com.melsavia.blemidautumn.utils.Util.concat(allData, str1Bys);
            allData = com.melsavia.blemidautumn.utils.Util.concat(allData, str2Bys);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int motion = value3;
        // Low byte first. For example, 300 gives 44 and then 1.
        allData = com.melsavia.blemidautumn.utils.Util.concat(allData, new byte[]{(byte) (motion % 256), (byte) (motion / 256)});//uint16, low byte first
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(allData);
        byte[] bytes = writeWristBandData(command, list);
        // The frame length depends on the strings, so it is queued in slices of at most 20 bytes.
        dividePackage2Send(bytes);
    }

    /**
     * Queues the frame in order, in ceil(length / 20) slices using the stored Context. For
     * example, 41 bytes go out as 20, 20 and 1, and 40 bytes as two slices of 20. An empty array
     * queues nothing.
     */
    private void dividePackage2Send(byte[] bytes) {
        int pkg = bytes.length % 20 == 0 ? bytes.length / 20 : bytes.length / 20 + 1;
        for (int i = 0; i < pkg; i++) {
            int start = i * 20;
            int end = (i + 1) * 20;
            if (end > bytes.length) {
                end = bytes.length;
            }
            byte[] data = Arrays.copyOfRange(bytes, start, end);
            BackgroundThreadManager.getInstance().addWriteData(mContext, data);
        }
    }

    @Override
    public void writeEpo() {
        // Command 0x65 with payload {1, 1}.
        byte command = form_Header(6, 5);
        ArrayList<byte[]> list = new ArrayList<>();
        byte[] cmds = new byte[]{1, 1};
        list.add(cmds);
        byte[] bytes = writeWristBandData(command, list);
        BackgroundThreadManager.getInstance().addWriteData(mContext, bytes);
    }

    @Override
    public byte[] writeP1Target(int setPlan, int sysAchi) {
        // Runs the superclass logic first. It then sends two 4-byte values from ByteUtil.intToByte
        // as an 8-byte payload under command 0x66.
        super.writeP1Target(setPlan, sysAchi);
        byte command = form_Header(6, 6);
        byte[] keta = ByteUtil.intToByte(setPlan, 4);
        byte[] kcal = ByteUtil.intToByte(sysAchi, 4);
        byte[] data = com.melsavia.blemidautumn.utils.Util.concat(keta, kcal);
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(data);
        byte[] bytes = writeWristBandData(command, list);
        return bytes;
    }

    @Override
    public void writeR1Data() {
        // 0x68 splits into form_Header(6, 8), so the request goes out as command 0x68 with payload
        // {0}.
        getIndexTableAccordingType(0x68);
    }

    @Override
    public void writeR1Data(int year, int month, int day, int timeHead, int timeTail) {

        // Same 0x68 command as the index request, but asks for the records between timeHead and
        // timeTail on the given date.
        getDetailDataAsIndex(year, month, day, timeHead, timeTail, 0x68);
    }

    /**
     * Packs set into the high nibble and set2 into the low nibble, each masked to 4 bits. For
     * example, (1, 8) gives 0x18 and (4, 14) gives 0x4E. Higher bits are dropped, so (0, 16) gives
     * 0x00 and (1, 29) gives 0x1D.
     */
    public static byte form_Header(int set, int set2) {
        return (byte) ((((byte) set) & 0x0F) << 4 | ((byte) set2 & (byte)0x0F));
    }
}

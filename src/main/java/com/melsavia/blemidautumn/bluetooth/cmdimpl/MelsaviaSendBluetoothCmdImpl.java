/*
 * Encodes device commands as byte frames and, for some commands, queues them for sending. Each
 * frame from the writeWristBand helpers holds 0x21 and 0xFF, then a command byte, then a payload
 * length byte and the payload. form_Header packs the command byte from a group number (high
 * nibble) and a command number (low nibble). Most public methods only return the frame for the
 * caller to send. The alarm, schedule, sport-clearing and alert-text methods pass frames to the
 * BackgroundThreadManager singleton themselves, three of them splitting frames into pieces of at
 * most 20 bytes.
 */
package com.melsavia.blemidautumn.bluetooth.cmdimpl;

import android.content.Context;
import android.util.SparseBooleanArray;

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

public class MelsaviaSendBluetoothCmdImpl extends BaseSendBluetoothCmdImpl {

    /**
     * Private so the object is obtained only through getInstance.
     */
    private MelsaviaSendBluetoothCmdImpl() {

    }

    private static MelsaviaSendBluetoothCmdImpl sInstance;

    /**
     * Creates the instance while the static field is still null and otherwise returns the stored
     * object; the class holds no field besides that instance.
     */
    public static MelsaviaSendBluetoothCmdImpl getInstance() {
        if (sInstance == null) {
            sInstance = new MelsaviaSendBluetoothCmdImpl();
        }
        return sInstance;
    }


    @Override
    public byte[] getFirmwareInformation() {
        // Command (0,0) with no payload, so the frame is only the four bytes 0x21, 0xFF, 0x00,
        // 0x00.
        return writeWristBandData(form_Header(0, 0), null);
    }

    @Override
    public byte[] setTime() {
        DateUtil dateUtil = new DateUtil();
        // Year is sent as an offset from 2000 and month and day are each reduced by one, so month
        // 1 and day 1 both go out as 0; hour, minute and second are sent unchanged.
        byte[] mtime = new byte[]{
                (byte) (dateUtil.getYear() - 2000),
                (byte) (dateUtil.getMonth() - 1),
                (byte) (dateUtil.getDay() - 1),
                (byte) (dateUtil.getHour()),
                (byte) (dateUtil.getMinute()),
                (byte) (dateUtil.getSecond())
        };

        return writeWristBandDataByte(form_Header(1, 0), mtime);
    }

    /**
     * Uses only the first array of the list and ignores any further elements; an empty list would
     * throw from get(0).
     */
    public static byte[] writeWristBandData(byte header, ArrayList<byte[]> data) {
        byte[] header_data = new byte[4];
        header_data[0] = 0x21;
        header_data[1] = -1;
        header_data[2] = header;
        if (data != null) {
            // The length byte keeps only the low eight bits of the size, so a 300-byte payload
            // would be recorded as 44; the copied payload and the header are handed to
            // Util.concat, whose result is returned.
            header_data[3] = (byte) data.get(0).length;
            byte[] result = new byte[data.get(0).length];
            for (int i = 0; i < data.get(0).length; i++)
                result[i] = data.get(0)[i];

            return Util.concat(header_data, result);
        } else {
            // A null list yields a bare four-byte frame with length zero.
            header_data[3] = (byte) 0;
            return header_data;
        }
    }

    /**
     * Same framing as writeWristBandData for a single array; a null array gives the four-byte
     * header with length zero.
     */
    public static byte[] writeWristBandDataByte(byte header, byte[] data) {
        byte[] header_data = new byte[4];
        header_data[0] = 0x21;
        header_data[1] = -1;
        header_data[2] = header;
        if (data != null) {
            header_data[3] = (byte) data.length;
            byte[] result = new byte[data.length];
            for (int i = 0; i < data.length; i++)
                result[i] = data[i];

            return Util.concat(header_data, result);
        } else {
            header_data[3] = (byte) 0;
            return header_data;
        }
    }

    /**
     * Instance overload for boxed bytes; each element is unboxed while copying, so a null element
     * throws NullPointerException, and an empty list gives length zero with no payload bytes.
     */
    public byte[] writeWristBandDataByte(byte header, ArrayList<Byte> data) {
        byte[] header_data = new byte[4];
        header_data[0] = 0x21;
        header_data[1] = -1;
        header_data[2] = header;
        if (data != null) {
            header_data[3] = (byte) data.size();
            byte[] result = new byte[data.size()];
            for (int i = 0; i < data.size(); i++)
                result[i] = data.get(i);

            return Util.concat(header_data, result);
        } else {
            header_data[3] = (byte) 0;
            return header_data;
        }
    }

    @Override
    public byte[] syncHeartRateHourData(int date) {
        // Frames command (5,3), header byte 0x53, around the payload
        // MelsaviaAlarmClockScheduleHandler builds from date.
        return writeWristBandDataByte(form_Header(5, 3), MelsaviaAlarmClockScheduleHandler.syncHeartRateSegmentData(date));
    }

    @Override
    public byte[] syncHeartRateSegmentData(int interval) {
        // Frames command (5,1), header byte 0x51, around the payload the handler builds from
        // interval.
        return writeWristBandDataByte(form_Header(5, 1), MelsaviaAlarmClockScheduleHandler.syncHeartRateHourData(interval));
    }

    @Override
    public void writeAlarmClock(Context context, int id, int hour, int minute, int repeat, String text) {
        // The alarm payload comes from the handler and is framed as command (1,4), the same
        // command closeAlarm uses.
        byte[] alarm_bs = MelsaviaAlarmClockScheduleHandler.writeAlarm(id, hour, minute, repeat, text);
        byte[] data_out = writeWristBandDataByte(form_Header(1, 4), alarm_bs);

        // send in packets of at most 20 bytes
        for (int i = 0; i < data_out.length; ) {
            // i is advanced by 20 inside the test, so each pass queues the slice from i - 20 up to
            // i, or up to the end when i overshoots; a 45-byte frame goes out as 20, 20 and 5
            // bytes, and a 40-byte frame as exactly two pieces, queued in order.
            if ((i += 20) > data_out.length) {
                byte[] dd = Arrays.copyOfRange(data_out, i - 20, data_out.length);
                BackgroundThreadManager.getInstance().addWriteData(context, dd);
            } else {
                byte[] dd = Arrays.copyOfRange(data_out, i - 20, i);
                BackgroundThreadManager.getInstance().addWriteData(context, dd);
            }
        }
    }

    @Override
    public void closeAlarm(int id, Context context) {
        // The superclass handling runs first, then the device receives command (1,4) carrying the
        // id and five zero bytes.
        super.closeAlarm(id, context);
        byte[] alarm_bs = {(byte) id, 0, 0, 0, 0, 0};
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(alarm_bs);
        byte[] bytes = writeWristBandData(form_Header(1, 4), list);
        BackgroundThreadManager.getInstance().addWriteData(context, bytes);
        KLog.d("closeAlarm");
    }

    @Override
    public void getAlarmClock(Context context, int id) {
        byte[] alarm_bs = MelsaviaAlarmClockScheduleHandler.readAlarm(id);
        // Command (1,5) with the handler's read payload, queued whole without splitting.
        byte[] data_out = writeWristBandDataByte(form_Header(1, 5), alarm_bs);
        BackgroundThreadManager.getInstance().addWriteData(context, data_out);
    }

    @Override
    public void setSchedule(Context context, int year, int month, int day, int hour, int minute, String text) {
        // Framed as command (1,13), shared with closeSchedule and clearAllSchedule, and split into
        // 20-byte pieces by the same loop as writeAlarmClock.
        byte[] alarm_bs = MelsaviaAlarmClockScheduleHandler.setSchedule(year, month, day, hour, minute, text);
        byte[] data_out = writeWristBandDataByte(form_Header(1, 13), alarm_bs);
        for (int i = 0; i < data_out.length; ) {
            if ((i += 20) > data_out.length) {
                byte[] dd = Arrays.copyOfRange(data_out, i - 20, data_out.length);
                BackgroundThreadManager.getInstance().addWriteData(context, dd);
            } else {
                byte[] dd = Arrays.copyOfRange(data_out, i - 20, i);
                BackgroundThreadManager.getInstance().addWriteData(context, dd);
            }
        }

    }

    @Override
    public void closeSchedule(Context context, int year, int month, int day, int hour, int minute) {
        ArrayList<byte[]> list = new ArrayList<>();
        byte[] bs = new byte[6];
        // Leading byte 2 here versus 1 in clearAllSchedule, both under command (1,13); the date
        // follows in the same offset form as setTime.
        bs[0] = 2;
        bs[1] = ByteUtil.int2byte(year - 2000);
        bs[2] = ByteUtil.int2byte(month - 1);
        bs[3] = ByteUtil.int2byte(day - 1);
        bs[4] = ByteUtil.int2byte(hour);
        bs[5] = ByteUtil.int2byte(minute);
        list.add(bs);
        byte[] bytes = writeWristBandData(form_Header(1, 13), list);
        KLog.d("删除 开始时间测试");
        KLog.d("删除 addTask");
        BackgroundThreadManager.getInstance().addWriteData(context, bytes);
    }

    @Override
    public void clearAllSchedule(Context context) {
        ArrayList<byte[]> list = new ArrayList<>();
        byte[] bytes = new byte[1];
        // One-byte payload 1 under command (1,13), queued directly.
        bytes[0] = 1;
        list.add(bytes);
        byte[] bytes_out = writeWristBandData(form_Header(1, 13), list);
        BackgroundThreadManager.getInstance().addWriteData(context, bytes_out);
    }

    @Override
    public void readScheduleInfo(Context context) {
        byte[] alarm_bs = MelsaviaAlarmClockScheduleHandler.readScheduleInfo();
        // Command (1,14), sent whole.
        byte[] data_out = writeWristBandDataByte(form_Header(1, 14), alarm_bs);
        BackgroundThreadManager.getInstance().addWriteData(context, data_out);
    }

    @Override
    public byte[] getTime() {
        // Command (1,1) with no payload.
        return writeWristBandData(form_Header(1, 1), null);
    }

    @Override
    public byte[] setTime(int year, int month, int day, int hour, int minute, int second, int lang) {
        // Same six-byte layout as the no-argument setTime, but built from the arguments and framed
        // through the list overload.
        byte[] date = new byte[]{
                (byte) (year - 2000),
                (byte) (month - 1),
                (byte) (day - 1),
                (byte) (hour),
                (byte) (minute),
                (byte) (second)
        };
        byte header = form_Header(1, 0);
        ArrayList<byte[]> data = new ArrayList<>();
        data.add(date);
        return writeWristBandData(header, data);
    }

    @Override
    public byte[] getBattery() {
        // Group 0 commands without payload: (0,1) here, (0,3) in setUpgrade, (0,5) in setUnbind.
        return writeWristBandData(form_Header(0, 1), null);
    }

    @Override
    public byte[] setUpgrade() {
        return writeWristBandData(form_Header(0, 3), null);
    }

    @Override
    public byte[] setUnbind() {
        return writeWristBandData(form_Header(0, 5), null);
    }

    @Override
    public byte[] setQuietMode(int sh, int sm, int bh, int bm) {
        // Hours must be 0 to 23 and minutes 0 to 59; any value outside throws
        // IllegalArgumentException before anything is built.
        if (sh < 0 || sm < 0 || bh < 0 || bm < 0 || sh > 23 || bh > 23 || sm > 59 || bm > 59) {
            throw new IllegalArgumentException("argument is out of range");
        }
        byte header = form_Header(0, 6);
        // Payload is 0, 1, then sh, sm, bh, bm; the second byte 1 differs from the 2 and 3 of
        // setQuietMode(int) and the 0 of clearQuietMode, all on command (0,6).
        byte[] bs = new byte[]{
                0,
                1,
                ByteUtil.int2byte(sh),
                ByteUtil.int2byte(sm),
                ByteUtil.int2byte(bh),
                ByteUtil.int2byte(bm)
        };
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(bs);
        byte[] bytes_out = writeWristBandData(header, list);
        return bytes_out;
    }

    @Override
    public byte[] setQuietMode(int switcher) {
        byte b0 = 0;
        byte header = form_Header(0, 6);
        ArrayList<Byte> list = new ArrayList<>();
        // Switcher 0 sends second byte 2 and 1 sends 3, each padded with zeros to six bytes; any
        // other value leaves the list empty, giving a four-byte frame with length zero.
        switch (switcher) {
            case 0:
                list.add(b0);
                list.add((byte) 2);
                list.add(b0);
                list.add(b0);
                list.add(b0);
                list.add(b0);
                break;
            case 1:
                list.add(b0);
                list.add((byte) 3);
                list.add(b0);
                list.add(b0);
                list.add(b0);
                list.add(b0);
                break;
        }
        return writeWristBandDataByte(header, list);
    }

    @Override
    public byte[] clearQuietMode() {
        byte header = form_Header(0, 6);
        ArrayList<Byte> list = new ArrayList<>();
        // Six zero bytes on command (0,6).
        for (int i = 0; i < 6; i++) {
            list.add((byte) 0);
        }
        return writeWristBandDataByte(header, list);
    }

    @Override
    public byte[] getQuietModeInfo() {
        // Written out by hand in the frame layout: 33 is 0x21, then 0xFF, the header for (0,6) and
        // three bytes of value 1.
        byte[] bytes = {33, -1, form_Header(0, 6), 1, 1, 1};
        return bytes;
    }

    @Override
    public byte[] setWeather(int wea, int sh, int locate, int deg) {
        byte header = form_Header(0, 7);
        byte[] setWeather = new byte[6];

        // sh goes out in two bytes, low byte first; 300 becomes 0x2C, 0x01 and -5 becomes 0xFB,
        // 0xFF.
        if (sh < 0) {
            sh = 0x8000 | sh;
            setWeather[0] = (byte) (sh & 0xff);
            setWeather[1] = (byte) (sh >> 8 & 0xff);
        } else {
            setWeather[0] = (byte) (sh & 0xff);
            setWeather[1] = (byte) (sh >> 8 & 0xff);
        }

        // wea is limited to 0 or 1 and locate to 0 through 9; anything else is replaced by 0
        // rather than rejected.
        wea = wea == 0 || wea == 1 ? wea : 0;
        setWeather[2] = (byte) wea;
        locate = locate < 0 || locate > 9 ? 0 : locate;
        setWeather[3] = (byte) locate;
        // deg is sent low byte then high byte, keeping only its low 16 bits.
        setWeather[4] = (byte) (deg & 0xff);
        setWeather[5] = (byte) (deg >> 8 & 0xff);
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(setWeather);
        return writeWristBandData(header, list);

    }

    @Override
    public byte[] setSportGole(ArrayList<Byte> sportGole) {
        // Caller-built payload framed as command (1,11), the command clearAllSport also uses.
        return writeWristBandDataByte(form_Header(1, 11), sportGole);
    }

    @Override
    public byte[] getSportGoles(int sportId) {
        byte header = form_Header(1, 12);
        ArrayList<Byte> list = new ArrayList<>();
        // Payload is the sport id cast to one byte under command (1,12).
        list.add((byte) sportId);
        return writeWristBandDataByte(header, list);
    }

    @Override
    public void clearAllSport(Context context) {
        byte data_out[];
        ArrayList<Byte> list = new ArrayList<>();
        // Seven separate frames go out under command (1,11); i = 1..7 maps to leading ids 0, 6, 5,
        // 4, 3, 2, 1 in that order, each followed by 32, 3, 1.
        for (byte i = 1; i <= 7; i++) {
            // The list is reused, so it is cleared each pass; without this every frame would also
            // carry the earlier payloads.
            list.clear();
            if (i == 1) {
                list.add(0, (byte) 0);
            } else if (i == 2) {
                list.add(0, (byte) 6);
            } else if (i == 3) {
                list.add(0, (byte) 5);
            } else if (i == 4) {
                list.add(0, (byte) 4);
            } else if (i == 5) {
                list.add(0, (byte) 3);
            } else if (i == 6) {
                list.add(0, (byte) 2);
            } else if (i == 7) {
                list.add(0, (byte) 1);
            }
            list.add((byte) 32);
            list.add((byte) 3);
            list.add((byte) 1);
            // Each four-byte payload is framed and queued on its own with addWriteData.
            data_out = writeWristBandDataByte(form_Header(1, 11), list);
            BackgroundThreadManager.getInstance().addWriteData(context, data_out);
        }
    }

    @Override
    public byte[] getSportType() {
        return writeWristBandData(form_Header(1, 10), null);
    }

    @Override
    public byte[] setBle() {
        byte header = form_Header(1, 2);
        ArrayList<byte[]> list = new ArrayList<>();
        // Command (1,2) with payload 0, 1; setWristBandBle, showConnectionTipIcon and
        // showExceptionTipIcon use the same command with six bytes.
        byte[] bs = {0, 1};
        list.add(bs);
        return writeWristBandData(header, list);
    }

    @Override
    public byte[] setWristBandBle(int i0, int i1, int i2, int i3, int i4, int i5) {
        byte header = form_Header(1, 2);
        ArrayList<byte[]> list = new ArrayList<>();
        // Each argument is cast to a byte, keeping its low eight bits.
        byte[] bs = {(byte) i0, (byte) i1, (byte) i2, (byte) i3, (byte) i4, (byte) i5};
        list.add(bs);
        return writeWristBandData(header, list);
    }


    @Override
    public byte[] getBle() {
        return writeWristBandData(form_Header(1, 3), null);
    }

    @Override
    public byte[] setSedentary(int sh, int sm, int bh, int bm, int times, int step) {
        // Payload: sh, sm, bh, bm, an interval byte, then step as low and high byte, under command
        // (1,6).
        byte[] bs = {0, 0, 0, 0, 0, 0, 0};

        byte header = form_Header(1, 6);
        ArrayList<byte[]> list = new ArrayList<>();
        bs[0] = (byte) sh;
        bs[1] = (byte) sm;
        bs[2] = (byte) bh;
        bs[3] = (byte) bm;

        // Values under 5 send interval 1; otherwise the toHexString and radix-16 parseInt round
        // trip returns times / 5 unchanged, so 30 and 32 both become 6.
        if (times < 5 || times < 0) {
            bs[4] = (byte) 0x01;
        } else {
            bs[4] = (byte) Integer.parseInt(Integer.toHexString(times / 5), 16);
        }

        // step is split into low and high bytes; 1000 gives g = 232 and num = 3, and values above
        // 65535 lose bits in the cast of num.
        int g = step % 256;
        int num = (step - g) / 256;
        bs[5] = (byte) g;
        bs[6] = (byte) num;

        list.add(bs);

        return writeWristBandData(header, list);
    }

    @Override
    public byte[] getSedentary() {
        return writeWristBandData(form_Header(1, 7), null);
    }

    @Override
    public byte[] setWristBandGestureAndLight(SparseBooleanArray array, int timeoutS, int lightLevel) {
        byte checked = 1;
        byte unchecked = 0;
        byte header = form_Header(1, 8);
        ArrayList<Byte> list = new ArrayList<>();

        // SparseBooleanArray.get returns false for keys never put, so missing keys send 0, except
        // key 3, whose value is inverted.
        if (array.get(0))
            list.add(checked);
        else
            list.add(unchecked);

        if (array.get(1))
            list.add(checked);
        else
            list.add(unchecked);

        if (array.get(2))
            list.add(checked);
        else
            list.add(unchecked);

        // Key 3 is sent inverted: true gives 0 and false gives 1.
        if (array.get(3))
            list.add(unchecked);
        else
            list.add(checked);

        if (array.get(4))
            list.add(checked);
        else
            list.add(unchecked);

        // A fixed 1 sits between key 4 and the timeout and light level bytes, each cast to one
        // byte.
        list.add(checked);
        list.add((byte) (timeoutS));
        list.add((byte) (lightLevel));

        if (array.get(5))
            list.add(checked);
        else
            list.add(unchecked);

        if (array.get(6))
            list.add(checked);
        else
            list.add(unchecked);

        if (array.get(7))
            list.add(checked);
        else
            list.add(unchecked);

        // The payload holds 11 bytes: keys 0 to 4, the fixed 1, timeoutS, lightLevel, then keys 5,
        // 6 and 7.
        return writeWristBandDataByte(header, list);
    }

    @Override
    public byte[] setWristBandGestureAndLight(SparseBooleanArray array, int timeoutS, int lightLevel, int
            reset) {
        byte checked = 1;
        byte unchecked = 0;
        byte header = form_Header(1, 8);
        ArrayList<Byte> list = new ArrayList<>();

        if (array.get(0))
            list.add(checked);
        else
            list.add(unchecked);

        if (array.get(1))
            list.add(checked);
        else
            list.add(unchecked);

        if (array.get(2))
            list.add(checked);
        else
            list.add(unchecked);

        if (array.get(3))
            list.add(unchecked);
        else
            list.add(checked);

        if (array.get(4))
            list.add(checked);
        else
            list.add(unchecked);

        list.add(checked);
        list.add((byte) (timeoutS));
        list.add((byte) (lightLevel));

        if (array.get(5))
            list.add(checked);
        else
            list.add(unchecked);
        // reset takes the slot key 6 has in the three-argument overload; 0, 1, 2, 3 and 255 are
        // sent as they are, any other value as reset minus one, so 5 goes out as 4.
        if (reset == 0) {
            list.add(unchecked);
        } else if (reset == 1) {
            list.add(checked);
        } else if (reset == 255) {
            list.add((byte) 255);
        } else if (reset == 0x02) {
            list.add((byte) 2);
        } else if (reset == 0x03) {
            list.add((byte) 3);
        } else {
            list.add((byte) (reset - 1));
        }

        if (array.get(7))
            list.add(checked);
        else
            list.add(unchecked);

        // Twelve payload bytes in all, ending with keys 7 and 8.
        if (array.get(8))
            list.add(checked);
        else
            list.add(unchecked);

        return writeWristBandDataByte(header, list);

    }

    @Override
    public byte[] setWristBandGestureAndLight(SparseBooleanArray array, int timeoutS, int lightLevel, int reset
            , int gesture, int dtif1, int dtif2) {
        byte checked = 1;
        byte unchecked = 0;
        byte header = form_Header(1, 8);
        ArrayList<Byte> list = new ArrayList<>();

        if (array.get(0))
            list.add(checked);
        else
            list.add(unchecked);

        if (array.get(1))
            list.add(checked);
        else
            list.add(unchecked);

        if (array.get(2))
            list.add(checked);
        else
            list.add(unchecked);

        if (array.get(3))
            list.add(unchecked);
        else
            list.add(checked);

        if (array.get(4))
            list.add(checked);
        else
            list.add(unchecked);

        list.add(checked);
        list.add((byte) (timeoutS));
        list.add((byte) (lightLevel));

        if (array.get(5))
            list.add(checked);
        else
            list.add(unchecked);
        // A reset of -1 sends key 6 from the array; any other value, 255 included, is sent as
        // reset cast to a byte.
        if (reset == -1) {

            if (array.get(6))
                list.add(checked);
            else
                list.add(unchecked);

        } else if (reset == 255) {
            list.add((byte) 255);
        } else {
            list.add((byte) reset);
        }

        if (array.get(7))
            list.add(checked);
        else
            list.add(unchecked);

        // size() counts stored keys, including those put as false, so the gesture byte is present
        // only when at least nine keys were stored; the payload is then 17 bytes, otherwise 16.
        if (array.size() >= 9)
            list.add((byte) gesture);

        // dtif1 and dtif2 follow as single bytes, then keys 9, 10 and 11 end the payload.
        list.add((byte) dtif1);
        list.add((byte) dtif2);

        if (array.get(9))
            list.add(checked);
        else
            list.add(unchecked);

        if (array.get(10))
            list.add(checked);
        else
            list.add(unchecked);

        if (array.get(11))
            list.add(checked);
        else
            list.add(unchecked);

        return writeWristBandDataByte(header, list);
    }

    @Override
    public byte[] setRestart() {
        byte header = form_Header(0, 2);
        ArrayList<byte[]> data = new ArrayList<>();
        byte[] bs = new byte[1];
        // Command (0,2) with a single zero byte.
        bs[0] = (byte) 0x00;
        data.add(bs);
        return writeWristBandData(header, data);
    }

    @Override
    public byte[] getDeviceStateDate() {
        // Command (1,9), no payload.
        return writeWristBandData(form_Header(1, 9), null);
    }

    @Override
    public byte[] setUserProfile(int height, int weight, boolean local, int age, int step) {
        byte[] bs = new byte[6];
        bs[0] = (byte) height;
        bs[1] = (byte) weight;
        // local true is sent as 0 and false as 1.
        bs[2] = (byte) (local ? 0 : 1);
        try {
            bs[3] = (byte) age;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // step goes out low byte first; 8000 (0x1F40) becomes 0x40, 0x1F, and bits above 15 are
        // dropped.
        bs[4] = (byte) (step & 0xFF);
        bs[5] = (byte) (step >>> 8);

        // Command (2,0) sets the profile that getUserProfile reads with (2,1).
        byte header = form_Header(2, 0);
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(bs);
        return writeWristBandData(header, list);
    }

    @Override
    public byte[] getUserProfile() {
        return writeWristBandData(form_Header(2, 1), null);
    }

    @Override
    public byte[] setHeartRateWarming(boolean enable, int sh, int sm, int bh, int bm) {
        byte header = form_Header(2, 3);
        byte[] data = new byte[5];
        // First byte 1 or 0 for enable, then sh, sm, bh, bm unchecked, under command (2,3);
        // getHeartRateWarming reads with (2,4).
        if (enable) {
            data[0] = (byte) 0x01;
        } else {
            data[0] = (byte) 0x00;
        }

        data[1] = (byte) sh;
        data[2] = (byte) sm;
        data[3] = (byte) bh;
        data[4] = (byte) bm;

        ArrayList<byte[]> list = new ArrayList<>();
        list.add(data);

        return writeWristBandData(header, list);
    }

    @Override
    public byte[] getHeartRateWarming() {
        return writeWristBandData(form_Header(2, 4), null);
    }

    @Override
    public byte[] setWristBandSelfie(boolean status) {
        byte header = form_Header(4, 0);
        ArrayList<byte[]> list = new ArrayList<>();
        byte[] bs = new byte[1];
        // Command (4,0) with 1 for true and 0 for false.
        if (status) {
            bs[0] = (byte) 0x01;
        } else {
            bs[0] = (byte) 0x00;
        }
        list.add(bs);
        return writeWristBandData(header, list);
    }

    @Override
    public byte[] setShakeMode(int mode, int time, int period, ArrayList<Map<String, Integer>> list) {
        byte header = form_Header(4, 1);
        ArrayList<Byte> list0 = new ArrayList<>();
        // Modes 0 and 1 send just the mode byte, mode 2 adds time and period, and mode 3 adds
        // three bytes per map; any other mode sends an empty payload.
        if (mode == 0) {
            list0.add((byte) 0x00);
        } else if (mode == 1) {
            list0.add((byte) 0x01);
        } else if (mode == 2) {
            list0.add((byte) 0x02);
            list0.add((byte) time);
            list0.add((byte) period);
        } else if (mode == 3) {
            list0.add((byte) 0x03);
            for (int i = 0; i < list.size(); i++) {
                Map<String, Integer> map = list.get(i);
                // Each map must hold "index", "number" and "type"; a missing key makes the Integer
                // unboxing throw NullPointerException. list is read only in mode 3.
                int index = map.get("index");
                int shake_time = map.get("number");
                int timeout = map.get("type");
                list0.add((byte) index);
                list0.add((byte) shake_time);
                list0.add((byte) timeout);
            }
        }
        return writeWristBandDataByte(header, list0);
    }

    @Override
    public byte[] readDataInfoStored() {
        byte header = form_Header(0, 8);
        // Command (0,8) with one zero byte.
        byte[] data = new byte[]{0};
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(data);
        return writeWristBandData(header, list);
    }

    @Override
    public byte[] showConnectionTipIcon() {
        byte header = form_Header(1, 2);
        ArrayList<byte[]> data = new ArrayList<>();
        // Fixed payload 0, 1, 1, 1, 0, 1 on command (1,2).
        byte[] tmp = {0, 1, 1, 1, 0, 1};
        data.add(tmp);
        return writeWristBandData(header, data);
    }

    @Override
    public byte[] showExceptionTipIcon(int action) {
        byte header = form_Header(1, 2);
        byte[] data0 = new byte[6];
        if (action > 0) {
            // A positive action is OR-ed with -127 (0x81), setting bits 7 and 0, so action 4 gives
            // 0x85; zero or negative action sends 0x40.
            data0[0] = (byte) ((byte) action | Byte.parseByte("-127", 10));
        } else {
            data0[0] = Byte.parseByte("64", 10);
        }

        data0[1] = 1;
        data0[2] = 1;
        data0[3] = 1;
        data0[4] = 0;
        data0[5] = 1;
        ArrayList<byte[]> data = new ArrayList<>();
        data.add(data0);
        return writeWristBandData(header, data);

    }

    @Override
    public byte[] getDataAccordingIndex(int index, int n) {
        // index holds the command byte: index / 16 becomes the group and index % 16 the command,
        // so 83 gives (5,3); form_Header keeps only four bits of each.
        byte header = form_Header(index / 16, index % 16);
        // Payload is 2 followed by n as low and high byte; n = 300 sends 2, 44, 1.
        int low = n % 256;
        byte[] data0 = new byte[3];
        data0[0] = (byte) 0x02;
        data0[1] = (byte) low;
        data0[2] = (byte) ((n - low) / 256);
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(data0);
        return writeWristBandData(header, list);
    }

    @Override
    public byte[] switchFindPhoneFunc(boolean state) {
        // switchFindPhoneFunc and setGestureSensitivity share command (4,14); the second payload
        // byte (1 here, 2 there) tells them apart, and the last byte carries the value.
        byte header = form_Header(4, 14);
        byte[] data = new byte[4];
        data[0] = (byte) 0x01;
        data[1] = (byte) 0x01;
        data[2] = (byte) 0x01;

        if (state) {
            data[3] = (byte) 0x01;
        } else {
            data[3] = (byte) 0x00;
        }
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(data);

        return writeWristBandData(header, list);
    }

    @Override
    public byte[] setGestureSensitivity(int sensitivity) {
        byte header = form_Header(4, 14);
        byte[] data = new byte[4];
        data[0] = (byte) 0x01;
        data[1] = (byte) 0x02;
        data[2] = (byte) 0x01;

        // sensitivity is cast to one byte.
        data[3] = (byte) sensitivity;
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(data);

        return writeWristBandData(header, list);
    }

    @Override
    public byte[] readCustomDevSettings() {
        return writeWristBandData(form_Header(4, 15), null);
    }

    @Override
    public void writeAlertFontLibrary(Context context, int type, String title) {
        ArrayList<Byte> list = new ArrayList<>();
        // Payload starts with type and 255, then the UTF-8 title bytes.
        list.add((byte) type);
        list.add((byte) 255);
        try {
            byte[] d = title.getBytes("utf-8");
            // Capping at 253 keeps the payload at most 255 bytes, the largest count the one-byte
            // length field holds; the cut is on bytes, so it can fall inside a multi-byte
            // character.
            if (d.length > 253) {
                d = Arrays.copyOfRange(d, 0, 253);
            }
            for (byte b : d) {
                list.add(b);
            }
        } catch (UnsupportedEncodingException e) {
            // If the encoding fails only type and 255 are sent; a null title throws
            // NullPointerException from getBytes, which this catch does not handle.
            e.printStackTrace();
        }

        byte[] data_out = writeWristBandDataByte(form_Header(3, 1), list);
        List<ITask> bleTasks = new ArrayList<>();
        // Same 20-byte slicing as writeAlarmClock, but each slice becomes a BleWriteDataTask with
        // setFlag(false) and the whole list goes to addAllTaskSecond in one call; a 259-byte frame
        // becomes 13 tasks.
        for (int i = 0; i < data_out.length; ) {
            if ((i += 20) > data_out.length) {
                byte[] dd = Arrays.copyOfRange(data_out, i - 20, data_out.length);
                BleWriteDataTask bleWriteDataTask = new BleWriteDataTask(context, dd);
                bleWriteDataTask.setFlag(false);
                bleTasks.add(bleWriteDataTask);
            } else {
                byte[] dd = Arrays.copyOfRange(data_out, i - 20, i);
                BleWriteDataTask bleWriteDataTask = new BleWriteDataTask(context, dd);
                bleWriteDataTask.setFlag(false);
                bleTasks.add(bleWriteDataTask);
            }
        }
        BackgroundThreadManager.getInstance().addAllTaskSecond(bleTasks);
    }

    @Override
    public byte[] setHeartBeat(int time) {
        byte header = form_Header(0, 9);
        byte[] data = new byte[1];
        // Command (0,9) carrying time as one byte.
        data[0] = (byte) time;
        ArrayList<byte[]> data0 = new ArrayList<>();
        data0.add(data);
        return writeWristBandData(header, data0);
    }

    @Override
    public byte[] setHeartRateParams(int i0, int i1, int i2) {

        byte header = form_Header(5, 0);
        ArrayList<Byte> data0 = new ArrayList<>();
        byte[] data_out = null;
        // i2 of 0 sends i2, i0, i1; i2 of 1 sends only i2; any other value returns null.
        if (i2 == 0) {
            data0.add((byte) i2);
            data0.add((byte) i0);
            data0.add((byte) i1);
            data_out = writeWristBandDataByte(header, data0);
        } else if (i2 == 1) {
            data0.add((byte) i2);
            data_out = writeWristBandDataByte(header, data0);
        }

        return data_out;
    }

    @Override
    public byte[] setDialydata28(int value, boolean flag, int step) {
        byte header = form_Header(2, 8);
        ArrayList<byte[]> data0 = new ArrayList<>();
        // With flag set only value is sent; otherwise step follows as low and high byte, so 1000
        // goes out as 232, 3. Command (2,8).
        if (flag) {
            byte[] bytes = {(byte) value};
            data0.add(bytes);
        } else {
            int g = step % 256;
            byte num = (byte) ((step - g) / 256);
            byte[] bytes = {(byte) value, (byte) g, num};
            data0.add(bytes);
        }
        return writeWristBandData(header, data0);
    }

    @Override
    public byte[] setDialydata29(int minute) {
        byte header = form_Header(2, 9);
        ArrayList<byte[]> data0 = new ArrayList<>();
        // Command (2,9), minute cast to one byte.
        byte[] bytes = {(byte) minute};
        data0.add(bytes);
        return writeWristBandData(header, data0);
    }

    /**
     * high fills the upper nibble and low the lower, each masked to four bits after a byte cast;
     * (1,13) gives 0x1D, (5,3) gives 0x53, and a high of 17 would wrap to 1.
     */
    public static byte form_Header(int high, int low) {
        return (byte) ((((byte) high & 0x0F) << 4) | ((byte) low & 0x0F));
    }
}

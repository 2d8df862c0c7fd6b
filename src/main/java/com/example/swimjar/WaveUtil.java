/*
 * Parses incoming device packets into a SwimInfo, choosing the parser from byte 2, which is
 * compared as hex text from Util.ToTHex, and for record packets also from byte 1. Record packets
 * become objects appended to the info's lists, and the c4 and c5 variants are acknowledged through
 * setHeader. Firmware packets use the static packetIndex together with FWUtil.CurrentIndex and
 * FWUtil.byteMap, so successive calls continue one transfer and must arrive in device order. Other
 * codes copy user, identity or text fields into the info.
 */
package com.example.swimjar;

import android.content.Context;

import java.text.SimpleDateFormat;

import timber.log.Timber;

public class WaveUtil {
    public static Context context;
    public boolean isRecord = false;
    /**
     * Fifteen bytes, each 0xff. setHeader sends them as the reply to c4 and c5 record packets.
     */
    public static final byte[] header = new byte[]{
            (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
            (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
    };

    /**
     * Passes header and an empty array to Util.bitArrayCat and hands the result to
     * DataUtil.SendCommand.
     */
    public static void setHeader() {
        byte[] CMDNotification = new byte[]{};
        CMDNotification = Util.bitArrayCat(header, CMDNotification);
        DataUtil.SendCommand(CMDNotification);
    }

    /**
     * Firmware packet counter sent as a short with each chunk. A 91 packet resets it to 0, and
     * each status 01 acknowledgement adds 1.
     */
    public static int packetIndex;

    /**
     * Payload fields start at offset 3 and are read with a running offset i. Returns 0 after an
     * acknowledged record, a handled firmware step or an unknown code, and 1 for the remaining
     * handled codes, including 84 and 85 records and a status 03 failure. Integer.parseInt with
     * radix 16 is not guarded, so a malformed field throws out of the call.
     */
    public static int nextGO(SwimInfo info, byte[] buffer) {
        if (Util.ToTHex(buffer[2]).equals("c4") || Util.ToTHex(buffer[2]).equals("84")) {
            if (Util.ToTHex(buffer[1]).equals("10")) {
                ExerciseTimeMode exerciseTime = new ExerciseTimeMode();
                // Exercise record layout: year group at offsets 3-5, date group at 6-8, strokes
                // 9-10, style 11, calories 12-13, exercise time 14-15, data type 16.
                int i = 3;
                String excerciseYear = Util.ByteArrayToString(Util.subBytes(buffer, i, 3));
                i += 3;
                String excerciseDate = Util.ByteArrayToString(Util.subBytes(buffer, i, 3));
                i += 3;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                try {
                    // The prefix "20" plus both 3-byte groups must form yyyyMMddHHmmss text. If
                    // parsing fails, the date stays unset and the rest of the record is still read
                    // and stored.
                    exerciseTime.setCreateDate(dateFormat.parse("20" + excerciseYear + excerciseDate));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                exerciseTime.setStrokeCount(Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 2)), 16));
                i += 2;
                exerciseTime.setStyle(Integer.parseInt(Util.ByteArrayToString(Util.subBytes(buffer, i, 1)), 16));
                i++;
                exerciseTime.setCaloriesBurned(Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 2)), 16));
                i += 2;
                exerciseTime.setExercsiseTime(Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 2)), 16));
                i += 2;
                exerciseTime.setDataType(Integer.parseInt(Util.ByteArrayToString(Util.subBytes(buffer, i, 1)), 16));
                info.getExerciseTimeModeRecordList().add(exerciseTime);

                // Only c4 gets an acknowledgement and returns 0. An 84 record falls through to
                // return 1.
                if (Util.ToTHex(buffer[2]).equals("c4")) {
                    System.out.println("->APP向SPW01发送应答Exercise time mode records命令");
                    setHeader();
                    Timber.d("record c4");
                    return 0;
                } else {
                    System.out.println("");
                }
            }
        } else if (Util.ToTHex(buffer[2]).equals("c5") || Util.ToTHex(buffer[2]).equals("85")) {
            // Byte 1 picks the record kind: 12 is a session header and 0a is a per-interval
            // message.
            if (Util.ToTHex(buffer[1]).equals("12") || Util.ToTHex(buffer[1]).equals("0a")) {
                if (Util.ToTHex(buffer[1]).equals("12")) {
                    TimeModeHeader timeMode = new TimeModeHeader();
                    // Header layout: count 3-4, order 5-6, year group 7-9, date group 10-12, pool
                    // count 13, pool length 14-15, calories 16-17, type 18.
                    int i = 3;
                    timeMode.setHeaderCount(Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 2)), 16));
                    i += 2;
                    timeMode.setHeaderOrder(Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 2)), 16));
                    i += 2;
                    String year = Util.ByteArrayToString(Util.subBytes(buffer, i, 3));
                    i += 3;
                    String date = Util.ByteArrayToString(Util.subBytes(buffer, i, 3));
                    i += 3;
                    SimpleDateFormat createDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    try {
                        timeMode.setCreateDate(createDateFormat.parse("20" + year + date));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timeMode.setTotalPoolNum(Integer.parseInt(Util.ByteArrayToString(Util.subBytes(buffer, i, 1)), 16));
                    i++;
                    timeMode.setPoolLength(Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 2)), 16));
                    i += 2;
                    timeMode.setCaloriesBurnedPerSession(Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 2)), 16));
                    i += 2;
                    timeMode.setType(Integer.parseInt(Util.ByteArrayToString(Util.subBytes(buffer, i, 1)), 16));
                    info.getTimerModeRecordOneList().add(timeMode);
                } else {
                    TimeModeMessage timeModeMessage = new TimeModeMessage();
                    int i = 3;
                    timeModeMessage.setBodyOrder(Integer.parseInt(Util.ByteArrayToString(Util.subBytes(buffer, i, 1)), 16));
                    i++;
                    timeModeMessage.setIntervalStrokeCount(Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 2)), 16));
                    i += 2;
                    timeModeMessage.setCaloriesPerLap(Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 2)), 16));
                    i += 2;
                    timeModeMessage.setIntervalTimer(Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 2)), 16));
                    i += 2;
                    timeModeMessage.setIntervalSwimStyle(Integer.parseInt(Util.ByteArrayToString(Util.subBytes(buffer, i, 1)), 16));
                    info.getTimerModeRecordTwoList().add(timeModeMessage);
                }

                // A c5 record is acknowledged and returns 0. An 85 record is stored without a
                // reply and ends at return 1.
                if (Util.ToTHex(buffer[2]).equals("c5")) {
                    System.out.println("->APP向SPW01发送应答Time mode records命令");
                    setHeader();
                    return 0;
                } else if (!Util.ToTHex(buffer[2]).equals("85")) {
                    Timber.e("record c5");
                    return 0;
                }
            }
        } else if (Util.ToTHex(buffer[2]).equals("91")) {
            // Starts the firmware transfer when Util.ChangeHz is set. It loads byteMap from
            // versionPath only if it is not loaded yet, then sends the chunk keyed "0" with packet
            // index 0.
            packetIndex = 0;
            Util.response_success = true;
            if (Util.ChangeHz) {
                FWUtil.CurrentIndex = 0;
                if (FWUtil.byteMap == null) {
                    FWUtil.byteMap = FWUtil.getByteMap(FWUtil.versionPath);
                }
                ControlUtil.SendFWData(FWUtil.byteMap.get(Integer.toString(FWUtil.CurrentIndex)), (short) packetIndex);
                Timber.d("change freq");
            }
            return 0;
        } else if (Util.ToTHex(buffer[2]).equals("")) {
            String status = "";
            status = Util.ToTHex(buffer[3]);
            if (status.equals("00")) {

            } else if (status.equals("01")) {

            }
            Timber.e("record d0");
            return 0;
        } else if (Util.ToTHex(buffer[2]).equals("")) {
            // 更新固件
            String status = Util.ToTHex(buffer[5]);
            // Status is read from byte 5. On 01 the offset advances by 128 (8 * 16), and byteMap
            // keys are the decimal offsets. With 4 chunks, keys 0, 128, 256 and 384 are sent, and
            // after the fourth acknowledgement CurrentIndex is 512 = 4 * 128, so sendFWStop is
            // called instead.
            if (status.equals("01")) {
                packetIndex++;
                FWUtil.CurrentIndex += 8 * 16;
                // Exact equality: the stop fires only if each step lands on a multiple of 128
                // reaching the chunk count times 128.
                if (FWUtil.CurrentIndex == FWUtil.byteMap.size() * 16 * 8) {
                    ControlUtil.sendFWStop();
                    return 0;
                }
                ControlUtil.SendFWData(FWUtil.byteMap.get(Integer.toString(FWUtil.CurrentIndex)), (short) packetIndex);
                Timber.d("fw data");
                return 0;

            } else if (status.equals("02")) {
                // Status 02 resends the current chunk with the same packet index and does not
                // advance.
                ControlUtil.SendFWData(FWUtil.byteMap.get(Integer.toString(FWUtil.CurrentIndex)), (short) packetIndex);
                Timber.d("status 02");
                return 0;

            } else if (status.equals("03")) {
                // Status 03 marks the update as failed and returns 1, which is the only firmware
                // step that does so.
                if (info != null) {
                    info.setUpdateStatus(false);
                }
                return 1;
            } else {
                Timber.d("status 03");
                return 0;
            }
        } else if (Util.ToTHex(buffer[2]).equals("")) {
            // 更新结果
            String status = Util.ToTHex(buffer[3]);
            // 00 records failure and 01 records success. Any other status leaves the update status
            // unchanged.
            if (status.equals("00")) {
                if (info != null) {
                    info.setUpdateStatus(false);
                }
            } else if (status.equals("01") && info != null) {
                info.setUpdateStatus(true);
            }
            // Cleared for every update-result packet, whatever the status, so a later 91 packet
            // does not restart a transfer.
            Util.ChangeHz = false;
        } else if (Util.ToTHex(buffer[2]).equals("80") || Util.ToTHex(buffer[2]).equals("82")
                || Util.ToTHex(buffer[2]).equals("") || Util.ToTHex(buffer[2]).equals("")
                || Util.ToTHex(buffer[2]).equals("") || Util.ToTHex(buffer[2]).equals("83")) {
            // 无需解析
        } else if (Util.ToTHex(buffer[2]).equals("86")) {

        } else if (Util.ToTHex(buffer[2]).equals("87")) {
            // 用户相关
            UserInfo userInfo = new UserInfo();
            int i = 3;

            userInfo.setWeightUnit(Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 1)), 16));
            i++;
            // Raw weight and height are divided by 10 with integer truncation, so a value of 705
            // becomes 70.
            userInfo.setWeight(Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 2)), 16) / 10);
            i += 2;
            userInfo.setHeigh(Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 2)), 16) / 10);
            i += 2;

            // Birthday comes from four one-byte values. Values under 10 are zero-padded when
            // joined, so year0 19, year1 85, month 3 and day 7 give "19850307" for yyyyMMdd.
            int year0 = Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 1)), 16);
            i += 1;
            int year1 = Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 1)), 16);
            i += 1;
            int month = Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 1)), 16);
            i += 1;
            int day = Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 1)), 16);
            i += 1;
            SimpleDateFormat birthdayFormat = new SimpleDateFormat("yyyyMMdd");
            try {
                userInfo.setBrithday(birthdayFormat.parse(year0 + "" + (year1 > 9 ? year1 : "0" + year1) + "" + (month > 9 ? month : "0" + month) + "" + (day > 9 ? day : "0" + day)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            userInfo.setGender(Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 1)), 16));
            i += 1;
            userInfo.setPoolSizeUnit(Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 1)), 16));
            i += 1;
            userInfo.setPoolSize(Integer.parseInt(Util.ByteArrayToNumString(Util.subBytes(buffer, i, 2)), 16));
            i += 2;

            // Registration date uses the same "20" prefix plus two 3-byte groups as the record
            // dates. A parse failure leaves it unset while the user info is still stored.
            String year = "20" + Util.ByteArrayToString(Util.subBytes(buffer, i, 3));
            i += 3;
            String regist = Util.ByteArrayToString(Util.subBytes(buffer, i, 3));

            SimpleDateFormat registFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                userInfo.setRegistDate(registFormat.parse(year + regist));
            } catch (Exception e) {
                e.printStackTrace();
            }


            info.setRegister(userInfo);
        } else if (Util.ToTHex(buffer[2]).equals("88")) {
            // 基本信息
            info.setUdid(Util.ByteArrayToString(Util.subBytes(buffer, 3, 10)));
        } else if (Util.ToTHex(buffer[2]).equals("89")) {

        } else if (Util.ToTHex(buffer[2]).equals("")) {
            // 设备名
            info.setDevice(Util.AsciiToString(Util.subBytes(buffer, 3, 30)).trim());
        } else if (Util.ToTHex(buffer[2]).equals("")) {
            // 邮件
            info.setEmail(Util.AsciiToString(Util.subBytes(buffer, 3, 29)));
        } else if (Util.ToTHex(buffer[2]).equals("")) {
            // Name is 30 ASCII bytes from offset 3, trimmed of surrounding whitespace.
            info.setName(Util.AsciiToString(Util.subBytes(buffer, 3, 30)).trim());
        } else if (Util.ToTHex(buffer[2]).equals("")) {
            // version
            info.setVersion(Util.AsciiToString(Util.subBytes(buffer, 3, buffer.length - 4)).trim());
        } else {
            // Codes matched by no branch return 0, while matched branches that do not return early
            // reach return 1 below.
            Timber.d("no record ");
            return 0;
        }
        return 1;
    }
}

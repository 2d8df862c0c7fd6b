/*
 * Receives the BLE service's local broadcasts, turns each into a call on a single
 * IDataReceiveHandler, and decodes notification packets into JSON or text before passing them on.
 * One shared instance registers itself with LocalBroadcastManager when it is created. Each
 * broadcast's action selects a branch; for characteristic changes, the SDK type read from
 * BleFactory selects one of four decoders, keyed on byte 2 (types 1 and 2), byte 0 (type 3) or a
 * little-endian command in bytes 6 and 7 (type 4). Several type 3 packet families arrive in pieces
 * and are gathered in shared singleton parsers until a closing packet yields a result, and
 * intermediate pieces deliver nothing. For type 3 the receiver also drives the connect handshake,
 * queuing connect-mode and firmware writes on BackgroundThreadManager as the device replies.
 */
package com.melsavia.blemidautumn.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melsavia.blemidautumn.alarm_clock.ZGAlarmClockScheduleHandler;
import com.melsavia.blemidautumn.alarm_clock.MelsaviaAlarmClockScheduleHandler;
import com.melsavia.blemidautumn.bean.WristBand;
import com.melsavia.blemidautumn.bluetooth.cmdimpl.ProtoBufReceiverCmd;
import com.melsavia.blemidautumn.bluetooth.cmdimpl.ZGSendBluetoothCmdImpl;
import com.melsavia.blemidautumn.bluetooth.impl.BleService;
import com.melsavia.blemidautumn.bluetooth.model.AgpsType;
import com.melsavia.blemidautumn.bluetooth.model.BleSpeed;
import com.melsavia.blemidautumn.bluetooth.model.C100AgpsData;
import com.melsavia.blemidautumn.bluetooth.model.DeviceSetting;
import com.melsavia.blemidautumn.bluetooth.model.DeviceTime;
import com.melsavia.blemidautumn.bluetooth.model.ECG_Data;
import com.melsavia.blemidautumn.bluetooth.model.FMdeviceInfo;
import com.melsavia.blemidautumn.bluetooth.model.GnssMinData;
import com.melsavia.blemidautumn.bluetooth.model.HealthDailyData;
import com.melsavia.blemidautumn.bluetooth.model.HealthMinData;
import com.melsavia.blemidautumn.bluetooth.model.IWBleParams;
import com.melsavia.blemidautumn.bluetooth.model.IWDevSetting;
import com.melsavia.blemidautumn.bluetooth.model.IWHeartWarning;
import com.melsavia.blemidautumn.bluetooth.model.IWUserInfo;
import com.melsavia.blemidautumn.bluetooth.model.IndexTable;
import com.melsavia.blemidautumn.bluetooth.model.KeyModel;
import com.melsavia.blemidautumn.bluetooth.model.Power;
import com.melsavia.blemidautumn.bluetooth.model.QuietModeInfo;
import com.melsavia.blemidautumn.bluetooth.model.R1HealthMinuteData;
import com.melsavia.blemidautumn.bluetooth.model.Result;
import com.melsavia.blemidautumn.bluetooth.model.SedentaryInfo;
import com.melsavia.blemidautumn.bluetooth.model.SportGoal;
import com.melsavia.blemidautumn.bluetooth.model.SportModeUpdateInfo;
import com.melsavia.blemidautumn.bluetooth.model.SportType;
import com.melsavia.blemidautumn.bluetooth.model.StoredDataInfoTotal;
import com.melsavia.blemidautumn.bluetooth.model.WelcomeBloodParse;
import com.melsavia.blemidautumn.bluetooth.model.ZGConnectionMode;
import com.melsavia.blemidautumn.bluetooth.model.ZGHardwareInfo;
import com.melsavia.blemidautumn.bluetooth.model.ZG_TimeAndWeather;
import com.melsavia.blemidautumn.bluetooth.model.ZgAgpsData;
import com.melsavia.blemidautumn.bluetooth.model.ZgAgpsParse;
import com.melsavia.blemidautumn.bluetooth.model.ZgBPDetailParse;
import com.melsavia.blemidautumn.bluetooth.model.ZgGpsDetailParse;
import com.melsavia.blemidautumn.bluetooth.model.ZgGpsTotalParse;
import com.melsavia.blemidautumn.bluetooth.model.bh_totalinfo;
import com.melsavia.blemidautumn.heart.impl.ZGHeartHandler;
import com.melsavia.blemidautumn.heart.impl.MelsaviaHeartHandler;
import com.melsavia.blemidautumn.heart.model.zg.DataDate;
import com.melsavia.blemidautumn.library.KLog;
import com.melsavia.blemidautumn.output.detail_sport.Melsavia28Base;
import com.melsavia.blemidautumn.output.detail_sport.impl.MelsaviaDetailSportParse;
import com.melsavia.blemidautumn.output.detail_sport.impl.ZgDetailSportParse;
import com.melsavia.blemidautumn.output.detail_sport.impl.ZgDetailWalkParse;
import com.melsavia.blemidautumn.output.sleep.impl.MelsaviaSleepParse;
import com.melsavia.blemidautumn.output.sleep.impl.ZgSleepParse;
import com.melsavia.blemidautumn.output.total_sport.impl.MelsaviaTotalsportParse;
import com.melsavia.blemidautumn.task.BackgroundThreadManager;
import com.melsavia.blemidautumn.task.BleWriteDataTask;
import com.melsavia.blemidautumn.utils.ByteUtil;
import com.melsavia.blemidautumn.utils.JsonTool;
import com.melsavia.blemidautumn.utils.Util;

import java.util.Arrays;

/**
 * Singleton broadcast receiver. All decoding runs on the thread that delivers local broadcasts,
 * and any exception inside onReceive is caught and printed, so a malformed packet is dropped
 * instead of crashing the receiver.
 */
public class BaseBleReceiver extends BroadcastReceiver {
    /**
     * Created once by getInstance and kept for the life of the process, so the receiver stays
     * registered.
     */
    private static BaseBleReceiver instance;
    /**
     * Gets every decoded result and connection event. Some forwarding methods check it for null
     * and some do not, so it must be set before those broadcasts arrive.
     */
    private IDataReceiveHandler mIDataReceiveHandler;
    /**
     * Overwritten on every onReceive. The write runnables and onCharacteristicWriteData use it, so
     * they work with the context of the most recent broadcast.
     */
    protected Context context;

    /**
     * Registers this instance for the service's actions as soon as it is built. Constructing a
     * second receiver would register a second listener, which is why construction goes only
     * through getInstance.
     */
    private BaseBleReceiver(Context context, IDataReceiveHandler iWhenDataComeHandler) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, BleService.getIntentFilter());
        this.mIDataReceiveHandler = iWhenDataComeHandler;
    }

    /**
     * Returns the existing instance if there is one. In that case both arguments of later calls
     * are ignored, including a different handler, so the first caller's handler receives
     * everything.
     */
    protected static BaseBleReceiver getInstance(Context context, IDataReceiveHandler iWhenDataComeHandler) {
        if (instance == null) {
            instance = new BaseBleReceiver(context, iWhenDataComeHandler);
        }
        return instance;
    }

    /**
     * Dispatches on the action string. Only the first matching branch runs, so for an action that
     * appears twice in the chain, only the earlier branch handles it.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            this.context = context;
            String action = intent.getAction();
            if ("com.melsavia.sdk.ble.start_connect".equals(action)) {//正在连接设备
                onPreConnect();
            } else if ("com.melsavia.sdk.ble.BLE_NO_CALLBACK".equals(action)) {
                noCallback();
            } else if ("com.melsavia.sdk.ble.gatt_connected".equals(action)) {
                connectStatue(true);
            } else if ("com.melsavia.sdk.ble.gatt_disconnected".equals(action)) {
                connectStatue(false);
            } else if ("com.melsavia.sdk.ble.characteristic_notification".equals(action)) {
                // The notification-enabled broadcast starts the handshake only when the CONNECTED
                // extra is true. A missing extra counts as false and does nothing.
                if (intent.getBooleanExtra("CONNECTED", false)) {
                    onCharacteristicWriteData();
                }
            } else if ("com.melsavia.sdk.ble.device_found".equals(action)) {
                // Reads the scan result out of the extras. A null extras bundle throws here, and
                // the outer catch drops that broadcast.
                Bundle b = intent.getExtras();
                BluetoothDevice device = b.getParcelable("DEVICE");
                byte[] scanRecord = b.getByteArray("SCAN_RECORD");
                // Bundle.getInt returns 0 when RSSI is absent, so the WristBand then reports an
                // RSSI of 0.
                int rssi = b.getInt("RSSI");
                if (device != null) {
                    String deviceName = device.getName();
                    if (TextUtils.isEmpty(deviceName)) {
                        // When the system gives no name, the name is derived from the raw scan
                        // record. A null record is replaced by an empty array so the helper always
                        // gets a non-null array.
                        deviceName = Util.isDevNameNULl(scanRecord == null ? new byte[0]:scanRecord);
                    }
                    this.deviceName = deviceName;
                    onScanResult(new WristBand(deviceName, device.getAddress(), rssi));
                }

            } else if ("com.melsavia.sdk.ble.characteristic_changed".equals(action)) {
                // A heart string extra takes priority over the byte payload. It is delivered with
                // source 3 and type 1055, and the method returns before onCharacteristicChange or
                // onCmdReceive run, so handlers never see raw bytes for this case.
                String EXTRA_HEART = intent.getStringExtra("EXTRA_HEART");
                byte[] data = intent.getByteArrayExtra("VALUE");
                if (!TextUtils.isEmpty(EXTRA_HEART)) {
                    KLog.d("R1 Heart " + EXTRA_HEART);
                    onDataArrived(3, 1055, EXTRA_HEART);
                    return;
                }
                // Null payloads stop here, before any handler callback, so onCmdReceive only ever
                // gets non-null arrays.
                if (data == null) {
                    KLog.e(" data  is null ");
                    return;
                }
                // The address and raw bytes go to the handler before any decoding or length check.
                // Even packets that the decoders below reject still reach onCmdReceive.
                onCharacteristicChange(intent.getStringExtra("ADDRESS"));
                onCmdReceive(data);
                // SDK type 1 decoder. Each case builds a model from the packet with format 1 and
                // serialises it to JSON. A type byte with no case keeps the raw string from
                // ByteUtil.bytesToString1.
                if (BleFactory.readSdkType(context) == 1) {
                    int dataType;
                    // Packets of 3 bytes or fewer are logged and dropped, because the type is read
                    // from index 2 and most parsers read further in.
                    if (data != null && data.length <= 3) {
                        KLog.e(" data error  length is lower " + ByteUtil.bytesToString1(data));
                        return;
                    }
                    String result = "";
                    // data[2] is a signed byte widened to int, so any type byte of 0x80 or above
                    // becomes negative. None of the positive case labels match it, and it falls
                    // through with the raw string.
                    dataType = data[2];

                    result = ByteUtil.bytesToString1(data);
                    switch (dataType) {
                        case 0x00:
                            FMdeviceInfo fMdeviceInfo = new FMdeviceInfo();
                            fMdeviceInfo.parseData(1, data);
                            result = JsonTool.toJson(fMdeviceInfo);
                            break;
                        case 0x01:
                            Power power = new Power();
                            power.parseData(1, data);
                            result = JsonTool.toJson(power);
                            break;
                        case 0x19:
                            IWDevSetting iwDevSetting = new IWDevSetting();
                            iwDevSetting.parseData(1, data);
                            result = JsonTool.toJson(iwDevSetting);
                            break;
                        case 0x21:
                            IWUserInfo iwUserInfo = new IWUserInfo();
                            iwUserInfo.parseData(1, data);
                            result = JsonTool.toJson(iwUserInfo);
                            break;
                        case 0x24:
                            IWHeartWarning heartWarning = new IWHeartWarning();
                            heartWarning.parseData(1, data);
                            result = JsonTool.toJson(heartWarning);
                            break;
                        case 0x1c:

                            SportGoal sportGoal = new SportGoal();
                            sportGoal.parseData(1, data);
                            result = JsonTool.toJson(sportGoal);
                            break;
                        case 0x1a:
                            SportType sportType = new SportType();
                            sportType.parseData(1, data);
                            result = JsonTool.toJson(sportType);
                            break;
                        case 0x17:
                            SedentaryInfo sedentaryInfo = new SedentaryInfo();
                            sedentaryInfo.parseData(1, data);
                            result = JsonTool.toJson(sedentaryInfo);
                            break;
                        case 0x06:
                            QuietModeInfo quietModeInfo = new QuietModeInfo();
                            quietModeInfo.parseData(1, data);
                            result = JsonTool.toJson(quietModeInfo);
                            break;
                        case 0x40:
                            KeyModel keyModel = new KeyModel();
                            keyModel.parseData(1, data);
                            result = JsonTool.toJson(keyModel);
                            break;
                        case 0x13:
                            IWBleParams bleParams = new IWBleParams();
                            bleParams.parseData(1, data);
                            result = JsonTool.toJson(bleParams);
                            break;
                        case 0x11:
                            DeviceTime deviceTime = new DeviceTime();
                            deviceTime.parseData(1, data);
                            result = JsonTool.toJson(deviceTime);
                            break;
                        case 0x08:
                            StoredDataInfoTotal storedDataInfoTotal = new StoredDataInfoTotal();
                            storedDataInfoTotal.parseData(1, data);
                            result = JsonTool.toJson(storedDataInfoTotal);
                            break;
                        // Byte 9 selects the parser for 0x28 packets: 0x00 goes to the sleep
                        // parser, 0xff to the base parser, and any other value to the detail sport
                        // parser. For example, byte 9 = 0x05 gives detail sport.
                        case 0x28:
                            if ((data[9] & 0xff) == 0x00) {
                                result = MelsaviaSleepParse.parse(data);
                            } else if ((data[9] & 0xff) == 0xff) {
                                result = Melsavia28Base.parseBase(data);
                            } else {
                                result = MelsaviaDetailSportParse.parse(data);
                            }
                            break;
                        case 0x29:
                            result = MelsaviaTotalsportParse.parse(data);
                            break;
                        case 0x15:
                            result = MelsaviaAlarmClockScheduleHandler.parseAlarmClock(data);
                            break;
                        case 0x1d:
                            result = MelsaviaAlarmClockScheduleHandler.parseSetScheduleResponse(data);
                            break;
                        case 0x1e:
                            result = MelsaviaAlarmClockScheduleHandler.parseSchedule(data);
                            break;
                        case 0x53:
                            result = MelsaviaHeartHandler.parseHour(data);
                            break;
                        case 0x51:
                            result = MelsaviaHeartHandler.parseDetail(data);
                            break;
                    }
                    KLog.e("result " + result);
                    // Type 1 calls the handler directly with source 1. Unlike the other types, it
                    // delivers even a raw, undecoded string, and it skips the null-handler log in
                    // onDataArrived.
                    if (mIDataReceiveHandler != null) {
                        mIDataReceiveHandler.onDataArrived(1, dataType, result);
                    }

                } else {
                    int dataType;
                    // SDK type 3 decoder. The type is byte 0, and bytes of 0x80 and above are
                    // compared as (byte) casts so that the sign-extended values match. result
                    // starts empty, and only a non-empty result is delivered at the end.
                    if (BleFactory.readSdkType(context) == 3) {
                        if (data != null && data.length <= 3) {
                            KLog.e(" data error  length is lower " + ByteUtil.bytesToString1(data));
                            return;
                        }
                        String result = "";
                        // Stored as a signed value. For example, byte 0x89 becomes -119, which
                        // equals (byte) 0x89, and that is why the comparisons below cast their
                        // constants.
                        dataType = data[0];
                        // type reported to the handler; some sub protocols report their own type
                        int arrivedType = dataType;

                        // Each 0x88 packet is merged into the shared DataDate singleton, using
                        // byte 2 as the interval. Only a packet whose byte 2 is -125, the signed
                        // value of 0x83, produces the JSON of the gathered object. Earlier packets
                        // deliver nothing.
                        if ((byte) 0x88 == dataType) {
                            DataDate curDate = DataDate.getInstance();
                            byte curInterval = data[2];
                            curDate.setData(data, curInterval);
                            if (data[2] == -125)
                                result = JsonTool.toJson(curDate.getDataDateObject());

                        } else if ((byte) 0x89 == dataType) {

                            // 0x89 packets are reported under their own types: 0x5a by default,
                            // 0x59 for the summary block, 0x5b for heart, 0x5c for sleep and 0x5d
                            // for the sub protocol 4 sport data. Unrecognised sub protocols keep
                            // 0x89.
                            arrivedType = 0x5a;
                            // The sub protocol is the low nibble of byte 1. For example, byte 1 =
                            // 0x13 gives 3, which takes the sleep path. Byte 2 is the child
                            // protocol and marks the closing packet of a multi-packet transfer.
                            int subprotocol = data[1] & 0x0F;
                            int childProtocol = data[2];
                            // A child protocol of 0x81 with byte 3 = 0x10 carries a 16-byte
                            // summary block. It is checked before the sub protocol, so it wins
                            // even when the low nibble would match another path.
                            if (((byte) 0x81 == childProtocol && data[3] == 0x10)) {
                                byte[] total = new byte[0x10];

                                // Copies bytes 4 to 19 into the 16-byte array, which needs a
                                // packet of at least 20 bytes. A shorter one throws, and the
                                // broadcast is dropped by the outer catch.
                                for (int i = 4; i < 0x14; i++) {
                                    total[i - 4] = data[i];
                                }
                                result = JsonTool.toJson(bh_totalinfo.GetInstanceFromBytes(total));
                                arrivedType = 0x59;
                            } else if (subprotocol == 0x01) {//详细 运动
                                // Walk detail data arrives in pieces. Every piece is appended to
                                // the static walk parser, and only the piece with child protocol
                                // 0xdb also triggers parse. arrivedType stays 0x5a for this path.
                                if ((byte) 0xdb == childProtocol) {
                                    ZgDetailWalkParse.addList(data);
                                    result = ZgDetailWalkParse.parse();
                                } else {
                                    ZgDetailWalkParse.addList(data);
                                }
                            } else if (subprotocol == 0x03) {//睡眠
                                // Sleep pieces gather in the sleep parser singleton until child
                                // protocol 0x90 arrives. The closing piece is appended first, so
                                // parse sees all the data.
                                if ((byte) 0x90 == childProtocol) {
                                    ZgSleepParse.getInstance().addList(data);
                                    result = ZgSleepParse.getInstance().parse();
                                } else {
                                    ZgSleepParse.getInstance().addList(data);
                                }
                                arrivedType = 0x5c;
                            } else if (subprotocol == 0x04) {
                                // The sport parser itself decides from byte 2 whether the piece is
                                // the last one. The piece is appended either way, and only the
                                // last one produces a result.
                                if (ZgDetailSportParse.getInstance().isOver(data[2])) {
                                    ZgDetailSportParse.getInstance().addList(data);
                                    result = ZgDetailSportParse.getInstance().parse();
                                } else {
                                    ZgDetailSportParse.getInstance().addList(data);
                                }
                                arrivedType = 0x5d;
                            } else if (subprotocol == 0x02) {//心率
                                // Heart packets are single-packet and are parsed immediately.
                                result = ZGHeartHandler.parseBaseHeart(data);
                                arrivedType = 0x5b;
                            }else {
                                arrivedType = dataType;
                            }
                        } else if ((byte) 0x84 == dataType) {
                            // An alarm reply of 0x81 in byte 2 with 0x02 in byte 3 is only logged.
                            // Otherwise a zero byte 1 is parsed as an alarm list, and any other
                            // byte 1 leaves the result empty.
                            if (data[2] == -127 && data[3] == 2) {
                                KLog.e("alarm clock  return 0x02  incorrect order ");
                            } else if (data[1] == 0x00) {
                                result = ZGAlarmClockScheduleHandler.parseAlarmClock(data);
                            }

                        } else if (dataType == (byte) 0x82) {//时间
                            // Time, firmware and speed replies use the same pattern. initDataInfo
                            // reads the result code, and the full parse runs only when that code
                            // is 0, so a failure code is still delivered, carrying just the code.
                            ZG_TimeAndWeather zg_timeAndWeather = new ZG_TimeAndWeather();
                            zg_timeAndWeather.initDataInfo(3, data);
                            if (zg_timeAndWeather.getResult_code() == 0) {
                                zg_timeAndWeather.parseData(3, data);
                            }
                            result = zg_timeAndWeather.toString();

                        } else if (dataType == (byte) 0x86) {//固件版本
                            ZGHardwareInfo zgHardwareInfo = new ZGHardwareInfo();
                            zgHardwareInfo.initDataInfo(3, data);
                            if (zgHardwareInfo.getResult_code() == 0) {
                                zgHardwareInfo.parseData(3, data);
                            }
                            result = JsonTool.toJson(zgHardwareInfo);
                        } else if (dataType == (byte) 0x87) {
                            // A generic 0x87 acknowledgement is reduced to its result code and
                            // sent out as JSON.
                            Result r = new Result();
                            r.initDataInfo(3, data);
                            result = JsonTool.toJson(r);
                            KLog.e("87 " + result);
                        } else if (dataType == (byte) 0x83) {//速度
                            BleSpeed bleSpeed = new BleSpeed();
                            bleSpeed.initDataInfo(3, data);
                            if (bleSpeed.getResult_code() == 0) {
                                bleSpeed.parseData(3, data);
                            }
                            result = bleSpeed.toString();
                        }else if(dataType ==0x01){//连接蓝牙

                            // When the device reports a connection, any backlog of more than one
                            // queued write is discarded and the writer thread is woken, so writes
                            // left over from before the connect are not sent to the device.
                            if (BackgroundThreadManager.getInstance().getQueueSize() > 1) {
                                BackgroundThreadManager.getInstance().clearQueue();
                            }
                            BackgroundThreadManager.getInstance().wakeUp();
                            // Cancels any pending connect-mode retries posted on mHandler, because
                            // the device has just answered.
                            mHandler.removeCallbacks(cmd_runnable);
                            mHandler.removeCallbacks(cmd_runnable1);
                            mHandler.removeCallbacks(cmd_runnable2);
                            // Only a zero status in byte 4 leads to a connect-mode query. Any
                            // other status sends nothing. The result for this type is replaced
                            // later by the generic result-code rule.
                            if (data[4] != 0x00) {
                            } else {
                                long curTime = System.currentTimeMillis();
                                // The query is sent at most once every 5 seconds. pre01time starts
                                // at 0, so the first reply always sends. For example, a reply at
                                // t=0 s sends, one at t=3 s is ignored, and one at t=6 s sends
                                // again.
                                if (curTime - pre01time > 1000 * 5) {
                                    pre01time = curTime;
                                    KLog.e("------- " + ByteUtil.bytesToString1(data));
                                    byte[] bytes = ZGSendBluetoothCmdImpl.getInstance().queryConnectMode();
                                    BackgroundThreadManager.getInstance().addWriteData(context, bytes);
                                }
                            }

                        } else if ((byte) 0x81 == dataType) {
                            // Byte 5 holds the connection mode the device reports. Values 1, 2 and
                            // 3 map to Direct, iOS and Android, and any other value stays
                            // NotSupport.
                            int returnInt = data[5];
                            ZGConnectionMode connectionMode = ZGConnectionMode.NotSupport;

                            switch (returnInt) {
                                case 1:
                                    connectionMode = ZGConnectionMode.Direct;
                                    break;

                                case 2:
                                    connectionMode = ZGConnectionMode.iOS;
                                    break;
                                case 3:
                                    connectionMode = ZGConnectionMode.Android;
                                    // Mode 3 completes the handshake: the firmware information
                                    // query is queued and the handler is told the link is ready.
                                    // In this path onBluetoothInit is called without checking the
                                    // handler for null.
                                    byte[] queryFirmware = ZGSendBluetoothCmdImpl.getInstance().getFirmwareInformation();
                                    BackgroundThreadManager.getInstance().addWriteData(context, queryFirmware);
                                    mIDataReceiveHandler.onBluetoothInit();
                                    break;
                                default:
                                    connectionMode = ZGConnectionMode.NotSupport;
                                    break;
                            }
                            // anything other than Android mode: request the connect mode again
                            if (returnInt != 3) {

                                byte[] bytes = ZGSendBluetoothCmdImpl.getInstance().setConnectMode();
                                BleWriteDataTask bt = new BleWriteDataTask(context, bytes);
                                BackgroundThreadManager.getInstance().addTask(bt);
                            }
                            // The mode is delivered as JSON of the enum value, whichever branch
                            // was taken.
                            result = JsonTool.toJson(connectionMode);

                        } else if ((byte) 0x8A == dataType) {
                            Result r = new Result();
                            r.initDataInfo(3, data);
                            result = r.toString();
                        } else if (dataType == 0x06) {
                            // This result is built again by the generic result-code rule below, so
                            // 0x06 packets are delivered as the result code either way.
                            Result r = new Result();
                            r.initDataInfo(3, data);
                            result = r.toString();
                        } else if (dataType == (byte) 0x8d) {

                            // A byte 2 of 0x01 is a welcome packet. It is stored in the shared
                            // parser and delivers nothing. Every other value is parsed as blood
                            // data and delivered.
                            if (data[2] == 0x01) {//welcome
                                WelcomeBloodParse.getInstance().parseWelcome(data);
                            } else { //blood
                                result = WelcomeBloodParse.getInstance().parseBlood(data);
                            }

                        } else if (dataType == (byte) 0x8c) {
                            // GPS packets split on byte 1. 0x5a is a status reply, 0x00 is summary
                            // data gathered until the parser reports the last piece, and anything
                            // else is detail data.
                            if (data[1] == 0x5a) {
                                KLog.e("no2855--> 收到的数据: " + ByteUtil.bytesToHex(data));
                                result = ZgGpsTotalParse.getInstance().parseGpsStatue(data);
                            } else if (data[1] == (byte) 0x00) {
                                // In the summary path the last piece is passed straight to parse
                                // instead of addList. Earlier pieces are only stored.
                                if (ZgGpsTotalParse.getInstance().isOver(data[2])) {
                                    result = ZgGpsTotalParse.getInstance().parse(data);
                                } else {
                                    ZgGpsTotalParse.getInstance().addList(data);
                                }
                            } else {
                                // A detail packet with 0x81 in byte 2 and 0xff in byte 4 closes
                                // the transfer with no payload of its own. Otherwise the pieces
                                // gather until isOver.
                                if (data[2] == (byte) 0x81 && data[4] == (byte) 0xff) {
                                    result = ZgGpsDetailParse.getInstance().parseOver();
                                } else {
                                    if (ZgGpsDetailParse.getInstance().isOver(data[2])) {
                                        result = ZgGpsDetailParse.getInstance().parse(data);
                                    } else {
                                        ZgGpsDetailParse.getInstance().addList(data);
                                    }
                                }
                            }
                        } else if (dataType == 0x0e) {
                            KLog.e("no2855--> 收到的数据: " + ByteUtil.bytesToHex(data));
                            // AGPS transfer replies of 2 bytes or fewer leave the result empty.
                            // Byte 1 values 0x5a and 0x55 are only logged, 0x00 starts a transfer,
                            // and any other value is a write acknowledgement.
                            if (data.length > 2) {
                                if (data[1] == 0x5a) {
                                    KLog.e(Util.bytesToString(data, true));
                                } else if (data[1] == 0x55) {
                                    KLog.e(Util.bytesToString(data, true));
                                } else if (data[1] == (byte) 0x00) {
                                    result = ZgAgpsParse.getInstance().parseStart(data);
                                } else {
                                    result = ZgAgpsParse.getInstance().parseWrite(data);
                                }
                            }
                            KLog.e("no2855--> 转出的数据 : " + result);
                        } else if (dataType == 0x0f) {
                            KLog.e(Util.bytesToString(data, true) + isCheck);
                            // For 0x0f replies of more than 4 bytes, a zero byte 4 means success.
                            // When byte 1 is 0x5a or 0x55, the reply is reported as status 0 with
                            // count 0. A non-zero byte 4 only logs, and a byte 1 of 0x00 produces
                            // nothing.
                            if (data.length > 4) {
                                if (data[1] == 0x5a || data[1] == 0x55) {
                                    if (data[4] == 0x00) {
                                        C100AgpsData c100_agpsData = new C100AgpsData();
                                        c100_agpsData.setNum(0);
                                        c100_agpsData.setCode(0);
                                        c100_agpsData.setIsStatus(0);
                                        result = JsonTool.toJson(c100_agpsData);
                                    }
                                } else if (data[1] != (byte) 0x00) {
                                    if (data[4] == 0x00) {
                                        C100AgpsData c100_agpsData = new C100AgpsData();
                                        c100_agpsData.setNum(data[1]);
                                        c100_agpsData.setCode(0);
                                        c100_agpsData.setIsStatus(1);
                                        result = JsonTool.toJson(c100_agpsData);
                                    } else {
                                        KLog.e("yyyyy等待..");
                                    }
                                }
                            }
                        } else if (dataType == (byte) 0x8e) {
                            KLog.e(Util.bytesToString(data, true));
                            // AGPS check replies: byte 1 = 0x5a returns the check data, byte 1 =
                            // 0x02 returns its status, and any other value gives an empty result.
                            if (data[1] == 0x5a) {
                                result = ZgAgpsParse.getInstance().parseCheck(data);
                                KLog.e("no2855--> 收到校验的agps : " + result);
                            } else if (data[1] == 0x02) {
                                result = ZgAgpsParse.getInstance().parseCheckStatue(data);
                            }
                        } else if (dataType == (byte) 0x8f) {
                            KLog.e(Util.bytesToString(data, true));
                            // Needs at least 6 bytes because byte 5 is read. With byte 1 = 0x5a,
                            // byte 5 is reduced to code 0 or 1. With byte 1 = 0x03, byte 5 is
                            // passed through unchanged as the status code.
                            if (data.length >= 6) {
                                if (data[1] == 0x5a) {
                                    ZgAgpsData zgAgpsData = new ZgAgpsData();
                                    if (data[5] == 0) {
                                        zgAgpsData.setCode(0);
                                    } else {
                                        zgAgpsData.setCode(1);
                                    }
                                    result = JsonTool.toJson(zgAgpsData);
                                } else if (data[1] == 0x03) {
                                    AgpsType agpsType = new AgpsType();
                                    agpsType.setStatusCode(data[5]);
                                    result = JsonTool.toJson(agpsType);
                                }
                            }
                        } else if (dataType == (byte) 0x8b) {
                            // Byte 1 = 0x06 is a single-packet sport mode update. Every other 0x8b
                            // packet is blood pressure detail, gathered in its singleton until
                            // byte 2 marks the last piece.
                            if (data[1] == 0x06) {
                                SportModeUpdateInfo sportModeUpdateInfo = new SportModeUpdateInfo();
                                sportModeUpdateInfo.parseData(data);
                                result = JsonTool.toJson(sportModeUpdateInfo);
                            } else if (ZgBPDetailParse.getInstance().isDataOver(data[2])) {
                                ZgBPDetailParse.getInstance().addToArrays(data);
                                result = ZgBPDetailParse.getInstance().parseBPData();
                            } else {
                                ZgBPDetailParse.getInstance().addToArrays(data);
                            }
                        }
                        // Every type with bit 7 clear, apart from 0x0e and 0x0f, has its result
                        // replaced by the generic result code. Sign extension keeps bit 7 set for
                        // bytes of 0x80 and above. For example, 0x01 & 0x80 = 0, so the 0x01 reply
                        // becomes a Result, while (byte) 0x85 widens to -123, whose bit 7 is set,
                        // so its result is kept.
                        if (dataType != 0x0e && dataType != 0x0f && (dataType & 0x80) == 0) {
                            KLog.d("dataType & 0x80");
                            Result r = new Result();
                            r.initDataInfo(3, data);
                            result = r.toString();
                        }

                        // Device settings arrive in several packets, and each stage is merged into
                        // the DeviceSetting singleton. Only the stage with 0x83 or 0x03 in byte 2
                        // serialises the merged object, saves it through BleFactory and delivers
                        // it.
                        if ((byte) 0x85 == dataType) {

                            // An exception in any stage is printed here and leaves result empty,
                            // so nothing is delivered for that packet, but the broadcast continues
                            // to the delivery check.
                            try {
                                DeviceSetting.getInstance();
                                int realByte = data[2];
                                if (realByte == 0x01) {
                                    DeviceSetting.getInstance().init_01_data(data);
                                } else if (realByte == 0x02) {
                                    DeviceSetting.getInstance().init_82_data(data);
                                } else if ((byte) 0x83 == realByte || (byte) 0x03 == realByte) {
                                    DeviceSetting.getInstance().init_83_data(data);
                                    String firmwareInfo = JsonTool.toJson(DeviceSetting.getInstance());
                                    BleFactory.saveFirmwareInformation(context, firmwareInfo);
                                    result = JsonTool.toJson(DeviceSetting.getInstance());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Skips delivery for intermediate pieces of multi-packet transfers and for
                        // replies that produced no text.
                        if (!TextUtils.isEmpty(result)) {
                            this.onDataArrived(3, arrivedType, result);
                        }
                    } else if (BleFactory.readSdkType(context) == 2) {
                        if (data != null && data.length <= 3) {
                            KLog.e(" data error  length is lower " + ByteUtil.bytesToString1(data));
                            return;
                        }
                        String result = "";
                        dataType = data[2];
                        result = ByteUtil.bytesToString1(data);
                        switch (dataType) {
                            case 0x00:
                                FMdeviceInfo fMdeviceInfo = new FMdeviceInfo();
                                fMdeviceInfo.parseData(2, data);
                                result = JsonTool.toJson(fMdeviceInfo);
                                break;
                            case 0x01:
                                Power power = new Power();
                                power.parseData(2, data);
                                result = JsonTool.toJson(power);
                                break;
                            case 0x19:
                                IWDevSetting iwDevSetting = new IWDevSetting();
                                iwDevSetting.parseData(2, data);
                                result = JsonTool.toJson(iwDevSetting);
                                break;
                            case 0x21:
                                IWUserInfo iwUserInfo = new IWUserInfo();
                                iwUserInfo.parseData(2, data);
                                result = JsonTool.toJson(iwUserInfo);
                                break;
                            case 0x24:
                                IWHeartWarning heartWarning = new IWHeartWarning();
                                heartWarning.parseData(2, data);
                                result = JsonTool.toJson(heartWarning);
                                break;
                            case 0x1c:

                                SportGoal sportGoal = new SportGoal();
                                sportGoal.parseData(2, data);
                                result = JsonTool.toJson(sportGoal);
                                break;
                            case 0x1a:
                                SportType sportType = new SportType();
                                sportType.parseData(2, data);
                                result = JsonTool.toJson(sportType);
                                break;
                            case 0x17:
                                SedentaryInfo sedentaryInfo = new SedentaryInfo();
                                sedentaryInfo.parseData(2, data);
                                result = JsonTool.toJson(sedentaryInfo);
                                break;
                            case 0x06:
                                QuietModeInfo quietModeInfo = new QuietModeInfo();
                                quietModeInfo.parseData(2, data);
                                result = JsonTool.toJson(quietModeInfo);
                                break;
                            case 0x40:
                                KeyModel keyModel = new KeyModel();
                                keyModel.parseData(2, data);
                                result = JsonTool.toJson(keyModel);
                                break;
                            case 0x13:
                                IWBleParams bleParams = new IWBleParams();
                                bleParams.parseData(2, data);
                                result = JsonTool.toJson(bleParams);
                                break;
                            case 0x11:
                                DeviceTime deviceTime = new DeviceTime();
                                deviceTime.parseData(2, data);
                                result = JsonTool.toJson(deviceTime);
                                break;
                            case 0x15:
                                result = MelsaviaAlarmClockScheduleHandler.parseAlarmClock(data);
                                break;
                            case 0x1d:
                                result = MelsaviaAlarmClockScheduleHandler.parseSetScheduleResponse(data);
                                break;
                            case 0x1e:

                                result = MelsaviaAlarmClockScheduleHandler.parseSchedule(data);
                                break;
                            case 0x60:
                                HealthDailyData healthDailyData = new HealthDailyData();
                                healthDailyData.parseData(2, data);
                                result = JsonTool.toJson(healthDailyData);
                                break;
                            case 0x61: {
                                // Byte 4 alone, read as an int, selects the record kind: 0 is an
                                // index table and 1 is a data record. Any other value keeps the
                                // raw string as the result.
                                int index = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 4, 5));
                                if (index == 0) {
                                    IndexTable indexTable = new IndexTable();
                                    indexTable.parseData(2, data);
                                    result = JsonTool.toJson(indexTable);
                                } else if (index == 1) {
                                    HealthMinData healthMinData = new HealthMinData();
                                    healthMinData.parseData(2, data);
                                    result = JsonTool.toJson(healthMinData);
                                }
                                break;
                            }
                            case 0x62: {
                                int index = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 4, 5));
                                if (index == 0) {
                                    IndexTable indexTable = new IndexTable();
                                    indexTable.parseData(2, data);
                                    result = JsonTool.toJson(indexTable);
                                } else if (index == 1) {
                                    GnssMinData gnssMinData = new GnssMinData();
                                    gnssMinData.parseData(2, data);
                                    result = JsonTool.toJson(gnssMinData);
                                }
                                break;
                            }
                            case 0x64: {
                                int index = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 4, 5));
                                if (index == 0) {
                                    IndexTable indexTable = new IndexTable();
                                    indexTable.parseData(2, data);
                                    result = JsonTool.toJson(indexTable);
                                } else if (index == 1) {
                                    ECG_Data ecgData = new ECG_Data();
                                    ecgData.parseData(2, data);
                                    result = JsonTool.toJson(ecgData);
                                }
                                break;
                            }
                            // 0x68 records use the same index byte. The index-1 record parser
                            // takes the packet without a format argument.
                            case 0x68: {
                                int index = ByteUtil.bytesToInt(Arrays.copyOfRange(data, 4, 5));
                                if (index == 0) {
                                    IndexTable indexTable = new IndexTable();
                                    indexTable.parseData(2, data);
                                    result = JsonTool.toJson(indexTable);
                                    KLog.e("R1_DATA", "0---------" + result);
                                } else if (index == 1) {
                                    R1HealthMinuteData r1HealthMinuteData = new R1HealthMinuteData();
                                    r1HealthMinuteData.parseData(data);
                                    result = JsonTool.toJson(r1HealthMinuteData);
                                    KLog.e("R1_DATA", "1---------" + result);
                                }
                                break;
                            }
                        }
                        // Unlike type 1, type 2 goes through onDataArrived, so an empty result or
                        // a missing handler delivers nothing.
                        if (!TextUtils.isEmpty(result)) {
                            this.onDataArrived(2, dataType, result);
                        }
                    } else if (BleFactory.readSdkType(context) == 4) {
                        // The command is little-endian across bytes 6 and 7. For example, byte 6 =
                        // 0x70 and byte 7 = 0x00 give 0x70 (real-time data), and 0xff, 0xff give
                        // 0xffff (connection parameters).
                        int cmd = (data[6] & 0xff) | ((data[7] & 0xff) << 8);
                        // The payload is everything from byte 8 onward. An 8-byte packet gives an
                        // empty payload.
                        byte[] value = Arrays.copyOfRange(data, 8, data.length);
                        String json = "";
                        KLog.e(Util.bytesToString(data, false));
                        KLog.e(Util.bytesToString(data, false).getBytes());
                        switch (cmd) {
                            case 0x00://基础信息请求
                                json = JsonTool.toJson(ProtoBufReceiverCmd.parse00DeviceInfo(value));
                                break;
                            case 0x01://个人信息
                                json = ProtoBufReceiverCmd.parse01PeerInfo(value);
                                break;
                            case 0x02://消息通知
                                json = ProtoBufReceiverCmd.parse02MsgNotify(value);

                                break;
                            case 0x03://天气
                                json = ProtoBufReceiverCmd.parse03Weather(value);

                                break;
                            case 0x04://闹钟和日程
                                json = ProtoBufReceiverCmd.parse04Alarm(value);
                                break;
                            case 0x05://久坐
                                json = ProtoBufReceiverCmd.parse05Sedentariness(value);
                                break;
                            case 0x06://设备配置
                                // The device configuration parse returns no JSON here, so json
                                // stays empty and command 0x06 is never delivered.
                                ProtoBufReceiverCmd.parse06DeviceConf(value);
                                break;
                            case 0x07://云端日历
                                json = ProtoBufReceiverCmd.parse07Calendar(value);
                                break;
                            case 0x08://马达配置, 震动设置
                                json = ProtoBufReceiverCmd.parse08MotorConf(value);
                                break;
                            case 0x09://更新状态
                                json = ProtoBufReceiverCmd.parse09DataInfo(value);
                                break;
                            case 0x70: //实时数据
                                json = JsonTool.toJson(ProtoBufReceiverCmd.parse70RealInfo(value));
                                break;
                            case 0x80: //历史数据

                                json = ProtoBufReceiverCmd.parse80HisData(value);
                                break;
                            case 0x90: //文件操作
                                json = ProtoBufReceiverCmd.parse90FileDescUpdate(value);
                                break;
                            case 0xffff: //连接参数
                                json = ProtoBufReceiverCmd.parseFFConnectParmas(value);
                                break;
                            default:
                                break;
                        }
                        // Results are delivered with source 4 and the 16-bit command as their
                        // type. Unknown commands leave json empty and deliver nothing.
                        if (!TextUtils.isEmpty(json)) {
                            this.onDataArrived(4, cmd, json);
                        }

                    }
                }


            } else if ("com.melsavia.sdk.ble.BLE_NO_CALLBACK".equals(action)) {
                connectStatue(false);
            } else if ("com.melsavia.sdk.ble.service_discovered".equals(action)) {
                // Passes the discovered service UUID on. The string is null if the extra is
                // missing.
                String uuid = intent.getStringExtra("SERVICE_UUID");
                onDiscoverService(uuid);
            } else if ("com.melsavia.sdk.ble.characteristic_notification".equals(action)) {
                String uuid = intent.getStringExtra("CHARACTER_UUID");
                onDiscoverCharacter(uuid);
            } else if ("com.melsavia.sdk.ble.characteristic_write".equals(action)) {
                // Echoes each written payload to the handler as sent data.
                byte[] data = intent.getByteArrayExtra("DATA");
                onCommonSend(data);
            } else if ("com.melsavia.sdk.ble.BLE_CONNECT_ERROR_257".equals(action)) {
                onBluetoothError();
            } else if ("com.melsavia.sdk.ble.characteristic_changed".equals(action)) {
                String address = intent.getStringExtra("ADDRESS");
                onCharacteristicChange(address);
            } else if ("com.melsavia.sdk.ble.BLE_CONNECTION_STATE_CHANGE".equals(action)) {
                // -1 marks a missing status extra, so the handler can tell an absent value from a
                // real GATT status.
                connectStateChange(intent.getIntExtra("STATUS", -1), intent.getIntExtra("NEW_STATUS", -1));
            } else if ("com.melsavia.sdk.ble.BLE_RECONNECT_TIMES_OUT".equals(action)) {
                sdkAutoReconnectTimesOut();
            }
        } catch (Exception e) {
            // Any failure while handling a broadcast is printed and the broadcast is dropped. The
            // receiver stays registered for the next one.
            e.printStackTrace();
        }
    }

    /**
     * Last name seen in a scan result, including names recovered from the scan record.
     */
    private String deviceName;
    /**
     * Time in milliseconds of the last connect-mode query sent in reply to a 0x01 packet. It
     * throttles those queries to one per 5 seconds.
     */
    private long pre01time;
    /**
     * Main-thread handler on which the connect-mode retries would be posted. The 0x01 reply
     * removes all three from it.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Wakes the writer and queues a connect-mode write as a BleWriteDataTask, using whatever
     * context the last broadcast set.
     */
    private Runnable cmd_runnable = new Runnable() {
        @Override
        public void run() {

            BackgroundThreadManager.getInstance().wakeUp();
            byte[] bytes = ZGSendBluetoothCmdImpl.getInstance().setConnectMode();
            final BleWriteDataTask bt = new BleWriteDataTask(context, bytes);
            BackgroundThreadManager.getInstance().addTask(bt);
        }
    };
    /**
     * Same connect-mode write as cmd_runnable. As a separate object it can be posted and cancelled
     * on its own.
     */
    private Runnable cmd_runnable1 = new Runnable() {
        @Override
        public void run() {
            BackgroundThreadManager.getInstance().wakeUp();
            byte[] bytes = ZGSendBluetoothCmdImpl.getInstance().setConnectMode();
            final BleWriteDataTask bt = new BleWriteDataTask(context, bytes);
            BackgroundThreadManager.getInstance().addTask(bt);
        }
    };
    /**
     * Third copy of the connect-mode write, cancelled together with the other two when the device
     * replies with 0x01.
     */
    private Runnable cmd_runnable2 = new Runnable() {
        @Override
        public void run() {
            BackgroundThreadManager.getInstance().wakeUp();
            byte[] bytes = ZGSendBluetoothCmdImpl.getInstance().setConnectMode();
            final BleWriteDataTask bt = new BleWriteDataTask(context, bytes);
            BackgroundThreadManager.getInstance().addTask(bt);
        }
    };

    /**
     * Static flag that is only appended to the 0x0f log line.
     */
    private static boolean isCheck;

    /**
     * Forwards a scan hit, and does nothing when no handler is set.
     */
    protected void onScanResult(WristBand band) {
        if (mIDataReceiveHandler != null) {
            mIDataReceiveHandler.onScanResult(band);
        }
    }

    /**
     * For SDK type 3, enabling notifications starts the handshake by queuing a connect-mode write;
     * the reply continues in the 0x01 and 0x81 branches. Every other type has no handshake and
     * reports the link as ready at once.
     */
    protected void onCharacteristicWriteData() {
        if (BleFactory.readSdkType(context) == 3) {
            KLog.i("getQueueSize()" + BackgroundThreadManager.getInstance().getQueueSize());
            byte[] bytes = ZGSendBluetoothCmdImpl.getInstance().setConnectMode();
            BackgroundThreadManager.getInstance().addWriteData(context, bytes);
        } else {
            mIDataReceiveHandler.onBluetoothInit();
        }
    }

    /**
     * Reports GATT connect (true) or disconnect (false). It expects a non-null handler.
     */
    protected void connectStatue(boolean isConnection) {
        mIDataReceiveHandler.connectStatue(isConnection);
    }

    /**
     * Passes the raw status pair on unchanged, with -1 for a missing extra.
     */
    protected void connectStateChange(int status, int newStatus) {
        if (mIDataReceiveHandler != null) {
            mIDataReceiveHandler.onConnectionStateChanged(status, newStatus);
        }
    }

    /**
     * Tells the handler the service's automatic reconnect attempts have run out. It is skipped
     * when no handler is set.
     */
    protected void sdkAutoReconnectTimesOut() {
        if (mIDataReceiveHandler != null) {
            mIDataReceiveHandler.onSdkAutoReconnectTimesOut();
        }
    }

    /**
     * Forwards a written payload. It expects a non-null handler.
     */
    protected void onCommonSend(byte[] sendData) {
        mIDataReceiveHandler.onCommonSend(sendData);
    }

    /**
     * Gets each raw non-null notification before decoding. The parameter holds received bytes
     * despite its name.
     */
    protected void onCmdReceive(byte[] sendData) {
        mIDataReceiveHandler.onCmdReceive(sendData);
    }

    /**
     * Forwards the discovered service UUID. It expects a non-null handler.
     */
    protected void onDiscoverService(String uuid) {
        mIDataReceiveHandler.onDiscoverService(uuid);
    }

    /**
     * Forwards a characteristic UUID. It expects a non-null handler.
     */
    protected void onDiscoverCharacter(String uuid) {
        mIDataReceiveHandler.onDiscoverCharacter(uuid);
    }

    /**
     * Forwards the address of the device whose characteristic changed. It runs before each packet
     * is decoded.
     */
    protected void onCharacteristicChange(String mac) {
        mIDataReceiveHandler.onCharacteristicChange(mac);
    }

    /**
     * Forwards the connect-error broadcast. It expects a non-null handler.
     */
    protected void onBluetoothError() {
        mIDataReceiveHandler.onBluetoothError();
    }

    /**
     * Forwards the service's no-callback broadcast, and does nothing without a handler.
     */
    protected void noCallback() {
        if (mIDataReceiveHandler != null) {
            mIDataReceiveHandler.noCallback();
        }
    }

    /**
     * Signals that a connection attempt has started, and does nothing without a handler.
     */
    protected void onPreConnect() {
        if (mIDataReceiveHandler != null) {
            mIDataReceiveHandler.onPreConnect();
        }
    }

    /**
     * Single delivery point for types 2, 3 and 4 and the heart extra. from is the SDK type that
     * decoded the packet. With no handler, the result is logged as missing and dropped.
     */
    protected void onDataArrived(int from, int dataType, String result) {
        if (mIDataReceiveHandler == null) {
            KLog.e("mIDataReceiveHandler is null");
            return;
        }
        mIDataReceiveHandler.onDataArrived(from, dataType, result);
    }

}

/*
 * Callbacks for a body-fat scale, adding events to the general BLE manager callbacks: weight
 * readings, body-fat data with a kg-unit flag, mode-switch results, and operation results. It also
 * covers the device ID, authentication salts, decimal and algorithm info, setting status and raw
 * command strings.
 */
package zalvotia.net.cn.iweightlibrary.wby;

import zalvotia.net.cn.iweightlibrary.bleprofile.BleManagerCallbacks;
import zalvotia.net.cn.iweightlibrary.entity.AlgorithmInfo;
import zalvotia.net.cn.iweightlibrary.entity.BodyFatData;
import zalvotia.net.cn.iweightlibrary.entity.DecimalInfo;
import zalvotia.net.cn.iweightlibrary.entity.WeightData;

/**
 * 体脂秤回调函数
 */
public interface WBYManagerCallbacks extends BleManagerCallbacks {
    /**
     * @param weightData 称重数据
     */
    void getWeightData(WeightData weightData);

    /**
     * 获得身体体脂信息
     *
     * @param fatData  脂肪数据
     */
    void getFatData(boolean weightKg, BodyFatData fatData);

    /**
     * @param modeResult 切换身体体脂模式结果
     */
    void getMode(boolean modeResult);

    /**
     * @param result  操作响应结果
     * @param payLoad payLoad
     */
    void getResult(final int result, String payLoad);

    /**
     * The device ID arrives as a plain int.
     */
    void getDID(final int did);

    /**
     * All three salts and the isPwd flag arrive together in one call.
     */
    void getAuthData(byte[] salt1, byte[] salt2, byte[] salt3, boolean isPwd);

    void getDecimalInfo(DecimalInfo decimalInfo);

    void getAlgorithmInfo(AlgorithmInfo algorithmInfo);

    void getSettingStatus(int status);

    /**
     * The command arrives as a String, not as bytes.
     */
    void getCMD(String cmdStr);

}

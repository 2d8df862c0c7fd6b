package zalvotia.net.cn.iweightlibrary.utils;

import zalvotia.net.cn.iweightlibrary.entity.BM15Data;
import zalvotia.net.cn.iweightlibrary.entity.BodyFatData;
import zalvotia.net.cn.iweightlibrary.entity.WeightData;

public class ZalvotiaBleConfig {

    /**
     * BM15 specific data: agreement type, weight (0.1 kg), adc (ohm), temperature (0.1 °C, signed),
     * each value big endian, 16 bit.
     */
    public static BM15Data getBm15Data(String address, byte[] data) {
        return new BM15Data(data[0] & 0xff,
                (data[1] & 0xff) << 8 | data[2] & 0xff,
                (data[3] & 0xff) << 8 | data[4] & 0xff,
                (short) ((data[5] & 0xff) << 8 | data[6] & 0xff));
    }

    public static BodyFatData getBM15BodyFatData(WeightData weightData, int sex, int age, int height) {
        return new BodyFatData(weightData.getWeight(), weightData.getAdc(), weightData.getDecimalInfo(), sex, age, height);
    }

    /**
     * Body composition from a foot to foot impedance (adc, ohm).
     * Fat free mass and total body water: Sun et al. 2003 (NHANES III); skeletal muscle: Janssen et al. 2000;
     * BMR: Katch-McArdle; bone (mineral) mass: 6.8% of fat free mass (Brozek reference body);
     * protein: fat free mass less water and mineral; visceral fat 15% (men) / 6.5% (women) and subcutaneous fat 80%
     * of fat mass (Wajchenberg 2000). Only algorithm 0 exists.
     *
     * @param sex 1 male, 2 female
     */
    public static cn.net.zalvotia.algorithmutil.BodyFatData getBodyFatData(int algorithm, int sex, int age, double weight, int height, int adc) {
        boolean male = sex == 1;
        double index = height * height / (double) adc;
        double ffm = male ? -10.678 + 0.262 * weight + 0.652 * index + 0.015 * adc
                : -9.529 + 0.168 * weight + 0.696 * index + 0.016 * adc;
        double water = male ? 1.203 + 0.449 * index + 0.176 * weight : 3.747 + 0.450 * index + 0.113 * weight;
        double muscle = 0.401 * index + (male ? 3.825 : 0) - 0.071 * age + 5.102;
        double bone = 0.068 * ffm;
        double fat = (weight - ffm) / weight * 100;
        return new cn.net.zalvotia.algorithmutil.BodyFatData(
                weight / Math.pow(height / 100.0, 2),
                (int) Math.round(370 + 21.6 * ffm),
                fat,
                fat * 0.8,
                muscle / weight * 100,
                (int) Math.round(fat * (male ? 0.15 : 0.065)),
                bone,
                water / weight * 100,
                (ffm - water - bone) / weight * 100);
    }
}

package zalvotia.net.cn.iweightlibrary.utils;

import java.util.Locale;

import zalvotia.net.cn.iweightlibrary.entity.DecimalInfo;

public class ParseData {

    /**
     * @return the raw weight in kg with the kg decimals of the scale, e.g. 705 → "70.5"
     */
    public static String getKgWeight(int weight, DecimalInfo decimalInfo) {
        double kg = weight / Math.pow(10, decimalInfo.getSourceDecimal());
        return String.format(Locale.US, "%." + decimalInfo.getKgDecimal() + "f", kg);
    }
}

/*
 * Mutable record of one reading from the scale, filled through setters. The attached DecimalInfo
 * tells how to scale the integer weight. temp and deviceType can be set but have no getters here.
 */
package zalvotia.net.cn.iweightlibrary.entity;

/**
 * 称重数据: weight and adc as sent by the scale, weight in units of 10^-sourceDecimal kg
 */
public class WeightData {
    private int cmdType;
    private int weight;
    private int adc;
    private int temp;
    private int deviceType;
    private DecimalInfo decimalInfo;

    public int getCmdType() {
        return cmdType;
    }

    public void setCmdType(int cmdType) {
        this.cmdType = cmdType;
    }

    /**
     * Divide by 10 to the power of getDecimalInfo().getSourceDecimal() to get kg: 6850 with
     * sourceDecimal 2 is 68.50.
     */
    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getAdc() {
        return adc;
    }

    public void setAdc(int adc) {
        this.adc = adc;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Null until setDecimalInfo is called.
     */
    public DecimalInfo getDecimalInfo() {
        return decimalInfo;
    }

    public void setDecimalInfo(DecimalInfo decimalInfo) {
        this.decimalInfo = decimalInfo;
    }
}

package zalvotia.net.cn.iweightlibrary.entity;

/**
 * BM15 广播秤数据: agreementType 1 weighing, 2 weight locked, 3 weight and impedance done;
 * weight in 0.1 kg, adc = impedance in ohm, temp in 0.1 °C
 */
public class BM15Data {
    private final int agreementType;
    private final int weight;
    private final int adc;
    private final int temp;

    /**
     * Values are stored as given, with no scaling or range check; a weight of 655 means 65.5 kg
     * and a temp of 215 means 21.5 °C.
     */
    public BM15Data(int agreementType, int weight, int adc, int temp) {
        this.agreementType = agreementType;
        this.weight = weight;
        this.adc = adc;
        this.temp = temp;
    }

    public int getAgreementType() {
        return agreementType;
    }

    public int getWeight() {
        return weight;
    }

    public int getAdc() {
        return adc;
    }

    public int getTemp() {
        return temp;
    }
}

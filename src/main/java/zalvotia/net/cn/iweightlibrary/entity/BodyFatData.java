/*
 * Value holder, set once in the constructor, for one body-fat calculation. It holds the weight and
 * adc value from the scale, the DecimalInfo that tells how to scale that weight, and the user's
 * sex, age and height. Values are stored as given, with no unit or range checks here.
 */
package zalvotia.net.cn.iweightlibrary.entity;

/**
 * 体脂测量输入: one weighing with impedance plus the user's data the fat algorithm needs
 */
public class BodyFatData {
    private final int weight;
    private final int adc;
    private final DecimalInfo decimalInfo;
    private final int sex;
    private final int age;
    private final int height;

    public BodyFatData(int weight, int adc, DecimalInfo decimalInfo, int sex, int age, int height) {
        this.weight = weight;
        this.adc = adc;
        this.decimalInfo = decimalInfo;
        this.sex = sex;
        this.age = age;
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public int getAdc() {
        return adc;
    }

    public DecimalInfo getDecimalInfo() {
        return decimalInfo;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }
}

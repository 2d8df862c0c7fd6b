/*
 * Value holder, set once in the constructor, for the decimal counts and graduations a scale
 * reports. Getters expose only sourceDecimal and kgDecimal.
 */
package zalvotia.net.cn.iweightlibrary.entity;

/**
 * 小数位信息: decimals of the raw weight and of each display unit, and the units' graduations
 */
public class DecimalInfo {
    /**
     * Number of decimals in the raw weight: a weight of 7253 with sourceDecimal 2 means 72.53.
     */
    private final int sourceDecimal;
    private final int kgDecimal;
    private final int lbDecimal;
    private final int stDecimal;
    private final int kgGraduation;
    private final int lbGraduation;

    public DecimalInfo(int sourceDecimal, int kgDecimal, int lbDecimal, int stDecimal, int kgGraduation, int lbGraduation) {
        this.sourceDecimal = sourceDecimal;
        this.kgDecimal = kgDecimal;
        this.lbDecimal = lbDecimal;
        this.stDecimal = stDecimal;
        this.kgGraduation = kgGraduation;
        this.lbGraduation = lbGraduation;
    }

    public int getSourceDecimal() {
        return sourceDecimal;
    }

    public int getKgDecimal() {
        return kgDecimal;
    }
}

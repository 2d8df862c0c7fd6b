/*
 * Immutable result of a body-fat calculation: nine values are fixed in the constructor and only
 * read back through getters, with no computation or checks.
 */
package cn.net.zalvotia.algorithmutil;

/**
 * 体脂结果: rates in % of body weight, bm (bone mass) in kg, bmr in kcal/day, uvi = visceral fat level
 */
public class BodyFatData {
    private final double bmi;
    private final int bmr;
    private final double bfr;
    private final double sfr;
    private final double rom;
    private final int uvi;
    private final double bm;
    private final double vwc;
    private final double pp;

    /**
     * Values are stored as passed, with no range check or rounding. bmr and uvi are whole numbers
     * and the rest are doubles. Because all the doubles share one type, callers must keep this
     * exact argument order.
     */
    public BodyFatData(double bmi, int bmr, double bfr, double sfr, double rom, int uvi, double bm, double vwc, double pp) {
        this.bmi = bmi;
        this.bmr = bmr;
        this.bfr = bfr;
        this.sfr = sfr;
        this.rom = rom;
        this.uvi = uvi;
        this.bm = bm;
        this.vwc = vwc;
        this.pp = pp;
    }

    public double getBmi() {
        return bmi;
    }

    public int getBmr() {
        return bmr;
    }

    public double getBfr() {
        return bfr;
    }

    public double getSfr() {
        return sfr;
    }

    public double getRom() {
        return rom;
    }

    public int getUvi() {
        return uvi;
    }

    public double getBm() {
        return bm;
    }

    public double getVwc() {
        return vwc;
    }

    public double getPp() {
        return pp;
    }
}

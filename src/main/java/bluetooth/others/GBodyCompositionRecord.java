/*
 * Holds one body-composition measurement as twelve immutable float fields. Callers fill the
 * mutable nested Builder through chainable setters and then call build(), which passes every value
 * positionally into the constructor. The resulting object can only be read or rendered as text by
 * toString.
 */
package bluetooth.others;

/**
 * Every field is final and there are no setters, so a changed reading needs a new object, usually
 * from a fresh or reused Builder.
 */
public class GBodyCompositionRecord {
    public final float weight;
    public final float bodyMassIndex;               // BMI
    public final float bodyFatRate;
    public final float subcutaneousFatRate;
    public final float abdominalFatRate;
    public final float bodyMuscleRate;
    public final float basalMetabolicRate;
    public final float boneMass;
    public final float bodyWater;
    public final float physiologicalAge;
    public final float proteinRatio;
    public final float impendanceValue;

    /**
     * All twelve parameters are floats in one fixed order, so swapping two arguments compiles
     * without error and stores values in the wrong fields. build() passes them in this same order,
     * and the two lists must be kept in step.
     */
    public GBodyCompositionRecord(float weight, float bodyMassIndex, float bodyFatRate, float subcutaneousFatRate, float abdominalFatRate, float bodyMuscleRate, float basalMetabolicRate, float boneMass, float bodyWater, float physiologicalAge, float proteinRatio, float impendanceValue) {
        this.weight = weight;
        this.bodyMassIndex = bodyMassIndex;
        this.bodyFatRate = bodyFatRate;
        this.subcutaneousFatRate = subcutaneousFatRate;
        this.abdominalFatRate = abdominalFatRate;
        this.bodyMuscleRate = bodyMuscleRate;
        this.basalMetabolicRate = basalMetabolicRate;
        this.boneMass = boneMass;
        this.bodyWater = bodyWater;
        this.physiologicalAge = physiologicalAge;
        this.proteinRatio = proteinRatio;
        this.impendanceValue = impendanceValue;
    }

    /**
     * Produces a brace-delimited block with one tab-indented name:value line per field, in
     * declaration order. For example, weight 72.5 and bodyMassIndex 23.1 make the text begin
     * "{\n\tweight:72.5\n\tbodyMassIndex:23.1\n".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{\n");
        // Each float goes through StringBuilder.append(float), which uses Float.toString. So 70f
        // prints as 70.0, NaN prints as NaN, and very small or very large values use exponent
        // form, such as 1.0E-4.
        builder.append("\tweight:").append(this.weight).append("\n");
        builder.append("\tbodyMassIndex:").append(this.bodyMassIndex).append("\n");
        builder.append("\tbodyFatRate:").append(this.bodyFatRate).append("\n");
        builder.append("\tsubcutaneousFatRate:").append(this.subcutaneousFatRate).append("\n");
        builder.append("\tabdominalFatRate:").append(this.abdominalFatRate).append("\n");
        builder.append("\tbodyMuscleRate:").append(this.bodyMuscleRate).append("\n");
        builder.append("\tbasalMetabolicRate:").append(this.basalMetabolicRate).append("\n");
        builder.append("\tboneMass:").append(this.boneMass).append("\n");
        builder.append("\tbodyWater:").append(this.bodyWater).append("\n");
        builder.append("\tphysiologicalAge:").append(this.physiologicalAge).append("\n");
        builder.append("\tproteinRatio:").append(this.proteinRatio).append("\n");
        // The last field line still ends with a newline, so the closing brace sits on its own
        // line.
        builder.append("\timpendanceValue:").append(this.impendanceValue).append("\n");
        builder.append("}");
        return builder.toString();
    }

    /**
     * Mutable counterpart of the record. Its fields are public and also reachable through getters
     * and fluent setters. Any field never set stays at the float default 0.0f, and build() copies
     * that as a real zero.
     */
    public static class Builder {
        public float weight;
        public float bodyMassIndex;
        public float bodyFatRate;
        public float subcutaneousFatRate;
        public float abdominalFatRate;
        public float bodyMuscleRate;
        public float basalMetabolicRate;
        public float boneMass;
        public float bodyWater;
        public float physiologicalAge;
        public float proteinRatio;
        public float impendanceValue;

        public Builder() {
        }

        public float getWeight() {
            return weight;
        }

        /**
         * Each setter returns this so calls can chain, as in new
         * Builder().setWeight(70f).setBodyFatRate(18.5f).build().
         */
        public Builder setWeight(float weight) {
            this.weight = weight;
            return this;
        }

        public float getBodyMassIndex() {
            return bodyMassIndex;
        }

        public Builder setBodyMassIndex(float bodyMassIndex) {
            this.bodyMassIndex = bodyMassIndex;
            return this;
        }

        public float getBodyFatRate() {
            return bodyFatRate;
        }

        public Builder setBodyFatRate(float bodyFatRate) {
            this.bodyFatRate = bodyFatRate;
            return this;
        }

        public float getSubcutaneousFatRate() {
            return subcutaneousFatRate;
        }

        public Builder setSubcutaneousFatRate(float subcutaneousFatRate) {
            this.subcutaneousFatRate = subcutaneousFatRate;
            return this;
        }

        public float getAbdominalFatRate() {
            return abdominalFatRate;
        }

        public Builder setAbdominalFatRate(float abdominalFatRate) {
            this.abdominalFatRate = abdominalFatRate;
            return this;
        }

        public float getBodyMuscleRate() {
            return bodyMuscleRate;
        }

        public Builder setBodyMuscleRate(float bodyMuscleRate) {
            this.bodyMuscleRate = bodyMuscleRate;
            return this;
        }

        public float getBasalMetabolicRate() {
            return basalMetabolicRate;
        }

        public Builder setBasalMetabolicRate(float basalMetabolicRate) {
            this.basalMetabolicRate = basalMetabolicRate;
            return this;
        }

        public float getBoneMass() {
            return boneMass;
        }

        public Builder setBoneMass(float boneMass) {
            this.boneMass = boneMass;
            return this;
        }

        public float getBodyWater() {
            return bodyWater;
        }

        public Builder setBodyWater(float bodyWater) {
            this.bodyWater = bodyWater;
            return this;
        }

        public float getPhysiologicalAge() {
            return physiologicalAge;
        }

        public Builder setPhysiologicalAge(float physiologicalAge) {
            this.physiologicalAge = physiologicalAge;
            return this;
        }

        public float getProteinRatio() {
            return proteinRatio;
        }

        public Builder setProteinRatio(float proteinRatio) {
            this.proteinRatio = proteinRatio;
            return this;
        }

        public float getImpendanceValue() {
            return impendanceValue;
        }

        public Builder setImpendanceValue(float impendanceValue) {
            this.impendanceValue = impendanceValue;
            return this;
        }

        /**
         * Reads each value through its getter and copies it into a new record, so later setter
         * calls on the same Builder do not change records already built. Calling build() twice
         * without changes yields two equal but distinct objects.
         */
        public GBodyCompositionRecord build() {
            return new GBodyCompositionRecord(
                    this.getWeight(),
                    this.getBodyMassIndex(),
                    this.getBodyFatRate(),
                    this.getSubcutaneousFatRate(),
                    this.getAbdominalFatRate(),
                    this.getBodyMuscleRate(),
                    this.getBasalMetabolicRate(),
                    this.getBoneMass(),
                    this.getBodyWater(),
                    this.getPhysiologicalAge(),
                    this.getProteinRatio(),
                    this.getImpendanceValue()
            );
        }
    }

}

package com.melsavia.blemidautumn.bluetooth.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class C110Cmd {
    private C110Cmd() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public interface C110BodyDataOrBuilder extends MessageOrBuilder {
        boolean hasBMI();

        float getBMI();

        boolean hasBMR();

        float getBMR();

        boolean hasBodyFat();

        float getBodyFat();

        boolean hasVisceralFatLevel();

        float getVisceralFatLevel();

        boolean hasMuscleMass();

        float getMuscleMass();

        boolean hasBoneMass();

        float getBoneMass();

        boolean hasWeight();

        float getWeight();
    }

    /**
     * Protobuf type {@code C110BodyData}
     */
    public static final class C110BodyData extends
            GeneratedMessageV3 implements
            // @@protoc_insertion_point(message_implements:C110BodyData)
            C110BodyDataOrBuilder {
        private static final long serialVersionUID = 0L;

        // Use C110BodyData.newBuilder() to construct.
        private C110BodyData(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private C110BodyData() {
            bMI_ = 0F;
            bMR_ = 0F;
            bodyFat_ = 0F;
            visceralFatLevel_ = 0F;
            muscleMass_ = 0F;
            boneMass_ = 0F;
            weight_ = 0F;
        }

        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        private C110BodyData(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 13: {
                            bitField0_ |= 0x00000001;
                            bMI_ = input.readFloat();
                            break;
                        }
                        case 21: {
                            bitField0_ |= 0x00000002;
                            bMR_ = input.readFloat();
                            break;
                        }
                        case 29: {
                            bitField0_ |= 0x00000004;
                            bodyFat_ = input.readFloat();
                            break;
                        }
                        case 37: {
                            bitField0_ |= 0x00000008;
                            visceralFatLevel_ = input.readFloat();
                            break;
                        }
                        case 45: {
                            bitField0_ |= 0x00000010;
                            muscleMass_ = input.readFloat();
                            break;
                        }
                        case 53: {
                            bitField0_ |= 0x00000020;
                            boneMass_ = input.readFloat();
                            break;
                        }
                        case 61: {
                            bitField0_ |= 0x00000040;
                            weight_ = input.readFloat();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (java.io.IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return C110Cmd.internal_static_C110BodyData_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return C110Cmd.internal_static_C110BodyData_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            C110BodyData.class, C110BodyData.Builder.class);
        }

        private int bitField0_;
        public static final int BMI_FIELD_NUMBER = 1;
        private float bMI_;

        /**
         * <code>required float BMI = 1;</code>
         */
        @Override
        public boolean hasBMI() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        /**
         * <code>required float BMI = 1;</code>
         */
        @Override
        public float getBMI() {
            return bMI_;
        }

        public static final int BMR_FIELD_NUMBER = 2;
        private float bMR_;

        /**
         * <code>required float BMR = 2;</code>
         */
        @Override
        public boolean hasBMR() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        /**
         * <code>required float BMR = 2;</code>
         */
        @Override
        public float getBMR() {
            return bMR_;
        }

        public static final int BODYFAT_FIELD_NUMBER = 3;
        private float bodyFat_;

        /**
         * <code>required float BodyFat = 3;</code>
         */
        @Override
        public boolean hasBodyFat() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        /**
         * <code>required float BodyFat = 3;</code>
         */
        @Override
        public float getBodyFat() {
            return bodyFat_;
        }

        public static final int VISCERALFATLEVEL_FIELD_NUMBER = 4;
        private float visceralFatLevel_;

        /**
         * <code>required float VisceralFatLevel = 4;</code>
         */
        @Override
        public boolean hasVisceralFatLevel() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }

        /**
         * <code>required float VisceralFatLevel = 4;</code>
         */
        @Override
        public float getVisceralFatLevel() {
            return visceralFatLevel_;
        }

        public static final int MUSCLEMASS_FIELD_NUMBER = 5;
        private float muscleMass_;

        /**
         * <code>required float MuscleMass = 5;</code>
         */
        @Override
        public boolean hasMuscleMass() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }

        /**
         * <code>required float MuscleMass = 5;</code>
         */
        @Override
        public float getMuscleMass() {
            return muscleMass_;
        }

        public static final int BONEMASS_FIELD_NUMBER = 6;
        private float boneMass_;

        /**
         * <code>required float BoneMass = 6;</code>
         */
        @Override
        public boolean hasBoneMass() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }

        /**
         * <code>required float BoneMass = 6;</code>
         */
        @Override
        public float getBoneMass() {
            return boneMass_;
        }

        public static final int WEIGHT_FIELD_NUMBER = 7;
        private float weight_;

        /**
         * <code>required float Weight = 7;</code>
         */
        @Override
        public boolean hasWeight() {
            return ((bitField0_ & 0x00000040) == 0x00000040);
        }

        /**
         * <code>required float Weight = 7;</code>
         */
        @Override
        public float getWeight() {
            return weight_;
        }

        private byte memoizedIsInitialized = -1;

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            if (!hasBMI()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasBMR()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasBodyFat()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasVisceralFatLevel()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasMuscleMass()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasBoneMass()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasWeight()) {
                memoizedIsInitialized = 0;
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output)
                throws java.io.IOException {
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeFloat(1, bMI_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeFloat(2, bMR_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeFloat(3, bodyFat_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                output.writeFloat(4, visceralFatLevel_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                output.writeFloat(5, muscleMass_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                output.writeFloat(6, boneMass_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                output.writeFloat(7, weight_);
            }
            unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeFloatSize(1, bMI_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeFloatSize(2, bMR_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .computeFloatSize(3, bodyFat_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                size += CodedOutputStream
                        .computeFloatSize(4, visceralFatLevel_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                size += CodedOutputStream
                        .computeFloatSize(5, muscleMass_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                size += CodedOutputStream
                        .computeFloatSize(6, boneMass_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                size += CodedOutputStream
                        .computeFloatSize(7, weight_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof C110BodyData)) {
                return super.equals(obj);
            }
            C110BodyData other = (C110BodyData) obj;

            boolean result = true;
            result = result && (hasBMI() == other.hasBMI());
            if (hasBMI()) {
                result = result && (Float.floatToIntBits(getBMI())
                        == Float.floatToIntBits(
                        other.getBMI()));
            }
            result = result && (hasBMR() == other.hasBMR());
            if (hasBMR()) {
                result = result && (Float.floatToIntBits(getBMR())
                        == Float.floatToIntBits(
                        other.getBMR()));
            }
            result = result && (hasBodyFat() == other.hasBodyFat());
            if (hasBodyFat()) {
                result = result && (Float.floatToIntBits(getBodyFat())
                        == Float.floatToIntBits(
                        other.getBodyFat()));
            }
            result = result && (hasVisceralFatLevel() == other.hasVisceralFatLevel());
            if (hasVisceralFatLevel()) {
                result = result && (Float.floatToIntBits(getVisceralFatLevel())
                        == Float.floatToIntBits(
                        other.getVisceralFatLevel()));
            }
            result = result && (hasMuscleMass() == other.hasMuscleMass());
            if (hasMuscleMass()) {
                result = result && (Float.floatToIntBits(getMuscleMass())
                        == Float.floatToIntBits(
                        other.getMuscleMass()));
            }
            result = result && (hasBoneMass() == other.hasBoneMass());
            if (hasBoneMass()) {
                result = result && (Float.floatToIntBits(getBoneMass())
                        == Float.floatToIntBits(
                        other.getBoneMass()));
            }
            result = result && (hasWeight() == other.hasWeight());
            if (hasWeight()) {
                result = result && (Float.floatToIntBits(getWeight())
                        == Float.floatToIntBits(
                        other.getWeight()));
            }
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }

        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptorForType().hashCode();
            if (hasBMI()) {
                hash = (37 * hash) + BMI_FIELD_NUMBER;
                hash = (53 * hash) + Float.floatToIntBits(
                        getBMI());
            }
            if (hasBMR()) {
                hash = (37 * hash) + BMR_FIELD_NUMBER;
                hash = (53 * hash) + Float.floatToIntBits(
                        getBMR());
            }
            if (hasBodyFat()) {
                hash = (37 * hash) + BODYFAT_FIELD_NUMBER;
                hash = (53 * hash) + Float.floatToIntBits(
                        getBodyFat());
            }
            if (hasVisceralFatLevel()) {
                hash = (37 * hash) + VISCERALFATLEVEL_FIELD_NUMBER;
                hash = (53 * hash) + Float.floatToIntBits(
                        getVisceralFatLevel());
            }
            if (hasMuscleMass()) {
                hash = (37 * hash) + MUSCLEMASS_FIELD_NUMBER;
                hash = (53 * hash) + Float.floatToIntBits(
                        getMuscleMass());
            }
            if (hasBoneMass()) {
                hash = (37 * hash) + BONEMASS_FIELD_NUMBER;
                hash = (53 * hash) + Float.floatToIntBits(
                        getBoneMass());
            }
            if (hasWeight()) {
                hash = (37 * hash) + WEIGHT_FIELD_NUMBER;
                hash = (53 * hash) + Float.floatToIntBits(
                        getWeight());
            }
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        public static C110BodyData parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static C110BodyData parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static C110BodyData parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static C110BodyData parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static C110BodyData parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static C110BodyData parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static C110BodyData parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }

        public static C110BodyData parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static C110BodyData parseFrom(
                CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static C110BodyData parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(C110BodyData prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Protobuf type {@code C110BodyData}
         */
        public static final class Builder extends
                GeneratedMessageV3.Builder<Builder> implements
                // @@protoc_insertion_point(builder_implements:C110BodyData)
                C110BodyDataOrBuilder {
            public static final Descriptors.Descriptor
            getDescriptor() {
                return C110Cmd.internal_static_C110BodyData_descriptor;
            }

            @Override
            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return C110Cmd.internal_static_C110BodyData_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                C110BodyData.class, C110BodyData.Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (C110BodyData.alwaysUseFieldBuilders) {
                }
            }

            @Override
            public Builder clear() {
                super.clear();
                bMI_ = 0F;
                bitField0_ = (bitField0_ & ~0x00000001);
                bMR_ = 0F;
                bitField0_ = (bitField0_ & ~0x00000002);
                bodyFat_ = 0F;
                bitField0_ = (bitField0_ & ~0x00000004);
                visceralFatLevel_ = 0F;
                bitField0_ = (bitField0_ & ~0x00000008);
                muscleMass_ = 0F;
                bitField0_ = (bitField0_ & ~0x00000010);
                boneMass_ = 0F;
                bitField0_ = (bitField0_ & ~0x00000020);
                weight_ = 0F;
                bitField0_ = (bitField0_ & ~0x00000040);
                return this;
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return C110Cmd.internal_static_C110BodyData_descriptor;
            }

            @Override
            public C110BodyData getDefaultInstanceForType() {
                return C110BodyData.getDefaultInstance();
            }

            @Override
            public C110BodyData build() {
                C110BodyData result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public C110BodyData buildPartial() {
                C110BodyData result = new C110BodyData(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.bMI_ = bMI_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.bMR_ = bMR_;
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                result.bodyFat_ = bodyFat_;
                if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                    to_bitField0_ |= 0x00000008;
                }
                result.visceralFatLevel_ = visceralFatLevel_;
                if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
                    to_bitField0_ |= 0x00000010;
                }
                result.muscleMass_ = muscleMass_;
                if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                    to_bitField0_ |= 0x00000020;
                }
                result.boneMass_ = boneMass_;
                if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
                    to_bitField0_ |= 0x00000040;
                }
                result.weight_ = weight_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return (Builder) super.clone();
            }

            @Override
            public Builder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (Builder) super.setField(field, value);
            }

            @Override
            public Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }

            @Override
            public Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(
                    Descriptors.FieldDescriptor field,
                    int index,
                    Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof C110BodyData) {
                    return mergeFrom((C110BodyData) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(C110BodyData other) {
                if (other == C110BodyData.getDefaultInstance()) return this;
                if (other.hasBMI()) {
                    setBMI(other.getBMI());
                }
                if (other.hasBMR()) {
                    setBMR(other.getBMR());
                }
                if (other.hasBodyFat()) {
                    setBodyFat(other.getBodyFat());
                }
                if (other.hasVisceralFatLevel()) {
                    setVisceralFatLevel(other.getVisceralFatLevel());
                }
                if (other.hasMuscleMass()) {
                    setMuscleMass(other.getMuscleMass());
                }
                if (other.hasBoneMass()) {
                    setBoneMass(other.getBoneMass());
                }
                if (other.hasWeight()) {
                    setWeight(other.getWeight());
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                if (!hasBMI()) {
                    return false;
                }
                if (!hasBMR()) {
                    return false;
                }
                if (!hasBodyFat()) {
                    return false;
                }
                if (!hasVisceralFatLevel()) {
                    return false;
                }
                if (!hasMuscleMass()) {
                    return false;
                }
                if (!hasBoneMass()) {
                    return false;
                }
                if (!hasWeight()) {
                    return false;
                }
                return true;
            }

            @Override
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                C110BodyData parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (C110BodyData) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private int bitField0_;

            private float bMI_;

            /**
             * <code>required float BMI = 1;</code>
             */
            @Override
            public boolean hasBMI() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            /**
             * <code>required float BMI = 1;</code>
             */
            @Override
            public float getBMI() {
                return bMI_;
            }

            /**
             * <code>required float BMI = 1;</code>
             */
            public Builder setBMI(float value) {
                bitField0_ |= 0x00000001;
                bMI_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>required float BMI = 1;</code>
             */
            public Builder clearBMI() {
                bitField0_ = (bitField0_ & ~0x00000001);
                bMI_ = 0F;
                onChanged();
                return this;
            }

            private float bMR_;

            /**
             * <code>required float BMR = 2;</code>
             */
            @Override
            public boolean hasBMR() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * <code>required float BMR = 2;</code>
             */
            @Override
            public float getBMR() {
                return bMR_;
            }

            /**
             * <code>required float BMR = 2;</code>
             */
            public Builder setBMR(float value) {
                bitField0_ |= 0x00000002;
                bMR_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>required float BMR = 2;</code>
             */
            public Builder clearBMR() {
                bitField0_ = (bitField0_ & ~0x00000002);
                bMR_ = 0F;
                onChanged();
                return this;
            }

            private float bodyFat_;

            /**
             * <code>required float BodyFat = 3;</code>
             */
            @Override
            public boolean hasBodyFat() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            /**
             * <code>required float BodyFat = 3;</code>
             */
            @Override
            public float getBodyFat() {
                return bodyFat_;
            }

            /**
             * <code>required float BodyFat = 3;</code>
             */
            public Builder setBodyFat(float value) {
                bitField0_ |= 0x00000004;
                bodyFat_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>required float BodyFat = 3;</code>
             */
            public Builder clearBodyFat() {
                bitField0_ = (bitField0_ & ~0x00000004);
                bodyFat_ = 0F;
                onChanged();
                return this;
            }

            private float visceralFatLevel_;

            /**
             * <code>required float VisceralFatLevel = 4;</code>
             */
            @Override
            public boolean hasVisceralFatLevel() {
                return ((bitField0_ & 0x00000008) == 0x00000008);
            }

            /**
             * <code>required float VisceralFatLevel = 4;</code>
             */
            @Override
            public float getVisceralFatLevel() {
                return visceralFatLevel_;
            }

            /**
             * <code>required float VisceralFatLevel = 4;</code>
             */
            public Builder setVisceralFatLevel(float value) {
                bitField0_ |= 0x00000008;
                visceralFatLevel_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>required float VisceralFatLevel = 4;</code>
             */
            public Builder clearVisceralFatLevel() {
                bitField0_ = (bitField0_ & ~0x00000008);
                visceralFatLevel_ = 0F;
                onChanged();
                return this;
            }

            private float muscleMass_;

            /**
             * <code>required float MuscleMass = 5;</code>
             */
            @Override
            public boolean hasMuscleMass() {
                return ((bitField0_ & 0x00000010) == 0x00000010);
            }

            /**
             * <code>required float MuscleMass = 5;</code>
             */
            @Override
            public float getMuscleMass() {
                return muscleMass_;
            }

            /**
             * <code>required float MuscleMass = 5;</code>
             */
            public Builder setMuscleMass(float value) {
                bitField0_ |= 0x00000010;
                muscleMass_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>required float MuscleMass = 5;</code>
             */
            public Builder clearMuscleMass() {
                bitField0_ = (bitField0_ & ~0x00000010);
                muscleMass_ = 0F;
                onChanged();
                return this;
            }

            private float boneMass_;

            /**
             * <code>required float BoneMass = 6;</code>
             */
            @Override
            public boolean hasBoneMass() {
                return ((bitField0_ & 0x00000020) == 0x00000020);
            }

            /**
             * <code>required float BoneMass = 6;</code>
             */
            @Override
            public float getBoneMass() {
                return boneMass_;
            }

            /**
             * <code>required float BoneMass = 6;</code>
             */
            public Builder setBoneMass(float value) {
                bitField0_ |= 0x00000020;
                boneMass_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>required float BoneMass = 6;</code>
             */
            public Builder clearBoneMass() {
                bitField0_ = (bitField0_ & ~0x00000020);
                boneMass_ = 0F;
                onChanged();
                return this;
            }

            private float weight_;

            /**
             * <code>required float Weight = 7;</code>
             */
            @Override
            public boolean hasWeight() {
                return ((bitField0_ & 0x00000040) == 0x00000040);
            }

            /**
             * <code>required float Weight = 7;</code>
             */
            @Override
            public float getWeight() {
                return weight_;
            }

            /**
             * <code>required float Weight = 7;</code>
             */
            public Builder setWeight(float value) {
                bitField0_ |= 0x00000040;
                weight_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>required float Weight = 7;</code>
             */
            public Builder clearWeight() {
                bitField0_ = (bitField0_ & ~0x00000040);
                weight_ = 0F;
                onChanged();
                return this;
            }

            @Override
            public final Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }


            // @@protoc_insertion_point(builder_scope:C110BodyData)
        }

        // @@protoc_insertion_point(class_scope:C110BodyData)
        private static final C110BodyData DEFAULT_INSTANCE;

        static {
            DEFAULT_INSTANCE = new C110BodyData();
        }

        public static C110BodyData getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Deprecated
        public static final Parser<C110BodyData>
                PARSER = new AbstractParser<C110BodyData>() {
            @Override
            public C110BodyData parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new C110BodyData(input, extensionRegistry);
            }
        };

        public static Parser<C110BodyData> parser() {
            return PARSER;
        }

        @Override
        public Parser<C110BodyData> getParserForType() {
            return PARSER;
        }

        @Override
        public C110BodyData getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

    }

    public interface C110DataOrBuilder extends MessageOrBuilder {
        boolean hasBodyData();

        /**
         * <code>optional .C110BodyData body_data = 1;</code>
         */
        C110BodyData getBodyData();

        /**
         * <code>optional .C110AQI aqi_value = 2;</code>
         */
        boolean hasAqiValue();

        C110AQI getAqiValue();

        /**
         * <code>repeated .C110EcgSymptom symptoms = 3;</code>
         */
        List<C110EcgSymptom> getSymptomsList();

        int getSymptomsCount();

        C110EcgSymptom getSymptoms(int index);

        C110BodyDataOrBuilder getBodyDataOrBuilder();
    }

    /**
     * Protobuf type {@code C110Data}
     */
    public static final class C110Data extends
            GeneratedMessageV3 implements
            // @@protoc_insertion_point(message_implements:C110Data)
            C110DataOrBuilder {
        private static final long serialVersionUID = 0L;

        // Use C110Data.newBuilder() to construct.
        private C110Data(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private C110Data() {
            aqiValue_ = 0;
            symptoms_ =
                    Collections.emptyList();
        }

        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        private C110Data(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 10: {
                            C110BodyData.Builder subBuilder = null;
                            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                                subBuilder = bodyData_.toBuilder();
                            }
                            bodyData_ = input.readMessage(C110BodyData.PARSER, extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(bodyData_);
                                bodyData_ = subBuilder.buildPartial();
                            }
                            bitField0_ |= 0x00000001;
                            break;
                        }
                        case 16: {
                            int rawValue = input.readEnum();
                            @SuppressWarnings("deprecation")
                            C110AQI value = C110AQI.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(2, rawValue);
                            } else {
                                bitField0_ |= 0x00000002;
                                aqiValue_ = rawValue;
                            }
                            break;
                        }
                        case 24: {
                            int rawValue = input.readEnum();
                            @SuppressWarnings("deprecation")
                            C110EcgSymptom value = C110EcgSymptom.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(3, rawValue);
                            } else {
                                if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                                    symptoms_ = new ArrayList<Integer>();
                                    mutable_bitField0_ |= 0x00000004;
                                }
                                symptoms_.add(rawValue);
                            }
                            break;
                        }
                        case 26: {
                            int length = input.readRawVarint32();
                            int oldLimit = input.pushLimit(length);
                            while (input.getBytesUntilLimit() > 0) {
                                int rawValue = input.readEnum();
                                @SuppressWarnings("deprecation")
                                C110EcgSymptom value = C110EcgSymptom.valueOf(rawValue);
                                if (value == null) {
                                    unknownFields.mergeVarintField(3, rawValue);
                                } else {
                                    if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                                        symptoms_ = new ArrayList<Integer>();
                                        mutable_bitField0_ |= 0x00000004;
                                    }
                                    symptoms_.add(rawValue);
                                }
                            }
                            input.popLimit(oldLimit);
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (java.io.IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                    symptoms_ = Collections.unmodifiableList(symptoms_);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return C110Cmd.internal_static_C110Data_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return C110Cmd.internal_static_C110Data_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            C110Data.class, C110Data.Builder.class);
        }

        private int bitField0_;
        public static final int BODY_DATA_FIELD_NUMBER = 1;
        private C110BodyData bodyData_;

        /**
         * <code>optional .C110BodyData body_data = 1;</code>
         */
        @Override
        public boolean hasBodyData() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        /**
         * <code>optional .C110BodyData body_data = 1;</code>
         */
        @Override
        public C110BodyData getBodyData() {
            return bodyData_ == null ? C110BodyData.getDefaultInstance() : bodyData_;
        }

        /**
         * <code>optional .C110BodyData body_data = 1;</code>
         */
        @Override
        public C110BodyDataOrBuilder getBodyDataOrBuilder() {
            return bodyData_ == null ? C110BodyData.getDefaultInstance() : bodyData_;
        }

        public static final int AQI_VALUE_FIELD_NUMBER = 2;
        private int aqiValue_;

        /**
         * <code>optional .C110AQI aqi_value = 2;</code>
         */
        @Override
        public boolean hasAqiValue() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        /**
         * <code>optional .C110AQI aqi_value = 2;</code>
         */
        @Override
        public C110AQI getAqiValue() {
            @SuppressWarnings("deprecation")
            C110AQI result = C110AQI.valueOf(aqiValue_);
            return result == null ? C110AQI.GOOD : result;
        }

        public static final int SYMPTOMS_FIELD_NUMBER = 3;
        private List<Integer> symptoms_;
        private static final Internal.ListAdapter.Converter<
                Integer, C110EcgSymptom> symptoms_converter_ =
                new Internal.ListAdapter.Converter<
                        Integer, C110EcgSymptom>() {
                    @Override
                    public C110EcgSymptom convert(Integer from) {
                        @SuppressWarnings("deprecation")
                        C110EcgSymptom result = C110EcgSymptom.valueOf(from);
                        return result == null ? C110EcgSymptom.Sinus_rhythm : result;
                    }
                };

        /**
         * <code>repeated .C110EcgSymptom symptoms = 3;</code>
         */
        @Override
        public List<C110EcgSymptom> getSymptomsList() {
            return new Internal.ListAdapter<
                    Integer, C110EcgSymptom>(symptoms_, symptoms_converter_);
        }

        /**
         * <code>repeated .C110EcgSymptom symptoms = 3;</code>
         */
        @Override
        public int getSymptomsCount() {
            return symptoms_.size();
        }

        /**
         * <code>repeated .C110EcgSymptom symptoms = 3;</code>
         */
        @Override
        public C110EcgSymptom getSymptoms(int index) {
            return symptoms_converter_.convert(symptoms_.get(index));
        }

        private byte memoizedIsInitialized = -1;

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            if (hasBodyData()) {
                if (!getBodyData().isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output)
                throws java.io.IOException {
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeMessage(1, getBodyData());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeEnum(2, aqiValue_);
            }
            for (int i = 0; i < symptoms_.size(); i++) {
                output.writeEnum(3, symptoms_.get(i));
            }
            unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeMessageSize(1, getBodyData());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeEnumSize(2, aqiValue_);
            }
            {
                int dataSize = 0;
                for (int i = 0; i < symptoms_.size(); i++) {
                    dataSize += CodedOutputStream
                            .computeEnumSizeNoTag(symptoms_.get(i));
                }
                size += dataSize;
                size += 1 * symptoms_.size();
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof C110Data)) {
                return super.equals(obj);
            }
            C110Data other = (C110Data) obj;

            boolean result = true;
            result = result && (hasBodyData() == other.hasBodyData());
            if (hasBodyData()) {
                result = result && getBodyData()
                        .equals(other.getBodyData());
            }
            result = result && (hasAqiValue() == other.hasAqiValue());
            if (hasAqiValue()) {
                result = result && aqiValue_ == other.aqiValue_;
            }
            result = result && symptoms_.equals(other.symptoms_);
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }

        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptorForType().hashCode();
            if (hasBodyData()) {
                hash = (37 * hash) + BODY_DATA_FIELD_NUMBER;
                hash = (53 * hash) + getBodyData().hashCode();
            }
            if (hasAqiValue()) {
                hash = (37 * hash) + AQI_VALUE_FIELD_NUMBER;
                hash = (53 * hash) + aqiValue_;
            }
            if (getSymptomsCount() > 0) {
                hash = (37 * hash) + SYMPTOMS_FIELD_NUMBER;
                hash = (53 * hash) + symptoms_.hashCode();
            }
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        public static C110Data parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static C110Data parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static C110Data parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static C110Data parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static C110Data parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static C110Data parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static C110Data parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }

        public static C110Data parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static C110Data parseFrom(
                CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static C110Data parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(C110Data prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Protobuf type {@code C110Data}
         */
        public static final class Builder extends
                GeneratedMessageV3.Builder<Builder> implements
                // @@protoc_insertion_point(builder_implements:C110Data)
                C110DataOrBuilder {
            public static final Descriptors.Descriptor
            getDescriptor() {
                return C110Cmd.internal_static_C110Data_descriptor;
            }

            @Override
            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return C110Cmd.internal_static_C110Data_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                C110Data.class, C110Data.Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (C110Data.alwaysUseFieldBuilders) {
                    getBodyDataFieldBuilder();
                }
            }

            @Override
            public Builder clear() {
                super.clear();
                if (bodyDataBuilder_ == null) {
                    bodyData_ = null;
                } else {
                    bodyDataBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000001);
                aqiValue_ = 0;
                bitField0_ = (bitField0_ & ~0x00000002);
                symptoms_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000004);
                return this;
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return C110Cmd.internal_static_C110Data_descriptor;
            }

            @Override
            public C110Data getDefaultInstanceForType() {
                return C110Data.getDefaultInstance();
            }

            @Override
            public C110Data build() {
                C110Data result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public C110Data buildPartial() {
                C110Data result = new C110Data(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                if (bodyDataBuilder_ == null) {
                    result.bodyData_ = bodyData_;
                } else {
                    result.bodyData_ = bodyDataBuilder_.build();
                }
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.aqiValue_ = aqiValue_;
                if (((bitField0_ & 0x00000004) == 0x00000004)) {
                    symptoms_ = Collections.unmodifiableList(symptoms_);
                    bitField0_ = (bitField0_ & ~0x00000004);
                }
                result.symptoms_ = symptoms_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return (Builder) super.clone();
            }

            @Override
            public Builder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (Builder) super.setField(field, value);
            }

            @Override
            public Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }

            @Override
            public Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(
                    Descriptors.FieldDescriptor field,
                    int index,
                    Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof C110Data) {
                    return mergeFrom((C110Data) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(C110Data other) {
                if (other == C110Data.getDefaultInstance()) return this;
                if (other.hasBodyData()) {
                    mergeBodyData(other.getBodyData());
                }
                if (other.hasAqiValue()) {
                    setAqiValue(other.getAqiValue());
                }
                if (!other.symptoms_.isEmpty()) {
                    if (symptoms_.isEmpty()) {
                        symptoms_ = other.symptoms_;
                        bitField0_ = (bitField0_ & ~0x00000004);
                    } else {
                        ensureSymptomsIsMutable();
                        symptoms_.addAll(other.symptoms_);
                    }
                    onChanged();
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                if (hasBodyData()) {
                    if (!getBodyData().isInitialized()) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                C110Data parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (C110Data) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private int bitField0_;

            private C110BodyData bodyData_ = null;
            private SingleFieldBuilderV3<
                    C110BodyData, C110BodyData.Builder, C110BodyDataOrBuilder> bodyDataBuilder_;

            /**
             * <code>optional .C110BodyData body_data = 1;</code>
             */
            public boolean hasBodyData() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            /**
             * <code>optional .C110BodyData body_data = 1;</code>
             */
            public C110BodyData getBodyData() {
                if (bodyDataBuilder_ == null) {
                    return bodyData_ == null ? C110BodyData.getDefaultInstance() : bodyData_;
                } else {
                    return bodyDataBuilder_.getMessage();
                }
            }

            /**
             * <code>optional .C110BodyData body_data = 1;</code>
             */
            public Builder setBodyData(C110BodyData value) {
                if (bodyDataBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    bodyData_ = value;
                    onChanged();
                } else {
                    bodyDataBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000001;
                return this;
            }

            /**
             * <code>optional .C110BodyData body_data = 1;</code>
             */
            public Builder setBodyData(
                    C110BodyData.Builder builderForValue) {
                if (bodyDataBuilder_ == null) {
                    bodyData_ = builderForValue.build();
                    onChanged();
                } else {
                    bodyDataBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000001;
                return this;
            }

            /**
             * <code>optional .C110BodyData body_data = 1;</code>
             */
            public Builder mergeBodyData(C110BodyData value) {
                if (bodyDataBuilder_ == null) {
                    if (((bitField0_ & 0x00000001) == 0x00000001) &&
                            bodyData_ != null &&
                            bodyData_ != C110BodyData.getDefaultInstance()) {
                        bodyData_ =
                                C110BodyData.newBuilder(bodyData_).mergeFrom(value).buildPartial();
                    } else {
                        bodyData_ = value;
                    }
                    onChanged();
                } else {
                    bodyDataBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000001;
                return this;
            }

            /**
             * <code>optional .C110BodyData body_data = 1;</code>
             */
            public Builder clearBodyData() {
                if (bodyDataBuilder_ == null) {
                    bodyData_ = null;
                    onChanged();
                } else {
                    bodyDataBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000001);
                return this;
            }

            /**
             * <code>optional .C110BodyData body_data = 1;</code>
             */
            public C110BodyData.Builder getBodyDataBuilder() {
                bitField0_ |= 0x00000001;
                onChanged();
                return getBodyDataFieldBuilder().getBuilder();
            }

            /**
             * <code>optional .C110BodyData body_data = 1;</code>
             */
            @Override
            public C110BodyDataOrBuilder getBodyDataOrBuilder() {
                if (bodyDataBuilder_ != null) {
                    return bodyDataBuilder_.getMessageOrBuilder();
                } else {
                    return bodyData_ == null ?
                            C110BodyData.getDefaultInstance() : bodyData_;
                }
            }

            /**
             * <code>optional .C110BodyData body_data = 1;</code>
             */
            private SingleFieldBuilderV3<
                    C110BodyData, C110BodyData.Builder, C110BodyDataOrBuilder>
            getBodyDataFieldBuilder() {
                if (bodyDataBuilder_ == null) {
                    bodyDataBuilder_ = new SingleFieldBuilderV3<
                            C110BodyData, C110BodyData.Builder, C110BodyDataOrBuilder>(
                            getBodyData(),
                            getParentForChildren(),
                            isClean());
                    bodyData_ = null;
                }
                return bodyDataBuilder_;
            }

            private int aqiValue_ = 0;

            /**
             * <code>optional .C110AQI aqi_value = 2;</code>
             */
            @Override
            public boolean hasAqiValue() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * <code>optional .C110AQI aqi_value = 2;</code>
             */
            @Override
            public C110AQI getAqiValue() {
                @SuppressWarnings("deprecation")
                C110AQI result = C110AQI.valueOf(aqiValue_);
                return result == null ? C110AQI.GOOD : result;
            }

            /**
             * <code>optional .C110AQI aqi_value = 2;</code>
             */
            public Builder setAqiValue(C110AQI value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                aqiValue_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * <code>optional .C110AQI aqi_value = 2;</code>
             */
            public Builder clearAqiValue() {
                bitField0_ = (bitField0_ & ~0x00000002);
                aqiValue_ = 0;
                onChanged();
                return this;
            }

            private List<Integer> symptoms_ = Collections.emptyList();

            private void ensureSymptomsIsMutable() {
                if (!((bitField0_ & 0x00000004) == 0x00000004)) {
                    symptoms_ = new ArrayList<Integer>(symptoms_);
                    bitField0_ |= 0x00000004;
                }
            }

            /**
             * <code>repeated .C110EcgSymptom symptoms = 3;</code>
             */
            @Override
            public List<C110EcgSymptom> getSymptomsList() {
                return new Internal.ListAdapter<Integer, C110EcgSymptom>(symptoms_, symptoms_converter_);
            }

            /**
             * <code>repeated .C110EcgSymptom symptoms = 3;</code>
             */
            @Override
            public int getSymptomsCount() {
                return symptoms_.size();
            }

            /**
             * <code>repeated .C110EcgSymptom symptoms = 3;</code>
             */
            @Override
            public C110EcgSymptom getSymptoms(int index) {
                return symptoms_converter_.convert(symptoms_.get(index));
            }

            /**
             * <code>repeated .C110EcgSymptom symptoms = 3;</code>
             */
            public Builder setSymptoms(
                    int index, C110EcgSymptom value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureSymptomsIsMutable();
                symptoms_.set(index, value.getNumber());
                onChanged();
                return this;
            }

            /**
             * <code>repeated .C110EcgSymptom symptoms = 3;</code>
             */
            public Builder addSymptoms(C110EcgSymptom value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ensureSymptomsIsMutable();
                symptoms_.add(value.getNumber());
                onChanged();
                return this;
            }

            /**
             * <code>repeated .C110EcgSymptom symptoms = 3;</code>
             */
            public Builder addAllSymptoms(
                    Iterable<? extends C110EcgSymptom> values) {
                ensureSymptomsIsMutable();
                for (C110EcgSymptom value : values) {
                    symptoms_.add(value.getNumber());
                }
                onChanged();
                return this;
            }

            /**
             * <code>repeated .C110EcgSymptom symptoms = 3;</code>
             */
            public Builder clearSymptoms() {
                symptoms_ = Collections.emptyList();
                bitField0_ = (bitField0_ & ~0x00000004);
                onChanged();
                return this;
            }

            @Override
            public final Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }


            // @@protoc_insertion_point(builder_scope:C110Data)
        }

        // @@protoc_insertion_point(class_scope:C110Data)
        private static final C110Data DEFAULT_INSTANCE;

        static {
            DEFAULT_INSTANCE = new C110Data();
        }

        public static C110Data getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Deprecated
        public static final Parser<C110Data>
                PARSER = new AbstractParser<C110Data>() {
            @Override
            public C110Data parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new C110Data(input, extensionRegistry);
            }
        };

        public static Parser<C110Data> parser() {
            return PARSER;
        }

        @Override
        public Parser<C110Data> getParserForType() {
            return PARSER;
        }

        @Override
        public C110Data getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

    }

    public interface C110CommandOrBuilder extends MessageOrBuilder {
        boolean hasOperation();

        /**
         * <code>required .C110Operation operation = 1;</code>
         */
        C110Operation getOperation();


        boolean hasData();

        /**
         * <code>optional .C110Data data = 2;</code>
         */
        C110Data getData();

        /**
         * <code>optional .C110Data data = 2;</code>
         */
        C110DataOrBuilder getDataOrBuilder();
    }

    /**
     * Protobuf type {@code C110Command}
     */
    public static final class C110Command extends
            GeneratedMessageV3 implements
            // @@protoc_insertion_point(message_implements:C110Command)
            C110CommandOrBuilder {
        private static final long serialVersionUID = 0L;

        // Use C110Command.newBuilder() to construct.
        private C110Command(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private C110Command() {
            operation_ = 0;
        }

        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        private C110Command(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 8: {
                            int rawValue = input.readEnum();
                            @SuppressWarnings("deprecation")
                            C110Operation value = C110Operation.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(1, rawValue);
                            } else {
                                bitField0_ |= 0x00000001;
                                operation_ = rawValue;
                            }
                            break;
                        }
                        case 18: {
                            C110Data.Builder subBuilder = null;
                            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                                subBuilder = data_.toBuilder();
                            }
                            data_ = input.readMessage(C110Data.PARSER, extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(data_);
                                data_ = subBuilder.buildPartial();
                            }
                            bitField0_ |= 0x00000002;
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (java.io.IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return C110Cmd.internal_static_C110Command_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return C110Cmd.internal_static_C110Command_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            C110Command.class, C110Command.Builder.class);
        }

        private int bitField0_;
        public static final int OPERATION_FIELD_NUMBER = 1;
        private int operation_;

        /**
         * <code>required .C110Operation operation = 1;</code>
         */
        @Override
        public boolean hasOperation() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        /**
         * <code>required .C110Operation operation = 1;</code>
         */
        @Override
        public C110Operation getOperation() {
            @SuppressWarnings("deprecation")
            C110Operation result = C110Operation.valueOf(operation_);
            return result == null ? C110Operation.READ : result;
        }

        public static final int DATA_FIELD_NUMBER = 2;
        private C110Data data_;

        /**
         * <code>optional .C110Data data = 2;</code>
         */
        @Override
        public boolean hasData() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        /**
         * <code>optional .C110Data data = 2;</code>
         */
        @Override
        public C110Data getData() {
            return data_ == null ? C110Data.getDefaultInstance() : data_;
        }

        /**
         * <code>optional .C110Data data = 2;</code>
         */
        @Override
        public C110DataOrBuilder getDataOrBuilder() {
            return data_ == null ? C110Data.getDefaultInstance() : data_;
        }

        private byte memoizedIsInitialized = -1;

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            if (!hasOperation()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (hasData()) {
                if (!getData().isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output)
                throws java.io.IOException {
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeEnum(1, operation_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeMessage(2, getData());
            }
            unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeEnumSize(1, operation_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeMessageSize(2, getData());
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof C110Command)) {
                return super.equals(obj);
            }
            C110Command other = (C110Command) obj;

            boolean result = true;
            result = result && (hasOperation() == other.hasOperation());
            if (hasOperation()) {
                result = result && operation_ == other.operation_;
            }
            result = result && (hasData() == other.hasData());
            if (hasData()) {
                result = result && getData()
                        .equals(other.getData());
            }
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }

        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptorForType().hashCode();
            if (hasOperation()) {
                hash = (37 * hash) + OPERATION_FIELD_NUMBER;
                hash = (53 * hash) + operation_;
            }
            if (hasData()) {
                hash = (37 * hash) + DATA_FIELD_NUMBER;
                hash = (53 * hash) + getData().hashCode();
            }
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        public static C110Command parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static C110Command parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static C110Command parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static C110Command parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static C110Command parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static C110Command parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static C110Command parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }

        public static C110Command parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static C110Command parseFrom(
                CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static C110Command parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(C110Command prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Protobuf type {@code C110Command}
         */
        public static final class Builder extends
                GeneratedMessageV3.Builder<Builder> implements
                // @@protoc_insertion_point(builder_implements:C110Command)
                C110CommandOrBuilder {
            public static final Descriptors.Descriptor
            getDescriptor() {
                return C110Cmd.internal_static_C110Command_descriptor;
            }

            @Override
            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return C110Cmd.internal_static_C110Command_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                C110Command.class, C110Command.Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (C110Command.alwaysUseFieldBuilders) {
                    getDataFieldBuilder();
                }
            }

            @Override
            public Builder clear() {
                super.clear();
                operation_ = 0;
                bitField0_ = (bitField0_ & ~0x00000001);
                if (dataBuilder_ == null) {
                    data_ = null;
                } else {
                    dataBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000002);
                return this;
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return C110Cmd.internal_static_C110Command_descriptor;
            }

            @Override
            public C110Command getDefaultInstanceForType() {
                return C110Command.getDefaultInstance();
            }

            @Override
            public C110Command build() {
                C110Command result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public C110Command buildPartial() {
                C110Command result = new C110Command(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.operation_ = operation_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                if (dataBuilder_ == null) {
                    result.data_ = data_;
                } else {
                    result.data_ = dataBuilder_.build();
                }
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return (Builder) super.clone();
            }

            @Override
            public Builder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (Builder) super.setField(field, value);
            }

            @Override
            public Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }

            @Override
            public Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(
                    Descriptors.FieldDescriptor field,
                    int index,
                    Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof C110Command) {
                    return mergeFrom((C110Command) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(C110Command other) {
                if (other == C110Command.getDefaultInstance()) return this;
                if (other.hasOperation()) {
                    setOperation(other.getOperation());
                }
                if (other.hasData()) {
                    mergeData(other.getData());
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                if (!hasOperation()) {
                    return false;
                }
                if (hasData()) {
                    if (!getData().isInitialized()) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                C110Command parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (C110Command) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private int bitField0_;

            private int operation_ = 0;

            /**
             * <code>required .C110Operation operation = 1;</code>
             */
            @Override
            public boolean hasOperation() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            /**
             * <code>required .C110Operation operation = 1;</code>
             */
            @Override
            public C110Operation getOperation() {
                @SuppressWarnings("deprecation")
                C110Operation result = C110Operation.valueOf(operation_);
                return result == null ? C110Operation.READ : result;
            }

            /**
             * <code>required .C110Operation operation = 1;</code>
             */
            public Builder setOperation(C110Operation value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000001;
                operation_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * <code>required .C110Operation operation = 1;</code>
             */
            public Builder clearOperation() {
                bitField0_ = (bitField0_ & ~0x00000001);
                operation_ = 0;
                onChanged();
                return this;
            }

            private C110Data data_ = null;
            private SingleFieldBuilderV3<
                    C110Data, C110Data.Builder, C110DataOrBuilder> dataBuilder_;

            /**
             * <code>optional .C110Data data = 2;</code>
             */
            public boolean hasData() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * <code>optional .C110Data data = 2;</code>
             */
            public C110Data getData() {
                if (dataBuilder_ == null) {
                    return data_ == null ? C110Data.getDefaultInstance() : data_;
                } else {
                    return dataBuilder_.getMessage();
                }
            }

            /**
             * <code>optional .C110Data data = 2;</code>
             */
            public Builder setData(C110Data value) {
                if (dataBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    data_ = value;
                    onChanged();
                } else {
                    dataBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000002;
                return this;
            }

            /**
             * <code>optional .C110Data data = 2;</code>
             */
            public Builder setData(
                    C110Data.Builder builderForValue) {
                if (dataBuilder_ == null) {
                    data_ = builderForValue.build();
                    onChanged();
                } else {
                    dataBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000002;
                return this;
            }

            /**
             * <code>optional .C110Data data = 2;</code>
             */
            public Builder mergeData(C110Data value) {
                if (dataBuilder_ == null) {
                    if (((bitField0_ & 0x00000002) == 0x00000002) &&
                            data_ != null &&
                            data_ != C110Data.getDefaultInstance()) {
                        data_ =
                                C110Data.newBuilder(data_).mergeFrom(value).buildPartial();
                    } else {
                        data_ = value;
                    }
                    onChanged();
                } else {
                    dataBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000002;
                return this;
            }

            /**
             * <code>optional .C110Data data = 2;</code>
             */
            public Builder clearData() {
                if (dataBuilder_ == null) {
                    data_ = null;
                    onChanged();
                } else {
                    dataBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000002);
                return this;
            }

            /**
             * <code>optional .C110Data data = 2;</code>
             */
            public C110Data.Builder getDataBuilder() {
                bitField0_ |= 0x00000002;
                onChanged();
                return getDataFieldBuilder().getBuilder();
            }

            /**
             * <code>optional .C110Data data = 2;</code>
             */
            @Override
            public C110DataOrBuilder getDataOrBuilder() {
                if (dataBuilder_ != null) {
                    return dataBuilder_.getMessageOrBuilder();
                } else {
                    return data_ == null ?
                            C110Data.getDefaultInstance() : data_;
                }
            }

            /**
             * <code>optional .C110Data data = 2;</code>
             */
            private SingleFieldBuilderV3<
                    C110Data, C110Data.Builder, C110DataOrBuilder>
            getDataFieldBuilder() {
                if (dataBuilder_ == null) {
                    dataBuilder_ = new SingleFieldBuilderV3<
                            C110Data, C110Data.Builder, C110DataOrBuilder>(
                            getData(),
                            getParentForChildren(),
                            isClean());
                    data_ = null;
                }
                return dataBuilder_;
            }

            @Override
            public final Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }


            // @@protoc_insertion_point(builder_scope:C110Command)
        }

        // @@protoc_insertion_point(class_scope:C110Command)
        private static final C110Command DEFAULT_INSTANCE;

        static {
            DEFAULT_INSTANCE = new C110Command();
        }

        public static C110Command getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Deprecated
        public static final Parser<C110Command>
                PARSER = new AbstractParser<C110Command>() {
            @Override
            public C110Command parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new C110Command(input, extensionRegistry);
            }
        };

        public static Parser<C110Command> parser() {
            return PARSER;
        }

        @Override
        public Parser<C110Command> getParserForType() {
            return PARSER;
        }

        @Override
        public C110Command getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

    }

    public interface C110ResponseOrBuilder extends MessageOrBuilder {
        boolean hasOperation();

        /**
         * <code>required .C110Operation operation = 1;</code>
         */
        C110Operation getOperation();


        /**
         * <code>optional bool ret = 2;</code>
         */
        boolean hasRet();

        /**
         * <code>optional bool ret = 2;</code>
         */
        boolean getRet();


        boolean hasData();

        /**
         * <code>optional .C110Data data = 3;</code>
         */
        C110Data getData();

        /**
         * <code>optional .C110Data data = 3;</code>
         */
        C110DataOrBuilder getDataOrBuilder();

        C110Response.ParamsCase getParamsCase();
    }

    /**
     * Protobuf type {@code C110Response}
     */
    public static final class C110Response extends
            GeneratedMessageV3 implements
            // @@protoc_insertion_point(message_implements:C110Response)
            C110ResponseOrBuilder {
        private static final long serialVersionUID = 0L;

        // Use C110Response.newBuilder() to construct.
        private C110Response(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private C110Response() {
            operation_ = 0;
        }

        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        private C110Response(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 8: {
                            int rawValue = input.readEnum();
                            @SuppressWarnings("deprecation")
                            C110Operation value = C110Operation.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(1, rawValue);
                            } else {
                                bitField0_ |= 0x00000001;
                                operation_ = rawValue;
                            }
                            break;
                        }
                        case 16: {
                            paramsCase_ = 2;
                            params_ = input.readBool();
                            break;
                        }
                        case 26: {
                            C110Data.Builder subBuilder = null;
                            if (paramsCase_ == 3) {
                                subBuilder = ((C110Data) params_).toBuilder();
                            }
                            params_ =
                                    input.readMessage(C110Data.PARSER, extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom((C110Data) params_);
                                params_ = subBuilder.buildPartial();
                            }
                            paramsCase_ = 3;
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (java.io.IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return C110Cmd.internal_static_C110Response_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return C110Cmd.internal_static_C110Response_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            C110Response.class, C110Response.Builder.class);
        }

        private int paramsCase_ = 0;
        private Object params_;

        public enum ParamsCase
                implements Internal.EnumLite {
            RET(2),
            DATA(3),
            PARAMS_NOT_SET(0);
            private final int value;

            private ParamsCase(int value) {
                this.value = value;
            }

            /**
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static ParamsCase valueOf(int value) {
                return forNumber(value);
            }

            public static ParamsCase forNumber(int value) {
                switch (value) {
                    case 2:
                        return RET;
                    case 3:
                        return DATA;
                    case 0:
                        return PARAMS_NOT_SET;
                    default:
                        return null;
                }
            }

            public int getNumber() {
                return this.value;
            }
        }

        @Override
        public ParamsCase
        getParamsCase() {
            return ParamsCase.forNumber(
                    paramsCase_);
        }

        private int bitField0_;
        public static final int OPERATION_FIELD_NUMBER = 1;
        private int operation_;

        /**
         * <code>required .C110Operation operation = 1;</code>
         */
        @Override
        public boolean hasOperation() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        /**
         * <code>required .C110Operation operation = 1;</code>
         */
        @Override
        public C110Operation getOperation() {
            @SuppressWarnings("deprecation")
            C110Operation result = C110Operation.valueOf(operation_);
            return result == null ? C110Operation.READ : result;
        }

        public static final int RET_FIELD_NUMBER = 2;

        /**
         * <code>optional bool ret = 2;</code>
         */
        @Override
        public boolean hasRet() {
            return paramsCase_ == 2;
        }

        /**
         * <code>optional bool ret = 2;</code>
         */
        @Override
        public boolean getRet() {
            if (paramsCase_ == 2) {
                return (Boolean) params_;
            }
            return false;
        }

        public static final int DATA_FIELD_NUMBER = 3;

        /**
         * <code>optional .C110Data data = 3;</code>
         */
        @Override
        public boolean hasData() {
            return paramsCase_ == 3;
        }

        /**
         * <code>optional .C110Data data = 3;</code>
         */
        @Override
        public C110Data getData() {
            if (paramsCase_ == 3) {
                return (C110Data) params_;
            }
            return C110Data.getDefaultInstance();
        }

        /**
         * <code>optional .C110Data data = 3;</code>
         */
        @Override
        public C110DataOrBuilder getDataOrBuilder() {
            if (paramsCase_ == 3) {
                return (C110Data) params_;
            }
            return C110Data.getDefaultInstance();
        }

        private byte memoizedIsInitialized = -1;

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            if (!hasOperation()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (hasData()) {
                if (!getData().isInitialized()) {
                    memoizedIsInitialized = 0;
                    return false;
                }
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output)
                throws java.io.IOException {
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeEnum(1, operation_);
            }
            if (paramsCase_ == 2) {
                output.writeBool(
                        2, (boolean) ((java.lang.Boolean) params_));
            }
            if (paramsCase_ == 3) {
                output.writeMessage(3, (C110Data) params_);
            }
            unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeEnumSize(1, operation_);
            }
            if (paramsCase_ == 2) {
                size += CodedOutputStream
                        .computeBoolSize(
                                2, (boolean) ((java.lang.Boolean) params_));
            }
            if (paramsCase_ == 3) {
                size += CodedOutputStream
                        .computeMessageSize(3, (C110Data) params_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof C110Response)) {
                return super.equals(obj);
            }
            C110Response other = (C110Response) obj;

            boolean result = true;
            result = result && (hasOperation() == other.hasOperation());
            if (hasOperation()) {
                result = result && operation_ == other.operation_;
            }
            result = result && getParamsCase().equals(
                    other.getParamsCase());
            if (!result) return false;
            switch (paramsCase_) {
                case 2:
                    result = result && (getRet()
                            == other.getRet());
                    break;
                case 3:
                    result = result && getData()
                            .equals(other.getData());
                    break;
                case 0:
                default:
            }
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }

        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptorForType().hashCode();
            if (hasOperation()) {
                hash = (37 * hash) + OPERATION_FIELD_NUMBER;
                hash = (53 * hash) + operation_;
            }
            switch (paramsCase_) {
                case 2:
                    hash = (37 * hash) + RET_FIELD_NUMBER;
                    hash = (53 * hash) + Internal.hashBoolean(
                            getRet());
                    break;
                case 3:
                    hash = (37 * hash) + DATA_FIELD_NUMBER;
                    hash = (53 * hash) + getData().hashCode();
                    break;
                case 0:
                default:
            }
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        public static C110Response parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static C110Response parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static C110Response parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static C110Response parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static C110Response parseFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static C110Response parseFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static C110Response parseDelimitedFrom(java.io.InputStream input)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }

        public static C110Response parseDelimitedFrom(
                java.io.InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static C110Response parseFrom(
                CodedInputStream input)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static C110Response parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(C110Response prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Protobuf type {@code C110Response}
         */
        public static final class Builder extends
                GeneratedMessageV3.Builder<Builder> implements
                // @@protoc_insertion_point(builder_implements:C110Response)
                C110ResponseOrBuilder {
            public static final Descriptors.Descriptor
            getDescriptor() {
                return C110Cmd.internal_static_C110Response_descriptor;
            }

            @Override
            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return C110Cmd.internal_static_C110Response_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                C110Response.class, C110Response.Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (C110Response.alwaysUseFieldBuilders) {
                }
            }

            @Override
            public Builder clear() {
                super.clear();
                operation_ = 0;
                bitField0_ = (bitField0_ & ~0x00000001);
                paramsCase_ = 0;
                params_ = null;
                return this;
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return C110Cmd.internal_static_C110Response_descriptor;
            }

            @Override
            public C110Response getDefaultInstanceForType() {
                return C110Response.getDefaultInstance();
            }

            @Override
            public C110Response build() {
                C110Response result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public C110Response buildPartial() {
                C110Response result = new C110Response(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.operation_ = operation_;
                if (paramsCase_ == 2) {
                    result.params_ = params_;
                }
                if (paramsCase_ == 3) {
                    if (dataBuilder_ == null) {
                        result.params_ = params_;
                    } else {
                        result.params_ = dataBuilder_.build();
                    }
                }
                result.bitField0_ = to_bitField0_;
                result.paramsCase_ = paramsCase_;
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return (Builder) super.clone();
            }

            @Override
            public Builder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (Builder) super.setField(field, value);
            }

            @Override
            public Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }

            @Override
            public Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(
                    Descriptors.FieldDescriptor field,
                    int index,
                    Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof C110Response) {
                    return mergeFrom((C110Response) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(C110Response other) {
                if (other == C110Response.getDefaultInstance()) return this;
                if (other.hasOperation()) {
                    setOperation(other.getOperation());
                }
                switch (other.getParamsCase()) {
                    case RET: {
                        setRet(other.getRet());
                        break;
                    }
                    case DATA: {
                        mergeData(other.getData());
                        break;
                    }
                    case PARAMS_NOT_SET: {
                        break;
                    }
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                if (!hasOperation()) {
                    return false;
                }
                if (hasData()) {
                    if (!getData().isInitialized()) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws java.io.IOException {
                C110Response parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (C110Response) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private int paramsCase_ = 0;
            private Object params_;

            public ParamsCase
            getParamsCase() {
                return ParamsCase.forNumber(
                        paramsCase_);
            }

            public Builder clearParams() {
                paramsCase_ = 0;
                params_ = null;
                onChanged();
                return this;
            }

            private int bitField0_;

            private int operation_ = 0;

            /**
             * <code>required .C110Operation operation = 1;</code>
             */
            @Override
            public boolean hasOperation() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            /**
             * <code>required .C110Operation operation = 1;</code>
             */
            @Override
            public C110Operation getOperation() {
                @SuppressWarnings("deprecation")
                C110Operation result = C110Operation.valueOf(operation_);
                return result == null ? C110Operation.READ : result;
            }

            /**
             * <code>required .C110Operation operation = 1;</code>
             */
            public Builder setOperation(C110Operation value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000001;
                operation_ = value.getNumber();
                onChanged();
                return this;
            }

            /**
             * <code>required .C110Operation operation = 1;</code>
             */
            public Builder clearOperation() {
                bitField0_ = (bitField0_ & ~0x00000001);
                operation_ = 0;
                onChanged();
                return this;
            }

            /**
             * <code>optional bool ret = 2;</code>
             */
            @Override
            public boolean hasRet() {
                return paramsCase_ == 2;
            }

            /**
             * <code>optional bool ret = 2;</code>
             */
            @Override
            public boolean getRet() {
                if (paramsCase_ == 2) {
                    return (Boolean) params_;
                }
                return false;
            }

            /**
             * <code>optional bool ret = 2;</code>
             */
            public Builder setRet(boolean value) {
                paramsCase_ = 2;
                params_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>optional bool ret = 2;</code>
             */
            public Builder clearRet() {
                if (paramsCase_ == 2) {
                    paramsCase_ = 0;
                    params_ = null;
                    onChanged();
                }
                return this;
            }

            private SingleFieldBuilderV3<
                    C110Data, C110Data.Builder, C110DataOrBuilder> dataBuilder_;

            /**
             * <code>optional .C110Data data = 3;</code>
             */
            @Override
            public boolean hasData() {
                return paramsCase_ == 3;
            }

            /**
             * <code>optional .C110Data data = 3;</code>
             */
            @Override
            public C110Data getData() {
                if (dataBuilder_ == null) {
                    if (paramsCase_ == 3) {
                        return (C110Data) params_;
                    }
                    return C110Data.getDefaultInstance();
                } else {
                    if (paramsCase_ == 3) {
                        return dataBuilder_.getMessage();
                    }
                    return C110Data.getDefaultInstance();
                }
            }

            /**
             * <code>optional .C110Data data = 3;</code>
             */
            public Builder setData(C110Data value) {
                if (dataBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    params_ = value;
                    onChanged();
                } else {
                    dataBuilder_.setMessage(value);
                }
                paramsCase_ = 3;
                return this;
            }

            /**
             * <code>optional .C110Data data = 3;</code>
             */
            public Builder setData(
                    C110Data.Builder builderForValue) {
                if (dataBuilder_ == null) {
                    params_ = builderForValue.build();
                    onChanged();
                } else {
                    dataBuilder_.setMessage(builderForValue.build());
                }
                paramsCase_ = 3;
                return this;
            }

            /**
             * <code>optional .C110Data data = 3;</code>
             */
            public Builder mergeData(C110Data value) {
                if (dataBuilder_ == null) {
                    if (paramsCase_ == 3 &&
                            params_ != C110Data.getDefaultInstance()) {
                        params_ = C110Data.newBuilder((C110Data) params_)
                                .mergeFrom(value).buildPartial();
                    } else {
                        params_ = value;
                    }
                    onChanged();
                } else {
                    if (paramsCase_ == 3) {
                        dataBuilder_.mergeFrom(value);
                    } else {
                        dataBuilder_.setMessage(value);
                    }
                }
                paramsCase_ = 3;
                return this;
            }

            /**
             * <code>optional .C110Data data = 3;</code>
             */
            public Builder clearData() {
                if (dataBuilder_ == null) {
                    if (paramsCase_ == 3) {
                        paramsCase_ = 0;
                        params_ = null;
                        onChanged();
                    }
                } else {
                    if (paramsCase_ == 3) {
                        paramsCase_ = 0;
                        params_ = null;
                    }
                    dataBuilder_.clear();
                }
                return this;
            }

            /**
             * <code>optional .C110Data data = 3;</code>
             */
            public C110Data.Builder getDataBuilder() {
                return getDataFieldBuilder().getBuilder();
            }

            /**
             * <code>optional .C110Data data = 3;</code>
             */
            @Override
            public C110DataOrBuilder getDataOrBuilder() {
                if ((paramsCase_ == 3) && (dataBuilder_ != null)) {
                    return dataBuilder_.getMessageOrBuilder();
                } else {
                    if (paramsCase_ == 3) {
                        return (C110Data) params_;
                    }
                    return C110Data.getDefaultInstance();
                }
            }

            /**
             * <code>optional .C110Data data = 3;</code>
             */
            private SingleFieldBuilderV3<
                    C110Data, C110Data.Builder, C110DataOrBuilder>
            getDataFieldBuilder() {
                if (dataBuilder_ == null) {
                    if (!(paramsCase_ == 3)) {
                        params_ = C110Data.getDefaultInstance();
                    }
                    dataBuilder_ = new SingleFieldBuilderV3<
                            C110Data, C110Data.Builder, C110DataOrBuilder>(
                            (C110Data) params_,
                            getParentForChildren(),
                            isClean());
                    params_ = null;
                }
                paramsCase_ = 3;
                onChanged();
                return dataBuilder_;
            }

            @Override
            public final Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }


            // @@protoc_insertion_point(builder_scope:C110Response)
        }

        // @@protoc_insertion_point(class_scope:C110Response)
        private static final C110Response DEFAULT_INSTANCE;

        static {
            DEFAULT_INSTANCE = new C110Response();
        }

        public static C110Response getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        @Deprecated
        public static final Parser<C110Response>
                PARSER = new AbstractParser<C110Response>() {
            @Override
            public C110Response parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new C110Response(input, extensionRegistry);
            }
        };

        public static Parser<C110Response> parser() {
            return PARSER;
        }

        @Override
        public Parser<C110Response> getParserForType() {
            return PARSER;
        }

        @Override
        public C110Response getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

    }

    /**
     * Protobuf enum {@code C110Operation}
     */
    public enum C110Operation
            implements ProtocolMessageEnum {
        /**
         * <code>READ = 0;</code>
         */
        READ(0),
        /**
         * <code>WRITE = 1;</code>
         */
        WRITE(1),;

        /**
         * <code>READ = 0;</code>
         */
        public static final int READ_VALUE = 0;
        /**
         * <code>WRITE = 1;</code>
         */
        public static final int WRITE_VALUE = 1;


        public final int getNumber() {
            return value;
        }

        /**
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static C110Operation valueOf(int value) {
            return forNumber(value);
        }

        public static C110Operation forNumber(int value) {
            switch (value) {
                case 0:
                    return READ;
                case 1:
                    return WRITE;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<C110Operation>
        internalGetValueMap() {
            return internalValueMap;
        }

        private static final Internal.EnumLiteMap<
                C110Operation> internalValueMap =
                new Internal.EnumLiteMap<C110Operation>() {
                    @Override
                    public C110Operation findValueByNumber(int number) {
                        return C110Operation.forNumber(number);
                    }
                };

        public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        @Override
        public final Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor
        getDescriptor() {
            return C110Cmd.getDescriptor().getEnumTypes().get(0);
        }

        private static final C110Operation[] VALUES = values();

        public static C110Operation valueOf(
                Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            return VALUES[desc.getIndex()];
        }

        private final int value;

        private C110Operation(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:C110Operation)
    }

    /**
     * Protobuf enum {@code C110AQI}
     */
    public enum C110AQI
            implements ProtocolMessageEnum {
        /**
         * <code>GOOD = 0;</code>
         */
        GOOD(0),
        /**
         * <code>NORMAL = 1;</code>
         */
        NORMAL(1),
        /**
         * <code>BAD = 2;</code>
         */
        BAD(2),
        /**
         * <code>WORST = 3;</code>
         */
        WORST(3),;

        /**
         * <code>GOOD = 0;</code>
         */
        public static final int GOOD_VALUE = 0;
        /**
         * <code>NORMAL = 1;</code>
         */
        public static final int NORMAL_VALUE = 1;
        /**
         * <code>BAD = 2;</code>
         */
        public static final int BAD_VALUE = 2;
        /**
         * <code>WORST = 3;</code>
         */
        public static final int WORST_VALUE = 3;


        public final int getNumber() {
            return value;
        }

        /**
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static C110AQI valueOf(int value) {
            return forNumber(value);
        }

        public static C110AQI forNumber(int value) {
            switch (value) {
                case 0:
                    return GOOD;
                case 1:
                    return NORMAL;
                case 2:
                    return BAD;
                case 3:
                    return WORST;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<C110AQI>
        internalGetValueMap() {
            return internalValueMap;
        }

        private static final Internal.EnumLiteMap<
                C110AQI> internalValueMap =
                new Internal.EnumLiteMap<C110AQI>() {
                    @Override
                    public C110AQI findValueByNumber(int number) {
                        return C110AQI.forNumber(number);
                    }
                };

        public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        @Override
        public final Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor
        getDescriptor() {
            return C110Cmd.getDescriptor().getEnumTypes().get(1);
        }

        private static final C110AQI[] VALUES = values();

        public static C110AQI valueOf(
                Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            return VALUES[desc.getIndex()];
        }

        private final int value;

        private C110AQI(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:C110AQI)
    }

    /**
     * Protobuf enum {@code C110EcgSymptom}
     */
    public enum C110EcgSymptom
            implements ProtocolMessageEnum {
        /**
         * <code>Sinus_rhythm = 0;</code>
         */
        Sinus_rhythm(0),
        /**
         * <code>Sinus_arhythmia = 1;</code>
         */
        Sinus_arhythmia(1),
        /**
         * <code>Sinus_tachycardia = 2;</code>
         */
        Sinus_tachycardia(2),
        /**
         * <code>Sinus_bradycardia = 3;</code>
         */
        Sinus_bradycardia(3),

        /**
         * <code>Atrial_fibrillation = 4;</code>
         */
        Atrial_fibrillation(4),

        /**
         * <code>Atrial_flutter = 5;</code>
         */
        Atrial_flutter(5),

        /**
         * <code>Atrial_premature_beats = 6;</code>
         */
        Atrial_premature_beats(6),

        /**
         * <code>Ventricular_premature_beats = 7;</code>
         */
        Ventricular_premature_beats(7),
        /**
         * <code>Left_ventricular_hypertrophy = 8;</code>
         */
        Left_ventricular_hypertrophy(8),

        /**
         * <code>Right_bundle_branch_block = 9;</code>
         */
        Right_bundle_branch_block(9),

        /**
         * <code>Left_bundle_branch_block = 10;</code>
         */
        Left_bundle_branch_block(10),;

        /**
         * <code>Sinus_rhythm = 0;</code>
         */
        public static final int Sinus_rhythm_VALUE = 0;
        /**
         * <code>Sinus_arhythmia = 1;</code>
         */
        public static final int Sinus_arhythmia_VALUE = 1;
        /**
         * <code>Sinus_tachycardia = 2;</code>
         */
        public static final int Sinus_tachycardia_VALUE = 2;
        /**
         * <code>Sinus_bradycardia = 3;</code>
         */
        public static final int Sinus_bradycardia_VALUE = 3;
        /**
         * <code>Atrial_fibrillation = 4;</code>
         */
        public static final int Atrial_fibrillation_VALUE = 4;
        /**
         * <code>Atrial_flutter = 5;</code>
         */
        public static final int Atrial_flutter_VALUE = 5;
        /**
         * <code>Atrial_premature_beats = 6;</code>
         */
        public static final int Atrial_premature_beats_VALUE = 6;
        /**
         * <code>Ventricular_premature_beats = 7;</code>
         */
        public static final int Ventricular_premature_beats_VALUE = 7;
        /**
         * <code>Left_ventricular_hypertrophy = 8;</code>
         */
        public static final int Left_ventricular_hypertrophy_VALUE = 8;
        /**
         * <code>Right_bundle_branch_block = 9;</code>
         */
        public static final int Right_bundle_branch_block_VALUE = 9;
        /**
         * <code>Left_bundle_branch_block = 10;</code>
         */
        public static final int Left_bundle_branch_block_VALUE = 10;


        public final int getNumber() {
            return value;
        }

        /**
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static C110EcgSymptom valueOf(int value) {
            return forNumber(value);
        }

        public static C110EcgSymptom forNumber(int value) {
            switch (value) {
                case 0:
                    return Sinus_rhythm;
                case 1:
                    return Sinus_arhythmia;
                case 2:
                    return Sinus_tachycardia;
                case 3:
                    return Sinus_bradycardia;
                case 4:
                    return Atrial_fibrillation;
                case 5:
                    return Atrial_flutter;
                case 6:
                    return Atrial_premature_beats;
                case 7:
                    return Ventricular_premature_beats;
                case 8:
                    return Left_ventricular_hypertrophy;
                case 9:
                    return Right_bundle_branch_block;
                case 10:
                    return Left_bundle_branch_block;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<C110EcgSymptom>
        internalGetValueMap() {
            return internalValueMap;
        }

        private static final Internal.EnumLiteMap<
                C110EcgSymptom> internalValueMap =
                new Internal.EnumLiteMap<C110EcgSymptom>() {
                    @Override
                    public C110EcgSymptom findValueByNumber(int number) {
                        return C110EcgSymptom.forNumber(number);
                    }
                };

        public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(ordinal());
        }

        @Override
        public final Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor
        getDescriptor() {
            return C110Cmd.getDescriptor().getEnumTypes().get(2);
        }

        private static final C110EcgSymptom[] VALUES = values();

        public static C110EcgSymptom valueOf(
                Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            return VALUES[desc.getIndex()];
        }

        private final int value;

        private C110EcgSymptom(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:C110EcgSymptom)
    }

    private static final Descriptors.Descriptor
            internal_static_C110BodyData_descriptor;
    private static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_C110BodyData_fieldAccessorTable;
    private static final Descriptors.Descriptor
            internal_static_C110Data_descriptor;
    private static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_C110Data_fieldAccessorTable;
    private static final Descriptors.Descriptor
            internal_static_C110Command_descriptor;
    private static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_C110Command_fieldAccessorTable;
    private static final Descriptors.Descriptor
            internal_static_C110Response_descriptor;
    private static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_C110Response_fieldAccessorTable;

    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor
            descriptor;

    static {
        String[] descriptorData = {
                "\n\u000ec110_cmd.proto\"\u0089\u0001\n\fC110BodyData\u0012\u000b\n\u0003BMI\u0018\u0001 \u0002(\u0002\u0012\u000b\n\u0003BMR\u0018\u0002 \u0002(\u0002\u0012\u000f\n\u0007BodyFat\u0018\u0003 \u0002(\u0002\u0012\u0018\n\u0010VisceralFatLevel\u0018\u0004 \u0002(\u0002\u0012\u0012\n\nMuscleMass\u0018\u0005 \u0002(\u0002\u0012\u0010\n\bBoneMass\u0018\u0006 \u0002(\u0002\u0012\u000e\n\u0006Weight\u0018\u0007 \u0002(\u0002\"l\n\bC110Data\u0012 \n\tbody_data\u0018\u0001 \u0001(\u000b2\r.C110BodyData\u0012\u001b\n\taqi_value\u0018\u0002 \u0001(\u000e2\b.C110AQI\u0012!\n\bsymptoms\u0018\u0003 \u0003(\u000e2\u000f.C110EcgSymptom\"I\n\u000bC110Command\u0012!\n\toperation\u0018\u0001 \u0002(\u000e2\u000e.C110Operation\u0012\u0017\n\u0004data\u0018\u0002 \u0001(\u000b2\t.C110Data\"e\n\fC110Response\u0012!\n\toperation\u0018\u0001 \u0002(\u000e2\u000e.C110Operation\u0012\r\n\u0003ret\u0018",
                "\u0002 \u0001(\bH\0\u0012\u0019\n\u0004data\u0018\u0003 \u0001(\u000b2\t.C110DataH\0B\b\n\u0006params*$\n\rC110Operation\u0012\b\n\u0004READ\u0010\0\u0012\t\n\u0005WRITE\u0010\u0001*3\n\u0007C110AQI\u0012\b\n\u0004GOOD\u0010\0\u0012\n\n\u0006NORMAL\u0010\u0001\u0012\u0007\n\u0003BAD\u0010\u0002\u0012\t\n\u0005WORST\u0010\u0003*\u00ae\u0002\n\u000eC110EcgSymptom\u0012\u0010\n\fSinus_rhythm\u0010\0\u0012\u0013\n\u000fSinus_arhythmia\u0010\u0001\u0012\u0015\n\u0011Sinus_tachycardia\u0010\u0002\u0012\u0015\n\u0011Sinus_bradycardia\u0010\u0003\u0012\u0017\n\u0013Atrial_fibrillation\u0010\u0004\u0012\u0012\n\u000eAtrial_flutter\u0010\u0005\u0012\u001a\n\u0016Atrial_premature_beats\u0010\u0006\u0012\u001f\n\u001bVentricular_premature_beats\u0010\u0007\u0012 \n\u001cLeft_ventricular_hypertrophy\u0010\b\u0012\u001d\n\u0019Right_bundle_bran",
                "ch_block\u0010\t\u0012\u001c\n\u0018Left_bundle_branch_block\u0010\n"
        };
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    @Override
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        descriptor = root;
                        return null;
                    }
                };
        Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new Descriptors.FileDescriptor[]{
                        }, assigner);
        internal_static_C110BodyData_descriptor =
                getDescriptor().getMessageTypes().get(0);
        internal_static_C110BodyData_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_C110BodyData_descriptor,
                new String[]{"BMI", "BMR", "BodyFat", "VisceralFatLevel", "MuscleMass", "BoneMass", "Weight",});
        internal_static_C110Data_descriptor =
                getDescriptor().getMessageTypes().get(1);
        internal_static_C110Data_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_C110Data_descriptor,
                new String[]{"BodyData", "AqiValue", "Symptoms",});
        internal_static_C110Command_descriptor =
                getDescriptor().getMessageTypes().get(2);
        internal_static_C110Command_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_C110Command_descriptor,
                new String[]{"Operation", "Data",});
        internal_static_C110Response_descriptor =
                getDescriptor().getMessageTypes().get(3);
        internal_static_C110Response_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_C110Response_descriptor,
                new String[]{"Operation", "Ret", "Data", "Params",});
    }

    // @@protoc_insertion_point(outer_class_scope)
}

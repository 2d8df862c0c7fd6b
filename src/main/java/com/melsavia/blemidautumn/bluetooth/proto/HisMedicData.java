package com.melsavia.blemidautumn.bluetooth.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;

public final class HisMedicData {
    private static Descriptors.FileDescriptor descriptor;

    static {
        String[] descriptorData = new String[]{"\n\u0014his_medic_data.proto\u001a\u0013realtime_data.proto\"A\n\fHisDataMedic\u0012\u001d\n\ntime_stamp\u0018\u0001 \u0002(\u000b2\t.DateTime\u0012\u0012\n\npain_level\u0018\u0002 \u0002(\u0007"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                HisMedicData.descriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{RealtimeData.getDescriptor()}, assigner);
    }

    private static final Descriptors.Descriptor internal_static_HisDataMedic_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_HisDataMedic_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_HisDataMedic_descriptor, new String[]{"TimeStamp", "PainLevel"});

    private HisMedicData() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public interface HisDataMedicOrBuilder extends MessageOrBuilder {
        boolean hasTimeStamp();

        RealtimeData.DateTime getTimeStamp();

        RealtimeData.DateTimeOrBuilder getTimeStampOrBuilder();

        boolean hasPainLevel();

        int getPainLevel();
    }

    public static final class HisDataMedic extends GeneratedMessageV3 implements HisDataMedicOrBuilder {
        private static final HisDataMedic DEFAULT_INSTANCE;
        @Deprecated
        public static final Parser<HisDataMedic> PARSER;
        public static final int PAIN_LEVEL_FIELD_NUMBER = 2;
        public static final int TIME_STAMP_FIELD_NUMBER = 1;
        private static final long serialVersionUID = 0;
        private int bitField0_;
        private byte memoizedIsInitialized;
        private int painLevel_;
        private RealtimeData.DateTime timeStamp_;

        private HisDataMedic(GeneratedMessageV3.Builder<?> builder) {
            super((GeneratedMessageV3.Builder) builder);
            this.memoizedIsInitialized = -1;
        }

        private HisDataMedic() {
            this.memoizedIsInitialized = -1;
            this.painLevel_ = 0;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private HisDataMedic(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        // Tag 10: time_stamp (field 1, message); tag 21: pain_level (field 2, fixed32)
                        if (tag != 0) {
                            if (tag == 10) {
                                RealtimeData.DateTime.Builder subBuilder = null;
                                if ((this.bitField0_ & 1) == 1) {
                                    subBuilder = this.timeStamp_.toBuilder();
                                }
                                RealtimeData.DateTime dateTime = (RealtimeData.DateTime) input.readMessage(RealtimeData.DateTime.PARSER, extensionRegistry);
                                this.timeStamp_ = dateTime;
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(dateTime);
                                    this.timeStamp_ = subBuilder.buildPartial();
                                }
                                this.bitField0_ |= 1;
                            } else if (tag == 21) {
                                this.bitField0_ |= 2;
                                this.painLevel_ = input.readFixed32();
                            } else if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e2) {
                        throw new InvalidProtocolBufferException(e2).setUnfinishedMessage(this);
                    }
                } catch (Throwable th) {
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw th;
                }
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return HisMedicData.internal_static_HisDataMedic_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return HisMedicData.internal_static_HisDataMedic_fieldAccessorTable.ensureFieldAccessorsInitialized(HisDataMedic.class, Builder.class);
        }

        public boolean hasTimeStamp() {
            return (this.bitField0_ & 1) == 1;
        }

        public RealtimeData.DateTime getTimeStamp() {
            RealtimeData.DateTime dateTime = this.timeStamp_;
            return dateTime == null ? RealtimeData.DateTime.getDefaultInstance() : dateTime;
        }

        public RealtimeData.DateTimeOrBuilder getTimeStampOrBuilder() {
            RealtimeData.DateTime dateTime = this.timeStamp_;
            return dateTime == null ? RealtimeData.DateTime.getDefaultInstance() : dateTime;
        }

        public boolean hasPainLevel() {
            return (this.bitField0_ & 2) == 2;
        }

        public int getPainLevel() {
            return this.painLevel_;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            if (!hasTimeStamp()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if (!hasPainLevel()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if (!getTimeStamp().isInitialized()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                output.writeMessage(1, getTimeStamp());
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeFixed32(2, this.painLevel_);
            }
            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            int computeMessageSize = (this.bitField0_ & 1) == 1 ? 0 + CodedOutputStream.computeMessageSize(1, getTimeStamp()) : 0;
            if ((this.bitField0_ & 2) == 2) {
                computeMessageSize += CodedOutputStream.computeFixed32Size(2, this.painLevel_);
            }
            int size2 = computeMessageSize + this.unknownFields.getSerializedSize();
            this.memoizedSize = size2;
            return size2;
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof HisDataMedic)) {
                return super.equals(obj);
            }
            HisDataMedic other = (HisDataMedic) obj;
            if (hasTimeStamp() != other.hasTimeStamp()) {
                return false;
            }
            if ((hasTimeStamp() && !getTimeStamp().equals(other.getTimeStamp())) || hasPainLevel() != other.hasPainLevel()) {
                return false;
            }
            return (!hasPainLevel() || getPainLevel() == other.getPainLevel()) && this.unknownFields.equals(other.unknownFields);
        }

        public int hashCode() {
            int i = this.memoizedHashCode;
            if (i != 0) {
                return i;
            }
            int hash2 = 779 + getDescriptorForType().hashCode();
            if (hasTimeStamp()) {
                hash2 = (((hash2 * 37) + 1) * 53) + getTimeStamp().hashCode();
            }
            if (hasPainLevel()) {
                hash2 = (((hash2 * 37) + 2) * 53) + getPainLevel();
            }
            int hash3 = (hash2 * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = hash3;
            return hash3;
        }

        public static HisDataMedic parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (HisDataMedic) PARSER.parseFrom(data);
        }

        public static HisDataMedic parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (HisDataMedic) PARSER.parseFrom(data, extensionRegistry);
        }

        public static HisDataMedic parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (HisDataMedic) PARSER.parseFrom(data);
        }

        public static HisDataMedic parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (HisDataMedic) PARSER.parseFrom(data, extensionRegistry);
        }

        public static HisDataMedic parseFrom(InputStream input) throws IOException {
            return (HisDataMedic) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static HisDataMedic parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (HisDataMedic) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static HisDataMedic parseDelimitedFrom(InputStream input) throws IOException {
            return (HisDataMedic) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static HisDataMedic parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (HisDataMedic) GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static HisDataMedic parseFrom(CodedInputStream input) throws IOException {
            return (HisDataMedic) GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static HisDataMedic parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (HisDataMedic) GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(HisDataMedic prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        public static HisDataMedic getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<HisDataMedic> parser() {
            return PARSER;
        }

        public Parser<HisDataMedic> getParserForType() {
            return PARSER;
        }

        public HisDataMedic getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements HisDataMedicOrBuilder {
            private int bitField0_;
            private int painLevel_;
            private SingleFieldBuilderV3<RealtimeData.DateTime, RealtimeData.DateTime.Builder, RealtimeData.DateTimeOrBuilder> timeStampBuilder_;
            private RealtimeData.DateTime timeStamp_;

            public static final Descriptors.Descriptor getDescriptor() {
                return HisMedicData.internal_static_HisDataMedic_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return HisMedicData.internal_static_HisDataMedic_fieldAccessorTable.ensureFieldAccessorsInitialized(HisDataMedic.class, Builder.class);
            }

            private Builder() {
                this.timeStamp_ = null;
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.timeStamp_ = null;
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (HisDataMedic.alwaysUseFieldBuilders) {
                    getTimeStampFieldBuilder();
                }
            }

            public Builder clear() {
                super.clear();
                SingleFieldBuilderV3<RealtimeData.DateTime, RealtimeData.DateTime.Builder, RealtimeData.DateTimeOrBuilder> singleFieldBuilderV3 = this.timeStampBuilder_;
                if (singleFieldBuilderV3 == null) {
                    this.timeStamp_ = null;
                } else {
                    singleFieldBuilderV3.clear();
                }
                this.bitField0_ &= -2;
                this.painLevel_ = 0;
                this.bitField0_ &= -3;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return HisMedicData.internal_static_HisDataMedic_descriptor;
            }

            public HisDataMedic getDefaultInstanceForType() {
                return HisDataMedic.getDefaultInstance();
            }

            public HisDataMedic build() {
                HisDataMedic result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            public HisDataMedic buildPartial() {
                HisDataMedic result = new HisDataMedic(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1) {
                    to_bitField0_ = 0 | 1;
                }
                SingleFieldBuilderV3<RealtimeData.DateTime, RealtimeData.DateTime.Builder, RealtimeData.DateTimeOrBuilder> singleFieldBuilderV3 = this.timeStampBuilder_;
                if (singleFieldBuilderV3 == null) {
                    result.timeStamp_ = this.timeStamp_;
                } else {
                    result.timeStamp_ = (RealtimeData.DateTime) singleFieldBuilderV3.build();
                }
                if ((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }
                result.painLevel_ = this.painLevel_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public Builder clone() {
                return (Builder) super.clone();
            }

            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.setField(field, value);
            }

            public Builder clearField(Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }

            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }

            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }

            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof HisDataMedic) {
                    return mergeFrom((HisDataMedic) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(HisDataMedic other) {
                if (other == HisDataMedic.getDefaultInstance()) {
                    return this;
                }
                if (other.hasTimeStamp()) {
                    mergeTimeStamp(other.getTimeStamp());
                }
                if (other.hasPainLevel()) {
                    setPainLevel(other.getPainLevel());
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            public final boolean isInitialized() {
                if (!hasTimeStamp()) {
                    return false;
                }
                if (!hasPainLevel()) {
                    return false;
                }
                if (getTimeStamp().isInitialized()) {
                    return true;
                }
                return false;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                HisDataMedic unfinishedMessage = null;
                HisDataMedic parsedMessage;
                try {
                    try {
                        parsedMessage = (HisDataMedic) HisDataMedic.PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        unfinishedMessage = (HisDataMedic) e.getUnfinishedMessage();
                        throw e.unwrapIOException();
                    }
                } catch (Throwable th) {
                    if (unfinishedMessage != null) {
                        mergeFrom(unfinishedMessage);
                    }
                    throw th;
                }
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
                return this;
            }

            public boolean hasTimeStamp() {
                return (this.bitField0_ & 1) == 1;
            }

            public RealtimeData.DateTime getTimeStamp() {
                SingleFieldBuilderV3<RealtimeData.DateTime, RealtimeData.DateTime.Builder, RealtimeData.DateTimeOrBuilder> singleFieldBuilderV3 = this.timeStampBuilder_;
                if (singleFieldBuilderV3 == null) {
                    RealtimeData.DateTime dateTime = this.timeStamp_;
                    return dateTime == null ? RealtimeData.DateTime.getDefaultInstance() : dateTime;
                }
                return (RealtimeData.DateTime) singleFieldBuilderV3.getMessage();
            }

            public Builder setTimeStamp(RealtimeData.DateTime value) {
                SingleFieldBuilderV3<RealtimeData.DateTime, RealtimeData.DateTime.Builder, RealtimeData.DateTimeOrBuilder> singleFieldBuilderV3 = this.timeStampBuilder_;
                if (singleFieldBuilderV3 == null) {
                    if (value != null) {
                        this.timeStamp_ = value;
                        onChanged();
                    } else {
                        throw new NullPointerException();
                    }
                } else {
                    singleFieldBuilderV3.setMessage(value);
                }
                this.bitField0_ |= 1;
                return this;
            }

            public Builder setTimeStamp(RealtimeData.DateTime.Builder builderForValue) {
                SingleFieldBuilderV3<RealtimeData.DateTime, RealtimeData.DateTime.Builder, RealtimeData.DateTimeOrBuilder> singleFieldBuilderV3 = this.timeStampBuilder_;
                if (singleFieldBuilderV3 == null) {
                    this.timeStamp_ = builderForValue.build();
                    onChanged();
                } else {
                    singleFieldBuilderV3.setMessage(builderForValue.build());
                }
                this.bitField0_ |= 1;
                return this;
            }

            public Builder mergeTimeStamp(RealtimeData.DateTime value) {
                SingleFieldBuilderV3<RealtimeData.DateTime, RealtimeData.DateTime.Builder, RealtimeData.DateTimeOrBuilder> singleFieldBuilderV3 = this.timeStampBuilder_;
                if (singleFieldBuilderV3 == null) {
                    RealtimeData.DateTime dateTime = this.timeStamp_;
                    if ((this.bitField0_ & 1) != 1 || dateTime == null || dateTime == RealtimeData.DateTime.getDefaultInstance()) {
                        this.timeStamp_ = value;
                    } else {
                        this.timeStamp_ = RealtimeData.DateTime.newBuilder(this.timeStamp_).mergeFrom(value).buildPartial();
                    }
                    onChanged();
                } else {
                    singleFieldBuilderV3.mergeFrom(value);
                }
                this.bitField0_ |= 1;
                return this;
            }

            public Builder clearTimeStamp() {
                SingleFieldBuilderV3<RealtimeData.DateTime, RealtimeData.DateTime.Builder, RealtimeData.DateTimeOrBuilder> singleFieldBuilderV3 = this.timeStampBuilder_;
                if (singleFieldBuilderV3 == null) {
                    this.timeStamp_ = null;
                    onChanged();
                } else {
                    singleFieldBuilderV3.clear();
                }
                this.bitField0_ &= -2;
                return this;
            }

            public RealtimeData.DateTime.Builder getTimeStampBuilder() {
                this.bitField0_ |= 1;
                onChanged();
                return (RealtimeData.DateTime.Builder) getTimeStampFieldBuilder().getBuilder();
            }

            public RealtimeData.DateTimeOrBuilder getTimeStampOrBuilder() {
                SingleFieldBuilderV3<RealtimeData.DateTime, RealtimeData.DateTime.Builder, RealtimeData.DateTimeOrBuilder> singleFieldBuilderV3 = this.timeStampBuilder_;
                if (singleFieldBuilderV3 != null) {
                    return (RealtimeData.DateTimeOrBuilder) singleFieldBuilderV3.getMessageOrBuilder();
                }
                RealtimeData.DateTime dateTime = this.timeStamp_;
                return dateTime == null ? RealtimeData.DateTime.getDefaultInstance() : dateTime;
            }

            private SingleFieldBuilderV3<RealtimeData.DateTime, RealtimeData.DateTime.Builder, RealtimeData.DateTimeOrBuilder> getTimeStampFieldBuilder() {
                if (this.timeStampBuilder_ == null) {
                    this.timeStampBuilder_ = new SingleFieldBuilderV3<>(getTimeStamp(), getParentForChildren(), isClean());
                    this.timeStamp_ = null;
                }
                return this.timeStampBuilder_;
            }

            public boolean hasPainLevel() {
                return (this.bitField0_ & 2) == 2;
            }

            public int getPainLevel() {
                return this.painLevel_;
            }

            public Builder setPainLevel(int value) {
                this.bitField0_ |= 2;
                this.painLevel_ = value;
                onChanged();
                return this;
            }

            public Builder clearPainLevel() {
                this.bitField0_ &= -3;
                this.painLevel_ = 0;
                onChanged();
                return this;
            }

            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.setUnknownFields(unknownFields);
            }

            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }
        }

        static {
            HisDataMedic hisDataMedic = new HisDataMedic();
            DEFAULT_INSTANCE = hisDataMedic;
            PARSER = new AbstractParser<HisDataMedic>() {
                public HisDataMedic parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    return new HisDataMedic(input, extensionRegistry);
                }
            };
        }
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        RealtimeData.getDescriptor();
    }
}

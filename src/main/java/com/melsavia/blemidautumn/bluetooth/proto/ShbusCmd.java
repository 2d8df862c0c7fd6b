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

import java.io.IOException;
import java.io.InputStream;

public final class ShbusCmd {
    private static Descriptors.FileDescriptor descriptor;
    private static final Descriptors.Descriptor internal_static_SBDLSleepData_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_SBDLSleepData_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_SBUPSleepData_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_SBUPSleepData_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_SBUserInfo_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_SBUserInfo_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_SBCommand_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_SBCommand_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_SBResponse_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_SBResponse_fieldAccessorTable;

    static {
        String[] descriptorData = new String[]{"\n\u000fshbus_cmd.proto\u001a\u0013realtime_data.proto\"\u0083\u0001\n\rSBDLSleepData\u0012\r\n\u0005score\u0018\u0001 \u0002(\u0007\u0012\u0010\n\bduration\u0018\u0002 \u0002(\u0007\u0012\u0011\n\tdeepsleep\u0018\u0003 \u0002(\u0007\u0012\u0012\n\nsomnolence\u0018\u0004 \u0002(\u0007\u0012\u0013\n\u000bwakefulness\u0018\u0005 \u0002(\u0007\u0012\u0015\n\u0004time\u0018\u0006 \u0002(\u000b2\u0007.RtTime\"&\n\rSBUPSleepData\u0012\u0015\n\u0004time\u0018\u0001 \u0002(\u000b2\u0007.RtTime\"4\n\nSBUserInfo\u0012\f\n\u0004name\u0018\u0001 \u0002(\t\u0012\n\n\u0002id\u0018\u0002 \u0002(\t\u0012\f\n\u0004card\u0018\u0003 \u0002(\t\"p\n\tSBCommand\u0012\u001f\n\toperation\u0018\u0001 \u0002(\u000e2\f.SBOperation\u0012\"\n\nsleep_data\u0018\u0002 \u0001(\u000b2\u000e.SBDLSleepData\u0012\u001e\n\tuser_info\u0018\u0003 \u0001(\u000b2\u000b.SBUserInfo\"q\n\nSBResponse\u0012\u001f\n\toperation\u0018\u0001 \u0002(\u000e2\f.SBOperation\u0012\"\n\nsleep_data\u0018\u0002 \u0001(\u000b2\u000e.SBUPSleepData\u0012\u001e\n\tuser_info\u0018\u0003 \u0001(\u000b2\u000b.SBUserInfo*\"\n\u000bSBOperation\u0012\b\n\u0004Read\u0010\u0000\u0012\t\n\u0005Write\u0010\u0001"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                ShbusCmd.descriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{RealtimeData.getDescriptor()}, assigner);
        internal_static_SBDLSleepData_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(0);
        internal_static_SBDLSleepData_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_SBDLSleepData_descriptor, new String[]{"Score", "Duration", "Deepsleep", "Somnolence", "Wakefulness", "Time"});
        internal_static_SBUPSleepData_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(1);
        internal_static_SBUPSleepData_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_SBUPSleepData_descriptor, new String[]{"Time"});
        internal_static_SBUserInfo_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(2);
        internal_static_SBUserInfo_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_SBUserInfo_descriptor, new String[]{"Name", "Id", "Card"});
        internal_static_SBCommand_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(3);
        internal_static_SBCommand_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_SBCommand_descriptor, new String[]{"Operation", "SleepData", "UserInfo"});
        internal_static_SBResponse_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(4);
        internal_static_SBResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_SBResponse_descriptor, new String[]{"Operation", "SleepData", "UserInfo"});
        RealtimeData.getDescriptor();
    }

    private ShbusCmd() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite)registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static final class SBResponse extends GeneratedMessageV3 implements ShbusCmd.SBResponseOrBuilder {
        private int bitField0_;
        public static final int OPERATION_FIELD_NUMBER = 1;
        private int operation_;
        public static final int SLEEP_DATA_FIELD_NUMBER = 2;
        private ShbusCmd.SBUPSleepData sleepData_;
        public static final int USER_INFO_FIELD_NUMBER = 3;
        private ShbusCmd.SBUserInfo userInfo_;
        private byte memoizedIsInitialized;
        private static final long serialVersionUID = 0L;
        private static final ShbusCmd.SBResponse DEFAULT_INSTANCE = new ShbusCmd.SBResponse();
        @Deprecated
        public static final Parser<ShbusCmd.SBResponse> PARSER = new AbstractParser<ShbusCmd.SBResponse>() {
            public ShbusCmd.SBResponse parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new ShbusCmd.SBResponse(input, extensionRegistry);
            }
        };

        private SBResponse(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private SBResponse() {
            this.memoizedIsInitialized = -1;
            this.operation_ = 0;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private SBResponse(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while(!done) {
                    int tag;
                    ShbusCmd.SBUPSleepData.Builder subBuilder0;
                    ShbusCmd.SBUserInfo.Builder subBuilder1;
                    int rawValue;
                    ShbusCmd.SBOperation value;
                    switch(tag = input.readTag()) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            rawValue = input.readEnum();
                            value = ShbusCmd.SBOperation.valueOf(rawValue);
                            if(value == null) {
                                unknownFields.mergeVarintField(1, rawValue);
                            } else {
                                this.bitField0_ |= 1;
                                this.operation_ = rawValue;
                            }
                            break;
                        case 18:
                            subBuilder0 = null;
                            if((this.bitField0_ & 2) == 2) {
                                subBuilder0 = this.sleepData_.toBuilder();
                            }

                            this.sleepData_ = (ShbusCmd.SBUPSleepData)input.readMessage(ShbusCmd.SBUPSleepData.PARSER, extensionRegistry);
                            if(subBuilder0 != null) {
                                subBuilder0.mergeFrom(this.sleepData_);
                                this.sleepData_ = subBuilder0.buildPartial();
                            }

                            this.bitField0_ |= 2;
                            break;
                        case 26:
                            subBuilder1 = null;
                            if((this.bitField0_ & 4) == 4) {
                                subBuilder1 = this.userInfo_.toBuilder();
                            }

                            this.userInfo_ = (ShbusCmd.SBUserInfo)input.readMessage(ShbusCmd.SBUserInfo.PARSER, extensionRegistry);
                            if(subBuilder1 != null) {
                                subBuilder1.mergeFrom(this.userInfo_);
                                this.userInfo_ = subBuilder1.buildPartial();
                            }

                            this.bitField0_ |= 4;
                            break;
                        default:
                            if(!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return ShbusCmd.internal_static_SBResponse_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ShbusCmd.internal_static_SBResponse_fieldAccessorTable.ensureFieldAccessorsInitialized(ShbusCmd.SBResponse.class, ShbusCmd.SBResponse.Builder.class);
        }

        public boolean hasOperation() {
            return (this.bitField0_ & 1) == 1;
        }

        public ShbusCmd.SBOperation getOperation() {
            ShbusCmd.SBOperation result = ShbusCmd.SBOperation.valueOf(this.operation_);
            return result == null?ShbusCmd.SBOperation.Read:result;
        }

        public boolean hasSleepData() {
            return (this.bitField0_ & 2) == 2;
        }

        public ShbusCmd.SBUPSleepData getSleepData() {
            return this.sleepData_ == null?ShbusCmd.SBUPSleepData.getDefaultInstance():this.sleepData_;
        }

        public ShbusCmd.SBUPSleepDataOrBuilder getSleepDataOrBuilder() {
            return this.sleepData_ == null?ShbusCmd.SBUPSleepData.getDefaultInstance():this.sleepData_;
        }

        public boolean hasUserInfo() {
            return (this.bitField0_ & 4) == 4;
        }

        public ShbusCmd.SBUserInfo getUserInfo() {
            return this.userInfo_ == null?ShbusCmd.SBUserInfo.getDefaultInstance():this.userInfo_;
        }

        public ShbusCmd.SBUserInfoOrBuilder getUserInfoOrBuilder() {
            return this.userInfo_ == null?ShbusCmd.SBUserInfo.getDefaultInstance():this.userInfo_;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if(isInitialized == 1) {
                return true;
            } else if(isInitialized == 0) {
                return false;
            } else if(!this.hasOperation()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if(this.hasSleepData() && !this.getSleepData().isInitialized()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if(this.hasUserInfo() && !this.getUserInfo().isInitialized()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if((this.bitField0_ & 1) == 1) {
                output.writeEnum(1, this.operation_);
            }

            if((this.bitField0_ & 2) == 2) {
                output.writeMessage(2, this.getSleepData());
            }

            if((this.bitField0_ & 4) == 4) {
                output.writeMessage(3, this.getUserInfo());
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if(size != -1) {
                return size;
            } else {
                size = 0;
                if((this.bitField0_ & 1) == 1) {
                    size += CodedOutputStream.computeEnumSize(1, this.operation_);
                }

                if((this.bitField0_ & 2) == 2) {
                    size += CodedOutputStream.computeMessageSize(2, this.getSleepData());
                }

                if((this.bitField0_ & 4) == 4) {
                    size += CodedOutputStream.computeMessageSize(3, this.getUserInfo());
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(final Object obj) {
            if(obj == this) {
                return true;
            } else if(!(obj instanceof ShbusCmd.SBResponse)) {
                return super.equals(obj);
            } else {
                ShbusCmd.SBResponse other = (ShbusCmd.SBResponse)obj;
                boolean result = true;
                result = result && this.hasOperation() == other.hasOperation();
                if(this.hasOperation()) {
                    result = result && this.operation_ == other.operation_;
                }

                result = result && this.hasSleepData() == other.hasSleepData();
                if(this.hasSleepData()) {
                    result = result && this.getSleepData().equals(other.getSleepData());
                }

                result = result && this.hasUserInfo() == other.hasUserInfo();
                if(this.hasUserInfo()) {
                    result = result && this.getUserInfo().equals(other.getUserInfo());
                }

                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if(this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 779;
                hash += this.getDescriptorForType().hashCode();
                if(this.hasOperation()) {
                    hash = hash * 37 + 1;
                    hash = hash * 53 + this.operation_;
                }

                if(this.hasSleepData()) {
                    hash = hash * 37 + 2;
                    hash = hash * 53 + this.getSleepData().hashCode();
                }

                if(this.hasUserInfo()) {
                    hash = hash * 37 + 3;
                    hash = hash * 53 + this.getUserInfo().hashCode();
                }

                hash = hash * 29 + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static ShbusCmd.SBResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBResponse)PARSER.parseFrom(data);
        }

        public static ShbusCmd.SBResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBResponse)PARSER.parseFrom(data, extensionRegistry);
        }

        public static ShbusCmd.SBResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBResponse)PARSER.parseFrom(data);
        }

        public static ShbusCmd.SBResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBResponse)PARSER.parseFrom(data, extensionRegistry);
        }

        public static ShbusCmd.SBResponse parseFrom(InputStream input) throws IOException {
            return (ShbusCmd.SBResponse)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static ShbusCmd.SBResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ShbusCmd.SBResponse)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static ShbusCmd.SBResponse parseDelimitedFrom(InputStream input) throws IOException {
            return (ShbusCmd.SBResponse)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static ShbusCmd.SBResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ShbusCmd.SBResponse)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static ShbusCmd.SBResponse parseFrom(CodedInputStream input) throws IOException {
            return (ShbusCmd.SBResponse)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static ShbusCmd.SBResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ShbusCmd.SBResponse)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public ShbusCmd.SBResponse.Builder newBuilderForType() {
            return newBuilder();
        }

        public static ShbusCmd.SBResponse.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static ShbusCmd.SBResponse.Builder newBuilder(ShbusCmd.SBResponse prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public ShbusCmd.SBResponse.Builder toBuilder() {
            return this == DEFAULT_INSTANCE?new ShbusCmd.SBResponse.Builder():(new ShbusCmd.SBResponse.Builder()).mergeFrom(this);
        }

        protected ShbusCmd.SBResponse.Builder newBuilderForType(BuilderParent parent) {
            ShbusCmd.SBResponse.Builder builder = new ShbusCmd.SBResponse.Builder(parent);
            return builder;
        }

        public static ShbusCmd.SBResponse getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<ShbusCmd.SBResponse> parser() {
            return PARSER;
        }

        public Parser<ShbusCmd.SBResponse> getParserForType() {
            return PARSER;
        }

        public ShbusCmd.SBResponse getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<ShbusCmd.SBResponse.Builder> implements ShbusCmd.SBResponseOrBuilder {
            private int bitField0_;
            private int operation_;
            private ShbusCmd.SBUPSleepData sleepData_;
            private SingleFieldBuilderV3<ShbusCmd.SBUPSleepData, ShbusCmd.SBUPSleepData.Builder, ShbusCmd.SBUPSleepDataOrBuilder> sleepDataBuilder_;
            private ShbusCmd.SBUserInfo userInfo_;
            private SingleFieldBuilderV3<ShbusCmd.SBUserInfo, ShbusCmd.SBUserInfo.Builder, ShbusCmd.SBUserInfoOrBuilder> userInfoBuilder_;

            public static final Descriptors.Descriptor getDescriptor() {
                return ShbusCmd.internal_static_SBResponse_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return ShbusCmd.internal_static_SBResponse_fieldAccessorTable.ensureFieldAccessorsInitialized(ShbusCmd.SBResponse.class, ShbusCmd.SBResponse.Builder.class);
            }

            private Builder() {
                this.operation_ = 0;
                this.sleepData_ = null;
                this.userInfo_ = null;
                this.maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                this.operation_ = 0;
                this.sleepData_ = null;
                this.userInfo_ = null;
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if(ShbusCmd.SBResponse.alwaysUseFieldBuilders) {
                    this.getSleepDataFieldBuilder();
                    this.getUserInfoFieldBuilder();
                }

            }

            public ShbusCmd.SBResponse.Builder clear() {
                super.clear();
                this.operation_ = 0;
                this.bitField0_ &= -2;
                if(this.sleepDataBuilder_ == null) {
                    this.sleepData_ = null;
                } else {
                    this.sleepDataBuilder_.clear();
                }

                this.bitField0_ &= -3;
                if(this.userInfoBuilder_ == null) {
                    this.userInfo_ = null;
                } else {
                    this.userInfoBuilder_.clear();
                }

                this.bitField0_ &= -5;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return ShbusCmd.internal_static_SBResponse_descriptor;
            }

            public ShbusCmd.SBResponse getDefaultInstanceForType() {
                return ShbusCmd.SBResponse.getDefaultInstance();
            }

            public ShbusCmd.SBResponse build() {
                ShbusCmd.SBResponse result = this.buildPartial();
                if(!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public ShbusCmd.SBResponse buildPartial() {
                ShbusCmd.SBResponse result = new ShbusCmd.SBResponse(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if((from_bitField0_ & 1) == 1) {
                    to_bitField0_ |= 1;
                }

                result.operation_ = this.operation_;
                if((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }

                if(this.sleepDataBuilder_ == null) {
                    result.sleepData_ = this.sleepData_;
                } else {
                    result.sleepData_ = (ShbusCmd.SBUPSleepData)this.sleepDataBuilder_.build();
                }

                if((from_bitField0_ & 4) == 4) {
                    to_bitField0_ |= 4;
                }

                if(this.userInfoBuilder_ == null) {
                    result.userInfo_ = this.userInfo_;
                } else {
                    result.userInfo_ = (ShbusCmd.SBUserInfo)this.userInfoBuilder_.build();
                }

                result.bitField0_ = to_bitField0_;
                this.onBuilt();
                return result;
            }

            public ShbusCmd.SBResponse.Builder clone() {
                return (ShbusCmd.SBResponse.Builder)super.clone();
            }

            public ShbusCmd.SBResponse.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (ShbusCmd.SBResponse.Builder)super.setField(field, value);
            }

            public ShbusCmd.SBResponse.Builder clearField(Descriptors.FieldDescriptor field) {
                return (ShbusCmd.SBResponse.Builder)super.clearField(field);
            }

            public ShbusCmd.SBResponse.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (ShbusCmd.SBResponse.Builder)super.clearOneof(oneof);
            }

            public ShbusCmd.SBResponse.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (ShbusCmd.SBResponse.Builder)super.setRepeatedField(field, index, value);
            }

            public ShbusCmd.SBResponse.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (ShbusCmd.SBResponse.Builder)super.addRepeatedField(field, value);
            }

            public ShbusCmd.SBResponse.Builder mergeFrom(Message other) {
                if(other instanceof ShbusCmd.SBResponse) {
                    return this.mergeFrom((ShbusCmd.SBResponse)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public ShbusCmd.SBResponse.Builder mergeFrom(ShbusCmd.SBResponse other) {
                if(other == ShbusCmd.SBResponse.getDefaultInstance()) {
                    return this;
                } else {
                    if(other.hasOperation()) {
                        this.setOperation(other.getOperation());
                    }

                    if(other.hasSleepData()) {
                        this.mergeSleepData(other.getSleepData());
                    }

                    if(other.hasUserInfo()) {
                        this.mergeUserInfo(other.getUserInfo());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                if(!this.hasOperation()) {
                    return false;
                } else if(this.hasSleepData() && !this.getSleepData().isInitialized()) {
                    return false;
                } else if(this.hasUserInfo() && !this.getUserInfo().isInitialized()) {
                    return false;
                } else {
                    return true;
                }
            }

            public ShbusCmd.SBResponse.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                ShbusCmd.SBResponse parsedMessage = null;

                try {
                    parsedMessage = (ShbusCmd.SBResponse)ShbusCmd.SBResponse.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (ShbusCmd.SBResponse)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if(parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean hasOperation() {
                return (this.bitField0_ & 1) == 1;
            }

            public ShbusCmd.SBOperation getOperation() {
                ShbusCmd.SBOperation result = ShbusCmd.SBOperation.valueOf(this.operation_);
                return result == null?ShbusCmd.SBOperation.Read:result;
            }

            public ShbusCmd.SBResponse.Builder setOperation(ShbusCmd.SBOperation value) {
                if(value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 1;
                    this.operation_ = value.getNumber();
                    this.onChanged();
                    return this;
                }
            }

            public ShbusCmd.SBResponse.Builder clearOperation() {
                this.bitField0_ &= -2;
                this.operation_ = 0;
                this.onChanged();
                return this;
            }

            public boolean hasSleepData() {
                return (this.bitField0_ & 2) == 2;
            }

            public ShbusCmd.SBUPSleepData getSleepData() {
                return this.sleepDataBuilder_ == null?(this.sleepData_ == null?ShbusCmd.SBUPSleepData.getDefaultInstance():this.sleepData_):(ShbusCmd.SBUPSleepData)this.sleepDataBuilder_.getMessage();
            }

            public ShbusCmd.SBResponse.Builder setSleepData(ShbusCmd.SBUPSleepData value) {
                if(this.sleepDataBuilder_ == null) {
                    if(value == null) {
                        throw new NullPointerException();
                    }

                    this.sleepData_ = value;
                    this.onChanged();
                } else {
                    this.sleepDataBuilder_.setMessage(value);
                }

                this.bitField0_ |= 2;
                return this;
            }

            public ShbusCmd.SBResponse.Builder setSleepData(ShbusCmd.SBUPSleepData.Builder builderForValue) {
                if(this.sleepDataBuilder_ == null) {
                    this.sleepData_ = builderForValue.build();
                    this.onChanged();
                } else {
                    this.sleepDataBuilder_.setMessage(builderForValue.build());
                }

                this.bitField0_ |= 2;
                return this;
            }

            public ShbusCmd.SBResponse.Builder mergeSleepData(ShbusCmd.SBUPSleepData value) {
                if(this.sleepDataBuilder_ == null) {
                    if((this.bitField0_ & 2) == 2 && this.sleepData_ != null && this.sleepData_ != ShbusCmd.SBUPSleepData.getDefaultInstance()) {
                        this.sleepData_ = ShbusCmd.SBUPSleepData.newBuilder(this.sleepData_).mergeFrom(value).buildPartial();
                    } else {
                        this.sleepData_ = value;
                    }

                    this.onChanged();
                } else {
                    this.sleepDataBuilder_.mergeFrom(value);
                }

                this.bitField0_ |= 2;
                return this;
            }

            public ShbusCmd.SBResponse.Builder clearSleepData() {
                if(this.sleepDataBuilder_ == null) {
                    this.sleepData_ = null;
                    this.onChanged();
                } else {
                    this.sleepDataBuilder_.clear();
                }

                this.bitField0_ &= -3;
                return this;
            }

            public ShbusCmd.SBUPSleepData.Builder getSleepDataBuilder() {
                this.bitField0_ |= 2;
                this.onChanged();
                return (ShbusCmd.SBUPSleepData.Builder)this.getSleepDataFieldBuilder().getBuilder();
            }

            public ShbusCmd.SBUPSleepDataOrBuilder getSleepDataOrBuilder() {
                return this.sleepDataBuilder_ != null?(ShbusCmd.SBUPSleepDataOrBuilder)this.sleepDataBuilder_.getMessageOrBuilder():(this.sleepData_ == null?ShbusCmd.SBUPSleepData.getDefaultInstance():this.sleepData_);
            }

            private SingleFieldBuilderV3<ShbusCmd.SBUPSleepData, ShbusCmd.SBUPSleepData.Builder, ShbusCmd.SBUPSleepDataOrBuilder> getSleepDataFieldBuilder() {
                if(this.sleepDataBuilder_ == null) {
                    this.sleepDataBuilder_ = new SingleFieldBuilderV3(this.getSleepData(), this.getParentForChildren(), this.isClean());
                    this.sleepData_ = null;
                }

                return this.sleepDataBuilder_;
            }

            public boolean hasUserInfo() {
                return (this.bitField0_ & 4) == 4;
            }

            public ShbusCmd.SBUserInfo getUserInfo() {
                return this.userInfoBuilder_ == null?(this.userInfo_ == null?ShbusCmd.SBUserInfo.getDefaultInstance():this.userInfo_):(ShbusCmd.SBUserInfo)this.userInfoBuilder_.getMessage();
            }

            public ShbusCmd.SBResponse.Builder setUserInfo(ShbusCmd.SBUserInfo value) {
                if(this.userInfoBuilder_ == null) {
                    if(value == null) {
                        throw new NullPointerException();
                    }

                    this.userInfo_ = value;
                    this.onChanged();
                } else {
                    this.userInfoBuilder_.setMessage(value);
                }

                this.bitField0_ |= 4;
                return this;
            }

            public ShbusCmd.SBResponse.Builder setUserInfo(ShbusCmd.SBUserInfo.Builder builderForValue) {
                if(this.userInfoBuilder_ == null) {
                    this.userInfo_ = builderForValue.build();
                    this.onChanged();
                } else {
                    this.userInfoBuilder_.setMessage(builderForValue.build());
                }

                this.bitField0_ |= 4;
                return this;
            }

            public ShbusCmd.SBResponse.Builder mergeUserInfo(ShbusCmd.SBUserInfo value) {
                if(this.userInfoBuilder_ == null) {
                    if((this.bitField0_ & 4) == 4 && this.userInfo_ != null && this.userInfo_ != ShbusCmd.SBUserInfo.getDefaultInstance()) {
                        this.userInfo_ = ShbusCmd.SBUserInfo.newBuilder(this.userInfo_).mergeFrom(value).buildPartial();
                    } else {
                        this.userInfo_ = value;
                    }

                    this.onChanged();
                } else {
                    this.userInfoBuilder_.mergeFrom(value);
                }

                this.bitField0_ |= 4;
                return this;
            }

            public ShbusCmd.SBResponse.Builder clearUserInfo() {
                if(this.userInfoBuilder_ == null) {
                    this.userInfo_ = null;
                    this.onChanged();
                } else {
                    this.userInfoBuilder_.clear();
                }

                this.bitField0_ &= -5;
                return this;
            }

            public ShbusCmd.SBUserInfo.Builder getUserInfoBuilder() {
                this.bitField0_ |= 4;
                this.onChanged();
                return (ShbusCmd.SBUserInfo.Builder)this.getUserInfoFieldBuilder().getBuilder();
            }

            public ShbusCmd.SBUserInfoOrBuilder getUserInfoOrBuilder() {
                return this.userInfoBuilder_ != null?(ShbusCmd.SBUserInfoOrBuilder)this.userInfoBuilder_.getMessageOrBuilder():(this.userInfo_ == null?ShbusCmd.SBUserInfo.getDefaultInstance():this.userInfo_);
            }

            private SingleFieldBuilderV3<ShbusCmd.SBUserInfo, ShbusCmd.SBUserInfo.Builder, ShbusCmd.SBUserInfoOrBuilder> getUserInfoFieldBuilder() {
                if(this.userInfoBuilder_ == null) {
                    this.userInfoBuilder_ = new SingleFieldBuilderV3(this.getUserInfo(), this.getParentForChildren(), this.isClean());
                    this.userInfo_ = null;
                }

                return this.userInfoBuilder_;
            }

            public final ShbusCmd.SBResponse.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (ShbusCmd.SBResponse.Builder)super.setUnknownFields(unknownFields);
            }

            public final ShbusCmd.SBResponse.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (ShbusCmd.SBResponse.Builder)super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public interface SBResponseOrBuilder extends MessageOrBuilder {
        boolean hasOperation();

        ShbusCmd.SBOperation getOperation();

        boolean hasSleepData();

        ShbusCmd.SBUPSleepData getSleepData();

        ShbusCmd.SBUPSleepDataOrBuilder getSleepDataOrBuilder();

        boolean hasUserInfo();

        ShbusCmd.SBUserInfo getUserInfo();

        ShbusCmd.SBUserInfoOrBuilder getUserInfoOrBuilder();
    }

    public static final class SBCommand extends GeneratedMessageV3 implements ShbusCmd.SBCommandOrBuilder {
        private int bitField0_;
        public static final int OPERATION_FIELD_NUMBER = 1;
        private int operation_;
        public static final int SLEEP_DATA_FIELD_NUMBER = 2;
        private ShbusCmd.SBDLSleepData sleepData_;
        public static final int USER_INFO_FIELD_NUMBER = 3;
        private ShbusCmd.SBUserInfo userInfo_;
        private byte memoizedIsInitialized;
        private static final long serialVersionUID = 0L;
        private static final ShbusCmd.SBCommand DEFAULT_INSTANCE = new ShbusCmd.SBCommand();
        @Deprecated
        public static final Parser<ShbusCmd.SBCommand> PARSER = new AbstractParser<ShbusCmd.SBCommand>() {
            public ShbusCmd.SBCommand parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new ShbusCmd.SBCommand(input, extensionRegistry);
            }
        };

        private SBCommand(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private SBCommand() {
            this.memoizedIsInitialized = -1;
            this.operation_ = 0;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private SBCommand(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while(!done) {
                    int tag;
                    ShbusCmd.SBDLSleepData.Builder subBuilder0;
                    ShbusCmd.SBUserInfo.Builder subBuilder1;
                    ShbusCmd.SBOperation value;
                    int rawValue;
                    switch(tag = input.readTag()) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            rawValue = input.readEnum();
                            value = ShbusCmd.SBOperation.valueOf(rawValue);
                            if(value == null) {
                                unknownFields.mergeVarintField(1, rawValue);
                            } else {
                                this.bitField0_ |= 1;
                                this.operation_ = rawValue;
                            }
                            break;
                        case 18:
                            subBuilder0 = null;
                            if((this.bitField0_ & 2) == 2) {
                                subBuilder0 = this.sleepData_.toBuilder();
                            }

                            this.sleepData_ = (ShbusCmd.SBDLSleepData)input.readMessage(ShbusCmd.SBDLSleepData.PARSER, extensionRegistry);
                            if(subBuilder0 != null) {
                                subBuilder0.mergeFrom(this.sleepData_);
                                this.sleepData_ = subBuilder0.buildPartial();
                            }

                            this.bitField0_ |= 2;
                            break;
                        case 26:
                            subBuilder1 = null;
                            if((this.bitField0_ & 4) == 4) {
                                subBuilder1 = this.userInfo_.toBuilder();
                            }

                            this.userInfo_ = (ShbusCmd.SBUserInfo)input.readMessage(ShbusCmd.SBUserInfo.PARSER, extensionRegistry);
                            if(subBuilder1 != null) {
                                subBuilder1.mergeFrom(this.userInfo_);
                                this.userInfo_ = subBuilder1.buildPartial();
                            }

                            this.bitField0_ |= 4;
                            break;
                        default:
                            if(!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return ShbusCmd.internal_static_SBCommand_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ShbusCmd.internal_static_SBCommand_fieldAccessorTable.ensureFieldAccessorsInitialized(ShbusCmd.SBCommand.class, ShbusCmd.SBCommand.Builder.class);
        }

        public boolean hasOperation() {
            return (this.bitField0_ & 1) == 1;
        }

        public ShbusCmd.SBOperation getOperation() {
            ShbusCmd.SBOperation result = ShbusCmd.SBOperation.valueOf(this.operation_);
            return result == null?ShbusCmd.SBOperation.Read:result;
        }

        public boolean hasSleepData() {
            return (this.bitField0_ & 2) == 2;
        }

        public ShbusCmd.SBDLSleepData getSleepData() {
            return this.sleepData_ == null?ShbusCmd.SBDLSleepData.getDefaultInstance():this.sleepData_;
        }

        public ShbusCmd.SBDLSleepDataOrBuilder getSleepDataOrBuilder() {
            return this.sleepData_ == null?ShbusCmd.SBDLSleepData.getDefaultInstance():this.sleepData_;
        }

        public boolean hasUserInfo() {
            return (this.bitField0_ & 4) == 4;
        }

        public ShbusCmd.SBUserInfo getUserInfo() {
            return this.userInfo_ == null?ShbusCmd.SBUserInfo.getDefaultInstance():this.userInfo_;
        }

        public ShbusCmd.SBUserInfoOrBuilder getUserInfoOrBuilder() {
            return this.userInfo_ == null?ShbusCmd.SBUserInfo.getDefaultInstance():this.userInfo_;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if(isInitialized == 1) {
                return true;
            } else if(isInitialized == 0) {
                return false;
            } else if(!this.hasOperation()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if(this.hasSleepData() && !this.getSleepData().isInitialized()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if(this.hasUserInfo() && !this.getUserInfo().isInitialized()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if((this.bitField0_ & 1) == 1) {
                output.writeEnum(1, this.operation_);
            }

            if((this.bitField0_ & 2) == 2) {
                output.writeMessage(2, this.getSleepData());
            }

            if((this.bitField0_ & 4) == 4) {
                output.writeMessage(3, this.getUserInfo());
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if(size != -1) {
                return size;
            } else {
                size = 0;
                if((this.bitField0_ & 1) == 1) {
                    size += CodedOutputStream.computeEnumSize(1, this.operation_);
                }

                if((this.bitField0_ & 2) == 2) {
                    size += CodedOutputStream.computeMessageSize(2, this.getSleepData());
                }

                if((this.bitField0_ & 4) == 4) {
                    size += CodedOutputStream.computeMessageSize(3, this.getUserInfo());
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(final Object obj) {
            if(obj == this) {
                return true;
            } else if(!(obj instanceof ShbusCmd.SBCommand)) {
                return super.equals(obj);
            } else {
                ShbusCmd.SBCommand other = (ShbusCmd.SBCommand)obj;
                boolean result = true;
                result = result && this.hasOperation() == other.hasOperation();
                if(this.hasOperation()) {
                    result = result && this.operation_ == other.operation_;
                }

                result = result && this.hasSleepData() == other.hasSleepData();
                if(this.hasSleepData()) {
                    result = result && this.getSleepData().equals(other.getSleepData());
                }

                result = result && this.hasUserInfo() == other.hasUserInfo();
                if(this.hasUserInfo()) {
                    result = result && this.getUserInfo().equals(other.getUserInfo());
                }

                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if(this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 779;
                hash += this.getDescriptorForType().hashCode();
                if(this.hasOperation()) {
                    hash = hash * 37 + 1;
                    hash = hash * 53 + this.operation_;
                }

                if(this.hasSleepData()) {
                    hash = hash * 37 + 2;
                    hash = hash * 53 + this.getSleepData().hashCode();
                }

                if(this.hasUserInfo()) {
                    hash = hash * 37 + 3;
                    hash = hash * 53 + this.getUserInfo().hashCode();
                }

                hash = hash * 29 + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static ShbusCmd.SBCommand parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBCommand)PARSER.parseFrom(data);
        }

        public static ShbusCmd.SBCommand parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBCommand)PARSER.parseFrom(data, extensionRegistry);
        }

        public static ShbusCmd.SBCommand parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBCommand)PARSER.parseFrom(data);
        }

        public static ShbusCmd.SBCommand parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBCommand)PARSER.parseFrom(data, extensionRegistry);
        }

        public static ShbusCmd.SBCommand parseFrom(InputStream input) throws IOException {
            return (ShbusCmd.SBCommand)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static ShbusCmd.SBCommand parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ShbusCmd.SBCommand)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static ShbusCmd.SBCommand parseDelimitedFrom(InputStream input) throws IOException {
            return (ShbusCmd.SBCommand)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static ShbusCmd.SBCommand parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ShbusCmd.SBCommand)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static ShbusCmd.SBCommand parseFrom(CodedInputStream input) throws IOException {
            return (ShbusCmd.SBCommand)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static ShbusCmd.SBCommand parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ShbusCmd.SBCommand)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public ShbusCmd.SBCommand.Builder newBuilderForType() {
            return newBuilder();
        }

        public static ShbusCmd.SBCommand.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static ShbusCmd.SBCommand.Builder newBuilder(ShbusCmd.SBCommand prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public ShbusCmd.SBCommand.Builder toBuilder() {
            return this == DEFAULT_INSTANCE?new ShbusCmd.SBCommand.Builder():(new ShbusCmd.SBCommand.Builder()).mergeFrom(this);
        }

        protected ShbusCmd.SBCommand.Builder newBuilderForType(BuilderParent parent) {
            ShbusCmd.SBCommand.Builder builder = new ShbusCmd.SBCommand.Builder(parent);
            return builder;
        }

        public static ShbusCmd.SBCommand getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<ShbusCmd.SBCommand> parser() {
            return PARSER;
        }

        public Parser<ShbusCmd.SBCommand> getParserForType() {
            return PARSER;
        }

        public ShbusCmd.SBCommand getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<ShbusCmd.SBCommand.Builder> implements ShbusCmd.SBCommandOrBuilder {
            private int bitField0_;
            private int operation_;
            private ShbusCmd.SBDLSleepData sleepData_;
            private SingleFieldBuilderV3<ShbusCmd.SBDLSleepData, ShbusCmd.SBDLSleepData.Builder, ShbusCmd.SBDLSleepDataOrBuilder> sleepDataBuilder_;
            private ShbusCmd.SBUserInfo userInfo_;
            private SingleFieldBuilderV3<ShbusCmd.SBUserInfo, ShbusCmd.SBUserInfo.Builder, ShbusCmd.SBUserInfoOrBuilder> userInfoBuilder_;

            public static final Descriptors.Descriptor getDescriptor() {
                return ShbusCmd.internal_static_SBCommand_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return ShbusCmd.internal_static_SBCommand_fieldAccessorTable.ensureFieldAccessorsInitialized(ShbusCmd.SBCommand.class, ShbusCmd.SBCommand.Builder.class);
            }

            private Builder() {
                this.operation_ = 0;
                this.sleepData_ = null;
                this.userInfo_ = null;
                this.maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                this.operation_ = 0;
                this.sleepData_ = null;
                this.userInfo_ = null;
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if(ShbusCmd.SBCommand.alwaysUseFieldBuilders) {
                    this.getSleepDataFieldBuilder();
                    this.getUserInfoFieldBuilder();
                }

            }

            public ShbusCmd.SBCommand.Builder clear() {
                super.clear();
                this.operation_ = 0;
                this.bitField0_ &= -2;
                if(this.sleepDataBuilder_ == null) {
                    this.sleepData_ = null;
                } else {
                    this.sleepDataBuilder_.clear();
                }

                this.bitField0_ &= -3;
                if(this.userInfoBuilder_ == null) {
                    this.userInfo_ = null;
                } else {
                    this.userInfoBuilder_.clear();
                }

                this.bitField0_ &= -5;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return ShbusCmd.internal_static_SBCommand_descriptor;
            }

            public ShbusCmd.SBCommand getDefaultInstanceForType() {
                return ShbusCmd.SBCommand.getDefaultInstance();
            }

            public ShbusCmd.SBCommand build() {
                ShbusCmd.SBCommand result = this.buildPartial();
                if(!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public ShbusCmd.SBCommand buildPartial() {
                ShbusCmd.SBCommand result = new ShbusCmd.SBCommand(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if((from_bitField0_ & 1) == 1) {
                    to_bitField0_ |= 1;
                }

                result.operation_ = this.operation_;
                if((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }

                if(this.sleepDataBuilder_ == null) {
                    result.sleepData_ = this.sleepData_;
                } else {
                    result.sleepData_ = (ShbusCmd.SBDLSleepData)this.sleepDataBuilder_.build();
                }

                if((from_bitField0_ & 4) == 4) {
                    to_bitField0_ |= 4;
                }

                if(this.userInfoBuilder_ == null) {
                    result.userInfo_ = this.userInfo_;
                } else {
                    result.userInfo_ = (ShbusCmd.SBUserInfo)this.userInfoBuilder_.build();
                }

                result.bitField0_ = to_bitField0_;
                this.onBuilt();
                return result;
            }

            public ShbusCmd.SBCommand.Builder clone() {
                return (ShbusCmd.SBCommand.Builder)super.clone();
            }

            public ShbusCmd.SBCommand.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (ShbusCmd.SBCommand.Builder)super.setField(field, value);
            }

            public ShbusCmd.SBCommand.Builder clearField(Descriptors.FieldDescriptor field) {
                return (ShbusCmd.SBCommand.Builder)super.clearField(field);
            }

            public ShbusCmd.SBCommand.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (ShbusCmd.SBCommand.Builder)super.clearOneof(oneof);
            }

            public ShbusCmd.SBCommand.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (ShbusCmd.SBCommand.Builder)super.setRepeatedField(field, index, value);
            }

            public ShbusCmd.SBCommand.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (ShbusCmd.SBCommand.Builder)super.addRepeatedField(field, value);
            }

            public ShbusCmd.SBCommand.Builder mergeFrom(Message other) {
                if(other instanceof ShbusCmd.SBCommand) {
                    return this.mergeFrom((ShbusCmd.SBCommand)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public ShbusCmd.SBCommand.Builder mergeFrom(ShbusCmd.SBCommand other) {
                if(other == ShbusCmd.SBCommand.getDefaultInstance()) {
                    return this;
                } else {
                    if(other.hasOperation()) {
                        this.setOperation(other.getOperation());
                    }

                    if(other.hasSleepData()) {
                        this.mergeSleepData(other.getSleepData());
                    }

                    if(other.hasUserInfo()) {
                        this.mergeUserInfo(other.getUserInfo());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                if(!this.hasOperation()) {
                    return false;
                } else if(this.hasSleepData() && !this.getSleepData().isInitialized()) {
                    return false;
                } else if(this.hasUserInfo() && !this.getUserInfo().isInitialized()) {
                    return false;
                } else {
                    return true;
                }
            }

            public ShbusCmd.SBCommand.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                ShbusCmd.SBCommand parsedMessage = null;

                try {
                    parsedMessage = (ShbusCmd.SBCommand)ShbusCmd.SBCommand.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (ShbusCmd.SBCommand)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if(parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean hasOperation() {
                return (this.bitField0_ & 1) == 1;
            }

            public ShbusCmd.SBOperation getOperation() {
                ShbusCmd.SBOperation result = ShbusCmd.SBOperation.valueOf(this.operation_);
                return result == null?ShbusCmd.SBOperation.Read:result;
            }

            public ShbusCmd.SBCommand.Builder setOperation(ShbusCmd.SBOperation value) {
                if(value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 1;
                    this.operation_ = value.getNumber();
                    this.onChanged();
                    return this;
                }
            }

            public ShbusCmd.SBCommand.Builder clearOperation() {
                this.bitField0_ &= -2;
                this.operation_ = 0;
                this.onChanged();
                return this;
            }

            public boolean hasSleepData() {
                return (this.bitField0_ & 2) == 2;
            }

            public ShbusCmd.SBDLSleepData getSleepData() {
                return this.sleepDataBuilder_ == null?(this.sleepData_ == null?ShbusCmd.SBDLSleepData.getDefaultInstance():this.sleepData_):(ShbusCmd.SBDLSleepData)this.sleepDataBuilder_.getMessage();
            }

            public ShbusCmd.SBCommand.Builder setSleepData(ShbusCmd.SBDLSleepData value) {
                if(this.sleepDataBuilder_ == null) {
                    if(value == null) {
                        throw new NullPointerException();
                    }

                    this.sleepData_ = value;
                    this.onChanged();
                } else {
                    this.sleepDataBuilder_.setMessage(value);
                }

                this.bitField0_ |= 2;
                return this;
            }

            public ShbusCmd.SBCommand.Builder setSleepData(ShbusCmd.SBDLSleepData.Builder builderForValue) {
                if(this.sleepDataBuilder_ == null) {
                    this.sleepData_ = builderForValue.build();
                    this.onChanged();
                } else {
                    this.sleepDataBuilder_.setMessage(builderForValue.build());
                }

                this.bitField0_ |= 2;
                return this;
            }

            public ShbusCmd.SBCommand.Builder mergeSleepData(ShbusCmd.SBDLSleepData value) {
                if(this.sleepDataBuilder_ == null) {
                    if((this.bitField0_ & 2) == 2 && this.sleepData_ != null && this.sleepData_ != ShbusCmd.SBDLSleepData.getDefaultInstance()) {
                        this.sleepData_ = ShbusCmd.SBDLSleepData.newBuilder(this.sleepData_).mergeFrom(value).buildPartial();
                    } else {
                        this.sleepData_ = value;
                    }

                    this.onChanged();
                } else {
                    this.sleepDataBuilder_.mergeFrom(value);
                }

                this.bitField0_ |= 2;
                return this;
            }

            public ShbusCmd.SBCommand.Builder clearSleepData() {
                if(this.sleepDataBuilder_ == null) {
                    this.sleepData_ = null;
                    this.onChanged();
                } else {
                    this.sleepDataBuilder_.clear();
                }

                this.bitField0_ &= -3;
                return this;
            }

            public ShbusCmd.SBDLSleepData.Builder getSleepDataBuilder() {
                this.bitField0_ |= 2;
                this.onChanged();
                return (ShbusCmd.SBDLSleepData.Builder)this.getSleepDataFieldBuilder().getBuilder();
            }

            public ShbusCmd.SBDLSleepDataOrBuilder getSleepDataOrBuilder() {
                return this.sleepDataBuilder_ != null?(ShbusCmd.SBDLSleepDataOrBuilder)this.sleepDataBuilder_.getMessageOrBuilder():(this.sleepData_ == null?ShbusCmd.SBDLSleepData.getDefaultInstance():this.sleepData_);
            }

            private SingleFieldBuilderV3<ShbusCmd.SBDLSleepData, ShbusCmd.SBDLSleepData.Builder, ShbusCmd.SBDLSleepDataOrBuilder> getSleepDataFieldBuilder() {
                if(this.sleepDataBuilder_ == null) {
                    this.sleepDataBuilder_ = new SingleFieldBuilderV3(this.getSleepData(), this.getParentForChildren(), this.isClean());
                    this.sleepData_ = null;
                }

                return this.sleepDataBuilder_;
            }

            public boolean hasUserInfo() {
                return (this.bitField0_ & 4) == 4;
            }

            public ShbusCmd.SBUserInfo getUserInfo() {
                return this.userInfoBuilder_ == null?(this.userInfo_ == null?ShbusCmd.SBUserInfo.getDefaultInstance():this.userInfo_):(ShbusCmd.SBUserInfo)this.userInfoBuilder_.getMessage();
            }

            public ShbusCmd.SBCommand.Builder setUserInfo(ShbusCmd.SBUserInfo value) {
                if(this.userInfoBuilder_ == null) {
                    if(value == null) {
                        throw new NullPointerException();
                    }

                    this.userInfo_ = value;
                    this.onChanged();
                } else {
                    this.userInfoBuilder_.setMessage(value);
                }

                this.bitField0_ |= 4;
                return this;
            }

            public ShbusCmd.SBCommand.Builder setUserInfo(ShbusCmd.SBUserInfo.Builder builderForValue) {
                if(this.userInfoBuilder_ == null) {
                    this.userInfo_ = builderForValue.build();
                    this.onChanged();
                } else {
                    this.userInfoBuilder_.setMessage(builderForValue.build());
                }

                this.bitField0_ |= 4;
                return this;
            }

            public ShbusCmd.SBCommand.Builder mergeUserInfo(ShbusCmd.SBUserInfo value) {
                if(this.userInfoBuilder_ == null) {
                    if((this.bitField0_ & 4) == 4 && this.userInfo_ != null && this.userInfo_ != ShbusCmd.SBUserInfo.getDefaultInstance()) {
                        this.userInfo_ = ShbusCmd.SBUserInfo.newBuilder(this.userInfo_).mergeFrom(value).buildPartial();
                    } else {
                        this.userInfo_ = value;
                    }

                    this.onChanged();
                } else {
                    this.userInfoBuilder_.mergeFrom(value);
                }

                this.bitField0_ |= 4;
                return this;
            }

            public ShbusCmd.SBCommand.Builder clearUserInfo() {
                if(this.userInfoBuilder_ == null) {
                    this.userInfo_ = null;
                    this.onChanged();
                } else {
                    this.userInfoBuilder_.clear();
                }

                this.bitField0_ &= -5;
                return this;
            }

            public ShbusCmd.SBUserInfo.Builder getUserInfoBuilder() {
                this.bitField0_ |= 4;
                this.onChanged();
                return (ShbusCmd.SBUserInfo.Builder)this.getUserInfoFieldBuilder().getBuilder();
            }

            public ShbusCmd.SBUserInfoOrBuilder getUserInfoOrBuilder() {
                return this.userInfoBuilder_ != null?(ShbusCmd.SBUserInfoOrBuilder)this.userInfoBuilder_.getMessageOrBuilder():(this.userInfo_ == null?ShbusCmd.SBUserInfo.getDefaultInstance():this.userInfo_);
            }

            private SingleFieldBuilderV3<ShbusCmd.SBUserInfo, ShbusCmd.SBUserInfo.Builder, ShbusCmd.SBUserInfoOrBuilder> getUserInfoFieldBuilder() {
                if(this.userInfoBuilder_ == null) {
                    this.userInfoBuilder_ = new SingleFieldBuilderV3(this.getUserInfo(), this.getParentForChildren(), this.isClean());
                    this.userInfo_ = null;
                }

                return this.userInfoBuilder_;
            }

            public final ShbusCmd.SBCommand.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (ShbusCmd.SBCommand.Builder)super.setUnknownFields(unknownFields);
            }

            public final ShbusCmd.SBCommand.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (ShbusCmd.SBCommand.Builder)super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public interface SBCommandOrBuilder extends MessageOrBuilder {
        boolean hasOperation();

        ShbusCmd.SBOperation getOperation();

        boolean hasSleepData();

        ShbusCmd.SBDLSleepData getSleepData();

        ShbusCmd.SBDLSleepDataOrBuilder getSleepDataOrBuilder();

        boolean hasUserInfo();

        ShbusCmd.SBUserInfo getUserInfo();

        ShbusCmd.SBUserInfoOrBuilder getUserInfoOrBuilder();
    }

    public static final class SBUserInfo extends GeneratedMessageV3 implements ShbusCmd.SBUserInfoOrBuilder {
        private int bitField0_;
        public static final int NAME_FIELD_NUMBER = 1;
        private volatile Object name_;
        public static final int ID_FIELD_NUMBER = 2;
        private volatile Object id_;
        public static final int CARD_FIELD_NUMBER = 3;
        private volatile Object card_;
        private byte memoizedIsInitialized;
        private static final long serialVersionUID = 0L;
        private static final ShbusCmd.SBUserInfo DEFAULT_INSTANCE = new ShbusCmd.SBUserInfo();
        @Deprecated
        public static final Parser<ShbusCmd.SBUserInfo> PARSER = new AbstractParser<ShbusCmd.SBUserInfo>() {
            public ShbusCmd.SBUserInfo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new ShbusCmd.SBUserInfo(input, extensionRegistry);
            }
        };

        private SBUserInfo(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private SBUserInfo() {
            this.memoizedIsInitialized = -1;
            this.name_ = "";
            this.id_ = "";
            this.card_ = "";
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private SBUserInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while(!done) {
                    int tag;
                    ByteString bs;
                    switch(tag = input.readTag()) {
                        case 0:
                            done = true;
                            break;
                        case 10:
                            bs = input.readBytes();
                            this.bitField0_ |= 1;
                            this.name_ = bs;
                            break;
                        case 18:
                            bs = input.readBytes();
                            this.bitField0_ |= 2;
                            this.id_ = bs;
                            break;
                        case 26:
                            bs = input.readBytes();
                            this.bitField0_ |= 4;
                            this.card_ = bs;
                            break;
                        default:
                            if(!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return ShbusCmd.internal_static_SBUserInfo_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ShbusCmd.internal_static_SBUserInfo_fieldAccessorTable.ensureFieldAccessorsInitialized(ShbusCmd.SBUserInfo.class, ShbusCmd.SBUserInfo.Builder.class);
        }

        public boolean hasName() {
            return (this.bitField0_ & 1) == 1;
        }

        public String getName() {
            Object ref = this.name_;
            if(ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                if(bs.isValidUtf8()) {
                    this.name_ = s;
                }

                return s;
            }
        }

        public ByteString getNameBytes() {
            Object ref = this.name_;
            if(ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.name_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public boolean hasId() {
            return (this.bitField0_ & 2) == 2;
        }

        public String getId() {
            Object ref = this.id_;
            if(ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                if(bs.isValidUtf8()) {
                    this.id_ = s;
                }

                return s;
            }
        }

        public ByteString getIdBytes() {
            Object ref = this.id_;
            if(ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.id_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public boolean hasCard() {
            return (this.bitField0_ & 4) == 4;
        }

        public String getCard() {
            Object ref = this.card_;
            if(ref instanceof String) {
                return (String)ref;
            } else {
                ByteString bs = (ByteString)ref;
                String s = bs.toStringUtf8();
                if(bs.isValidUtf8()) {
                    this.card_ = s;
                }

                return s;
            }
        }

        public ByteString getCardBytes() {
            Object ref = this.card_;
            if(ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String)ref);
                this.card_ = b;
                return b;
            } else {
                return (ByteString)ref;
            }
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if(isInitialized == 1) {
                return true;
            } else if(isInitialized == 0) {
                return false;
            } else if(!this.hasName()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if(!this.hasId()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if(!this.hasCard()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if((this.bitField0_ & 1) == 1) {
                GeneratedMessageV3.writeString(output, 1, this.name_);
            }

            if((this.bitField0_ & 2) == 2) {
                GeneratedMessageV3.writeString(output, 2, this.id_);
            }

            if((this.bitField0_ & 4) == 4) {
                GeneratedMessageV3.writeString(output, 3, this.card_);
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if(size != -1) {
                return size;
            } else {
                size = 0;
                if((this.bitField0_ & 1) == 1) {
                    size += GeneratedMessageV3.computeStringSize(1, this.name_);
                }

                if((this.bitField0_ & 2) == 2) {
                    size += GeneratedMessageV3.computeStringSize(2, this.id_);
                }

                if((this.bitField0_ & 4) == 4) {
                    size += GeneratedMessageV3.computeStringSize(3, this.card_);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(final Object obj) {
            if(obj == this) {
                return true;
            } else if(!(obj instanceof ShbusCmd.SBUserInfo)) {
                return super.equals(obj);
            } else {
                ShbusCmd.SBUserInfo other = (ShbusCmd.SBUserInfo)obj;
                boolean result = true;
                result = result && this.hasName() == other.hasName();
                if(this.hasName()) {
                    result = result && this.getName().equals(other.getName());
                }

                result = result && this.hasId() == other.hasId();
                if(this.hasId()) {
                    result = result && this.getId().equals(other.getId());
                }

                result = result && this.hasCard() == other.hasCard();
                if(this.hasCard()) {
                    result = result && this.getCard().equals(other.getCard());
                }

                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if(this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 779;
                hash += this.getDescriptorForType().hashCode();
                if(this.hasName()) {
                    hash = hash * 37 + 1;
                    hash = hash * 53 + this.getName().hashCode();
                }

                if(this.hasId()) {
                    hash = hash * 37 + 2;
                    hash = hash * 53 + this.getId().hashCode();
                }

                if(this.hasCard()) {
                    hash = hash * 37 + 3;
                    hash = hash * 53 + this.getCard().hashCode();
                }

                hash = hash * 29 + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static ShbusCmd.SBUserInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBUserInfo)PARSER.parseFrom(data);
        }

        public static ShbusCmd.SBUserInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBUserInfo)PARSER.parseFrom(data, extensionRegistry);
        }

        public static ShbusCmd.SBUserInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBUserInfo)PARSER.parseFrom(data);
        }

        public static ShbusCmd.SBUserInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBUserInfo)PARSER.parseFrom(data, extensionRegistry);
        }

        public static ShbusCmd.SBUserInfo parseFrom(InputStream input) throws IOException {
            return (ShbusCmd.SBUserInfo)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static ShbusCmd.SBUserInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ShbusCmd.SBUserInfo)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static ShbusCmd.SBUserInfo parseDelimitedFrom(InputStream input) throws IOException {
            return (ShbusCmd.SBUserInfo)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static ShbusCmd.SBUserInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ShbusCmd.SBUserInfo)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static ShbusCmd.SBUserInfo parseFrom(CodedInputStream input) throws IOException {
            return (ShbusCmd.SBUserInfo)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static ShbusCmd.SBUserInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ShbusCmd.SBUserInfo)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public ShbusCmd.SBUserInfo.Builder newBuilderForType() {
            return newBuilder();
        }

        public static ShbusCmd.SBUserInfo.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static ShbusCmd.SBUserInfo.Builder newBuilder(ShbusCmd.SBUserInfo prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public ShbusCmd.SBUserInfo.Builder toBuilder() {
            return this == DEFAULT_INSTANCE?new ShbusCmd.SBUserInfo.Builder():(new ShbusCmd.SBUserInfo.Builder()).mergeFrom(this);
        }

        protected ShbusCmd.SBUserInfo.Builder newBuilderForType(BuilderParent parent) {
            ShbusCmd.SBUserInfo.Builder builder = new ShbusCmd.SBUserInfo.Builder(parent);
            return builder;
        }

        public static ShbusCmd.SBUserInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<ShbusCmd.SBUserInfo> parser() {
            return PARSER;
        }

        public Parser<ShbusCmd.SBUserInfo> getParserForType() {
            return PARSER;
        }

        public ShbusCmd.SBUserInfo getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<ShbusCmd.SBUserInfo.Builder> implements ShbusCmd.SBUserInfoOrBuilder {
            private int bitField0_;
            private Object name_ = "";
            private Object id_ = "";
            private Object card_ = "";

            public static final Descriptors.Descriptor getDescriptor() {
                return ShbusCmd.internal_static_SBUserInfo_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return ShbusCmd.internal_static_SBUserInfo_fieldAccessorTable.ensureFieldAccessorsInitialized(ShbusCmd.SBUserInfo.class, ShbusCmd.SBUserInfo.Builder.class);
            }

            private Builder() {
                this.maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if(ShbusCmd.SBUserInfo.alwaysUseFieldBuilders) {
                    ;
                }

            }

            public ShbusCmd.SBUserInfo.Builder clear() {
                super.clear();
                this.name_ = "";
                this.bitField0_ &= -2;
                this.id_ = "";
                this.bitField0_ &= -3;
                this.card_ = "";
                this.bitField0_ &= -5;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return ShbusCmd.internal_static_SBUserInfo_descriptor;
            }

            public ShbusCmd.SBUserInfo getDefaultInstanceForType() {
                return ShbusCmd.SBUserInfo.getDefaultInstance();
            }

            public ShbusCmd.SBUserInfo build() {
                ShbusCmd.SBUserInfo result = this.buildPartial();
                if(!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public ShbusCmd.SBUserInfo buildPartial() {
                ShbusCmd.SBUserInfo result = new ShbusCmd.SBUserInfo(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if((from_bitField0_ & 1) == 1) {
                    to_bitField0_ |= 1;
                }

                result.name_ = this.name_;
                if((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }

                result.id_ = this.id_;
                if((from_bitField0_ & 4) == 4) {
                    to_bitField0_ |= 4;
                }

                result.card_ = this.card_;
                result.bitField0_ = to_bitField0_;
                this.onBuilt();
                return result;
            }

            public ShbusCmd.SBUserInfo.Builder clone() {
                return (ShbusCmd.SBUserInfo.Builder)super.clone();
            }

            public ShbusCmd.SBUserInfo.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (ShbusCmd.SBUserInfo.Builder)super.setField(field, value);
            }

            public ShbusCmd.SBUserInfo.Builder clearField(Descriptors.FieldDescriptor field) {
                return (ShbusCmd.SBUserInfo.Builder)super.clearField(field);
            }

            public ShbusCmd.SBUserInfo.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (ShbusCmd.SBUserInfo.Builder)super.clearOneof(oneof);
            }

            public ShbusCmd.SBUserInfo.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (ShbusCmd.SBUserInfo.Builder)super.setRepeatedField(field, index, value);
            }

            public ShbusCmd.SBUserInfo.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (ShbusCmd.SBUserInfo.Builder)super.addRepeatedField(field, value);
            }

            public ShbusCmd.SBUserInfo.Builder mergeFrom(Message other) {
                if(other instanceof ShbusCmd.SBUserInfo) {
                    return this.mergeFrom((ShbusCmd.SBUserInfo)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public ShbusCmd.SBUserInfo.Builder mergeFrom(ShbusCmd.SBUserInfo other) {
                if(other == ShbusCmd.SBUserInfo.getDefaultInstance()) {
                    return this;
                } else {
                    if(other.hasName()) {
                        this.bitField0_ |= 1;
                        this.name_ = other.name_;
                        this.onChanged();
                    }

                    if(other.hasId()) {
                        this.bitField0_ |= 2;
                        this.id_ = other.id_;
                        this.onChanged();
                    }

                    if(other.hasCard()) {
                        this.bitField0_ |= 4;
                        this.card_ = other.card_;
                        this.onChanged();
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                if(!this.hasName()) {
                    return false;
                } else if(!this.hasId()) {
                    return false;
                } else if(!this.hasCard()) {
                    return false;
                } else {
                    return true;
                }
            }

            public ShbusCmd.SBUserInfo.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                ShbusCmd.SBUserInfo parsedMessage = null;

                try {
                    parsedMessage = (ShbusCmd.SBUserInfo)ShbusCmd.SBUserInfo.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (ShbusCmd.SBUserInfo)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if(parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean hasName() {
                return (this.bitField0_ & 1) == 1;
            }

            public String getName() {
                Object ref = this.name_;
                if(!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if(bs.isValidUtf8()) {
                        this.name_ = s;
                    }

                    return s;
                } else {
                    return (String)ref;
                }
            }

            public ByteString getNameBytes() {
                Object ref = this.name_;
                if(ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.name_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public ShbusCmd.SBUserInfo.Builder setName(String value) {
                if(value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 1;
                    this.name_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public ShbusCmd.SBUserInfo.Builder clearName() {
                this.bitField0_ &= -2;
                this.name_ = ShbusCmd.SBUserInfo.getDefaultInstance().getName();
                this.onChanged();
                return this;
            }

            public ShbusCmd.SBUserInfo.Builder setNameBytes(ByteString value) {
                if(value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 1;
                    this.name_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public boolean hasId() {
                return (this.bitField0_ & 2) == 2;
            }

            public String getId() {
                Object ref = this.id_;
                if(!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if(bs.isValidUtf8()) {
                        this.id_ = s;
                    }

                    return s;
                } else {
                    return (String)ref;
                }
            }

            public ByteString getIdBytes() {
                Object ref = this.id_;
                if(ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.id_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public ShbusCmd.SBUserInfo.Builder setId(String value) {
                if(value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 2;
                    this.id_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public ShbusCmd.SBUserInfo.Builder clearId() {
                this.bitField0_ &= -3;
                this.id_ = ShbusCmd.SBUserInfo.getDefaultInstance().getId();
                this.onChanged();
                return this;
            }

            public ShbusCmd.SBUserInfo.Builder setIdBytes(ByteString value) {
                if(value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 2;
                    this.id_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public boolean hasCard() {
                return (this.bitField0_ & 4) == 4;
            }

            public String getCard() {
                Object ref = this.card_;
                if(!(ref instanceof String)) {
                    ByteString bs = (ByteString)ref;
                    String s = bs.toStringUtf8();
                    if(bs.isValidUtf8()) {
                        this.card_ = s;
                    }

                    return s;
                } else {
                    return (String)ref;
                }
            }

            public ByteString getCardBytes() {
                Object ref = this.card_;
                if(ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String)ref);
                    this.card_ = b;
                    return b;
                } else {
                    return (ByteString)ref;
                }
            }

            public ShbusCmd.SBUserInfo.Builder setCard(String value) {
                if(value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 4;
                    this.card_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public ShbusCmd.SBUserInfo.Builder clearCard() {
                this.bitField0_ &= -5;
                this.card_ = ShbusCmd.SBUserInfo.getDefaultInstance().getCard();
                this.onChanged();
                return this;
            }

            public ShbusCmd.SBUserInfo.Builder setCardBytes(ByteString value) {
                if(value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 4;
                    this.card_ = value;
                    this.onChanged();
                    return this;
                }
            }

            public final ShbusCmd.SBUserInfo.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (ShbusCmd.SBUserInfo.Builder)super.setUnknownFields(unknownFields);
            }

            public final ShbusCmd.SBUserInfo.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (ShbusCmd.SBUserInfo.Builder)super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public interface SBUserInfoOrBuilder extends MessageOrBuilder {
        boolean hasName();

        String getName();

        ByteString getNameBytes();

        boolean hasId();

        String getId();

        ByteString getIdBytes();

        boolean hasCard();

        String getCard();

        ByteString getCardBytes();
    }

    public static final class SBUPSleepData extends GeneratedMessageV3 implements ShbusCmd.SBUPSleepDataOrBuilder {
        private int bitField0_;
        public static final int TIME_FIELD_NUMBER = 1;
        private RealtimeData.RtTime time_;
        private byte memoizedIsInitialized;
        private static final long serialVersionUID = 0L;
        private static final ShbusCmd.SBUPSleepData DEFAULT_INSTANCE = new ShbusCmd.SBUPSleepData();
        @Deprecated
        public static final Parser<ShbusCmd.SBUPSleepData> PARSER = new AbstractParser<ShbusCmd.SBUPSleepData>() {
            public ShbusCmd.SBUPSleepData parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new ShbusCmd.SBUPSleepData(input, extensionRegistry);
            }
        };

        private SBUPSleepData(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private SBUPSleepData() {
            this.memoizedIsInitialized = -1;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private SBUPSleepData(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while(!done) {
                    int tag;
                    RealtimeData.RtTime.Builder subBuilder0;
                    switch(tag = input.readTag()) {
                        case 0:
                            done = true;
                            break;
                        case 10:
                            subBuilder0 = null;
                            if((this.bitField0_ & 1) == 1) {
                                subBuilder0 = this.time_.toBuilder();
                            }

                            this.time_ = (RealtimeData.RtTime)input.readMessage(RealtimeData.RtTime.PARSER, extensionRegistry);
                            if(subBuilder0 != null) {
                                subBuilder0.mergeFrom(this.time_);
                                this.time_ = subBuilder0.buildPartial();
                            }

                            this.bitField0_ |= 1;
                            break;
                        default:
                            if(!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return ShbusCmd.internal_static_SBUPSleepData_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ShbusCmd.internal_static_SBUPSleepData_fieldAccessorTable.ensureFieldAccessorsInitialized(ShbusCmd.SBUPSleepData.class, ShbusCmd.SBUPSleepData.Builder.class);
        }

        public boolean hasTime() {
            return (this.bitField0_ & 1) == 1;
        }

        public RealtimeData.RtTime getTime() {
            return this.time_ == null?RealtimeData.RtTime.getDefaultInstance():this.time_;
        }

        public RealtimeData.RtTimeOrBuilder getTimeOrBuilder() {
            return this.time_ == null?RealtimeData.RtTime.getDefaultInstance():this.time_;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if(isInitialized == 1) {
                return true;
            } else if(isInitialized == 0) {
                return false;
            } else if(!this.hasTime()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if(!this.getTime().isInitialized()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if((this.bitField0_ & 1) == 1) {
                output.writeMessage(1, this.getTime());
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if(size != -1) {
                return size;
            } else {
                size = 0;
                if((this.bitField0_ & 1) == 1) {
                    size += CodedOutputStream.computeMessageSize(1, this.getTime());
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(final Object obj) {
            if(obj == this) {
                return true;
            } else if(!(obj instanceof ShbusCmd.SBUPSleepData)) {
                return super.equals(obj);
            } else {
                ShbusCmd.SBUPSleepData other = (ShbusCmd.SBUPSleepData)obj;
                boolean result = true;
                result = result && this.hasTime() == other.hasTime();
                if(this.hasTime()) {
                    result = result && this.getTime().equals(other.getTime());
                }

                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if(this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 779;
                hash += this.getDescriptorForType().hashCode();
                if(this.hasTime()) {
                    hash = hash * 37 + 1;
                    hash = hash * 53 + this.getTime().hashCode();
                }

                hash = hash * 29 + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static ShbusCmd.SBUPSleepData parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBUPSleepData)PARSER.parseFrom(data);
        }

        public static ShbusCmd.SBUPSleepData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBUPSleepData)PARSER.parseFrom(data, extensionRegistry);
        }

        public static ShbusCmd.SBUPSleepData parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBUPSleepData)PARSER.parseFrom(data);
        }

        public static ShbusCmd.SBUPSleepData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBUPSleepData)PARSER.parseFrom(data, extensionRegistry);
        }

        public static ShbusCmd.SBUPSleepData parseFrom(InputStream input) throws IOException {
            return (ShbusCmd.SBUPSleepData)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static ShbusCmd.SBUPSleepData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ShbusCmd.SBUPSleepData)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static ShbusCmd.SBUPSleepData parseDelimitedFrom(InputStream input) throws IOException {
            return (ShbusCmd.SBUPSleepData)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static ShbusCmd.SBUPSleepData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ShbusCmd.SBUPSleepData)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static ShbusCmd.SBUPSleepData parseFrom(CodedInputStream input) throws IOException {
            return (ShbusCmd.SBUPSleepData)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static ShbusCmd.SBUPSleepData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ShbusCmd.SBUPSleepData)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public ShbusCmd.SBUPSleepData.Builder newBuilderForType() {
            return newBuilder();
        }

        public static ShbusCmd.SBUPSleepData.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static ShbusCmd.SBUPSleepData.Builder newBuilder(ShbusCmd.SBUPSleepData prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public ShbusCmd.SBUPSleepData.Builder toBuilder() {
            return this == DEFAULT_INSTANCE?new ShbusCmd.SBUPSleepData.Builder():(new ShbusCmd.SBUPSleepData.Builder()).mergeFrom(this);
        }

        protected ShbusCmd.SBUPSleepData.Builder newBuilderForType(BuilderParent parent) {
            ShbusCmd.SBUPSleepData.Builder builder = new ShbusCmd.SBUPSleepData.Builder(parent);
            return builder;
        }

        public static ShbusCmd.SBUPSleepData getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<ShbusCmd.SBUPSleepData> parser() {
            return PARSER;
        }

        public Parser<ShbusCmd.SBUPSleepData> getParserForType() {
            return PARSER;
        }

        public ShbusCmd.SBUPSleepData getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<ShbusCmd.SBUPSleepData.Builder> implements ShbusCmd.SBUPSleepDataOrBuilder {
            private int bitField0_;
            private RealtimeData.RtTime time_;
            private SingleFieldBuilderV3<RealtimeData.RtTime, RealtimeData.RtTime.Builder, RealtimeData.RtTimeOrBuilder> timeBuilder_;

            public static final Descriptors.Descriptor getDescriptor() {
                return ShbusCmd.internal_static_SBUPSleepData_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return ShbusCmd.internal_static_SBUPSleepData_fieldAccessorTable.ensureFieldAccessorsInitialized(ShbusCmd.SBUPSleepData.class, ShbusCmd.SBUPSleepData.Builder.class);
            }

            private Builder() {
                this.time_ = null;
                this.maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                this.time_ = null;
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if(ShbusCmd.SBUPSleepData.alwaysUseFieldBuilders) {
                    this.getTimeFieldBuilder();
                }

            }

            public ShbusCmd.SBUPSleepData.Builder clear() {
                super.clear();
                if(this.timeBuilder_ == null) {
                    this.time_ = null;
                } else {
                    this.timeBuilder_.clear();
                }

                this.bitField0_ &= -2;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return ShbusCmd.internal_static_SBUPSleepData_descriptor;
            }

            public ShbusCmd.SBUPSleepData getDefaultInstanceForType() {
                return ShbusCmd.SBUPSleepData.getDefaultInstance();
            }

            public ShbusCmd.SBUPSleepData build() {
                ShbusCmd.SBUPSleepData result = this.buildPartial();
                if(!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public ShbusCmd.SBUPSleepData buildPartial() {
                ShbusCmd.SBUPSleepData result = new ShbusCmd.SBUPSleepData(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if((from_bitField0_ & 1) == 1) {
                    to_bitField0_ |= 1;
                }

                if(this.timeBuilder_ == null) {
                    result.time_ = this.time_;
                } else {
                    result.time_ = (RealtimeData.RtTime)this.timeBuilder_.build();
                }

                result.bitField0_ = to_bitField0_;
                this.onBuilt();
                return result;
            }

            public ShbusCmd.SBUPSleepData.Builder clone() {
                return (ShbusCmd.SBUPSleepData.Builder)super.clone();
            }

            public ShbusCmd.SBUPSleepData.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (ShbusCmd.SBUPSleepData.Builder)super.setField(field, value);
            }

            public ShbusCmd.SBUPSleepData.Builder clearField(Descriptors.FieldDescriptor field) {
                return (ShbusCmd.SBUPSleepData.Builder)super.clearField(field);
            }

            public ShbusCmd.SBUPSleepData.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (ShbusCmd.SBUPSleepData.Builder)super.clearOneof(oneof);
            }

            public ShbusCmd.SBUPSleepData.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (ShbusCmd.SBUPSleepData.Builder)super.setRepeatedField(field, index, value);
            }

            public ShbusCmd.SBUPSleepData.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (ShbusCmd.SBUPSleepData.Builder)super.addRepeatedField(field, value);
            }

            public ShbusCmd.SBUPSleepData.Builder mergeFrom(Message other) {
                if(other instanceof ShbusCmd.SBUPSleepData) {
                    return this.mergeFrom((ShbusCmd.SBUPSleepData)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public ShbusCmd.SBUPSleepData.Builder mergeFrom(ShbusCmd.SBUPSleepData other) {
                if(other == ShbusCmd.SBUPSleepData.getDefaultInstance()) {
                    return this;
                } else {
                    if(other.hasTime()) {
                        this.mergeTime(other.getTime());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                if(!this.hasTime()) {
                    return false;
                } else if(!this.getTime().isInitialized()) {
                    return false;
                } else {
                    return true;
                }
            }

            public ShbusCmd.SBUPSleepData.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                ShbusCmd.SBUPSleepData parsedMessage = null;

                try {
                    parsedMessage = (ShbusCmd.SBUPSleepData)ShbusCmd.SBUPSleepData.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (ShbusCmd.SBUPSleepData)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if(parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean hasTime() {
                return (this.bitField0_ & 1) == 1;
            }

            public RealtimeData.RtTime getTime() {
                return this.timeBuilder_ == null?(this.time_ == null?RealtimeData.RtTime.getDefaultInstance():this.time_):(RealtimeData.RtTime)this.timeBuilder_.getMessage();
            }

            public ShbusCmd.SBUPSleepData.Builder setTime(RealtimeData.RtTime value) {
                if(this.timeBuilder_ == null) {
                    if(value == null) {
                        throw new NullPointerException();
                    }

                    this.time_ = value;
                    this.onChanged();
                } else {
                    this.timeBuilder_.setMessage(value);
                }

                this.bitField0_ |= 1;
                return this;
            }

            public ShbusCmd.SBUPSleepData.Builder setTime(RealtimeData.RtTime.Builder builderForValue) {
                if(this.timeBuilder_ == null) {
                    this.time_ = builderForValue.build();
                    this.onChanged();
                } else {
                    this.timeBuilder_.setMessage(builderForValue.build());
                }

                this.bitField0_ |= 1;
                return this;
            }

            public ShbusCmd.SBUPSleepData.Builder mergeTime(RealtimeData.RtTime value) {
                if(this.timeBuilder_ == null) {
                    if((this.bitField0_ & 1) == 1 && this.time_ != null && this.time_ != RealtimeData.RtTime.getDefaultInstance()) {
                        this.time_ = RealtimeData.RtTime.newBuilder(this.time_).mergeFrom(value).buildPartial();
                    } else {
                        this.time_ = value;
                    }

                    this.onChanged();
                } else {
                    this.timeBuilder_.mergeFrom(value);
                }

                this.bitField0_ |= 1;
                return this;
            }

            public ShbusCmd.SBUPSleepData.Builder clearTime() {
                if(this.timeBuilder_ == null) {
                    this.time_ = null;
                    this.onChanged();
                } else {
                    this.timeBuilder_.clear();
                }

                this.bitField0_ &= -2;
                return this;
            }

            public RealtimeData.RtTime.Builder getTimeBuilder() {
                this.bitField0_ |= 1;
                this.onChanged();
                return (RealtimeData.RtTime.Builder)this.getTimeFieldBuilder().getBuilder();
            }

            public RealtimeData.RtTimeOrBuilder getTimeOrBuilder() {
                return this.timeBuilder_ != null?(RealtimeData.RtTimeOrBuilder)this.timeBuilder_.getMessageOrBuilder():(this.time_ == null?RealtimeData.RtTime.getDefaultInstance():this.time_);
            }

            private SingleFieldBuilderV3<RealtimeData.RtTime, RealtimeData.RtTime.Builder, RealtimeData.RtTimeOrBuilder> getTimeFieldBuilder() {
                if(this.timeBuilder_ == null) {
                    this.timeBuilder_ = new SingleFieldBuilderV3(this.getTime(), this.getParentForChildren(), this.isClean());
                    this.time_ = null;
                }

                return this.timeBuilder_;
            }

            public final ShbusCmd.SBUPSleepData.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (ShbusCmd.SBUPSleepData.Builder)super.setUnknownFields(unknownFields);
            }

            public final ShbusCmd.SBUPSleepData.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (ShbusCmd.SBUPSleepData.Builder)super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public interface SBUPSleepDataOrBuilder extends MessageOrBuilder {
        boolean hasTime();

        RealtimeData.RtTime getTime();

        RealtimeData.RtTimeOrBuilder getTimeOrBuilder();
    }

    public static final class SBDLSleepData extends GeneratedMessageV3 implements ShbusCmd.SBDLSleepDataOrBuilder {
        private int bitField0_;
        public static final int SCORE_FIELD_NUMBER = 1;
        private int score_;
        public static final int DURATION_FIELD_NUMBER = 2;
        private int duration_;
        public static final int DEEPSLEEP_FIELD_NUMBER = 3;
        private int deepsleep_;
        public static final int SOMNOLENCE_FIELD_NUMBER = 4;
        private int somnolence_;
        public static final int WAKEFULNESS_FIELD_NUMBER = 5;
        private int wakefulness_;
        public static final int TIME_FIELD_NUMBER = 6;
        private RealtimeData.RtTime time_;
        private byte memoizedIsInitialized;
        private static final long serialVersionUID = 0L;
        private static final ShbusCmd.SBDLSleepData DEFAULT_INSTANCE = new ShbusCmd.SBDLSleepData();
        @Deprecated
        public static final Parser<ShbusCmd.SBDLSleepData> PARSER = new AbstractParser<ShbusCmd.SBDLSleepData>() {
            public ShbusCmd.SBDLSleepData parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new ShbusCmd.SBDLSleepData(input, extensionRegistry);
            }
        };

        private SBDLSleepData(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private SBDLSleepData() {
            this.memoizedIsInitialized = -1;
            this.score_ = 0;
            this.duration_ = 0;
            this.deepsleep_ = 0;
            this.somnolence_ = 0;
            this.wakefulness_ = 0;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private SBDLSleepData(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while(!done) {
                    RealtimeData.RtTime.Builder subBuilder0;
                    int tag;
                    switch(tag = input.readTag()) {
                        case 0:
                            done = true;
                            break;
                        case 13:
                            this.bitField0_ |= 1;
                            this.score_ = input.readFixed32();
                            break;
                        case 21:
                            this.bitField0_ |= 2;
                            this.duration_ = input.readFixed32();
                            break;
                        case 29:
                            this.bitField0_ |= 4;
                            this.deepsleep_ = input.readFixed32();
                            break;
                        case 37:
                            this.bitField0_ |= 8;
                            this.somnolence_ = input.readFixed32();
                            break;
                        case 45:
                            this.bitField0_ |= 16;
                            this.wakefulness_ = input.readFixed32();
                            break;
                        case 50:
                            subBuilder0 = null;
                            if((this.bitField0_ & 32) == 32) {
                                subBuilder0 = this.time_.toBuilder();
                            }

                            this.time_ = (RealtimeData.RtTime)input.readMessage(RealtimeData.RtTime.PARSER, extensionRegistry);
                            if(subBuilder0 != null) {
                                subBuilder0.mergeFrom(this.time_);
                                this.time_ = subBuilder0.buildPartial();
                            }

                            this.bitField0_ |= 32;
                            break;
                        default:
                            if(!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return ShbusCmd.internal_static_SBDLSleepData_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ShbusCmd.internal_static_SBDLSleepData_fieldAccessorTable.ensureFieldAccessorsInitialized(ShbusCmd.SBDLSleepData.class, ShbusCmd.SBDLSleepData.Builder.class);
        }

        public boolean hasScore() {
            return (this.bitField0_ & 1) == 1;
        }

        public int getScore() {
            return this.score_;
        }

        public boolean hasDuration() {
            return (this.bitField0_ & 2) == 2;
        }

        public int getDuration() {
            return this.duration_;
        }

        public boolean hasDeepsleep() {
            return (this.bitField0_ & 4) == 4;
        }

        public int getDeepsleep() {
            return this.deepsleep_;
        }

        public boolean hasSomnolence() {
            return (this.bitField0_ & 8) == 8;
        }

        public int getSomnolence() {
            return this.somnolence_;
        }

        public boolean hasWakefulness() {
            return (this.bitField0_ & 16) == 16;
        }

        public int getWakefulness() {
            return this.wakefulness_;
        }

        public boolean hasTime() {
            return (this.bitField0_ & 32) == 32;
        }

        public RealtimeData.RtTime getTime() {
            return this.time_ == null?RealtimeData.RtTime.getDefaultInstance():this.time_;
        }

        public RealtimeData.RtTimeOrBuilder getTimeOrBuilder() {
            return this.time_ == null?RealtimeData.RtTime.getDefaultInstance():this.time_;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if(isInitialized == 1) {
                return true;
            } else if(isInitialized == 0) {
                return false;
            } else if(!this.hasScore()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if(!this.hasDuration()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if(!this.hasDeepsleep()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if(!this.hasSomnolence()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if(!this.hasWakefulness()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if(!this.hasTime()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if(!this.getTime().isInitialized()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if((this.bitField0_ & 1) == 1) {
                output.writeFixed32(1, this.score_);
            }

            if((this.bitField0_ & 2) == 2) {
                output.writeFixed32(2, this.duration_);
            }

            if((this.bitField0_ & 4) == 4) {
                output.writeFixed32(3, this.deepsleep_);
            }

            if((this.bitField0_ & 8) == 8) {
                output.writeFixed32(4, this.somnolence_);
            }

            if((this.bitField0_ & 16) == 16) {
                output.writeFixed32(5, this.wakefulness_);
            }

            if((this.bitField0_ & 32) == 32) {
                output.writeMessage(6, this.getTime());
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if(size != -1) {
                return size;
            } else {
                size = 0;
                if((this.bitField0_ & 1) == 1) {
                    size += CodedOutputStream.computeFixed32Size(1, this.score_);
                }

                if((this.bitField0_ & 2) == 2) {
                    size += CodedOutputStream.computeFixed32Size(2, this.duration_);
                }

                if((this.bitField0_ & 4) == 4) {
                    size += CodedOutputStream.computeFixed32Size(3, this.deepsleep_);
                }

                if((this.bitField0_ & 8) == 8) {
                    size += CodedOutputStream.computeFixed32Size(4, this.somnolence_);
                }

                if((this.bitField0_ & 16) == 16) {
                    size += CodedOutputStream.computeFixed32Size(5, this.wakefulness_);
                }

                if((this.bitField0_ & 32) == 32) {
                    size += CodedOutputStream.computeMessageSize(6, this.getTime());
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(final Object obj) {
            if(obj == this) {
                return true;
            } else if(!(obj instanceof ShbusCmd.SBDLSleepData)) {
                return super.equals(obj);
            } else {
                ShbusCmd.SBDLSleepData other = (ShbusCmd.SBDLSleepData)obj;
                boolean result = true;
                result = result && this.hasScore() == other.hasScore();
                if(this.hasScore()) {
                    result = result && this.getScore() == other.getScore();
                }

                result = result && this.hasDuration() == other.hasDuration();
                if(this.hasDuration()) {
                    result = result && this.getDuration() == other.getDuration();
                }

                result = result && this.hasDeepsleep() == other.hasDeepsleep();
                if(this.hasDeepsleep()) {
                    result = result && this.getDeepsleep() == other.getDeepsleep();
                }

                result = result && this.hasSomnolence() == other.hasSomnolence();
                if(this.hasSomnolence()) {
                    result = result && this.getSomnolence() == other.getSomnolence();
                }

                result = result && this.hasWakefulness() == other.hasWakefulness();
                if(this.hasWakefulness()) {
                    result = result && this.getWakefulness() == other.getWakefulness();
                }

                result = result && this.hasTime() == other.hasTime();
                if(this.hasTime()) {
                    result = result && this.getTime().equals(other.getTime());
                }

                result = result && this.unknownFields.equals(other.unknownFields);
                return result;
            }
        }

        public int hashCode() {
            if(this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 779;
                hash += this.getDescriptorForType().hashCode();
                if(this.hasScore()) {
                    hash = hash * 37 + 1;
                    hash = hash * 53 + this.getScore();
                }

                if(this.hasDuration()) {
                    hash = hash * 37 + 2;
                    hash = hash * 53 + this.getDuration();
                }

                if(this.hasDeepsleep()) {
                    hash = hash * 37 + 3;
                    hash = hash * 53 + this.getDeepsleep();
                }

                if(this.hasSomnolence()) {
                    hash = hash * 37 + 4;
                    hash = hash * 53 + this.getSomnolence();
                }

                if(this.hasWakefulness()) {
                    hash = hash * 37 + 5;
                    hash = hash * 53 + this.getWakefulness();
                }

                if(this.hasTime()) {
                    hash = hash * 37 + 6;
                    hash = hash * 53 + this.getTime().hashCode();
                }

                hash = hash * 29 + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static ShbusCmd.SBDLSleepData parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBDLSleepData)PARSER.parseFrom(data);
        }

        public static ShbusCmd.SBDLSleepData parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBDLSleepData)PARSER.parseFrom(data, extensionRegistry);
        }

        public static ShbusCmd.SBDLSleepData parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBDLSleepData)PARSER.parseFrom(data);
        }

        public static ShbusCmd.SBDLSleepData parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (ShbusCmd.SBDLSleepData)PARSER.parseFrom(data, extensionRegistry);
        }

        public static ShbusCmd.SBDLSleepData parseFrom(InputStream input) throws IOException {
            return (ShbusCmd.SBDLSleepData)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static ShbusCmd.SBDLSleepData parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ShbusCmd.SBDLSleepData)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static ShbusCmd.SBDLSleepData parseDelimitedFrom(InputStream input) throws IOException {
            return (ShbusCmd.SBDLSleepData)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static ShbusCmd.SBDLSleepData parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ShbusCmd.SBDLSleepData)GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static ShbusCmd.SBDLSleepData parseFrom(CodedInputStream input) throws IOException {
            return (ShbusCmd.SBDLSleepData)GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static ShbusCmd.SBDLSleepData parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (ShbusCmd.SBDLSleepData)GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public ShbusCmd.SBDLSleepData.Builder newBuilderForType() {
            return newBuilder();
        }

        public static ShbusCmd.SBDLSleepData.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static ShbusCmd.SBDLSleepData.Builder newBuilder(ShbusCmd.SBDLSleepData prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public ShbusCmd.SBDLSleepData.Builder toBuilder() {
            return this == DEFAULT_INSTANCE?new ShbusCmd.SBDLSleepData.Builder():(new ShbusCmd.SBDLSleepData.Builder()).mergeFrom(this);
        }

        protected ShbusCmd.SBDLSleepData.Builder newBuilderForType(BuilderParent parent) {
            ShbusCmd.SBDLSleepData.Builder builder = new ShbusCmd.SBDLSleepData.Builder(parent);
            return builder;
        }

        public static ShbusCmd.SBDLSleepData getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<ShbusCmd.SBDLSleepData> parser() {
            return PARSER;
        }

        public Parser<ShbusCmd.SBDLSleepData> getParserForType() {
            return PARSER;
        }

        public ShbusCmd.SBDLSleepData getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<ShbusCmd.SBDLSleepData.Builder> implements ShbusCmd.SBDLSleepDataOrBuilder {
            private int bitField0_;
            private int score_;
            private int duration_;
            private int deepsleep_;
            private int somnolence_;
            private int wakefulness_;
            private RealtimeData.RtTime time_;
            private SingleFieldBuilderV3<RealtimeData.RtTime, RealtimeData.RtTime.Builder, RealtimeData.RtTimeOrBuilder> timeBuilder_;

            public static final Descriptors.Descriptor getDescriptor() {
                return ShbusCmd.internal_static_SBDLSleepData_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return ShbusCmd.internal_static_SBDLSleepData_fieldAccessorTable.ensureFieldAccessorsInitialized(ShbusCmd.SBDLSleepData.class, ShbusCmd.SBDLSleepData.Builder.class);
            }

            private Builder() {
                this.time_ = null;
                this.maybeForceBuilderInitialization();
            }

            private Builder(BuilderParent parent) {
                super(parent);
                this.time_ = null;
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if(ShbusCmd.SBDLSleepData.alwaysUseFieldBuilders) {
                    this.getTimeFieldBuilder();
                }

            }

            public ShbusCmd.SBDLSleepData.Builder clear() {
                super.clear();
                this.score_ = 0;
                this.bitField0_ &= -2;
                this.duration_ = 0;
                this.bitField0_ &= -3;
                this.deepsleep_ = 0;
                this.bitField0_ &= -5;
                this.somnolence_ = 0;
                this.bitField0_ &= -9;
                this.wakefulness_ = 0;
                this.bitField0_ &= -17;
                if(this.timeBuilder_ == null) {
                    this.time_ = null;
                } else {
                    this.timeBuilder_.clear();
                }

                this.bitField0_ &= -33;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return ShbusCmd.internal_static_SBDLSleepData_descriptor;
            }

            public ShbusCmd.SBDLSleepData getDefaultInstanceForType() {
                return ShbusCmd.SBDLSleepData.getDefaultInstance();
            }

            public ShbusCmd.SBDLSleepData build() {
                ShbusCmd.SBDLSleepData result = this.buildPartial();
                if(!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public ShbusCmd.SBDLSleepData buildPartial() {
                ShbusCmd.SBDLSleepData result = new ShbusCmd.SBDLSleepData(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if((from_bitField0_ & 1) == 1) {
                    to_bitField0_ |= 1;
                }

                result.score_ = this.score_;
                if((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }

                result.duration_ = this.duration_;
                if((from_bitField0_ & 4) == 4) {
                    to_bitField0_ |= 4;
                }

                result.deepsleep_ = this.deepsleep_;
                if((from_bitField0_ & 8) == 8) {
                    to_bitField0_ |= 8;
                }

                result.somnolence_ = this.somnolence_;
                if((from_bitField0_ & 16) == 16) {
                    to_bitField0_ |= 16;
                }

                result.wakefulness_ = this.wakefulness_;
                if((from_bitField0_ & 32) == 32) {
                    to_bitField0_ |= 32;
                }

                if(this.timeBuilder_ == null) {
                    result.time_ = this.time_;
                } else {
                    result.time_ = (RealtimeData.RtTime)this.timeBuilder_.build();
                }

                result.bitField0_ = to_bitField0_;
                this.onBuilt();
                return result;
            }

            public ShbusCmd.SBDLSleepData.Builder clone() {
                return (ShbusCmd.SBDLSleepData.Builder)super.clone();
            }

            public ShbusCmd.SBDLSleepData.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (ShbusCmd.SBDLSleepData.Builder)super.setField(field, value);
            }

            public ShbusCmd.SBDLSleepData.Builder clearField(Descriptors.FieldDescriptor field) {
                return (ShbusCmd.SBDLSleepData.Builder)super.clearField(field);
            }

            public ShbusCmd.SBDLSleepData.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (ShbusCmd.SBDLSleepData.Builder)super.clearOneof(oneof);
            }

            public ShbusCmd.SBDLSleepData.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (ShbusCmd.SBDLSleepData.Builder)super.setRepeatedField(field, index, value);
            }

            public ShbusCmd.SBDLSleepData.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (ShbusCmd.SBDLSleepData.Builder)super.addRepeatedField(field, value);
            }

            public ShbusCmd.SBDLSleepData.Builder mergeFrom(Message other) {
                if(other instanceof ShbusCmd.SBDLSleepData) {
                    return this.mergeFrom((ShbusCmd.SBDLSleepData)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public ShbusCmd.SBDLSleepData.Builder mergeFrom(ShbusCmd.SBDLSleepData other) {
                if(other == ShbusCmd.SBDLSleepData.getDefaultInstance()) {
                    return this;
                } else {
                    if(other.hasScore()) {
                        this.setScore(other.getScore());
                    }

                    if(other.hasDuration()) {
                        this.setDuration(other.getDuration());
                    }

                    if(other.hasDeepsleep()) {
                        this.setDeepsleep(other.getDeepsleep());
                    }

                    if(other.hasSomnolence()) {
                        this.setSomnolence(other.getSomnolence());
                    }

                    if(other.hasWakefulness()) {
                        this.setWakefulness(other.getWakefulness());
                    }

                    if(other.hasTime()) {
                        this.mergeTime(other.getTime());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                if(!this.hasScore()) {
                    return false;
                } else if(!this.hasDuration()) {
                    return false;
                } else if(!this.hasDeepsleep()) {
                    return false;
                } else if(!this.hasSomnolence()) {
                    return false;
                } else if(!this.hasWakefulness()) {
                    return false;
                } else if(!this.hasTime()) {
                    return false;
                } else if(!this.getTime().isInitialized()) {
                    return false;
                } else {
                    return true;
                }
            }

            public ShbusCmd.SBDLSleepData.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                ShbusCmd.SBDLSleepData parsedMessage = null;

                try {
                    parsedMessage = (ShbusCmd.SBDLSleepData)ShbusCmd.SBDLSleepData.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (ShbusCmd.SBDLSleepData)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if(parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean hasScore() {
                return (this.bitField0_ & 1) == 1;
            }

            public int getScore() {
                return this.score_;
            }

            public ShbusCmd.SBDLSleepData.Builder setScore(int value) {
                this.bitField0_ |= 1;
                this.score_ = value;
                this.onChanged();
                return this;
            }

            public ShbusCmd.SBDLSleepData.Builder clearScore() {
                this.bitField0_ &= -2;
                this.score_ = 0;
                this.onChanged();
                return this;
            }

            public boolean hasDuration() {
                return (this.bitField0_ & 2) == 2;
            }

            public int getDuration() {
                return this.duration_;
            }

            public ShbusCmd.SBDLSleepData.Builder setDuration(int value) {
                this.bitField0_ |= 2;
                this.duration_ = value;
                this.onChanged();
                return this;
            }

            public ShbusCmd.SBDLSleepData.Builder clearDuration() {
                this.bitField0_ &= -3;
                this.duration_ = 0;
                this.onChanged();
                return this;
            }

            public boolean hasDeepsleep() {
                return (this.bitField0_ & 4) == 4;
            }

            public int getDeepsleep() {
                return this.deepsleep_;
            }

            public ShbusCmd.SBDLSleepData.Builder setDeepsleep(int value) {
                this.bitField0_ |= 4;
                this.deepsleep_ = value;
                this.onChanged();
                return this;
            }

            public ShbusCmd.SBDLSleepData.Builder clearDeepsleep() {
                this.bitField0_ &= -5;
                this.deepsleep_ = 0;
                this.onChanged();
                return this;
            }

            public boolean hasSomnolence() {
                return (this.bitField0_ & 8) == 8;
            }

            public int getSomnolence() {
                return this.somnolence_;
            }

            public ShbusCmd.SBDLSleepData.Builder setSomnolence(int value) {
                this.bitField0_ |= 8;
                this.somnolence_ = value;
                this.onChanged();
                return this;
            }

            public ShbusCmd.SBDLSleepData.Builder clearSomnolence() {
                this.bitField0_ &= -9;
                this.somnolence_ = 0;
                this.onChanged();
                return this;
            }

            public boolean hasWakefulness() {
                return (this.bitField0_ & 16) == 16;
            }

            public int getWakefulness() {
                return this.wakefulness_;
            }

            public ShbusCmd.SBDLSleepData.Builder setWakefulness(int value) {
                this.bitField0_ |= 16;
                this.wakefulness_ = value;
                this.onChanged();
                return this;
            }

            public ShbusCmd.SBDLSleepData.Builder clearWakefulness() {
                this.bitField0_ &= -17;
                this.wakefulness_ = 0;
                this.onChanged();
                return this;
            }

            public boolean hasTime() {
                return (this.bitField0_ & 32) == 32;
            }

            public RealtimeData.RtTime getTime() {
                return this.timeBuilder_ == null?(this.time_ == null?RealtimeData.RtTime.getDefaultInstance():this.time_):(RealtimeData.RtTime)this.timeBuilder_.getMessage();
            }

            public ShbusCmd.SBDLSleepData.Builder setTime(RealtimeData.RtTime value) {
                if(this.timeBuilder_ == null) {
                    if(value == null) {
                        throw new NullPointerException();
                    }

                    this.time_ = value;
                    this.onChanged();
                } else {
                    this.timeBuilder_.setMessage(value);
                }

                this.bitField0_ |= 32;
                return this;
            }

            public ShbusCmd.SBDLSleepData.Builder setTime(RealtimeData.RtTime.Builder builderForValue) {
                if(this.timeBuilder_ == null) {
                    this.time_ = builderForValue.build();
                    this.onChanged();
                } else {
                    this.timeBuilder_.setMessage(builderForValue.build());
                }

                this.bitField0_ |= 32;
                return this;
            }

            public ShbusCmd.SBDLSleepData.Builder mergeTime(RealtimeData.RtTime value) {
                if(this.timeBuilder_ == null) {
                    if((this.bitField0_ & 32) == 32 && this.time_ != null && this.time_ != RealtimeData.RtTime.getDefaultInstance()) {
                        this.time_ = RealtimeData.RtTime.newBuilder(this.time_).mergeFrom(value).buildPartial();
                    } else {
                        this.time_ = value;
                    }

                    this.onChanged();
                } else {
                    this.timeBuilder_.mergeFrom(value);
                }

                this.bitField0_ |= 32;
                return this;
            }

            public ShbusCmd.SBDLSleepData.Builder clearTime() {
                if(this.timeBuilder_ == null) {
                    this.time_ = null;
                    this.onChanged();
                } else {
                    this.timeBuilder_.clear();
                }

                this.bitField0_ &= -33;
                return this;
            }

            public RealtimeData.RtTime.Builder getTimeBuilder() {
                this.bitField0_ |= 32;
                this.onChanged();
                return (RealtimeData.RtTime.Builder)this.getTimeFieldBuilder().getBuilder();
            }

            public RealtimeData.RtTimeOrBuilder getTimeOrBuilder() {
                return this.timeBuilder_ != null?(RealtimeData.RtTimeOrBuilder)this.timeBuilder_.getMessageOrBuilder():(this.time_ == null?RealtimeData.RtTime.getDefaultInstance():this.time_);
            }

            private SingleFieldBuilderV3<RealtimeData.RtTime, RealtimeData.RtTime.Builder, RealtimeData.RtTimeOrBuilder> getTimeFieldBuilder() {
                if(this.timeBuilder_ == null) {
                    this.timeBuilder_ = new SingleFieldBuilderV3(this.getTime(), this.getParentForChildren(), this.isClean());
                    this.time_ = null;
                }

                return this.timeBuilder_;
            }

            public final ShbusCmd.SBDLSleepData.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (ShbusCmd.SBDLSleepData.Builder)super.setUnknownFields(unknownFields);
            }

            public final ShbusCmd.SBDLSleepData.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (ShbusCmd.SBDLSleepData.Builder)super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public interface SBDLSleepDataOrBuilder extends MessageOrBuilder {
        boolean hasScore();

        int getScore();

        boolean hasDuration();

        int getDuration();

        boolean hasDeepsleep();

        int getDeepsleep();

        boolean hasSomnolence();

        int getSomnolence();

        boolean hasWakefulness();

        int getWakefulness();

        boolean hasTime();

        RealtimeData.RtTime getTime();

        RealtimeData.RtTimeOrBuilder getTimeOrBuilder();
    }

    public static enum SBOperation implements ProtocolMessageEnum {
        Read(0),
        Write(1);

        public static final int Read_VALUE = 0;
        public static final int Write_VALUE = 1;
        private static final Internal.EnumLiteMap<ShbusCmd.SBOperation> internalValueMap = new Internal.EnumLiteMap<ShbusCmd.SBOperation>() {
            public ShbusCmd.SBOperation findValueByNumber(int number) {
                return ShbusCmd.SBOperation.forNumber(number);
            }
        };
        private static final ShbusCmd.SBOperation[] VALUES = values();
        private final int value;

        public final int getNumber() {
            return this.value;
        }

        @Deprecated
        public static ShbusCmd.SBOperation valueOf(int value) {
            return forNumber(value);
        }

        public static ShbusCmd.SBOperation forNumber(int value) {
            switch(value) {
                case 0:
                    return Read;
                case 1:
                    return Write;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<ShbusCmd.SBOperation> internalGetValueMap() {
            return internalValueMap;
        }

        public final Descriptors.EnumValueDescriptor getValueDescriptor() {
            return (Descriptors.EnumValueDescriptor)getDescriptor().getValues().get(this.ordinal());
        }

        public final Descriptors.EnumDescriptor getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor getDescriptor() {
            return (Descriptors.EnumDescriptor)ShbusCmd.getDescriptor().getEnumTypes().get(0);
        }

        public static ShbusCmd.SBOperation valueOf(Descriptors.EnumValueDescriptor desc) {
            if(desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
            } else {
                return VALUES[desc.getIndex()];
            }
        }

        private SBOperation(int value) {
            this.value = value;
        }
    }
}

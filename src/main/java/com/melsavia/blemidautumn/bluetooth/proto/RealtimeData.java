package com.melsavia.blemidautumn.bluetooth.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * realtime_data.proto: the messages his_medic_data.proto and shbus_cmd.proto import. They declare no field of
 * their own (none is read here); what the band sends in them is kept as unknown fields.
 */
public final class RealtimeData {
    private static Descriptors.FileDescriptor descriptor;
    private static final Descriptors.Descriptor internal_static_DateTime_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_DateTime_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_RtTime_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_RtTime_fieldAccessorTable;

    static {
        String[] descriptorData = new String[]{"\n\u0013realtime_data.proto\"\n\n\bDateTime\"\b\n\u0006RtTime"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                RealtimeData.descriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{}, assigner);
        internal_static_DateTime_descriptor = getDescriptor().getMessageTypes().get(0);
        internal_static_DateTime_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_DateTime_descriptor, new String[]{});
        internal_static_RtTime_descriptor = getDescriptor().getMessageTypes().get(1);
        internal_static_RtTime_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_RtTime_descriptor, new String[]{});
    }

    private RealtimeData() {
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public interface DateTimeOrBuilder extends MessageOrBuilder {
    }

    public static final class DateTime extends GeneratedMessageV3 implements DateTimeOrBuilder {
        private static final DateTime DEFAULT_INSTANCE;
        @Deprecated
        public static final Parser<DateTime> PARSER;

        private DateTime(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private DateTime() {
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return RealtimeData.internal_static_DateTime_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return RealtimeData.internal_static_DateTime_fieldAccessorTable.ensureFieldAccessorsInitialized(DateTime.class, Builder.class);
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(DateTime prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        public static DateTime getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public Parser<DateTime> getParserForType() {
            return PARSER;
        }

        public DateTime getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements DateTimeOrBuilder {

            private Builder() {
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return RealtimeData.internal_static_DateTime_fieldAccessorTable.ensureFieldAccessorsInitialized(DateTime.class, Builder.class);
            }

            public DateTime getDefaultInstanceForType() {
                return DEFAULT_INSTANCE;
            }

            public DateTime build() {
                DateTime result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            public DateTime buildPartial() {
                DateTime result = new DateTime(this);
                onBuilt();
                return result;
            }
        }

        static {
            DEFAULT_INSTANCE = new DateTime();
            PARSER = new AbstractParser<DateTime>() {
                public DateTime parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    Builder builder = newBuilder();
                    try {
                        builder.mergeFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(builder.buildPartial());
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
                    }
                    return builder.buildPartial();
                }
            };
        }
    }

    public interface RtTimeOrBuilder extends MessageOrBuilder {
    }

    public static final class RtTime extends GeneratedMessageV3 implements RtTimeOrBuilder {
        private static final RtTime DEFAULT_INSTANCE;
        @Deprecated
        public static final Parser<RtTime> PARSER;

        private RtTime(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private RtTime() {
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return RealtimeData.internal_static_RtTime_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return RealtimeData.internal_static_RtTime_fieldAccessorTable.ensureFieldAccessorsInitialized(RtTime.class, Builder.class);
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(RtTime prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        public static RtTime getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public Parser<RtTime> getParserForType() {
            return PARSER;
        }

        public RtTime getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements RtTimeOrBuilder {

            private Builder() {
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return RealtimeData.internal_static_RtTime_fieldAccessorTable.ensureFieldAccessorsInitialized(RtTime.class, Builder.class);
            }

            public RtTime getDefaultInstanceForType() {
                return DEFAULT_INSTANCE;
            }

            public RtTime build() {
                RtTime result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            public RtTime buildPartial() {
                RtTime result = new RtTime(this);
                onBuilt();
                return result;
            }
        }

        static {
            DEFAULT_INSTANCE = new RtTime();
            PARSER = new AbstractParser<RtTime>() {
                public RtTime parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                    Builder builder = newBuilder();
                    try {
                        builder.mergeFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(builder.buildPartial());
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(builder.buildPartial());
                    }
                    return builder.buildPartial();
                }
            };
        }
    }
}

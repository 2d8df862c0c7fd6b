/*
 * Decodes protobuf payloads without generated message classes. UnknownFieldSet parses the raw wire
 * format, and decode flattens each field number into a list of values. Each parse method is a thin
 * alias over decode: it either returns that map directly or serializes it to JSON. Every message
 * type therefore shares the same decoding and the same behaviour on bad input.
 */
package com.melsavia.blemidautumn.bluetooth.cmdimpl;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UnknownFieldSet;
import com.melsavia.blemidautumn.library.KLog;
import com.melsavia.blemidautumn.utils.ByteUtil;
import com.melsavia.blemidautumn.utils.JsonTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Payloads of the protobuf bands (sdk type 4), decoded by field number: their .proto files are not part of the SDK.
 */
public class ProtoBufReceiverCmd {

    /**
     * @return field number → its values: numbers, text, or hex for other length delimited values
     */
    static Map<Integer, List<Object>> decode(byte[] value) {
        // A TreeMap keeps field numbers in ascending order, so the output lists fields by number
        // whatever their order on the wire.
        Map<Integer, List<Object>> fields = new TreeMap<>();
        try {
            for (Map.Entry<Integer, UnknownFieldSet.Field> entry : UnknownFieldSet.parseFrom(value).asMap().entrySet()) {
                UnknownFieldSet.Field field = entry.getValue();
                // Values are grouped by wire type: varints, then fixed32, then fixed64, then
                // length delimited. So a field sent as fixed32 7 and then varint 5 comes out as
                // [5, 7], and the original interleaving across wire types is lost.
                List<Object> values = new ArrayList<>(field.getVarintList());
                values.addAll(field.getFixed32List());
                values.addAll(field.getFixed64List());
                for (ByteString bytes : field.getLengthDelimitedList()) {
                    // Bytes that form valid UTF-8 become a string and all others become hex. A
                    // nested message whose bytes happen to be valid UTF-8 therefore also comes out
                    // as text.
                    values.add(bytes.isValidUtf8() ? bytes.toStringUtf8() : ByteUtil.bytesToHex(bytes.toByteArray()));
                }
                fields.put(entry.getKey(), values);
            }
        } catch (InvalidProtocolBufferException e) {
            // parseFrom throws before the loop adds anything, so on bad input the error is logged
            // and an empty map is returned.
            KLog.e("protobuf payload: " + e.getMessage());
        }
        return fields;
    }

    private static String json(byte[] value) {
        return JsonTool.toJson(decode(value));
    }

    /**
     * Returns the map itself rather than JSON, so callers can read fields by number.
     */
    public static Map<Integer, List<Object>> parse00DeviceInfo(byte[] value) {
        return decode(value);
    }

    public static String parse01PeerInfo(byte[] value) {
        return json(value);
    }

    public static String parse02MsgNotify(byte[] value) {
        return json(value);
    }

    public static String parse03Weather(byte[] value) {
        return json(value);
    }

    public static String parse04Alarm(byte[] value) {
        return json(value);
    }

    public static String parse05Sedentariness(byte[] value) {
        return json(value);
    }

    public static String parse06DeviceConf(byte[] value) {
        return json(value);
    }

    public static String parse07Calendar(byte[] value) {
        return json(value);
    }

    public static String parse08MotorConf(byte[] value) {
        return json(value);
    }

    public static String parse09DataInfo(byte[] value) {
        return json(value);
    }

    public static Map<Integer, List<Object>> parse70RealInfo(byte[] value) {
        return decode(value);
    }

    public static String parse80HisData(byte[] value) {
        return json(value);
    }

    public static String parse90FileDescUpdate(byte[] value) {
        return json(value);
    }

    public static String parseFFConnectParmas(byte[] value) {
        return json(value);
    }
}

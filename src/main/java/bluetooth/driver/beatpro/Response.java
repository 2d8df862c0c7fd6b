/*
 * Turns device replies of the form "<prefix>:<arguments>" into an Operation plus the raw argument
 * bytes, with an optional separate binary attachment, and writes them back out with a 4-byte
 * length header. The static helpers detect and remove a trailing CRLF, split text on commas and
 * decode UTF-8 for callers that build replies from chunks. deocdeSyncPacket unpacks n six-byte
 * records from a sync packet into SyncRecord objects and converts their device timestamps through
 * TimestampConverter.
 */
package bluetooth.driver.beatpro;

import bluetooth.utilsble.blepersistancemanagement.PacketSerializer;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import name.velmevik.ble.Utils;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

import timber.log.Timber;

public class Response implements PacketSerializer{
    public final static String TAG = "beatpro.Response";
    final public Operation operation;
    /**
     * payload holds the bytes after the first colon, or null when there was no colon; attachment
     * is null when the two-argument constructor is used.
     */
    final public byte[] payload, attachment;

    public Response(Operation operation, byte[] payload){
        this.operation = operation;
        this.payload = payload;
        this.attachment = null;
    }

    public Response(Operation operation, byte[] payload, byte[] attachment){
        this.operation = operation;
        this.payload = payload;
        this.attachment = attachment;
    }

    @Override
    public byte[] toArray() {
        // Layout is a big-endian int (ByteBuffer's default order) giving the payload length, then
        // the payload, then any attachment bytes; the attachment length isn't stored, so a reader
        // takes the remainder. A 3-byte payload with no attachment gives 7 bytes.
        if(attachment == null)
            return ByteBuffer.allocate(payload.length + 4).putInt(payload.length).put(payload).array();
        else
            return ByteBuffer.allocate(payload.length + attachment.length + 4).putInt(payload.length).put(payload).put(attachment).array();
    }


    public static boolean endsWithCrLf(byte[] bytes){
        // A lone "\n" or an array shorter than two bytes doesn't count as CRLF-terminated.
        return bytes != null && bytes.length >= 2 && bytes[bytes.length - 2] == '\r' && bytes[bytes.length - 1] == '\n';
    }

    public static byte[] stripCrLf(byte[] bytes){
        // Returns the same array instance when there is no CRLF, otherwise a copy shortened by two
        // bytes.
        return endsWithCrLf(bytes) ? Arrays.copyOf(bytes, bytes.length - 2) : bytes;
    }

    public static String[] parseCsv(byte[] payload){
        try{
            // Returns null rather than an empty array on a decoding failure; String.split drops
            // trailing empty fields.
            return new String(payload, "UTF-8").split(",");
        }
        catch(Exception e){
            return null;
        }
    }

    public static Response fromData(byte[] data){
        return fromData(data, null);
    }

    public static Response fromData(byte[] data, byte[] dataAttachment){
        int colonPosition = -1;
        // Only the first colon splits, so "ST:1:2" gives the prefix "ST" and the arguments "1:2".
        for(int i = 0; i < data.length; i++){
            if(data[i] == ':'){
                colonPosition = i;
                break;
            }
        }

        byte[] operationBytes, commandBytes;

        if(colonPosition != -1){
            operationBytes = Arrays.copyOfRange(data, 0, colonPosition);
            commandBytes = Arrays.copyOfRange(data, colonPosition + 1, data.length);
        }else{
            // Without a colon the whole input is the prefix, and fromPrefixAndCommand is told that
            // no arguments are present.
            operationBytes = Arrays.copyOf(data, data.length);
            commandBytes = null;
        }


        try{
            String command = new String(operationBytes, "UTF-8");

            Operation operation = Operation.fromPrefixAndCommand(command, commandBytes != null);

            if(operation != null) {
                if(dataAttachment != null)
                    return new Response(operation, commandBytes, dataAttachment);
                else
                    return new Response(operation, commandBytes);
            }else{
                // An unknown prefix and a swallowed exception both end at the null return below.
                Timber.e("Operation not found: %s", command);
            }
        }catch(Exception e){
        }

        return null;
    }


    public static String payloadToString(byte[] payload){
        String result = "";
        try{
            // Any decoding exception leaves the result as "" instead of propagating.
            result = new String(payload, "UTF-8");
        }catch(Exception e){}

        return result;
    }



    // Device timestamps are seconds since 2010-01-01
    static class TimestampConverter{

        /**
         * Holds the UTC epoch milliseconds of 2010-01-01T00:00:00; no local zone is applied.
         */
        final private long localOffset;

        public TimestampConverter(){
            Calendar baseDateCal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            baseDateCal.set(2010, Calendar.JANUARY, 1, 0, 0, 0);
            baseDateCal.set(Calendar.MILLISECOND, 0);

            long baseMillis = baseDateCal.getTime().getTime(); //milliseconds since 1.1.1970 ms
            localOffset = baseMillis;
        }

        public LocalDateTime localDateTimeFromTimestamp(int timestamp){
            // The long literal makes the multiplication run in long, so large second counts don't
            // overflow int.
            long javaTimestamp = timestamp * 1000l;
            long dateTimestamp = localOffset + javaTimestamp;
            return new LocalDateTime(dateTimestamp, DateTimeZone.UTC);
        }
    }


    public static List<SyncRecord> deocdeSyncPacket( int type, byte[] data, int n) {
        // Each record consumes six bytes from the shared buffer, so data must hold at least 6*n
        // bytes.
        if (data == null || n <= 0) return  null;

        ByteBuffer buff = ByteBuffer.wrap(data);

        byte[] dst = new byte[6];
        TimestampConverter timestampConverter = new TimestampConverter();

        Timber.d(Utils.toHex(data));

        return Stream.ofRange(0, n)
                .map( i -> {

                    // buff advances on every call, so records are read in order; dst is reused for
                    // each record.
                    buff.get(dst,0,6);
                    ByteBuffer bb = ByteBuffer.wrap(dst).order(ByteOrder.LITTLE_ENDIAN);
                    // The top two bits of byte 0 are the record type, and its low six bits start a
                    // 30-bit big-endian timestamp in bytes 0-3. Bytes 0x41 0x00 0x00 0x10 give
                    // type 1 and timestamp 0x01000010. The absolute get calls ignore the
                    // LITTLE_ENDIAN order.
                    int recordType = (bb.get(0)>>6)&0x03;
                    int timestamp = (bb.get(0)&0x3f)<<24 | (bb.get(1)&0xFF)<<16 | (bb.get(2)&0xFF)<<8 | bb.get(3)&0xFF;

                    int dataRecord = (bb.get(4)&0xFF)<<8 | bb.get(5)&0xFF;


                    if(timestamp < 0){
                        return new SyncRecord(-1);
                    }

                    LocalDateTime recordTime = timestampConverter.localDateTimeFromTimestamp(timestamp);

                    Timber.d("SyncRecord( %s, %s == %s,%s)", recordType, timestamp, recordTime, dataRecord);
                    // The caller's type goes into the constructor, and the in-record type is kept
                    // separately.
                    return new SyncRecord(type).setRecordTime(recordTime).setData(dataRecord).setRecordType(recordType);
                }).collect(Collectors.toList());

    }

}

/*
 * Drives a GPS logger through one GATT service, passing the same characteristic id for both of the
 * endpoint's characteristic roles. Every request goes through performRequest, which keeps only the
 * response payload. Each public command sets the device clock first and then chains further
 * requests. Sync lists the GPS files and downloads them one at a time, marking on a shared
 * SyncData.Builder which heart-rate files are wanted. Only when heart rate is requested does it
 * then list and download those marked files before building the result.
 */
package bluetooth.driver;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import bluetooth.driver.annotations.BluetoothDeviceInfo;
import bluetooth.driver.annotations.DeviceProfileId;
import bluetooth.driver.annotations.DeviceRepresentation;
import bluetooth.driver.beatgps.Coordinate;
import bluetooth.driver.beatgps.Endpoint;
import bluetooth.driver.beatgps.Filename;
import bluetooth.driver.beatgps.Operation;
import bluetooth.driver.beatgps.SyncData;

import device.BeatGPSSettings;

import it.brilavik.golife.R;
import it.brilavik.golife.hardware.GHardwareManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.LocalDateTime;

import rx.Observable;
import rx.Single;

import timber.log.Timber;

/**
 * Beat GPS: GPS logger with heart rate, read as lists of files (heart rate per day, GPS tracks).
 */
@DeviceProfileId("7924605C-F757-4BAD-B4B7-B14963AB07D3")
@BluetoothDeviceInfo(hardwareIds = {"BEATGPS.*", "SBS GPS.*"}, requiredServicesIds = GHWDriverBeatGPS.kServiceId)
@DeviceRepresentation(name = "Beat GPS", titleId = R.string.device_beat_gps, iconId = R.drawable.ic_device_beat_hr_cassetto)
public class GHWDriverBeatGPS extends GHWBluetoothDriver {

    // Package-private and compile-time constant so the class annotation can name it as the
    // required service.
    static final int kServiceId = 0xFFE0;
    private static final int kCharacteristicId = 0xFFE1;
    // Size of one entry in a heart-rate file list; commandListFiles splits the list response into
    // slices of this length.
    private static final int kFilenameLength = 5;
    // Size of one entry in a GPS file list, used instead of kFilenameLength when listing GPS
    // files.
    private static final int kGPSFilenameLength = 7;
    // Byte size of one coordinate record in a downloaded GPS file; commandDownloadGPSFiles cuts
    // the payload into records of this size.
    private static final int kCoordinateSize = 12;

    // Shared by every request; it is attached to the device only in onServicesDiscovered.
    private final Endpoint endpoint;

    public GHWDriverBeatGPS(Context context, String address) {
        super(context, address);
        // The same characteristic id is given for both characteristic arguments.
        endpoint = new Endpoint("[BEATGPS]", kServiceId, kCharacteristicId, kCharacteristicId);
    }

    @Override
    protected void onServicesDiscovered(List<BluetoothGattService> services) {
        // The base class handles discovery first; the endpoint is then attached to the device
        // together with the shared operation error listener.
        super.onServicesDiscovered(services);
        withDevice(device -> {
            endpoint.setupDevice(device, operationErrorListener);
        });
    }

    // Converts the endpoint answer into a Single of its raw payload, so every caller works only
    // with bytes.
    private Single<byte[]> performRequest(Operation operation, byte... payload) {
        return endpoint.sendRequest(operation, payload).map(response -> response.payload).toSingle();
    }

    // Any answer counts as success: the response content is mapped straight to true.
    public Single<Boolean> commandSetTime() {
        LocalDateTime now = new LocalDateTime();
        // Offset of the default time zone at this instant, in minutes. It is sent as two bytes,
        // low byte first: +120 gives 0x78 0x00, and -300 gives 0xD4 0xFE in two's complement.
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        // The year is sent minus 2000 so that it fits in one byte; the month from LocalDateTime is
        // already 1-based.
        return performRequest(Operation.kWGOpSetTime, (byte) (now.getYear() - 2000), (byte) now.getMonthOfYear(), (byte) now.getDayOfMonth(),
                (byte) now.getHourOfDay(), (byte) now.getMinuteOfHour(), (byte) now.getSecondOfMinute(),
                (byte) (offsetMinutes & 0xFF), (byte) (offsetMinutes >> 8 & 0xFF)).map(p -> true);
    }

    // Little-endian record, in this order: speed flag, two speed thresholds in tenths of km/h
    // (12.5 km/h is sent as 125), heart-rate flag, two heart-rate bytes, lap distance in metres as
    // a short, then one byte each for chime, sport, phone alert, alarm flag and the two alarm
    // clock values. The speed brackets, heart-rate brackets and alarm clock arrays must each have
    // at least two elements.
    public Observable<Boolean> setSettings(GHardwareManager manager, BeatGPSSettings settings) {
        ByteBuffer payload = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) (settings.isSpeedEnabled() ? 1 : 0))
                .putShort((short) Math.round(settings.getSpeedBrackets()[0].getKmsPerHour() * 10))
                .putShort((short) Math.round(settings.getSpeedBrackets()[1].getKmsPerHour() * 10))
                .put((byte) (settings.isHeartRateEnabled() ? 1 : 0))
                .put((byte) settings.getHeartRateBrackets()[0])
                .put((byte) settings.getHeartRateBrackets()[1])
                .putShort((short) Math.round(settings.getLapDistance().getMeters()))
                .put((byte) (settings.isHourlyChime() ? 1 : 0))
                .put((byte) settings.getCurrentSport())
                .put((byte) (settings.isPhoneAlert() ? 1 : 0))
                .put((byte) (settings.isAlarmEnabled() ? 1 : 0))
                .put((byte) settings.getAlarmClock()[0])
                .put((byte) settings.getAlarmClock()[1]);
        // Sets the clock before the settings. The result is true only when the answer is non-empty
        // and its first byte is 0. An error in either step becomes false instead of failing, and
        // the value is emitted once as an Observable.
        return commandSetTime()
                .flatMap(b -> performRequest(Operation.kWGOpSetSettings, payload.array()))
                .map(response -> response.length > 0 && response[0] == 0)
                .onErrorReturn(e -> false)
                .toObservable();
    }

    // Asks for the file count first and requests the list only when the count is non-zero, so an
    // empty device costs a single request.
    private Single<ArrayList<Filename>> commandListFiles(byte fileType) {
        // GPS entries and heart-rate entries have different sizes, so the slice length depends on
        // the file type.
        final int length = fileType == Operation.kFileGPS ? kGPSFilenameLength : kFilenameLength;
        // The count is the first payload byte read as unsigned, so 0xC8 gives 200; an empty
        // payload counts as 0 files.
        return performRequest(Operation.kWGOpCountFiles, fileType)
                .map(count -> count.length > 0 ? count[0] & 0xFF : 0)
                .flatMap(count -> count == 0 ? Single.just(new ArrayList<>()) : endpoint
                        .sendFileListRequest(Operation.kWGOpListFiles, new byte[]{fileType}, 1, 1, 0, length, count)
                        .map(response -> {
                            ArrayList<Filename> files = new ArrayList<>();
                            // Cuts the payload into fixed-length keys and drops any trailing
                            // partial entry. For example, a 15-byte GPS list yields keys at
                            // offsets 0 and 7, and the last byte is ignored.
                            for (int i = 0; i + length <= response.payload.length; i += length) {
                                byte[] key = Arrays.copyOfRange(response.payload, i, i + length);
                                files.add(fileType == Operation.kFileGPS ? Filename.GPSFilename(key) : Filename.BPMFilename(key));
                            }
                            return files;
                        })
                        .toSingle());
    }

    // Downloads the files one by one through recursion over one shared iterator. The next file is
    // requested only after the previous one has been stored, and the builder is returned when the
    // iterator is empty.
    private Single<SyncData.Builder> commandDownloadGPSFiles(SyncData.Builder builder, Iterator<Filename> files) {
        if (!files.hasNext()) return Single.just(builder);
        Filename file = files.next();
        // The size answer must hold at least two bytes; they form a little-endian 16-bit length,
        // so 0x10 0x02 gives 528.
        return performRequest(Operation.kWGOpFileSize, file.identityArray())
                .flatMap(size -> endpoint.sendDownloadGPSFileRequest(file.identityArray(), (size[0] & 0xFF) | (size[1] & 0xFF) << 8).toSingle())
                .map(response -> {
                    ArrayList<Coordinate> coordinates = new ArrayList<>();
                    // Splits the file into 12-byte coordinate records and drops any incomplete
                    // trailing record.
                    for (int i = 0; i + kCoordinateSize <= response.payload.length; i += kCoordinateSize) {
                        coordinates.add(new Coordinate(Arrays.copyOfRange(response.payload, i, i + kCoordinateSize)));
                    }
                    // Marks this file on the builder so that commandDownloadBPMFiles later finds
                    // it through isBMPNeeded.
                    return builder.setGPSFileContents(file, coordinates).setBMPNeeded(file);
                })
                .flatMap(b -> commandDownloadGPSFiles(b, files));
    }

    // Walks the heart-rate file list in the same recursive, sequential way as the GPS download.
    private Single<SyncData.Builder> commandDownloadBPMFiles(SyncData.Builder builder, Iterator<Filename> files) {
        if (!files.hasNext()) return Single.just(builder);
        Filename file = files.next();
        // Files not marked during the GPS download are skipped without sending any request.
        if (!builder.isBMPNeeded(file)) return commandDownloadBPMFiles(builder, files);
        return endpoint.sendDownloadBPMFileRequest(file.identityArray()).toSingle()
                .map(response -> {
                    ArrayList<Short> heartRates = new ArrayList<>();
                    // Each payload byte is one heart-rate value read as unsigned, so 0xB4 becomes
                    // 180.
                    for (byte bpm : response.payload) heartRates.add((short) (bpm & 0xFF));
                    return builder.setBPMFileContents(file, heartRates);
                })
                .flatMap(b -> commandDownloadBPMFiles(b, files));
    }

    /**
     * Downloads the GPS tracks stored on the device and, when withHeartRate, the heart rate of their days.
     */
    public Single<SyncData> sync(boolean withHeartRate) {
        // A single builder is threaded through every stage; each stage returns it, filled further.
        SyncData.Builder builder = new SyncData.Builder();
        // The order matters: the GPS download sets the marks that the heart-rate stage filters on.
        // Failures are logged and then still passed on to the subscriber.
        return commandSetTime()
                .flatMap(b -> commandListFiles(Operation.kFileGPS))
                .map(builder::setGPSFilesList)
                .flatMap(b -> commandDownloadGPSFiles(b, b.getGpsFilenames().iterator()))
                .flatMap(b -> withHeartRate ? commandListFiles(Operation.kFileBPM).map(b::setBPMFilesList)
                        .flatMap(b1 -> commandDownloadBPMFiles(b1, b1.getBpmFilenames().iterator())) : Single.just(b))
                .map(SyncData.Builder::build)
                .doOnError(e -> Timber.e(e, "Beat GPS sync failed"));
    }
}

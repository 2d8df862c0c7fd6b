/*
 * Drives one request/response channel on a BLE device with RxJava subjects. setupDevice installs a
 * write function that splits messages into 20-byte pieces, and it feeds the discovered
 * characteristics into subjects. A writer pipeline built in the constructor waits for both
 * characteristics and that write function, then releases queued requests paced by incoming
 * responses. sendRequest queues a Request when subscribed and yields the first decoded Response,
 * which comes from raw notifications passed through the transformers pushed for each request. The
 * standard battery service is also read and followed, and exposed through
 * getBatteryLevelObservable.
 */
package bluetooth.driver.beatvital2;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;
import android.util.Pair;

import java.util.Arrays;
import java.util.UUID;

import name.velmevik.ble.BleDevice;
import name.velmevik.ble.Utils;

import rx.BackpressureOverflow;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import timber.log.Timber;

import utils.Utility;

public class Endpoint {
    /**
     * Requests waiting to be written; the writer pipeline built in the constructor subscribes to
     * it and releases them one per readyToSend emission.
     */
    private final PublishSubject<Request> requests = PublishSubject.create();
    /**
     * Every raw notification chunk from the responses characteristic, fed by processResponse; read
     * both by the transformers and by the writer to pace multi-packet writes.
     */
    private final PublishSubject<byte[]> rawResponses = PublishSubject.create();
    /**
     * Latest decoder for incoming chunks; the writer pushes a new one before sending each request
     * so the reply is parsed against that request's operation.
     */
    private final BehaviorSubject<ResponseTransformer> transformers = BehaviorSubject.create();
    private final BehaviorSubject<BluetoothGattCharacteristic> outCharacteristic = BehaviorSubject.create();
    private final BehaviorSubject<BluetoothGattCharacteristic> inCharacteristic = BehaviorSubject.create();
    /**
     * Function that performs the actual BLE write; setupDevice supplies it, and until then the
     * writer holds every request back.
     */
    private final BehaviorSubject<Action2<byte[], BluetoothGattCharacteristic>> requestsSender = BehaviorSubject.create();
    /**
     * Last battery byte read or notified; a new subscriber gets the latest value at once.
     */
    private final BehaviorSubject<Byte> batteryLevel = BehaviorSubject.create();
    private final Observable<Response> responses;
    private final Subscription writer;
    private Observable<BluetoothGattCharacteristic> readyToSend;
    private final String name;
    private Action1<byte[]> responseFilter;
    protected BluetoothGattCharacteristic charBattery = null;
    protected BluetoothGattCharacteristic charFunctions = null;
    protected BluetoothGattCharacteristic charFirmware = null;
    protected BluetoothGattCharacteristic charHeartRate = null;
    private boolean connectionCmdsSent = false;

    private final UUID responsesCharacteristicUUID;
    private final UUID requestsCharacteristicUUID;
    private final UUID serviceUUID;
    private final UUID batteryServiceUUID;
    private final UUID batteryCharacteristicUUID;
    private final UUID deviceInfoServiceUUID;
    private final UUID firmwareCharacteristicUUID;
    private final UUID functionsCharacteristicUUID;


    public Endpoint(String name, int serviceId, int responseId, int requestId) {
        this.name = name;

        serviceUUID = Utility.createUuid(serviceId, name);
        responsesCharacteristicUUID = Utility.createUuid(responseId, name);
        requestsCharacteristicUUID = Utility.createUuid(requestId, name);


        batteryServiceUUID = Utils.uuid(0x180f);
        batteryCharacteristicUUID = Utils.uuid(0x2A19);

        deviceInfoServiceUUID = Utils.uuid(0x180a);
        firmwareCharacteristicUUID = Utils.uuid(0x2A26);
        functionsCharacteristicUUID = Utils.uuid(0x2A28);

        // Applies each emitted transformer to the raw chunks and merges the decoded Responses;
        // publish().autoConnect() shares one upstream among all subscribers, connects on the first
        // and does not disconnect when they leave.
        responses = this.transformers
                .doOnNext(t -> Timber.d("New Transformer"))
                .flatMap(t -> this.rawResponses.compose(t))
                .publish().autoConnect();

        // Emits the out characteristic once both characteristics are present, and again on every
        // new Response or out-characteristic change; startWith(null) lets the first emission
        // happen before any reply exists.
        readyToSend = Observable.combineLatest(outCharacteristic,
                Observable.combineLatest(
                        inCharacteristic,
                        outCharacteristic, (a, b) -> a != null && b != null)
                        .distinctUntilChanged()
                        .doOnNext(b -> Timber.d("%s %s", name, b ? " ACTIVE" : " INACTIVE"))
                        .publish().refCount(),
                        responses.startWith((Response) null),
                (c, enable, response) -> enable ? c : null)
                .filter(c -> c != null)
                .doOnNext(c -> {});

        // Pairs the n-th queued request with the n-th readiness emission, so after the first write
        // further requests wait for new Responses; up to 200 requests are buffered and beyond that
        // the oldest is dropped.
        writer = Observable.combineLatest(requests
                .onBackpressureBuffer(200, () -> {
                }, BackpressureOverflow.ON_OVERFLOW_DROP_OLDEST)
                .zipWith(readyToSend, Pair::new)
                .doOnError(Log::getStackTraceString), requestsSender, Pair::new)
                .filter(o -> o.second != null)
                .flatMap(x ->
                {
                    Request request = x.first.first;
                    BluetoothGattCharacteristic c = x.first.second;
                    // The transformer is pushed before writing so that the reply's chunks are
                    // decoded by this request's transformer.
                    transformers.onNext(request.createTransformer());
                    // Packets are zipped with the characteristic, which is emitted once at start
                    // and again per raw chunk: the first packet goes out at once and each later
                    // packet waits for one notification. Example: build() gives one packet, so one
                    // write happens and the zip completes.
                    return Observable.zip(Observable.from(request.build()), rawResponses
                            .map(o -> c)
                            .startWith(c)
                            .doOnError(e -> Timber.e(Log.getStackTraceString(e))), Pair::new)
                            .map(p -> new Pair<>(p, x.second))
                            .doOnError(e -> Timber.e(Log.getStackTraceString(e)));
                })
                .doOnError(e -> Timber.e(Log.getStackTraceString(e)))
                .subscribe(x -> x.second.call(x.first.first, x.first.second), e -> {
                    Timber.e(Log.getStackTraceString(e));
                });
    }

    /**
     * Exposes the battery subject read-only and logs subscribe and unsubscribe.
     */
    public Observable<Byte> getBatteryLevelObservable() {
        return batteryLevel.asObservable()
                .doOnSubscribe(() -> Timber.d("Subscribed on Battery Level"))
                .doOnUnsubscribe(() -> Timber.d("Unsubscribed from Battery Level"));
    }

    /**
     * Readiness needs the out characteristic to be found and the in characteristic subscription to
     * succeed, in whatever order these callbacks arrive.
     */
    public void setupDevice(BleDevice key, BleDevice.ErrorCallback errorCallback) {
        final BleDevice bleDevice = key;
        requestsSender.onNext((data, characteristic) -> {
            Timber.d("%s <- %s", name, Utils.toHex(data));
            // Writes go out without response, one write per piece of at most 20 bytes.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

            // Writes the data in chunks of at most 20 bytes
            for (int i = 0; i < data.length; i += 20) {
                // nextLenght caps each piece's end at data.length; example: 45 bytes give pieces
                // [0,20), [20,40) and [40,45).
                int nextLenght = i + 20;
                int count = data.length;
                if (nextLenght < data.length)
                    count = nextLenght;
                else
                    count = data.length;


                if(count > data.length) count = data.length;
                // Each piece is written by its own call, and the success log prints the whole
                // message, not the piece.
                bleDevice.write(characteristic, Arrays.copyOfRange(data, i, count),
                        writeCharacteristic -> Timber.d("written: %s", Utils.toHex(data)),
                        errorCallback);
            }
        });
        // Subscribes to the responses characteristic
        bleDevice.findCharacteristic(serviceUUID,
                responsesCharacteristicUUID,
                characteristic -> bleDevice.subscribe(characteristic,
                        inCharacteristic::onNext,
                        this::processResponse,
                        errorCallback),
                errorCallback);
        bleDevice.findCharacteristic(serviceUUID,
                requestsCharacteristicUUID,
                outCharacteristic::onNext,
                errorCallback);

        // The battery level is read once and then followed through notifications; both paths push
        // the first byte into batteryLevel.
        bleDevice.findCharacteristic(batteryServiceUUID,
                batteryCharacteristicUUID,
                batteryCharacteristic -> {

                    Timber.d("got characteristic: %s", batteryCharacteristic);
                    charBattery = batteryCharacteristic;

                    bleDevice.read(batteryCharacteristic, (characteristic, data) -> {
                        batteryLevel.onNext(getBatteryLevel(data));
                    }, errorCallback);


                    bleDevice.subscribe(batteryCharacteristic,
                            (ch) -> {
                                Timber.d("subscribed");
                            },
                            (ch, data) -> {
                                batteryLevel.onNext(getBatteryLevel(data));
                            },
                            errorCallback);

                }, errorCallback);

        // The firmware and functions characteristics are kept in fields and read once; their
        // values are only logged.
        bleDevice.findCharacteristic(deviceInfoServiceUUID,
                firmwareCharacteristicUUID,
                firmwareCharacteristic -> {
                    charFirmware = firmwareCharacteristic;
                    bleDevice.read(firmwareCharacteristic,
                            (ch, data) -> {
                                Timber.d("Firmware value is: %s", Utils.toHex(data));
                            },
                            errorCallback);
                }, errorCallback);

        bleDevice.findCharacteristic(deviceInfoServiceUUID,
                functionsCharacteristicUUID,
                functCharachteristic -> {
                    charFunctions = functCharachteristic;
                    bleDevice.read(functCharachteristic, (characteristic, data) -> {
                        Timber.d("Firmware value is: %s", Utils.toHex(data));

                    }, errorCallback);
                }, errorCallback);
    }

    /**
     * The request is queued only when the returned Observable is subscribed, so each subscription
     * sends it again. It completes with the first Response the shared stream emits after that;
     * first is applied twice, which acts as once.
     */
    public Observable<Response> sendRequest(Operation operation, byte[] data, Request.Type type) {
        Request r = new Request(operation, data, type);
        return responses
                .doOnSubscribe(() -> requests.onNext(r))
                .compose(Observable::first)
                .first();
    }

    /**
     * Takes the first byte as the level; an empty array throws ArrayIndexOutOfBoundsException.
     */
    private static byte getBatteryLevel(byte[] data){
        Timber.d("getBatteryLevel: %s", Utils.toHex(data));

        byte value = data[0];
        Timber.d(" battery level: %s", value);
        return value;
    }

    private void processResponse(BluetoothGattCharacteristic characteristic, byte[] data) {

        Timber.d("%s -> %s", name, Utils.toHex(data));

        // The optional filter sees every raw chunk before it is published to the decoders and the
        // writer, and does not stop it from being published.
        if (responseFilter != null) responseFilter.call(data);

        rawResponses.onNext(data);
    }

    public void setResponseFilter(Action1<byte[]> responseFilter) {
        this.responseFilter = responseFilter;
    }

    /**
     * Returns the latest out characteristic, or null before it has been found.
     */
    public BluetoothGattCharacteristic getOutChara(){
        return outCharacteristic.getValue();
    }
}

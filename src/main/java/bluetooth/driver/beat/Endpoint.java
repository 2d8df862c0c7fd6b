/*
 * Drives request and response traffic over one BLE service. Callers queue requests, and one writer
 * pipeline sends their packets to the requests characteristic only while both characteristics are
 * known and a write function is set. Bytes from the responses characteristic pass through
 * processResponse into rawResponses, and the transformer of the request in flight parses them into
 * Response objects. Each response, real or made up after a timeout, lets the writer release the
 * next request. setupDevice must run before anything is sent, and reset pauses sending until it
 * runs again.
 */
package bluetooth.driver.beat;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;
import android.util.Pair;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import name.velmevik.ble.BleDevice;
import name.velmevik.ble.Utils;

import rx.BackpressureOverflow;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class Endpoint {
    private final static String TAG = "beat/Endpoint";
    private final String name;

    private final UUID serviceUUID;
    private final UUID responsesCharacteristicUUID;
    private final UUID requestsCharacteristicUUID;

    private final PublishSubject<Request> requests = PublishSubject.create();

    private final PublishSubject<byte[]> rawResponses = PublishSubject.create();
    private final Observable<Response> responses;

    /**
     * Holds the parser for the request currently being written; the writer sets it before that
     * request's first packet goes out.
     */
    private final BehaviorSubject<ResponseTransformer> transformers = BehaviorSubject.create();

    private final BehaviorSubject<BluetoothGattCharacteristic> outCharacteristic = BehaviorSubject.create();
    private final BehaviorSubject<BluetoothGattCharacteristic> inCharacteristic = BehaviorSubject.create();
    /**
     * The write function is installed by setupDevice and nulled by reset; while it is null, no
     * packets are written.
     */
    private final BehaviorSubject<Action2<byte[], BluetoothGattCharacteristic>> requestsSender = BehaviorSubject.create();

    private final Observable<Boolean> isActive;
    private final Subscription writer;

    protected Action1<byte[]> responseFilter;

    public Endpoint(String name, int serviceId, int responsesCharacteristicId, int requestsCharacteristicId) {

        this.name = name;
        this.serviceUUID = Utils.uuid(serviceId);
        this.responsesCharacteristicUUID = Utils.uuid(responsesCharacteristicId);
        this.requestsCharacteristicUUID = Utils.uuid(requestsCharacteristicId);

        // Applies each pushed transformer to the raw byte stream. publish().autoConnect() shares
        // one upstream, connects on the first subscriber and stays connected afterwards.
        responses = transformers.flatMap(t -> rawResponses.compose(t))
                .doOnNext(r -> Timber.d(" %s Got response: %s", name, r))
                .publish().autoConnect();

        // True only while both characteristics are non-null; refCount disconnects when nobody
        // listens.
        isActive = Observable.combineLatest(inCharacteristic, outCharacteristic, (i, o) -> i != null && o != null)
                .distinctUntilChanged()
                .doOnNext(a -> Timber.d("%s%s", name, a ? " ACTIVE" : " INACTIVE"))
                .publish().refCount();

        // Re-emits the out characteristic whenever it, the active flag or a response changes, and
        // drops emissions while inactive; startWith(null) allows a first emission before any
        // response arrives.
        Observable<BluetoothGattCharacteristic> readyToSend = Observable.combineLatest(
                outCharacteristic, isActive, responses.startWith((Response) null),
                (c, a, r) -> a ? c : null)
                .filter(c -> c != null)
                .doOnNext(c -> Timber.d("%s Ready to Send", name));

        // zip pairs each queued request with one readyToSend emission, so each request after the
        // first waits for a response or a reconnection. Up to 200 requests are buffered, and the
        // oldest is dropped when the buffer is full.
        writer = Observable.combineLatest(
                Observable.zip(
                        requests.subscribeOn(Schedulers.computation())
                                .onBackpressureBuffer(200, () -> {}, BackpressureOverflow.ON_OVERFLOW_DROP_OLDEST)
                                .observeOn(Schedulers.computation()),
                        readyToSend,
                        Pair::new
                ).doOnError(e -> Log.getStackTraceString(e)),

                requestsSender,
                Pair::new
        )
                .filter(o -> o.second != null)
                .flatMap(p -> {
                    Request request = p.first.first;
                    BluetoothGattCharacteristic c = p.first.second;

                    // The parser must be in place before the first packet is written, so the reply
                    // is decoded for this request.
                    transformers.onNext(request.createTransformer());

                    // Paces multi-packet requests: startWith pairs the first packet with c at
                    // once, and each later packet waits for one raw response. Example: three
                    // packets need two responses before all are written.
                    return Observable.zip(
                            Observable.from(request.build()),
                            rawResponses
                                    .map(r -> c)
                                    .startWith(c)
                                    .doOnError(e -> Timber.e(Log.getStackTraceString(e))),
                            Pair::new
                    )
                            .map(r -> new Pair<>(r, p.second))
                            .doOnError(e -> Timber.e(Log.getStackTraceString(e)));
                })
                .doOnError(e -> Timber.e(Log.getStackTraceString(e)))
                .subscribe(p -> {
                            byte[] request = p.first.first;
                            BluetoothGattCharacteristic c = p.first.second;
                            p.second.call(request, c);
                        },
                        e -> Timber.e(Log.getStackTraceString(e)));
    }

    public void setupDevice(BleDevice device, BleDevice.ErrorCallback errorCallback) {
        // Logs the bytes in hex and hands them to device.write with the shared errorCallback.
        requestsSender.onNext((data, c) -> {
            Timber.d("%s <- %s", name, Utils.toHex(data));
            device.write(c, data, v -> Timber.d("%s Request written", name), errorCallback);
        });

        // When the subscribe callback and the second lookup have delivered their characteristics,
        // isActive turns true, which releases queued requests.
        device.findCharacteristic(serviceUUID, responsesCharacteristicUUID,
                c ->
                        device.subscribe(c, inCharacteristic::onNext, this::processResponse, errorCallback),
                errorCallback
        );
        device.findCharacteristic(serviceUUID, requestsCharacteristicUUID, characteristic -> {
            outCharacteristic.onNext(characteristic);
        }, errorCallback);
    }

    /**
     * Pushes nulls so that isActive turns false and the writer pauses.
     */
    public void reset() {
        Timber.d("%s reset", name);
        outCharacteristic.onNext(null);
        inCharacteristic.onNext(null);
        requestsSender.onNext(null);
    }

    public Observable<Response> sendRequest(Operation operation, byte[] data) {
        return sendRequest(operation, data, Request.Type.Simple);
    }

    public Observable<Response> sendRequest(Operation operation, byte[] data, Request.Type type) {
        Request request = new Request(operation, data, type);
        // Simple requests give up after 5 seconds, all other types after 120.
        int timeoutSeconds = (type == Request.Type.Simple) ? 5 : 120;

        Timber.d("%s Send request: %s", name, request);
        return responses
                .doOnSubscribe(() -> Timber.d("%s  doOnSubscribe: %s", name, operation))
                .doOnUnsubscribe(() -> Timber.d("%s  doOnUnsubscribe: %s", name, operation))
                .doOnSubscribe(() -> requests.onNext(request))
                .filter(r -> r.operation == operation)
                .timeout(timeoutSeconds, TimeUnit.SECONDS).onErrorResumeNext(e -> {
                    Timber.d("%s got exception %s, generating dummy response ", operation, e.toString());

                    ByteBuffer packet = ByteBuffer.allocate(20);
                    packet.put(0, operation.command);
                    packet.put(1, operation.key);

                    rawResponses.onNext(packet.array());
                    return Observable.create(s -> s.onNext(Response.fromData(packet.array())));
                })
                .first();
    }

    public Observable<Boolean> isActive() {
        return isActive;
    }

    public void setResponseFilter(Action1<byte[]> rf) {
        this.responseFilter = rf;
    }

    private void processResponse(BluetoothGattCharacteristic c, byte[] data) {
        Timber.d("%s -> %s ", name, Utils.toHex(data));
        // Reads the field once so that a concurrent setResponseFilter cannot change it between the
        // null check and the call; the filter sees the data before rawResponses subscribers do.
        Action1<byte[]> rf = responseFilter;
        if (rf != null) rf.call(data);
        rawResponses.onNext(data);
    }
}

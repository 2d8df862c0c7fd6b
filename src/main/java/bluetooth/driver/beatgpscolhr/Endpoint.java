/*
 * Runs request and response traffic over one BLE request characteristic and one response
 * characteristic with RxJava. sendRequest queues a Request when its Observable is subscribed, and
 * it resolves with the first parsed Response of the same operation. The writer pipeline pairs each
 * queued request with a ready signal, installs that request's transformer and writes its payload
 * chunks through the sender that setupDevice installs. Raw notifications go through
 * processResponse into rawResponses, which feeds the transformer and paces later writes. reset
 * clears the characteristics and the sender, so nothing is written until setupDevice runs again.
 */
package bluetooth.driver.beatgpscolhr;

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
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import timber.log.Timber;

@SuppressWarnings({"WeakerAccess"})
public class Endpoint {
    private static final String TAG = "BeatGPSColHR/Endpoint";

    private final PublishSubject<Request> requests = PublishSubject.create();
    private final PublishSubject<byte[]> rawResponses = PublishSubject.create();
    // BehaviorSubject keeps the latest transformer, so responses parses with the rules of the
    // request most recently written.
    private final BehaviorSubject<ResponseTransformer> transformers = BehaviorSubject.create();
    private final BehaviorSubject<BluetoothGattCharacteristic> outCharacteristic = BehaviorSubject.create();
    private final BehaviorSubject<BluetoothGattCharacteristic> inCharacteristic = BehaviorSubject.create();
    // Writes one payload chunk to a characteristic; it is null after reset, and the writer then
    // skips it.
    private final BehaviorSubject<Action2<Request.RequestPayload, BluetoothGattCharacteristic>> requestsSender = BehaviorSubject.create();
    private final UUID serviceUUID;
    private final UUID responsesCharacteristicUUID;
    private final UUID requestsCharacteristicUUID;
    private final Observable<Response> responses;
    private final Observable<Boolean> isActive;
    private final Subscription writer;

    private final String name;
    private Action1<byte[]> responseFilter;

    public Endpoint(String name, int serviceUUID, int responsesCharacteristicUUID, int requestsCharacteristicUUID) {
        this.name = name;

        this.serviceUUID = Utils.uuid(serviceUUID);
        this.responsesCharacteristicUUID = Utils.uuid(responsesCharacteristicUUID);
        this.requestsCharacteristicUUID = Utils.uuid(requestsCharacteristicUUID);

        // Each new transformer starts a further composition over rawResponses, and flatMap keeps
        // the earlier ones subscribed. publish().autoConnect() shares one chain, which connects at
        // the first subscriber.
        responses = transformers.flatMap(transformer -> rawResponses.compose(transformer))
                .doOnNext(response -> Timber.d("%s Got response: %s", name, response))
                .publish()
                .autoConnect();

        // Active only while both characteristics are non-null; reset pushes nulls, so this goes
        // inactive.
        isActive = Observable.combineLatest(inCharacteristic, outCharacteristic, (c1, c2) -> c1 != null && c2 != null)
                .distinctUntilChanged()
                .doOnNext(active -> Timber.d("%s%s", name, active ? " ACTIVE" : " INACTIVE"))
                .publish()
                .refCount();

        // Emits the out characteristic once at start, through the null startWith, and again on
        // each response while active. Each emission releases one queued request.
        Observable<BluetoothGattCharacteristic> ready = Observable.combineLatest(outCharacteristic,
                isActive,
                responses.startWith((Response) null),
            (out, active, resp) -> {
                if (!active) {
                    return null;
                }
                return out;
            })
            .filter(c -> c != null)
            .doOnNext(c -> Timber.d("%s Ready to Send", name));

        // Up to 200 pending requests are buffered, and the oldest is dropped on overflow. zipWith
        // uses up one ready emission per request, so each request waits for a response to the one
        // before it. The latest sender is paired in, and pairs with a null sender are filtered
        // out.
        writer = Observable.combineLatest(
                requests.onBackpressureBuffer(200,  () -> {},
                        BackpressureOverflow.ON_OVERFLOW_DROP_OLDEST)
                    .zipWith(ready, Pair::new)
                    .doOnError(each -> Log.getStackTraceString(each)),
                requestsSender, Pair::new)
            .filter(pair -> pair.second != null)
            .flatMap((pair) -> {
                Request request = pair.first.first;
                BluetoothGattCharacteristic out = pair.first.second;

                // The transformer is set before the first chunk is written, so replies to this
                // request are parsed by its rules.
                transformers.onNext(request.createTransformer());
                // The first chunk is paired with out at once through startWith. Each later chunk
                // waits for one more raw response, so chunks go out one per reply.
                return Observable.zip(
                        Observable.from(request.build()),
                        rawResponses.map(each -> out).startWith(out).doOnError(each -> Timber.e(Log.getStackTraceString(each))),
                        Pair::new)
                    .map(each -> new Pair<>(each, pair.second))
                    .doOnError(each -> Timber.e(Log.getStackTraceString(each)));
            })
            .doOnError(each -> Timber.e(Log.getStackTraceString(each)))
            .subscribe(pair -> {
                    Request.RequestPayload request = pair.first.first;
                    BluetoothGattCharacteristic out = pair.first.second;
                    pair.second.call(request, out);
                }, each -> {Timber.e(Log.getStackTraceString(each));}
            );
    }

    public void setupDevice(BleDevice device, BleDevice.ErrorCallback onError) {
        // Writes the chunk. When no reply is expected, it feeds processResponse a made-up 20-byte
        // reply: 35, -1, then bytes 2 and 3 of the request. That reply releases the next request,
        // as a real one would. request.data must hold at least 4 bytes.
        requestsSender.onNext((request, out) -> {
            Timber.d("%s <- %s", name, Utils.toHex(request.data));
            device.write(out, request.data, c -> {
                Timber.d("%s Request written", name);
                if (!request.requiresResponse) {
                    Timber.d("%s No response needed, processing fake response", name);
                    final ByteBuffer b = ByteBuffer.allocate(20);
                    b.put((byte) 35);
                    b.put((byte) -1);
                    b.put(request.data[2]);
                    b.put(request.data[3]);
                    processResponse(null, b.array());
                }
            }, onError);
        });

        device.findCharacteristic(serviceUUID, responsesCharacteristicUUID, c -> {
            // inCharacteristic is set through the subscribe callback, and each notification goes
            // to processResponse.
            device.subscribe(c, inCharacteristic::onNext, this::processResponse, onError);
        }, onError);

        device.findCharacteristic(serviceUUID, requestsCharacteristicUUID, outCharacteristic::onNext, onError);
    }

    public void reset() {
        Timber.d("%s reset", name);
        outCharacteristic.onNext(null);
        inCharacteristic.onNext(null);
        requestsSender.onNext(null);
    }

    public Observable<Response> sendRequest(Operation op, byte params, byte[] payload) {
        return sendRequest(op, params, payload, Request.Type.Simple);
    }

    public Observable<Response> sendRequest(Operation operation, byte parameters, byte[] payload, Request.Type type) {
        boolean hasResponse;
        // The operations listed below get no reply from the device. hasResponse false makes the
        // sender make up a reply after the write.
        switch (operation) {
            case kWOpSetOptions:
            case kWOpHandshake:
            case kWOpSetTime:
            case kWOpSetPersonalParam:
            case kWOpSetTargets:
            case kWOpSetSedentary:
            case kWOpSetDnd:
            case kWOpSendNotificationAlert:
            case kWOpVibrationSetting:
            case kWOpSyncRealTimeHealthData:
            case kWOpSyncRealTimeGPSData:
            case kWOpSyncRealTimeECGData:
            case kWOpSetBLEParams:
            case kWOpSetWeather:
                hasResponse = false;
                break;
            default:
                hasResponse = true;
        }
        final Request request = new Request(operation, parameters, payload, type, hasResponse);

        Timber.d(" %s Send request: %s", name, request);

        return responses
                .doOnSubscribe(() -> Timber.d("%s doOnSubscribe: %s", name, operation))
                .doOnUnsubscribe(() -> Timber.d("%s doOnUnsubscribe: %s", name, operation))
                .doOnSubscribe(() -> requests.onNext(request))
                .filter(response -> response.operation == operation)
                .compose((notification) -> {
                    // For reboot, if no matching response arrives within 25 seconds, a 20-byte
                    // reply is built with the command at index 2. It is pushed into rawResponses
                    // and emitted as a Response, so the call still finishes.
                    if(operation == Operation.kWOpReboot) {
                        return notification.timeout(25, TimeUnit.SECONDS).onErrorResumeNext(error -> {
                            final ByteBuffer b = ByteBuffer.allocate(20);
                            b.put(2, operation.getCommand());
                            rawResponses.onNext(b.array());
                            return  Observable.create(subscriber -> subscriber.onNext(Response.fromData(b.array())));
                        });
                    }
                    return notification;
                })
                .first();
    }

    public Observable<Boolean> isActive() {
        return isActive;
    }

    private void processResponse(BluetoothGattCharacteristic c, byte[] data) {
        Timber.d("%s -> %s", name, Utils.toHex(data));
        // The filter sees each raw reply before rawResponses emits it.
        if (responseFilter != null) {
            responseFilter.call(data);
        }
        rawResponses.onNext(data);
    }

    public void setResponseFilter(Action1<byte[]> filter) {
        this.responseFilter = filter;
    }
}

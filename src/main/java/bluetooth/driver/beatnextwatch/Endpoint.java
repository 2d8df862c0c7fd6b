/*
 * Wraps one GATT service of the watch as a request/response channel built from RxJava 1 subjects.
 * sendRequest queues a Request and returns the first decoded Response with the same operation. The
 * writer pipeline set up in the constructor releases queued requests only while both
 * characteristics are known, sets each request's response transformer, and hands every payload to
 * the sender installed by setupDevice. That sender splits payloads into 20-byte writes, and
 * incoming notifications pass through processResponse into rawResponses, which both decodes
 * replies and paces the next write. reset clears the characteristics and the sender, so
 * setupDevice must run again before anything is sent.
 */
package bluetooth.driver.beatnextwatch;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;
import android.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import name.velmevik.ble.BleDevice;
import name.velmevik.ble.Utils;

import rx.BackpressureOverflow;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import timber.log.Timber;

import utils.Utility;

public class Endpoint {
    private final UUID serviceUUID;
    private final UUID responsesCharacteristicUUID;
    private final UUID requestsCharacteristicUUID;
    private final Observable<Response> responses;
    private final Observable<Boolean> isActive;
    private final String name;
    private final Subscription writer;
    /**
     * These subjects are the state shared between the public methods and the writer pipeline. The
     * BehaviorSubjects replay their latest value, including the nulls pushed by reset. isActive
     * emits nothing until both characteristic subjects hold a value, and afterwards emits only on
     * a change.
     */
    private final PublishSubject<Request> requests = PublishSubject.create();
    private final PublishSubject<byte[]> rawResponses = PublishSubject.create();
    private final BehaviorSubject<ResponseTransformer> transformers = BehaviorSubject.create();
    private final BehaviorSubject<BluetoothGattCharacteristic> outCharacteristic = BehaviorSubject.create();
    private final BehaviorSubject<BluetoothGattCharacteristic> inCharacteristic = BehaviorSubject.create();
    private final BehaviorSubject<Action2<Request.RequestPayload, BluetoothGattCharacteristic>> requestsSender = BehaviorSubject.create();
    private Func1<byte[], Boolean> responseFilter;

    public Endpoint(String name, int serviceAddress, int responseAddress, int requestAddress) {
        this.name = name;
        this.serviceUUID = Utility.createUuidWithBluetoothFormat(serviceAddress, "6e40000%X-b5a3-f393-e0a9-e50e24dcca9e");
        this.responsesCharacteristicUUID = Utility.createUuidWithBluetoothFormat(responseAddress, "6e40000%X-b5a3-f393-e0a9-e50e24dcca9e");
        this.requestsCharacteristicUUID = Utility.createUuidWithBluetoothFormat(requestAddress, "6e40000%X-b5a3-f393-e0a9-e50e24dcca9e");

        // Each transformer pushed into transformers is applied to rawResponses through flatMap,
        // turning raw bytes into Response objects. publish().autoConnect() shares this one stream
        // among all callers and connects on the first subscriber.
        this.responses = transformers.flatMap(rawResponses::compose)
                .doOnNext(response -> Timber.d("%s Got response: %s", name, response))
                .publish()
                .autoConnect();

        // Enable endpoint only if both communication characteristics have been found
        this.isActive = Observable.combineLatest(inCharacteristic, outCharacteristic, (in, out) -> in != null && out != null)
                .distinctUntilChanged()
                .doOnNext(isActive -> Timber.d("%s%s", name, isActive ? " ACTIVE" : " INACTIVE"))
                .publish()
                .refCount();

        // Emits the out characteristic whenever it, the active flag or a response changes while
        // the endpoint is active. startWith(null) allows a first emission before any response has
        // arrived, and after that each response yields one more write slot.
        Observable<BluetoothGattCharacteristic> readyToWrite = Observable.combineLatest(
                outCharacteristic,
                isActive,
                responses.startWith((Response) null),
                (out, active, response) -> {


                    if (!active)
                        return null;  // not active

                    return out;
                })
                .filter(c -> c != null)
                .doOnNext(success -> Timber.d("%s Ready to Send", name));

        // zip pairs the n-th queued request with the n-th readiness emission, so each request
        // waits for a slot. Up to 200 waiting requests are buffered; past that the oldest are
        // dropped.
        writer = Observable.combineLatest(
                requests.onBackpressureBuffer(200, () -> {
                }, BackpressureOverflow.ON_OVERFLOW_DROP_OLDEST).zipWith(readyToWrite, Pair::new)
                        .doOnError(Timber::e),
                requestsSender,
                Pair::new)
                .filter(p -> p.second != null)   // Ignore requests until a request sender is set
                .flatMap(req -> {
                    Request request = req.first.first;
                    BluetoothGattCharacteristic out = req.first.second;
                    // The transformer is set before any packet is written, so the reply is decoded
                    // with this request's transformer.
                    transformers.onNext(request.createTransformer());
                    // zip releases the first payload at once through startWith(out), and each
                    // further payload only after another raw response arrives. Multi-part requests
                    // therefore advance one reply at a time.
                    return Observable.zip(
                            Observable.from(request.build()),
                            rawResponses.map(r -> out).startWith(out).doOnError(e-> {
                                Timber.e(Log.getStackTraceString(e));
                            }),
                            Pair::new
                    ).map(pair -> new Pair<>(pair, req.second)).doOnError(e-> {
                        Timber.e(Log.getStackTraceString(e));
                    });
                })
                .doOnError(e-> {
                    Timber.e(Log.getStackTraceString(e));
                })
                .subscribe(req -> {
                    Request.RequestPayload payload = req.first.first;
                    BluetoothGattCharacteristic out = req.first.second;
                    Action2<Request.RequestPayload, BluetoothGattCharacteristic> callback = req.second;
                    callback.call(payload, out);
                }, ex ->  {
                    Timber.e(Log.getStackTraceString(ex));
                });
    }

    public void setupDevice(BleDevice device, BleDevice.ErrorCallback errorCallback) {
        // The writer calls this sender for each payload; until it is set, the combineLatest in the
        // writer has no value and emits nothing.
        requestsSender.onNext((payload, out) -> {
            List<byte[]> packets = new ArrayList<>();
            // Observable.just runs synchronously here, so packets is fully filled before the next
            // line. Example: a 45-byte payload becomes chunks of 20, 20 and 5 bytes.
            Observable.just(payload.data).subscribe(p -> {
                final int PACKET_SIZE = 20; // 20 bytes max
                int index = 0;
                while (index < p.length) {
                    int end = index + PACKET_SIZE;
                    if (end > p.length) end = p.length;
                    packets.add(Arrays.copyOfRange(p, index, end));
                    index += PACKET_SIZE;
                }
            });
            // payload.data must be non-empty, since the last chunk is read without a size check.
            byte[] lastPacket = packets.get(packets.size() - 1);
            Observable.from(packets).subscribe(
                    packet -> device.write(out, packet, in -> {
                                Timber.d("%s packet written %s", name, Utils.toHex(packet));
                                // For operations the device does not answer, once the write of a
                                // chunk equal to the last one completes, the first chunk is fed
                                // back as a response. This lets responses emit, so readyToWrite
                                // advances and the next request can go out.
                                if (!payload.requiresResponse && Arrays.equals(packet, lastPacket)) {
                                    // No response needed, fake one to unlock the operation
                                    ByteBuffer responseBuffer = ByteBuffer.wrap(packets.get(0));
                                    processResponse(null, responseBuffer.array());
                                    Timber.d("%s No response needed, processing fake response: %s", name, Utils.toHex(responseBuffer.array()));
                                }
                            },
                            errorCallback
                    ));
        });

        // Both characteristics must be found before isActive turns true. Notifications from the
        // response characteristic are handled by processResponse.
        device.findCharacteristic(serviceUUID, responsesCharacteristicUUID, characteristic -> device.subscribe(characteristic, inCharacteristic::onNext, this::processResponse, errorCallback), errorCallback);
        device.findCharacteristic(serviceUUID, requestsCharacteristicUUID, outCharacteristic::onNext, errorCallback);
    }

    /**
     * The nulls make isActive emit false and stop readyToWrite from emitting. The null sender
     * makes the writer drop requests until setupDevice installs a new one.
     */
    public void reset() {
        Timber.d("%s reset", name);
        outCharacteristic.onNext(null);
        inCharacteristic.onNext(null);
        requestsSender.onNext(null);
    }

    public Observable<Response> sendRequest(Operation operation, byte packetNumber, byte[] data) {
        return sendRequest(operation, packetNumber, data, Request.Type.Simple);
    }

    public Observable<Response> sendRequest(Operation operation, byte packetNumber, byte[] data, Request.Type type) {
        // Defaults to true. The switch below clears it for the listed operations, and the sender
        // then feeds back a synthetic reply after writing.
        boolean requiresResponse = true;

        // Operations the device does not answer
        switch (operation) {
            case kWOpHandshake:
            case kWOpSetTime:
            case kWOPSetTimeFormat:
            case kWOpSetPersonalParam:
            case kWOpSetSedentaryAlarm:
            case kWOpFindDevice:
            case kWOpSetDnd:
            case kWOpSendNotificationAlert:
            case kWOpVibrationSetting:
            case kWOpGetBatteryLevel:
            case kWOpSetWristSense:
            case kWOpSetHRLiveData:
            case kWOpSetAlarm:
            case kWOpSetLanguage:
            case kWOpClearData:
                requiresResponse = false;
        }

        Request request = new Request(operation, packetNumber, data, type, requiresResponse);
        Timber.d("%s Send request: %s", name, request);
        // The request is queued only when the returned Observable is subscribed, and each new
        // subscription queues it again. filter and first() complete the stream with the first
        // response carrying the same operation.
        return responses.doOnSubscribe(() -> {
            Timber.d("%s doOnSubscribe: %s", name, operation);
            requests.onNext(request);
        }).doOnUnsubscribe(() -> {
            Timber.d("%s doOnUnsubscribe: %s", name, operation);
        }).filter(resp -> resp.operation.equals(operation)).first();
    }

    public Observable<Boolean> isActive() {
        return isActive;
    }

    public void setResponseFilter(Func1<byte[], Boolean> filter) {
        this.responseFilter = filter;
    }

    private void processResponse(BluetoothGattCharacteristic characteristic, byte[] response) {
        boolean skipped = false;

        // A filter returning true drops the bytes. Without a filter everything goes on to
        // rawResponses, which also paces the next write.
        if (responseFilter != null)
            skipped = responseFilter.call(response);

        Timber.d("%s -> %s is %s", name, Utils.toHex(response), skipped ? "skipped" : "processed");
        if (!skipped)
            rawResponses.onNext(response);
    }
}

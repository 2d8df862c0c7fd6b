/*
 * Drives one GATT service on the band: requests are written to one characteristic and replies
 * arrive as notifications on another, with RxJava subjects linking the two sides. setupDevice must
 * run before anything is sent, because it installs the write action and publishes both
 * characteristics. Only when both are present does isActive turn true and queued requests start
 * going out. sendRequest queues a Request and yields the first parsed Response for its operation,
 * and each request installs its own ResponseTransformer that turns raw notification bytes into
 * Response objects. reset clears the characteristics and the sender, so requests wait until the
 * next setupDevice.
 */
package bluetooth.driver.beatpro;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;
import android.util.Pair;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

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

public class Endpoint
{
    private static final String TAG = "beatPro/" + Endpoint.class.getSimpleName();

    private final String name;
    /**
     * Raw notification payloads from processResponse. Both the response transformers and the
     * writer read them, and the writer waits for them between parts.
     */
    private final PublishSubject<byte[]> rawResponses = PublishSubject.create();
    /**
     * Holds the transformer for the latest request; responses parses raw bytes through the
     * transformers published here.
     */
    private final BehaviorSubject<ResponseTransformer> transformers = BehaviorSubject.create();

    private final BehaviorSubject<BluetoothGattCharacteristic> outCharacteristic = BehaviorSubject.create();
    private final BehaviorSubject<BluetoothGattCharacteristic> inCharacteristic = BehaviorSubject.create();

    /**
     * The action that performs the actual BLE write. It is null before setupDevice and after
     * reset, and the writer filters out pairs carrying a null sender.
     */
    private final BehaviorSubject<Action2<byte[], BluetoothGattCharacteristic>> requestsSender = BehaviorSubject.create();

    private final Observable<Response> responses;
    private final PublishSubject<Request> requests = PublishSubject.create();

    private final Observable<Boolean> isActive;
    private final UUID serviceUUID;
    private final UUID responsesCharacteristicUUID;
    private final UUID requestsCharacteristicUUID;
    private final Subscription writer;

    /**
     * Optional hook that sees every raw notification before it is passed on to rawResponses.
     */
    protected Action1<byte[]> responseFilter;

    /**
     * Wires the pipelines. responses is hot and shared, so a reply reaches only the subscribers
     * present when it arrives. Requests are buffered, up to 200 with the oldest dropped on
     * overflow, and zipped with ready. ready emits when the endpoint becomes active and again
     * after each response, so queued requests are released roughly one per reply. Each released
     * request is then combined with the latest sender and split into parts.
     */
    public Endpoint(String name, int serviceUUID, int responsesUUID, int requestsUUID)
    {
        this.name = name;

        this.serviceUUID = Utils.uuid(serviceUUID);
        responsesCharacteristicUUID = Utils.uuid(responsesUUID);
        requestsCharacteristicUUID = Utils.uuid(requestsUUID);

        // Now build responses.
        responses = transformers
                .flatMap(transformer -> rawResponses.compose(transformer))
                .doOnNext(response -> Timber.d("%s Got response: %s", name, response))
                .publish()
                .autoConnect();

        // Emits whether both characteristics are available.
        isActive = Observable.combineLatest(inCharacteristic, outCharacteristic, (key, value) -> key != null && value != null)
                .distinctUntilChanged()
                .doOnNext(v -> Timber.d("%s%s", name, v ? " ACTIVE" : " INACTIVE"))
                .publish()
                .refCount();

        // This observable is hot when endpoint is able to works (connected and have previous response)
        Observable<BluetoothGattCharacteristic> ready = Observable.combineLatest(outCharacteristic, isActive, responses.startWith((Response) null), (out, active, lastResponse) -> active ? out : null)
                .filter(v -> v != null)
                .doOnNext(c -> Timber.d("%s Ready to Send", name));

        // For each request, send its parts to the device
        writer = Observable.combineLatest(
                requests
                        .subscribeOn(Schedulers.computation())
                        .onBackpressureBuffer(200, () -> {
                        }, BackpressureOverflow.ON_OVERFLOW_DROP_OLDEST)
                        .observeOn(Schedulers.computation())
                        .zipWith(ready, Pair::new), // cache user requests
                requestsSender,
                Pair::new)
                .filter(pair -> pair.second != null)
                .flatMap(pair -> {
                    // The transformer is published before any part is written, so the reply to
                    // this request is parsed by the matching transformer. Parts are zipped with
                    // the characteristic, which is emitted once up front and again on each raw
                    // response, so the first part goes out at once and each later part waits for a
                    // reply. build returns a single part, so each request becomes one write.
                    final Request request = pair.first.first;
                    final BluetoothGattCharacteristic characteristic = pair.first.second;

                    // Prepare transformer to receive response for the last request from beats
                    transformers.onNext(request.createTransformer());
                    // build list with parts of request
                    final List<byte[]> parts = request.build();
                    parts.size();
                    // High level: zip parts of request with responses per part
                    //             returns grouped Pair of next part, response
                    return Observable.zip(
                            Observable.from(parts), // byte parts of request
                            rawResponses
                                    .map(r -> characteristic)
                                    .startWith(characteristic)
                                    .doOnError(e -> Timber.e(Log.getStackTraceString(e))),
                            Pair::new // next part of request, response
                    ).doOnError(e -> Timber.e(Log.getStackTraceString(e)))
                     .map(p -> new Pair<>(p, pair.second)); // Pair of parts, send handler
                })
                .doOnError(e -> Timber.e(Log.getStackTraceString(e)))
                .subscribe(v -> {
                    // Send to device if everything is ready.
                    byte[] b = v.first.first;
                    BluetoothGattCharacteristic ch = v.first.second;
                    // v.second is the sender installed by setupDevice, which splits b into 20-byte
                    // writes.
                    v.second.call(b, ch);
                }, e -> Timber.e(Log.getStackTraceString(e)));
    }

    /**
     * Installs the sender and subscribes to notifications on the responses characteristic, handing
     * that characteristic to inCharacteristic and each notification to processResponse. It also
     * publishes the requests characteristic as outCharacteristic. Lookup and subscription failures
     * go to onError.
     */
    public void setupDevice(BleDevice device, BleDevice.ErrorCallback onError)
    {
        requestsSender.onNext((data, characteristic) -> {
            Timber.d("%s <- %s", name, Utils.toHex(data));

            // Writes are sent without waiting for a write acknowledgement.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

            // Using parts with 20 bytes length
            int partLength = 20;
            // Round up so a trailing partial chunk gets its own part.
            int count = (int) Math.ceil((float) data.length / (float) partLength);

            // count is data.length / 20 rounded up: 45 bytes give ceil(2.25) = 3 writes, covering
            // bytes 0-20, 20-40 and 40-45.
            for (int i = 0; i < count; i++)
            {
                // Offset and end of part.
                int start = i * partLength;
                // Clamps the last chunk to the end of data.
                int end = (data.length < (start + partLength) ? data.length : start + partLength);
                device.write(
                        characteristic,
                        Arrays.copyOfRange(data, start, end),
                        result -> Timber.d("%s Request written", name),
                        onError
                );
            }
        });

        device.findCharacteristic(serviceUUID, responsesCharacteristicUUID, ch -> {
            device.subscribe(ch, inCharacteristic::onNext, this::processResponse, onError);
        }, onError);

        device.findCharacteristic(serviceUUID, requestsCharacteristicUUID, outCharacteristic::onNext, onError);
    }

    /**
     * The null values make isActive emit false, stop ready from emitting and make the writer
     * filter out requests, so nothing is written until setupDevice runs again.
     */
    public void reset()
    {
        Timber.d("%s reset", name);
        outCharacteristic.onNext(null);
        inCharacteristic.onNext(null);
        requestsSender.onNext(null);
    }

    public Observable<Response> sendRequest(Operation op, String payload)
    {
        return this.sendRequest(op, payload, Request.Type.Simple);
    }

    /**
     * The request is pushed into the queue only when the returned observable is subscribed, so
     * nothing is sent before that and each new subscription sends it again. Only the first
     * Response whose operation equals op is emitted.
     */
    public Observable<Response> sendRequest(Operation op, String payload, Request.Type type)
    {
        Request r = new Request(op, payload, getPayloadGlueForOperation(op), type);
        Timber.d("%s Send request: %s", name, r);

        return responses
                .doOnSubscribe(() -> Timber.d("%s doOnSubscribe: %s", name, op))
                .doOnUnsubscribe(() -> Timber.d("%s doOnUnsubscribe: %s", name, op))
                .doOnSubscribe(() -> requests.onNext(r))
                .doOnError(e -> Timber.e("sendRequest failed: %s", Log.getStackTraceString(e)))
                .filter(response -> response.operation == op)
                .first();
    }

    public Observable<Boolean> isActive()
    {
        return isActive;
    }

    public void setResponseFilter(Action1<byte[]> filter)
    {
        responseFilter = filter;
    }

    /**
     * Runs for each notification from the responses characteristic, letting the filter see the
     * bytes before they enter rawResponses.
     */
    private void processResponse(BluetoothGattCharacteristic ch, byte[] data)
    {
        Timber.d("%s -> %s", name, Utils.toHex(data));

        if (responseFilter != null)
        {
            responseFilter.call(data);
        }

        rawResponses.onNext(data);
    }

    // For devices that don't want to use the standard divider for operation and payload.
    protected String getPayloadGlueForOperation(Operation op)
    {
        // With this '=' a request reads like AT+NAME=Bob; an empty glue makes Request.build leave
        // the payload out.
        return "=";
    }
}

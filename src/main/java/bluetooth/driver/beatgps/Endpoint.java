/*
 * Carries request and response traffic for one BLE service, which has a characteristic that takes
 * writes and a characteristic whose notifications carry replies. setupDevice supplies the write
 * action and looks up both characteristics, and each one found is pushed into a BehaviorSubject;
 * the endpoint counts as active once both hold non-null values. A send method returns a cold
 * Observable, and subscribing to it queues a Request. A writer pipeline built in the constructor
 * pairs each queued request with a ready signal, installs that request's response transformer and
 * writes its packets. Notification bytes enter through processResponse and both release further
 * packets and, through the transformers, become Response objects. reset clears the characteristics
 * and the sender, so writing pauses until setupDevice runs again.
 */
package bluetooth.driver.beatgps;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;
import android.util.Pair;

import java.util.UUID;

import name.velmevik.ble.BleDevice;
import name.velmevik.ble.Utils;

import rx.BackpressureOverflow;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action2;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class Endpoint {

    private static final String TAG = "beatgps/Endpoint";

    private final String name;

    private final UUID serviceUUID;

    private final UUID responsesCharacteristicUUID;

    private final UUID requestsCharacteristicUUID;

    /**
     * Requests queued by the send methods. Only the writer pipeline reads them; it buffers up to
     * 200 and drops the oldest request when that buffer overflows.
     */
    private final PublishSubject<Request> requests = PublishSubject.create();

    /**
     * Every notification payload, in arrival order. It feeds both the response transformers and
     * the writer's release of the next packet.
     */
    private final PublishSubject<byte[]> rawResponses = PublishSubject.create();

    /**
     * The writer pushes each request's transformer here before writing that request. Every
     * transformer pushed is composed onto the raw responses from then on.
     */
    private final BehaviorSubject<ResponseTransformer> transformers = BehaviorSubject.create();

    /**
     * The write characteristic. Null means it was cleared by reset, which also makes isActive
     * false.
     */
    private final BehaviorSubject<BluetoothGattCharacteristic> outCharacteristic = BehaviorSubject.create();

    private final BehaviorSubject<BluetoothGattCharacteristic> inCharacteristic = BehaviorSubject.create();

    /**
     * The action that performs a write. Null after reset; the writer drops request pairs while it
     * is null.
     */
    private final BehaviorSubject<Action2<byte[], BluetoothGattCharacteristic>> requestsSender = BehaviorSubject.create();

    /**
     * Shared parsed responses. autoConnect connects on the first subscriber and stays connected
     * after subscribers leave.
     */
    private final Observable<Response> responses;

    private final Observable<Boolean> isActive;

    /**
     * Created in the constructor, so requests are processed from the moment the Endpoint exists,
     * before any device is set up.
     */
    private final Subscription writer;

    public Endpoint(String name, int serviceUUID, int responsesCharacteristicUUID, int requestsCharacteristicUUID) {
        this.name = name;
        this.serviceUUID = Utils.uuid(serviceUUID);
        this.responsesCharacteristicUUID = Utils.uuid(responsesCharacteristicUUID);
        this.requestsCharacteristicUUID = Utils.uuid(requestsCharacteristicUUID);

        responses = transformers
                .flatMap(compensatorTransformer -> rawResponses.compose(compensatorTransformer))
                .doOnNext(resp -> Timber.d(" %s Got response: %s", name, resp))
                .publish()
                .autoConnect();
        // Only consider Endpoint active when both characteristics are found
        isActive = Observable.combineLatest(inCharacteristic, outCharacteristic, (in, out) -> in != null && out != null)
                .distinctUntilChanged()
                .doOnNext(value -> Timber.d("%s%s", name, value ? " ACTIVE" : " INACTIVE"))
                .publish()
                .refCount();

        // Emits the out characteristic while active, again after every response
        Observable<BluetoothGattCharacteristic> readyToSend = Observable.combineLatest(
                outCharacteristic,
                isActive,
                responses.startWith((Response) null),
                (out, active, response) -> {
                    // Null is filtered out just below, so no ready signal comes out while the
                    // endpoint is inactive.
                    if (!active) {
                        return null;
                    }
                    return out;
                }
        ).filter(out -> out != null)
                .doOnNext(chr -> Timber.d("%s Ready to Send", name));
        // zipWith makes each request consume one ready signal. A request therefore waits for an
        // active link, and later ones also wait for signals that responses produce.
        writer = Observable.combineLatest(
                // pair each queued request with a ready characteristic, then with the current sender
                requests
                        .subscribeOn(Schedulers.computation())
                        .onBackpressureBuffer(200, () -> {
                        }, BackpressureOverflow.ON_OVERFLOW_DROP_OLDEST)
                        .observeOn(Schedulers.computation())
                        .zipWith(readyToSend, Pair::new),
                requestsSender,
                Pair::new)
                .filter(reqSenderPair -> reqSenderPair.second != null)
                .flatMap(reqSenderPair -> {
                    // first holds the (request, ready characteristic) pair from zipWith, and
                    // second holds the current sender.
                    Request request = reqSenderPair.first.first;
                    BluetoothGattCharacteristic out = reqSenderPair.first.second;
                    // The transformer is installed before any packet is written, so the reply to
                    // this request is parsed by this request's transformer.
                    transformers.onNext(request.createTransformer());
                    Timber.d(Utils.toHex(request.build().get(0)));
                    // Packet n is paired with the n-th characteristic emission. With Request.build
                    // returning one packet, this zip emits once and then completes.
                    return Observable.zip(
                            // packets of the request
                            Observable.from(request.build()),
                            // the first packet goes right away, each raw response releases the next one
                            rawResponses.map(resp -> out)
                                    .startWith(out)
                                    .doOnError(err -> Timber.e(Log.getStackTraceString(err))),
                            Pair::new)
                            .map(outPlusReq -> new Pair<>(outPlusReq, reqSenderPair.second))
                            .doOnError(err -> Timber.e(Log.getStackTraceString(err)));
                })
                .doOnError(err -> Timber.e(Log.getStackTraceString(err)))
                .subscribe(resSenderPair -> {
                    byte[] reqBytes = resSenderPair.first.first;
                    BluetoothGattCharacteristic chr = resSenderPair.first.second;
                    // Hands the packet bytes and the characteristic to whichever sender
                    // setupDevice installed last.
                    resSenderPair.second.call(reqBytes, chr);
                }, err -> Timber.e(Log.getStackTraceString(err)));
    }

    public void setupDevice(BleDevice device, BleDevice.ErrorCallback errorCallback) {
        // Each write logs on success and routes failures to errorCallback; nothing is written
        // through it until the writer releases a packet.
        requestsSender.onNext((data, out) -> {
            Timber.d("%s <-  %s", name, Utils.toHex(data));
            device.write(out, data, (bytes) -> Timber.d("%s Request written", name), errorCallback);
        });
        // When the response characteristic is found, the device subscribes to it.
        // inCharacteristic::onNext and processResponse are passed as the callbacks.
        device.findCharacteristic(serviceUUID,
                responsesCharacteristicUUID,
                in -> device
                        .subscribe(in,
                                inCharacteristic::onNext,
                                this::processResponse,
                                errorCallback),
                errorCallback);

        device.findCharacteristic(serviceUUID,
                requestsCharacteristicUUID,
                outCharacteristic::onNext, // writer gets suspended until this char has something
                errorCallback);
    }

    /**
     * The null characteristics turn isActive false and stop ready signals, and the null sender
     * makes the writer drop pairs, until setupDevice runs again.
     */
    public void reset() {
        Timber.d("%s reset", name);
        outCharacteristic.onNext(null);
        inCharacteristic.onNext(null);
        requestsSender.onNext(null);
    }

    public Observable<Response> sendRequest(Operation operation, byte[] payload) {
        // Uses the Simple request type, whose transformer is SimpleResponseTransformer.
        return sendRequest(operation, payload, Request.Type.Simple);
    }

    /**
     * The request is queued only when the result is subscribed, and again on each further
     * subscription. The result completes with the first response whose operation matches and
     * ignores all others.
     */
    public Observable<Response> sendRequest(Operation operation, byte[] payload, Request.Type classType) {
        Request request = new Request(operation, payload);
        Timber.d("%s Send request: %s", name, request);
        return responses.doOnSubscribe(() -> Timber.d("%s doOnSubscribe: %s", name, operation))
                .doOnUnsubscribe(() -> Timber.d("%s doOnUnsubscribe: %s", name, operation))
                .doOnSubscribe(() -> requests.onNext(request))
                .doOnError((err) -> Timber.e("sendRequest failed: %s", Log.getStackTraceString(err)))
                .filter(it -> it.operation == operation)
                .first();
    }

    /**
     * Builds a FileList request. numFiles becomes the request's expected packet count, and the
     * padding and size values go to its FileListResponseTransformer.
     */
    public Observable<Response> sendFileListRequest(Operation operation, byte[] payload, int headPadding, int serialWidth, int tailPadding, int blockSize, int numFiles) {
        Request request = new Request(operation, payload, headPadding, serialWidth, tailPadding, blockSize, numFiles);
        Timber.d("%s Send request: %s", name, request);
        return responses.doOnSubscribe(() -> Timber.d("%s doOnSubscribe: %s", name, operation))
                .doOnUnsubscribe(() -> Timber.d("%s doOnUnsubscribe: %s", name, operation))
                .doOnSubscribe(() -> requests.onNext(request))
                .doOnError((err) -> Timber.e("sendFileListRequest failed: %s", Log.getStackTraceString(err)))
                .filter(it -> it.operation == operation)
                .first();

    }


    /**
     * Builds a Packets request for kWGOpListData with the given expected packet count and that
     * constructor's default layout values.
     */
    public Observable<Response> sendDownloadGPSFileRequest(byte[] payload, int numPackets) {
        Request request = new Request(Operation.kWGOpListData, payload, numPackets);
        Timber.d("%s Send request: %s", name, request);
        return responses.doOnSubscribe(() -> Timber.d("%s doOnSubscribe: %s", name, Operation.kWGOpListData))
                .doOnUnsubscribe(() -> Timber.d("%s doOnUnsubscribe: %s", name, Operation.kWGOpListData))
                .doOnSubscribe(() -> requests.onNext(request))
                .doOnError((err) -> Timber.e("sendDownloadGPSFileRequest failed: %s", Log.getStackTraceString(err)))
                .filter(it -> it.operation == Operation.kWGOpListData)
                .first();
    }

    public Observable<Response> sendDownloadBPMFileRequest(byte[] payload) {
        // Passes 0xEF as the expected packet count; setBPMRequest then replaces the layout values.
        Request request = new Request(Operation.kWGOpListData, payload, 0xEF);
        request.setBPMRequest();
        Timber.d("%s Send request: %s", name, request);
        return responses.doOnSubscribe(() -> Timber.d("%s doOnSubscribe: %s", name, Operation.kWGOpListData))
                .doOnUnsubscribe(() -> Timber.d("%s doOnUnsubscribe: %s", name, Operation.kWGOpListData))
                .doOnSubscribe(() -> requests.onNext(request))
                .doOnError((err) -> Timber.e("sendDownloadBPMFileRequest failed: %s", Log.getStackTraceString(err)))
                .filter(it -> it.operation == Operation.kWGOpListData)
                .first();
    }

    public Observable<Boolean> isActive() {
        return isActive;
    }

    /**
     * Runs for each notification and only forwards the bytes, so all parsing happens in the
     * transformers.
     */
    private void processResponse(BluetoothGattCharacteristic characteristic, byte[] data) {
        Timber.d(" %s -> %s ", name, Utils.toHex(data));
        rawResponses.onNext(data);
    }

}

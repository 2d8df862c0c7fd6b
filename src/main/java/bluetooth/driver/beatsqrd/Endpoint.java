/*
 * Carries request and response traffic for one GATT service over RxJava. sendRequest pushes a
 * Request into the requests subject. The writer pipeline pairs it with the writable characteristic
 * and the sender installed by setupDevice, then writes its bytes. Notifications reach
 * processResponse, which feeds rawResponses, and responses assembles them into a Response through
 * the latest transformer. The writer emits that transformer before writing each request that
 * expects a reply. Requests emitted before setupDevice has supplied both characteristics and the
 * sender are dropped, not queued.
 */
package bluetooth.driver.beatsqrd;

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
    private final UUID serviceUUID;
    private final UUID responsesCharacteristicUUID;
    private final UUID requestsCharacteristicUUID;
    private final PublishSubject<Request> requests = PublishSubject.create();
    private final Observable<Response> responses;
    /**
     * Every notification value goes here. It feeds the active transformer and also releases
     * further packets of a multi-packet request in the writer.
     */
    private final PublishSubject<byte[]> rawResponses = PublishSubject.create();
    private Observable<BluetoothGattCharacteristic> readyToSend;
    /**
     * The writer replaces this transformer before writing each request that expects a reply.
     */
    private final BehaviorSubject<ResponseTransformer> transformers = BehaviorSubject.create();
    private final Subscription writer;
    private final BehaviorSubject<BluetoothGattCharacteristic> outCharacteristic = BehaviorSubject.create();
    private final BehaviorSubject<BluetoothGattCharacteristic> inCharacteristic = BehaviorSubject.create();
    private final BehaviorSubject<Action2<byte[], BluetoothGattCharacteristic>> requestsSender = BehaviorSubject.create();
    private final BehaviorSubject<Byte> batteryLevel = BehaviorSubject.create();
    private final String name;
    /**
     * Optional tap called with each raw notification before it reaches rawResponses.
     */
    private Action1<byte[]> responseFilter;

    protected  BluetoothGattCharacteristic charBattery = null;
    protected  BluetoothGattCharacteristic charFunctions = null;
    protected  BluetoothGattCharacteristic charFirmware = null;
    protected  BluetoothGattCharacteristic charHeartRate = null;

    private final boolean connectionCmdsSent=false;


    /**
     * Costruttore dell'endpooint
     *
     * @param name      String che rappresenta il nome dell'endpoint
     * @param serviceId int che rappresenta il servizio
     * @param inId      int che rappresenta la caratteristica delle risposte
     * @param outId     int che rappresenta la caratteristica delle richieste
     */
    public Endpoint(String name, int serviceId, int inId, int outId) {
        this.name = name;
        serviceUUID = Utility.createUuid(serviceId, name);
        responsesCharacteristicUUID = Utility.createUuid(inId, name);
        requestsCharacteristicUUID = Utility.createUuid(outId, name);
        // publish().autoConnect() lets every sendRequest caller share one upstream subscription,
        // which connects on the first subscriber and stays connected.
        responses = transformers
                .doOnNext(transformer -> Timber.d("New Transformer"))
                .flatMap(transformer -> rawResponses.compose(transformer))
                .publish().autoConnect();

        // Emits the request characteristic only while both characteristics are present. The inner
        // combineLatest yields true once in and out are non-null, the outer one maps an inactive
        // state to null, and the filter drops that null.
        Observable<BluetoothGattCharacteristic> activeCharacteristic = Observable.combineLatest(
                outCharacteristic,
                Observable.combineLatest(
                        inCharacteristic, outCharacteristic, (in, out) -> in != null && out != null
                )
                        .distinctUntilChanged()
                        .doOnNext(active -> Timber.d("%s %s", name, active ? " ACTIVE" : " INACTIVE"))
                        .publish()
                        .refCount(),
                (characteristic, active) -> active ? characteristic : null)
                .filter(c -> c != null)
                .doOnNext(c -> {});

        // Up to 200 requests can wait for concatMap. On overflow the oldest is discarded, so a
        // 201st pending request evicts the first.
        int bufferSize = 200;
        // Any error reaching this subscription ends the pipeline, and later requests are then not
        // written.
        writer = requests
                .onBackpressureBuffer(bufferSize, () -> {}, BackpressureOverflow.ON_OVERFLOW_DROP_OLDEST)
                .withLatestFrom(activeCharacteristic, Pair::new)
                .withLatestFrom(requestsSender, (z, s) -> new Pair<>(z.first, new Pair<>(z.second, s)))
                .filter(x -> x.second.second != null)
                .concatMap(operation -> {
                    Request request = operation.first;
                    BluetoothGattCharacteristic characteristic = operation.second.first;
                    Action2<byte[], BluetoothGattCharacteristic> sender = operation.second.second;
                    // The transformer is installed before any packet is written, so the reply is
                    // routed to this request's collector.
                    if (request.type != Request.Type.NoResponse) transformers.onNext(request.createTransformer());
                    // For NoResponse requests, an endless repeat releases every packet at once.
                    Observable<BluetoothGattCharacteristic> responseFlag = request.type == Request.Type.NoResponse
                            ? Observable
                            .just(characteristic)
                            .repeat()
                            : rawResponses
                            .map(r -> characteristic)
                            .startWith(characteristic)
                            .doOnError(t -> Timber.e(Log.getStackTraceString(t)))
                            ;
                    return Observable
                            .zip(Observable.from(request.build()), responseFlag, Pair::new)
                            .map(p -> new Pair<>(p, sender))
                            .doOnError(t -> Timber.e(Log.getStackTraceString(t)))
                            ;
                })
                .doOnError(t -> Timber.e(Log.getStackTraceString(t)))
                .subscribe(x -> {
                    byte[] bytes = x.first.first;
                    BluetoothGattCharacteristic characteristic = x.first.second;
                    Action2<byte[], BluetoothGattCharacteristic> sender = x.second;
                    sender.call(bytes, characteristic);
                }, t -> Timber.e(Log.getStackTraceString(t)));

    }


    /**
     * Imposta il dispositivo
     * @param device BleDevice
     * @param error callback
     */
    public void setupDevice(BleDevice device, BleDevice.ErrorCallback error) {
        // The writer calls this sender for each packet. It prefers acknowledged writes when the
        // characteristic allows both kinds.
        requestsSender.onNext((bytes, characteristic) -> {
            Timber.d("%s <- %s", name, Utils.toHex(bytes));
            int properties = characteristic.getProperties();
            boolean write = (properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;
            boolean writeNoResponse = (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;
            int offset=0;

            // data is sent in blocks of at most 20 bytes
            if (write) {
                while (offset < bytes.length) {
                    // For example, 45 bytes go out as slices 0 to 20, 20 to 40 and 40 to 45.
                    int blockEnd = Math.min(offset + 20, bytes.length);
                    byte[] copyOfRange = Arrays.copyOfRange(bytes, offset, blockEnd);
                    device.write(characteristic, copyOfRange, c ->
                            Timber.d("written: %s", Utils.toHex(bytes)), error);
                    offset = blockEnd;
                }

            } else if (writeNoResponse) {
                while (offset < bytes .length) {
                    int blockEnd = Math.min(offset + 20, bytes.length);
                    byte[] copyOfRange = Arrays.copyOfRange(bytes, offset, blockEnd);
                    device.writeNoResponse(characteristic, copyOfRange, c ->
                            Timber.d("written: %s", Utils.toHex(bytes)), error);
                    offset = blockEnd;
                }
            } else {
                Timber.e("Characteristic not writable: " + characteristic.getUuid());
            }
        });



        device.findCharacteristic(serviceUUID, responsesCharacteristicUUID, c -> device
                .subscribe(c, inCharacteristic::onNext, this::processResponse, error), error);

        // The write type is set to match the properties before the characteristic is published. A
        // characteristic with neither write property is never published, so the endpoint stays
        // inactive.
        device.findCharacteristic(serviceUUID, requestsCharacteristicUUID, c -> {
            int properties = c.getProperties();
            boolean write = (properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;
            boolean writeNoResponse = (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;
            if (write) {
                c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            } else if (writeNoResponse) {
                c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            } else {
                Timber.e("Characteristic not writable: " + c.getUuid());
                return;
            }
            Timber.d("Requests char=%s props=0x%02X writeType=%d",
                    c.getUuid(), properties, c.getWriteType());
            outCharacteristic.onNext(c);
        }, error);
    }


    /**
     * Invia una richiesta al dispositivo
     * @param operation che si vuole eseguire
     * @param payload l'eventuale messaggio aggiuntivo
     * @param type di richiedta fatta
     * @return Observable<Response>
     */
    public Observable<Response> sendRequest(Operation operation, byte[] payload, Request.Type type) {

        final Request request = new Request(operation, payload, type);
        // Thanks to defer, the request is queued only on subscription, and an empty-payload
        // Response is returned without waiting for the device.
        if (type == Request.Type.NoResponse) {
            return Observable
                    .defer(() -> {
                        requests.onNext(request);
                        return Observable.just(new Response(operation, new byte[0]));
                    });
        } else {
            // The request is emitted from doOnSubscribe, so it is written only when the caller
            // subscribes; first() completes with the next Response from the shared stream.
            return responses
                    .doOnSubscribe(() -> requests.onNext(request))
                    .compose(Observable::first)
                    .first();

        }

    }

    /**
     * Each notification passes the optional filter first and then goes to rawResponses, which
     * drives both reply assembly and writer pacing.
     */
    private void processResponse(BluetoothGattCharacteristic characteristic, byte[] value) {
        Timber.d("%s -> %s", name, Utils.toHex(value));
        if (responseFilter != null) {
            responseFilter.call(value);
        }
        rawResponses.onNext(value);

    }

    public void setResponseFilter(Action1<byte[]> filter) {
        responseFilter = filter;
    }

    /**
     * Returns null until setupDevice has published a writable characteristic.
     */
    public BluetoothGattCharacteristic getOutChara(){
        return outCharacteristic.getValue();
    }
}

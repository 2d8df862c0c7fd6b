/*
 * Drives request and response traffic with one device service over two GATT characteristics, using
 * RxJava subjects as the shared state. sendRequest queues a Request once its result is subscribed.
 * The writer pipeline releases queued requests paced by incoming responses, numbers each with a
 * sequence, installs a matching ResponseTransformer and writes the bytes through the sender that
 * setupDevice provides. Notifications enter through processResponse and flow into rawResponses,
 * then through the transformers into the shared responses stream, which both answers callers and
 * signals readiness for the next request. setupDevice has to run before anything can be written.
 */
package bluetooth.driver.beatvital;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;
import android.util.Pair;

import java.nio.ByteBuffer;
import java.util.Arrays;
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

import utils.Utility;

public class Endpoint {
  private static final String TAG = "EndpointVital";


  private final Observable<Response> responses;
  private final String name;
  /**
   * Filled only by sendRequest when a caller subscribes, and drained by the writer.
   */
  private final PublishSubject<Request> requests = PublishSubject.create();

  /**
   * Carries every notification from the responses characteristic plus the fallback packets
   * sendRequest synthesizes on timeout; it also paces multi-packet writes.
   */
  private final PublishSubject<byte[]> rawResponses = PublishSubject.create();
  /**
   * Replays the newest transformer to any later subscriber of the responses stream.
   */
  private final BehaviorSubject<ResponseTransformer> transformers = BehaviorSubject.create();
  private final BehaviorSubject<BluetoothGattCharacteristic> outCharacteristic = BehaviorSubject.create();
  private final BehaviorSubject<BluetoothGattCharacteristic> inCharacteristic = BehaviorSubject.create();
  /**
   * Writes one whole message to a characteristic; it is set in setupDevice, and until then the
   * writer's null filter holds traffic back.
   */
  private final BehaviorSubject<Action2<byte[], BluetoothGattCharacteristic>> requestsSender = BehaviorSubject.create();
  private final UUID serviceUUID;
  private final UUID responsesCharacteristicUUID;
  private final UUID requestsCharacteristicUUID;

  private final Subscription writer;
  /**
   * Changed only by the writer and incremented before use, so the first request gets 1; Header
   * keeps only the low 16 bits on the wire.
   */
  private int sequence = 0;
  private Action1<byte[]> responseFilter;

  public Endpoint(String name,
                  int serviceId,
                  int responsesId,
                  int requestsId) {

    this.name = name;
    this.serviceUUID = Utility.createUuid(serviceId, TAG);
    this.responsesCharacteristicUUID = Utility.createUuid(responsesId, TAG);
    this.requestsCharacteristicUUID = Utility.createUuid(requestsId, TAG);
    // flatMap applies each new transformer to rawResponses and merges the outputs, so an earlier
    // request's parser is not cancelled when a new one arrives. publish().autoConnect() shares one
    // upstream subscription among all users and stays connected once started.
    responses = transformers
        .doOnNext(v -> Timber.d("New Transformer"))
        .flatMap(rawResponses::compose)
        .doOnNext((r) -> Timber.d("%s Got response", name))
        .publish().autoConnect()
    ;
    // Emits the out characteristic whenever both characteristics are available and a response arrived
    Observable<BluetoothGattCharacteristic> readyCharacteristic = Observable.combineLatest(
        outCharacteristic,
        Observable.combineLatest(
            inCharacteristic,
            outCharacteristic,
            (a, b) -> a != null && b != null
        )
            .distinctUntilChanged()
            .doOnNext((a) -> Timber.d("%s%s", name, a ? " ACTIVE" : " INACTIVE"))
            .publish()
            .refCount(),
        responses
            .startWith((Response) null),
        (a, b, c) -> b ? a : null
    ).filter(b -> b != null).doOnNext(a -> Timber.d("%s Ready to Send", name));
    // Queued requests, up to 200 with the oldest dropped on overflow, are zipped one-for-one with
    // readiness signals, which come from the null seed and then one per response. The first
    // request therefore goes as soon as both characteristics are known, and the next waits for a
    // response. zip keeps unmatched readiness signals, so responses that arrive while idle let
    // later requests through at once. combineLatest pairs each request with the latest sender, and
    // calling setupDevice again re-emits the last request with the new sender.
    writer = Observable.combineLatest(
        requests
            .onBackpressureBuffer(200, () -> {
            }, BackpressureOverflow.ON_OVERFLOW_DROP_OLDEST)
            .zipWith(readyCharacteristic, Pair::new)
            .doOnError(Log::getStackTraceString),
        requestsSender,
        Pair::new)
        .filter(b -> b.second != null)
        .flatMap(characteristicAndRequest -> {
          // The sequence bump and the transformer push happen before any byte is written, so the
          // parser for this sequence is in place before the device can reply.
          Request request = characteristicAndRequest.first.first;
          BluetoothGattCharacteristic characteristic = characteristicAndRequest.first.second;
          this.sequence += 1;
          transformers.onNext(request.createTransformer(sequence));
          // The characteristic stream emits once at start and then once per raw response, so the
          // first packet is written immediately and each further packet waits for a notification;
          // build currently returns a single packet.
          return Observable.zip(
              Observable.from(request.build(sequence)),
              rawResponses
                  .map(a -> characteristic)
                  .startWith(characteristic)
                  .doOnError(e -> Timber.e(Log.getStackTraceString(e))),
              Pair::new)
              .map((writePacket) -> new Pair<>(writePacket, characteristicAndRequest.second))
              .doOnError(e -> Timber.e(Log.getStackTraceString(e)))
              ;
        })
        .doOnError(e -> Timber.e(Log.getStackTraceString(e)))
        .subscribe(
            i -> i.second.call(i.first.first, i.first.second),
            e -> Timber.e(Log.getStackTraceString(e))
        );

  }

  public void setupDevice(BleDevice device, BleDevice.ErrorCallback errorCallback) {
      // Sends a message as consecutive writes of at most 20 bytes without write responses; for
      // example, 33 bytes go out as bytes 0–19 and then 20–32. An empty array causes no write.
      requestsSender.onNext((bytes, characteristic) -> {
        Timber.d("%s <- %s", name, Utils.toHex(bytes));
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        int start = 0;
        while (start < bytes.length) {
          int end = start + 20 < bytes.length ? start + 20 : bytes.length;
          if (end > bytes.length)
            end = bytes.length;
            device.write(characteristic,
                Arrays.copyOfRange(bytes, start, end),
                (c) -> Timber.d("%s Packet written", name),
                errorCallback);

            start = end;
          }
        });
    // inCharacteristic is emitted from the subscribe success callback, so the endpoint becomes
    // active only after notifications are enabled. Each notification then goes to processResponse.
    device.findCharacteristic(
        serviceUUID,
        responsesCharacteristicUUID,
        characteristic ->
            device.subscribe(
                characteristic,
                inCharacteristic::onNext,
                this::processResponse,
                errorCallback
            ),
        errorCallback
    );

    device.findCharacteristic(
        serviceUUID,
        requestsCharacteristicUUID,
        outCharacteristic::onNext,
        errorCallback
    );

  }


  /**
   * Nothing is queued until the returned Observable is subscribed, and each new subscription
   * queues the request again. The result is the first response that checkOperation accepts for
   * this operation, so a compatible reply to another caller's request can satisfy this one as
   * well.
   */
  public Observable<Response> sendRequest(Operation operation, byte[] payload, Request.Type type) {

    Request request = new Request(operation, payload, type);

    Observable<Response> responseObservable = responses
    .doOnSubscribe(() -> Timber.d("%s doOnSubscribe:", name,operation))
    .doOnUnsubscribe(() -> Timber.d("%s doOnUnsubscribe: %s", name, operation))
    .doOnSubscribe(() -> requests.onNext(request))
    .filter(x -> checkOperation(x.operation.operationId, operation.operationId));

    // For these six operations a missing reply is replaced after a timeout: 5 s here, 15 s for
    // reboot and do-not-disturb, 1 s for alarms, sedentary reminder and drink. Any upstream error
    // takes the same path. A 13-byte header-only packet with the family at byte 8 and the command
    // at byte 10 is pushed into rawResponses as if the device had sent it. The caller receives
    // Response.fromData of that packet, an empty-payload Response for the same operation.
    if ( operation ==  Operation.kWOpSetLanguage ) {
      responseObservable = responseObservable
          .timeout(5, TimeUnit.SECONDS)
          .onErrorResumeNext(throwable -> {
            ByteBuffer buf = ByteBuffer.allocate(13);
            /*header start*/
            buf.put(10, operation.getCommand());
            buf.put(8, (byte) (operation.family & 0xff));
            /*header end*/
            rawResponses.onNext(buf.array());
            return Observable.create(subscriber -> subscriber.onNext(Response.fromData(buf.array())));
          });
    } else if ( operation ==  Operation.kWOpReboot ) {
      responseObservable = responseObservable
          .timeout(15, TimeUnit.SECONDS)
          .onErrorResumeNext(throwable -> {
            ByteBuffer buf = ByteBuffer.allocate(13);
            /*header start*/
            buf.put(10, operation.getCommand());
            buf.put(8, (byte) (operation.family & 0xff));
            /*header end*/
            rawResponses.onNext(buf.array());
            return Observable.create(subscriber -> subscriber.onNext(Response.fromData(buf.array())));
          });
    } else if ( operation ==  Operation.kWOpSetAlarms ) {
      responseObservable = responseObservable
          .timeout(1, TimeUnit.SECONDS)
          .onErrorResumeNext(throwable -> {
            ByteBuffer buf = ByteBuffer.allocate(13);
            /*header start*/
            buf.put(10, operation.getCommand());
            buf.put(8, (byte) (operation.family & 0xff));
            /*header end*/
            rawResponses.onNext(buf.array());
            return Observable.create(subscriber -> subscriber.onNext(Response.fromData(buf.array())));
          });
    } else if ( operation ==  Operation.kWOpSetSedentaryReminder ) {
      responseObservable = responseObservable
          .timeout(1, TimeUnit.SECONDS)
          .onErrorResumeNext(throwable -> {
            ByteBuffer buf = ByteBuffer.allocate(13);
            /*header start*/
            buf.put(10, operation.getCommand());
            buf.put(8, (byte) (operation.family & 0xff));
            /*header end*/
            rawResponses.onNext(buf.array());
            return Observable.create(subscriber -> subscriber.onNext(Response.fromData(buf.array())));
          });
    } else if ( operation ==  Operation.kWOpSetDoNotDisturb ) {
      responseObservable = responseObservable
          .timeout(15, TimeUnit.SECONDS)
          .onErrorResumeNext(throwable -> {
            ByteBuffer buf = ByteBuffer.allocate(13);
            /*header start*/
            buf.put(10, operation.getCommand());
            buf.put(8, (byte) (operation.family & 0xff));
            /*header end*/
            rawResponses.onNext(buf.array());
            return Observable.create(subscriber -> subscriber.onNext(Response.fromData(buf.array())));
          });
    } else if ( operation ==  Operation.kWOpSetDrink ) {
      responseObservable = responseObservable
          .timeout(1, TimeUnit.SECONDS)
          .onErrorResumeNext(throwable -> {
            ByteBuffer buf = ByteBuffer.allocate(13);
            /*header start*/
            buf.put(10, operation.getCommand());
            buf.put(8, (byte) (operation.family & 0xff));
            /*header end*/
            rawResponses.onNext(buf.array());
            return Observable.create(subscriber -> subscriber.onNext(Response.fromData(buf.array())));
          });
    }
    // first() ends the subscription after one item, which also cancels any pending timeout.
    return responseObservable.first();
  }

  /**
   * The optional filter sees each notification's raw bytes before parsing but cannot drop them;
   * rawResponses then fans them out to the transformers and the packet pacer.
   */
  private void processResponse(BluetoothGattCharacteristic ch, byte[] data) {
    Timber.d("%s -> %s", name, Utils.toHex(data));

    if (responseFilter != null) {
      responseFilter.call(data);
    }

    rawResponses.onNext(data);
  }

  /**
   * A health sync request accepts step, sleep or heart-rate replies, and a battery or firmware
   * query accepts its distinct reply id; any other request needs equal ids. For example,
   * SyncHealth with SyncSleep gives true, and SetTime with SyncSteps gives false. An exception
   * such as a null id is printed and counts as no match.
   */
  private boolean checkOperation(String responseOperationId, String requestOperationId) {

    boolean responseOperationOk = false;
    try {
      if (requestOperationId.equals(Operation.kWOpSyncHealth.operationId)) {
        if (responseOperationId.equals(Operation.kWOpSyncSteps.operationId) ||
                responseOperationId.equals(Operation.kWOpSyncSleep.operationId) ||
                responseOperationId.equals(Operation.kWOpSyncHr.operationId)) {
          responseOperationOk = true;
        }
      } else if (requestOperationId.equals(Operation.kWOpGetBattery.operationId)) {
        if (responseOperationId.equals(Operation.kWOpBattery.operationId)) {
          responseOperationOk = true;
        }
      } else if (requestOperationId.equals(Operation.kWOpGetFirmwareVersion.operationId)) {
        if (responseOperationId.equals(Operation.kWOpFirmwareVersion.operationId)) {
          responseOperationOk = true;
        }
      } else {
        responseOperationOk = responseOperationId.equals(requestOperationId);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return responseOperationOk;
  }

  /**
   * Only one filter is kept: a new call replaces the old one, and null turns filtering off.
   */
  public void setResponseFilter(Action1<byte[]> action) {
    this.responseFilter = action;
  }

}

/*
 * Drives a request/response exchange over one BLE service, using one characteristic for
 * notifications and another for writes. sendRequest queues a Request when subscribed to. Each
 * queued request waits for a readiness signal, which comes when both characteristics are known or
 * when a response arrives. Its packets are then written one at a time. Incoming notifications pass
 * through processResponse into rawResponses, where the transformer of the latest dispatched
 * request turns them into Response objects. setupDevice supplies the writer and finds the
 * characteristics, and nothing is written until it has run.
 */
package bluetooth.driver.beatspirit;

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
import rx.functions.Action1;
import rx.functions.Action2;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class Endpoint {

  private static String TAG = "EndpointSpiritFit";

  private final PublishSubject<Request> requests = PublishSubject.create();
  private final PublishSubject<byte[]> rawResponses = PublishSubject.create();
  /**
   * Every transformer pushed here is applied to rawResponses through flatMap in responses, and
   * earlier transformers stay subscribed after a new one arrives.
   */
  private final BehaviorSubject<ResponseTransformer> transformers = BehaviorSubject.create();
  private final Observable<Response> responses;
  private final BehaviorSubject<BluetoothGattCharacteristic> outCharacteristic =
          BehaviorSubject.create();
  private final BehaviorSubject<BluetoothGattCharacteristic> inCharacteristic =
          BehaviorSubject.create();
  private final BehaviorSubject<Action2<byte[], BluetoothGattCharacteristic>> requestsSender =
          BehaviorSubject.create();
  private final UUID serviceUUID;
  private final UUID responsesCharacteristicUUID;
  private final UUID requestsCharacteristicUUID;
  private final String name;

  private Action1<byte[]> responseFilter;

  /**
   * Constructs this specialized endpoint.
   *
   * @param name          The name.
   * @param serviceUUID   The service UUID.
   * @param inCharUUID    The characteristic UUID to use for reads/subscription.
   * @param outCharUUID   The characteristic UUID to use for writes.
   */
  public Endpoint(String name, int serviceUUID, int inCharUUID,
                  int outCharUUID) {
    this.name = name;
    this.serviceUUID = Utils.uuid(serviceUUID);
    this.responsesCharacteristicUUID = Utils.uuid(inCharUUID);
    this.requestsCharacteristicUUID = Utils.uuid(outCharUUID);

    // publish().autoConnect() shares one upstream subscription among all callers of sendRequest
    // and connects it on the first subscriber.
    responses = transformers
            .flatMap(rawResponses::compose)
            .doOnNext(r -> Timber.d(name + " Got response"))
            .publish().autoConnect();

    // The null startWith lets combineLatest emit before any response exists, so the first request
    // can go out once both characteristics are set. After that, each response re-emits the write
    // characteristic and releases the next queued request.
    Observable<BluetoothGattCharacteristic> readyToSend = Observable.combineLatest(
            outCharacteristic,
            Observable.combineLatest(
                    inCharacteristic,
                    outCharacteristic,
                    (i, o) -> i != null && o != null)
                    .distinctUntilChanged()
                    .doOnNext(r -> Timber.d(name + (r ? " ACTIVE" : " INACTIVE")))
                    .publish().refCount(),
            responses.startWith((Response) null),
            (ch, r, e) -> {
              // Returns null while either characteristic is missing, and the filter below drops
              // that value.
              if (!r) return null;
              return ch;
            })
            .filter(e -> e != null)
            .doOnNext(aBoolean -> Timber.d(name + " Ready to Send"));

    // Requests are buffered up to 200, dropping the oldest on overflow. zipWith pairs each request
    // with exactly one readiness emission, so requests are dispatched one per readiness event.
    Observable.combineLatest(
            requests.onBackpressureBuffer(
                    200,
                    () -> {
                    },
                    BackpressureOverflow.ON_OVERFLOW_DROP_OLDEST)
                    .zipWith(readyToSend, (r, a) -> new Pair<>(r, a))
                    .doOnError(Log::getStackTraceString),
            requestsSender,
            (a, s) -> new Pair<>(a, s))
            .filter(a -> a.second != null)
            .flatMap(
                    a -> {
                      Request r = a.first.first;
                      BluetoothGattCharacteristic bs = a.first.second;
                      // The transformer is published before any packet is written, so the
                      // responses to this request are parsed by it.
                      transformers.onNext(r.createTransformer());
                      // Paces the packets against notifications. If build yields three packets,
                      // the first pairs with startWith and is written at once, the second waits
                      // for the first raw notification, and the third waits for the second.
                      return Observable
                              .zip(
                                      Observable.from(r.build()),
                                      rawResponses.map(e -> bs)
                                              .startWith(bs)
                                              .doOnError((e) -> Timber.e(Log.getStackTraceString(e))),
                                      (w, y) -> new Pair<>(w, y))
                              .map(z -> new Pair<>(z, a.second))
                              .doOnError((e) -> Timber.e(Log.getStackTraceString(e)));
                    }
            )
            .doOnError((e) -> Timber.e(Log.getStackTraceString(e)))
            .subscribe(a -> {
              byte[] data = a.first.first;
              BluetoothGattCharacteristic characteristic = a.first.second;
              // Calls the writer installed by setupDevice with the packet bytes and the write
              // characteristic.
              a.second.call(data, characteristic);
            }, (e) -> {
              // TODO: handle unrecoverable errors!
              Timber.e(Log.getStackTraceString(e));
            });
  }

  /**
   * Nothing is queued until the returned Observable is subscribed. first() completes on the first
   * Response emitted by the shared stream.
   */
  public Observable<Response> sendRequest(Operation op, byte[] payload, Request.Type type) {
    Request req = new Request(op, payload);

    return responses
            .doOnSubscribe(() -> Timber.d(name + " doOnSubscribe:" + op))
            .doOnUnsubscribe(() -> Timber.d(name + " doOnUnsubscribe:" + op))
            .doOnSubscribe(() -> requests.onNext(req))
            .compose(res -> {
              // For these setter operations, a missing response within one second turns into a
              // synthetic acknowledgement instead of a timeout error.
              if (op == Operation.kOpSetUser || op == Operation.kOpSetTime
                      || op == Operation.kWOpSetTimeSystem || op == Operation.kWOpSetMetricSystem
                      || op == Operation.kWOpSetLanguage || op == Operation.kWOpSetHeartRateTimeInterval
                      || op == Operation.kWOpSetDynamicMeasurement || op == Operation.kWOpSetSedentaryReminder
                      || op == Operation.kWOpFindDevice || op == Operation.kWOpWristSense
                      || op == Operation.kWOpSetAlarms || op == Operation.kWOpSetTargetSteps
                      || op == Operation.kWOpSetDnd || op == Operation.kWOpWeatherToday
                      || op == Operation.kWOpSetDial || op == Operation.kWOpSendMessage) {
                // For setter operations, if no response arrives before the timeout, a fake ack
                // packet is emitted so the request does not wait forever.
                return res.timeout(1, TimeUnit.SECONDS).onErrorResumeNext((e) -> {
                  // The five bytes are start tag, ack type, flags, length 5 and the opcode.
                  // Pushing them into rawResponses also produces a response, so the readiness
                  // pipeline moves on just as it would after a real reply.
                  ByteBuffer arr = ByteBuffer.allocate(5);
                  // StartTag
                  arr.put((byte)0xFE);
                  // Packet type (ack)
                  arr.put((byte)0xEA);
                  // Packet flags
                  arr.put((byte)0x10);
                  // Packet len
                  arr.put((byte)5);
                  // Opcode
                  arr.put(op.getIdOperation());
                  // Publish raw response to be handled as usual
                  rawResponses.onNext(arr.array());
                  // This source never completes, but first() above ends the subscription after
                  // this single emission.
                  return Observable.create((sub) -> sub.onNext(Response.fromData(arr.array())));
                });
              } else {
                return res;
              }
            })
            .first();
  }

  /**
   * Installs the chunking writer and starts the lookup of both characteristics. Errors from
   * lookup, subscription and writes go to cb.
   */
  public void setupDevice(BleDevice device, BleDevice.ErrorCallback cb) {
    requestsSender.onNext(
            (bytes, ch) -> {
              Timber.d( name + " <- " + Utils.toHex(bytes));
              // Each chunk is written without waiting for a write acknowledgement from the
              // peripheral.
              ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
              int index = 0;
              final int CHUNK_SIZE = 20;
              // Splits the data into slices of at most 20 bytes. A 45-byte message is written as
              // 0–20, 20–40 and 40–45.
              while (index < bytes.length) {
                int minBound = index + CHUNK_SIZE;
                int maxBound = minBound < bytes.length ? minBound : bytes.length;
                maxBound = maxBound > bytes.length ? bytes.length : maxBound;
                final byte[] cur = Arrays.copyOfRange(bytes, index, maxBound);
                device.write(ch, cur, (c) -> Timber.d(name + " Packet written"), cb);
                index = minBound;
              }
            }
    );

    // The response characteristic is subscribed after it is found. It reaches inCharacteristic
    // through the subscribe callback, and its notifications are routed to processResponse.
    device.findCharacteristic(
            serviceUUID,
            responsesCharacteristicUUID,
            (ch) -> {
              device.subscribe(
                      ch,
                      inCharacteristic::onNext,
                      this::processResponse,
                      cb
              );
            },
            cb
    );

    // The write characteristic goes straight into outCharacteristic, which both the readiness
    // check and the writer pair read.
    device.findCharacteristic(
            serviceUUID,
            requestsCharacteristicUUID,
            outCharacteristic::onNext,
            cb
    );
  }

  /**
   * The filter sees every raw notification before it is published to rawResponses. A null filter
   * disables it.
   */
  public void setResponseFilter(Action1<byte[]> filter) {
    responseFilter = filter;
  }

  private void processResponse(BluetoothGattCharacteristic characteristic, byte[] value) {
    Timber.d(name + " characteristic -> " + characteristic.getUuid() + ", " + name + " -> " + Utils.toHex(value));

    if (responseFilter != null) {
      responseFilter.call(value);
    }

    // Every notification is published, whether or not a filter ran on it.
    rawResponses.onNext(value);
  }
}

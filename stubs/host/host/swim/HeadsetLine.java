// Stands in for the phone's headset line with the Beat Swim watch's cable in it, through Robolectric's AudioRecord and
// AudioTrack shadows: plugging it broadcasts the headset plug (with microphone) and starts the service the app then
// starts (Robolectric starts none); the microphone hears the watch's packets as audio; what the app plays is recorded.
package host.swim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

/**
 * The watch's modem: 44100 samples/s, 32 samples a bit, one sine cycle for a 0 and two for a 1; a byte is a 0 start
 * bit, 8 data bits (least significant first) and a 1 stop bit. The microphone is heard in real time, 10 ms a read.
 * <pre>
 * HeadsetLine line = new HeadsetLine().plug();
 * line.answer(udid, ack, ack);      // each next thing the app plays is answered with the next of these, 0.3 s after it
 * line.say(hello);                  // the watch speaks first
 * line.played();                    // the bytes the app played, one entry a command
 * line.unplug();
 * </pre>
 */
public class HeadsetLine {

    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_SAMPLES = 32;

    private final Deque<Short> microphone = new ArrayDeque<>();
    private final Deque<byte[]> answers = new ArrayDeque<>();
    private final List<byte[]> played = Collections.synchronizedList(new ArrayList<>());
    private ServiceController<? extends Service> service;

    private final ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
            int count = Math.min(size, SAMPLE_RATE / 100);
            synchronized (microphone) {
                for (int i = 0; i < count; i++) data[offset + i] = microphone.isEmpty() ? 0 : microphone.poll();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return count;
        }
    };

    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (AudioTrack track, byte[] pcm, AudioFormat format) -> {
        ShortBuffer wave = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        byte[] bytes = new byte[wave.limit() / (10 * BIT_SAMPLES)];
        for (int i = 0; i < bytes.length; i++) {
            for (int bit = 0; bit < 8; bit++) {
                // at a quarter of the bit a 0 is at its crest, a 1 crosses zero
                if (Math.abs(wave.get((i * 10 + 1 + bit) * BIT_SAMPLES + BIT_SAMPLES / 4)) < 1000) bytes[i] |= 1 << bit;
            }
        }
        played.add(bytes);
        byte[] answer;
        synchronized (answers) {
            answer = answers.poll();
        }
        if (answer != null) hear(wave.limit() + SAMPLE_RATE * 3 / 10, answer);
    };

    public HeadsetLine plug() {
        ShadowAudioRecord.setSource(source);
        ShadowAudioTrack.addAudioDataListener(speaker);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                service = Robolectric.buildService(type, started).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return this;
    }

    public void unplug() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ShadowLooper.idleMainLooper();
        if (service != null) service.destroy();
        service = null;
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();
        synchronized (microphone) {
            microphone.clear();
        }
    }

    /** The watch sends these packets now. */
    public void say(byte[]... packets) {
        for (byte[] packet : packets) hear(0, packet);
    }

    /** The watch answers each next thing the app plays with the next of these packets. */
    public void answer(byte[]... packets) {
        synchronized (answers) {
            Collections.addAll(answers, packets);
        }
    }

    public List<byte[]> played() {
        return played;
    }

    private void hear(int silence, byte[] packet) {
        synchronized (microphone) {
            for (int i = 0; i < silence; i++) microphone.add((short) 0);
            for (byte b : packet) {
                int frame = (b & 0xFF) << 1 | 0x200;
                for (int bit = 0; bit < 10; bit++) {
                    int cycles = (frame >> bit & 1) + 1;
                    for (int i = 0; i < BIT_SAMPLES; i++) {
                        microphone.add((short) (16000 * Math.sin(2 * Math.PI * cycles * i / BIT_SAMPLES)));
                    }
                }
            }
        }
    }
}

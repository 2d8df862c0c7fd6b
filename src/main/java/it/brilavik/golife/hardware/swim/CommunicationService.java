/*
 * Service that records 16-bit mono microphone audio on its own thread and decodes it sample by
 * sample into bits, bytes and packets. onSample measures the spacing of zero crossings. onBit
 * frames bytes with a 0 start bit, eight data bits least significant first and a 1 stop bit.
 * onByte collects packets from the marker byte up to the length given in their second byte. Each
 * complete packet, and each command left unanswered for more than 5 s, goes to BeatSwimManager as
 * an action.
 */
package it.brilavik.golife.hardware.swim;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.IBinder;

import com.example.swimjar.DataUtil;

import java.io.ByteArrayOutputStream;

import timber.log.Timber;

/**
 * Listens to the swim watch on the headset microphone: demodulates the audio (see DataUtil), splits the bytes into
 * packets (0x5A, length, length bytes) and hands them to the BeatSwimManager; reports commands left unanswered.
 */
public class CommunicationService extends Service {

    private static final long kAnswerTimeoutMillis = 5000;

    /**
     * Volatile because onDestroy clears it on the main thread while the listener thread polls it
     * to stop.
     */
    private volatile boolean running;
    private Thread listener;

    // demodulator state
    private int lastSample;
    private int samplesSinceCrossing;
    private int halfUnits;
    private boolean sawLongHalf;
    /**
     * -1 while waiting for a start bit, 0 to 7 while reading data bits, and 8 while expecting the
     * stop bit.
     */
    private int bitIndex = -1;
    private int currentByte;
    private final ByteArrayOutputStream packet = new ByteArrayOutputStream();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands while listening do not start a second thread.
        if (listener == null) {
            running = true;
            listener = new Thread(this::listen, "BeatSwimListener");
            listener.start();
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        listener = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void listen() {
        // Takes at least 4096 bytes, so the buffer below holds at least 2048 samples.
        int size = Math.max(AudioRecord.getMinBufferSize(DataUtil.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, DataUtil.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
        } catch (SecurityException | IllegalStateException e) {
            Timber.e(e, "cannot record the swim watch");
            return;
        }
        short[] buffer = new short[size / 2];
        while (running) {
            // Blocks until samples arrive. A negative error code makes the loop below run zero
            // times.
            int read = record.read(buffer, 0, buffer.length);
            for (int i = 0; i < read; i++) onSample(buffer[i]);
            long pending = DataUtil.pendingCommandTime;
            // A nonzero pending time marks a command waiting for an answer. It is cleared once 5 s
            // have passed, so overtime is sent only once per command.
            if (pending != 0 && System.currentTimeMillis() - pending > kAnswerTimeoutMillis) {
                DataUtil.pendingCommandTime = 0;
                BeatSwimManager.sendAction(new BeatSwimManager.Action("overtime", 1));
            }
        }
        // Reached once running is false, so the recorder is released on the listener thread.
        record.stop();
        record.release();
    }

    // a zero crossing after about half a bit is half a "0" cycle, after about a quarter bit half a "1" cycle
    private void onSample(int sample) {
        samplesSinceCrossing++;
        boolean crossing = (lastSample < 0) != (sample < 0);
        lastSample = sample;
        if (!crossing) return;
        // A gap longer than three eighths of a bit counts as a long half.
        boolean longHalf = samplesSinceCrossing > DataUtil.BIT_SAMPLES * 3 / 8;
        // A gap longer than a whole bit is silence, which drops the partial bit and any byte being
        // framed.
        if (samplesSinceCrossing > DataUtil.BIT_SAMPLES) {
            halfUnits = 0; // silence: start over
            sawLongHalf = false;
            bitIndex = -1;
        }
        samplesSinceCrossing = 0;
        // Long halves count two units and short halves one, and four units make a bit. Two long
        // halves give 0, four short halves give 1, and any mix containing a long half reads as 0.
        halfUnits += longHalf ? 2 : 1;
        sawLongHalf |= longHalf;
        if (halfUnits >= 4) {
            onBit(sawLongHalf ? 0 : 1);
            halfUnits = 0;
            sawLongHalf = false;
        }
    }

    private void onBit(int bit) {
        if (bitIndex < 0) {
            // A 0 while idle is the start bit; idle 1s are ignored.
            if (bit == 0) {
                bitIndex = 0;
                currentByte = 0;
            }
        } else if (bitIndex < 8) {
            // Least significant bit first: data bits 1, 0, 1, 0, 0, 0, 0, 0 give 0x05.
            currentByte |= bit << bitIndex++;
        } else {
            // A byte counts only with a 1 stop bit; otherwise it is dropped and framing waits for
            // the next start bit.
            if (bit == 1) onByte(currentByte);
            bitIndex = -1;
        }
    }

    private void onByte(int value) {
        // Bytes before the marker are skipped, so a packet always starts with it.
        if (packet.size() == 0 && value != 0x5A) return;
        packet.write(value);
        byte[] bytes = packet.toByteArray();
        // The length byte is read as unsigned, and the packet is complete when the size equals
        // that length plus the two header bytes. For example, length 3 completes at 5 bytes.
        if (bytes.length >= 2 && bytes.length == (bytes[1] & 0xFF) + 2) {
            packet.reset();
            // A full packet counts as the answer and clears the pending command timer.
            DataUtil.pendingCommandTime = 0;
            BeatSwimManager.sendAction(new BeatSwimManager.Action("decode", bytes));
        }
    }
}

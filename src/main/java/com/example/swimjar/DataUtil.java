package com.example.swimjar;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Audio jack modem of the swim watch. Each bit lasts BIT_SAMPLES samples: one sine cycle for 0, two cycles for 1;
 * bytes are sent as a 0 start bit, 8 data bits (least significant first) and a 1 stop bit.
 */
public class DataUtil {

	public static final int SAMPLE_RATE = 44100;
	public static final int BIT_SAMPLES = 32;
	private static final short AMPLITUDE = 24000;

	// time of the last command still waiting for an answer, 0 when none
	public static volatile long pendingCommandTime = 0;

	public static short[] toWave(byte[] data) {
		short[] wave = new short[data.length * 10 * BIT_SAMPLES];
		int offset = 0;
		for (byte b : data) {
			int frame = ((b & 0xFF) << 1) | 0x200;
			for (int bit = 0; bit < 10; bit++) {
				int cycles = (frame >> bit & 1) + 1;
				for (int i = 0; i < BIT_SAMPLES; i++) {
					wave[offset++] = (short) (AMPLITUDE * Math.sin(2 * Math.PI * cycles * i / BIT_SAMPLES));
				}
			}
		}
		return wave;
	}

	public static synchronized void SendCommand(byte[] data) {
		short[] wave = toWave(data);
		byte[] pcm = new byte[wave.length * 2];
		ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(wave);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STATIC);
		pendingCommandTime = System.currentTimeMillis();
		track.write(pcm, 0, pcm.length);
		track.play();
		try {
			Thread.sleep(wave.length * 1000L / SAMPLE_RATE + 50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		track.release();
	}
}

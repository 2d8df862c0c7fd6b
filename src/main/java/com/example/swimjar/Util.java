/*
 * Static helpers for building and reading swim watch frames. They cover byte array joins and
 * slices, hex and ASCII text, additive checksums, big-endian and BCD encoding, the phone clock as
 * digit strings, and the newest last-known location.
 */
package com.example.swimjar;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Byte and date helpers of the swim watch protocol.
 */
public class Util {

	public static boolean ChangeHz = false;
	public static boolean response_success = false;

	/**
	 * Returns a new array; neither input is changed.
	 */
	public static byte[] bitArrayCat(byte[] first, byte[] second) {
		byte[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	public static byte[] subBytes(byte[] src, int begin, int count) {
		// A range past the end is padded with zeros; a begin beyond the array length throws.
		return Arrays.copyOfRange(src, begin, begin + count);
	}

	// copy of src cut or zero-padded to length
	public static byte[] GetByteArrayByLength(byte[] src, int length) {
		return Arrays.copyOf(src, length);
	}

	public static String ToTHex(byte b) {
		// Two lowercase digits: byte -1 gives "ff".
		return String.format("%02x", b & 0xFF);
	}

	public static String ByteArrayToString(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) builder.append(ToTHex(b));
		return builder.toString();
	}

	public static String ByteArrayToNumString(byte[] bytes) {
		return ByteArrayToString(bytes);
	}

	public static String AsciiToString(byte[] bytes) {
		// Removes every NUL character, including any in the middle of the text.
		return new String(bytes, StandardCharsets.US_ASCII).replace("\0", "");
	}

	// one byte: sum of the bytes
	public static byte[] CheckSum(byte[] data) {
		int sum = 0;
		// The sum of unsigned bytes is cut to its low 8 bits: 0xFF + 0x02 = 257 gives 0x01.
		for (byte b : data) sum += b & 0xFF;
		return new byte[]{(byte) sum};
	}

	// two bytes, big endian: sum of the bytes
	public static byte[] CheckSum2(byte[] data) {
		int sum = 0;
		for (byte b : data) sum += b & 0xFF;
		// Keeps the low 16 bits, high byte first: 257 gives 0x01 0x01.
		return Get2Bytes(sum);
	}

	public static byte[] Get2Bytes(int value) {
		return new byte[]{(byte) (value >> 8), (byte) value};
	}

	public static byte[] Get3Bytes(int value) {
		return new byte[]{(byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}

	public static int IntToBCD(int value) {
		// Only the last two decimal digits are kept: 59 gives 0x59, and 123 gives 0x23.
		return (value / 10 % 10) << 4 | value % 10;
	}

	// current date and time as yyMMddHHmmss
	public static String SysDataTo6Byte() {
		return new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date());
	}

	// day of the week, Monday = 1 ... Sunday = 7
	public static String SysDateToWeek() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Calendar counts Sunday as 1, so Sunday maps to 7 and Monday (2) maps to 1.
		return Integer.toString(day == Calendar.SUNDAY ? 7 : day - 1);
	}

	public static Location getLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			// Only enabled providers are asked, and the fix with the newest time wins. The result
			// is null when there is no fix or no location permission.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}
}

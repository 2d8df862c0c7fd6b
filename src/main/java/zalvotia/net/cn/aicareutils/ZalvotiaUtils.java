/*
 * Builds 18-byte buffers that start with a fixed two-byte header and end in random bytes, and
 * turns a hex secret into a set of device ids. It also declares native methods whose bodies live
 * in a native library that must be loaded before they are called. getDid is pure Java; its result
 * decides which device ids AiFitSDK accepts.
 */
package zalvotia.net.cn.aicareutils;

import androidx.collection.ArraySet;

import java.util.Random;
import java.util.Set;

public class ZalvotiaUtils {
    /**
     * These two bytes are copied into positions 0 and 1 of every buffer from initRandomByteArr.
     */
    private static final byte[] ZALVOTIA_FLAG = {(byte) 0xAD, 1};

    public static byte[] initRandomByteArr() {
        byte[] bytes = new byte[18];
        bytes[0] = ZALVOTIA_FLAG[0];
        bytes[1] = ZALVOTIA_FLAG[1];
        Random random = new Random();
        for (int i = 2; i < bytes.length; i++) {
            // nextInt(256) gives 0..255, which wraps when narrowed to a byte, e.g. 200 becomes
            // -56; the & 0xFF does not change the stored value.
            bytes[i] = (byte) (Integer.valueOf(random.nextInt(256)).byteValue() & 0xFF);
        }
        return bytes;
    }

    //解密操作
    public static native byte[] decrypt(byte[] b, boolean isLogOn);

    //加密操作
    public static native byte[] encrypt(byte[] b, boolean isLogOn);

    //解密操作，广播
    public static native byte[] decryptBroadcast(int serviceDataFrameNum, int serviceDataByteArrLength, int frameNumMask, byte[] serviceData);

    //加密操作 ，秘钥（两组）混合加密
    public static native byte[] encryptKey(byte[] b, int[] keys, boolean isLogOn);

    //解密操作 ，秘钥（两组）混合解密
    public static native byte[] decryptKey(byte[] b, int[] keys, boolean isLogOn);

    //校验包名
    public static native boolean compareBytes(byte[] bPackageNameSignature,byte[] appBPackageNameSignature);

    //校验mac
    public static native boolean compareAddress(String macAddress);

     //版本检查，传入 water_fat_scale 和 当前版本号，当前版本号低于传入版本号，返回false。

    public static native boolean isVersionOk(int water_fat_scale,float version);

    //版本比较
    public static native boolean compareVersion(String versionA,String versionB);

    //获取应用did
    public static Set<Integer> getDid(String secret) {
        Set<Integer> deviceIdList = new ArraySet<>();
        // A null or empty secret yields an empty set.
        if (secret == null || secret.isEmpty()) return deviceIdList;
        // The first hex digit is the count of single ids and the second is the count of ranges,
        // e.g. "11"+"00A1"+"00100012" gives 1 single id and 1 range.
        int simple = Integer.parseInt(secret.substring(0, 1), 16);
        int ranges = Integer.parseInt(secret.substring(1, 2), 16);

        // Each single id takes 4 hex chars and each range takes 8 (4 for the start, 4 for the
        // end); a secret shorter than this layout throws StringIndexOutOfBoundsException, and
        // non-hex chars throw NumberFormatException.
        String simpleStr = secret.substring(2, 2 + simple * 4);
        String rangesStr = secret.substring(2 + simple * 4, 2 + simple * 4 + ranges * 8);
        for (int i = 0; i < simple; i++) {
            String substring = simpleStr.substring(i * 4, i * 4 + 4);
            deviceIdList.add(Integer.parseInt(substring, 16));
        }
        for (int j = 0; j < ranges; j++) {
            String substring = rangesStr.substring(j * 8, j * 8 + 4);
            String substring1 = rangesStr.substring(j * 8+4, j * 8 + 8);
            int start = Integer.parseInt(substring, 16);
            int end = Integer.parseInt(substring1, 16);
            // The end is inclusive, so 0x10..0x12 adds 16, 17 and 18; with the example, the set is
            // {161, 16, 17, 18}. A start above the end adds nothing.
            for (int k = start; k <=end ; k++) {
                deviceIdList.add(k);
            }
        }
        return deviceIdList;
    }

    //appkey的校验方式
    public static native boolean checkAppKey(String packageName,String appKey, String random);
}

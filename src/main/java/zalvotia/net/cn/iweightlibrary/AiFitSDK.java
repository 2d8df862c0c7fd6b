/*
 * A lazily created single instance records whether init passed and which device ids are allowed,
 * and checkDid answers from that state. Loading the class loads the native library that
 * ZalvotiaUtils' native methods need. The public init passes an empty flag and secret, so it
 * always takes the accept-all path.
 */
package zalvotia.net.cn.iweightlibrary;

import zalvotia.net.cn.aicareutils.ZalvotiaUtils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Set;
import java.util.TreeSet;

/**
 * Describe: 控制爱动着的API  辅助类(singleton)
 */
public class AiFitSDK {
    private static AiFitSDK mAiFitSDK;

    static {
        try {
            System.loadLibrary("zalvotia-lib");
        } catch (Exception e) {
        }
    }

    private boolean isInitOk = false;
    /**
     * A null set makes checkDid reject every id; an empty set makes it accept every id.
     */
    private Set<Integer> mSet = null;

    private AiFitSDK() {
    }

    /**
     * Being synchronized keeps concurrent first calls from creating two instances.
     */
    public synchronized static AiFitSDK getInstance() {
        if (mAiFitSDK == null) {
            mAiFitSDK = new AiFitSDK();
        }
        return mAiFitSDK;
    }

    public void init(Context context) {
        init(context, "", "");
    }

    private void init(Context context, String flag, String secret) {
        String packageName = context.getPackageName();
        // If either value is empty, init succeeds with an empty set, which allows all devices.
        if (TextUtils.isEmpty(flag) || TextUtils.isEmpty(secret)) {
            isInitOk = true;
            mSet = new TreeSet<>();
        } else {
            // The secret is passed as the appKey and the flag as the random argument.
            isInitOk = ZalvotiaUtils.checkAppKey(packageName, secret, flag);
            if (isInitOk) {
                if (mSet == null) {
                    mSet = ZalvotiaUtils.getDid(secret);
                } else {
                    mSet.clear();
                    mSet.addAll(ZalvotiaUtils.getDid(secret));
                }
            } else {
                // The set is cleared to null, so after the exception below, checkDid returns false
                // for every id.
                mSet = null;
            }
        }
        if (!isInitOk) {
            throw new SecurityException("请确认key,secret,以及包名是否正确.(Please confirm that the key, secret, and package name are correct.)");
        }
    }

    public boolean isInitOk() {
        return isInitOk;
    }
    /**
     * @param did 设备pid
     * @return true：可以使用本sdk  false:不可以使用本sdk
     */
    public boolean checkDid(int did) {
        if (mSet == null) {
            return false;
        }
        if (mSet.isEmpty()) {
            return true;
        }
        return mSet.contains(did);
    }

}

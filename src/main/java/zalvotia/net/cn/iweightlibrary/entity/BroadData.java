package zalvotia.net.cn.iweightlibrary.entity;

/**
 * 广播数据: a scale's advertisement, its manufacturer data split into device type and the rest
 */
public class BroadData {
    private final String address;
    private final int deviceType;
    private final byte[] specificData;

    public BroadData(String address, int deviceType, byte[] specificData) {
        this.address = address;
        this.deviceType = deviceType;
        this.specificData = specificData;
    }

    public String getAddress() {
        return address;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public byte[] getSpecificData() {
        return specificData;
    }
}

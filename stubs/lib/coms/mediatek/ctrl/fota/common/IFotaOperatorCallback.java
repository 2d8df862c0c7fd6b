// Stand-in for the MediaTek FOTA SDK's IFotaOperatorCallback (vendor SDK, not served): what the device side reports.
package coms.mediatek.ctrl.fota.common;

public interface IFotaOperatorCallback {
    void onConnectionStateChange(int state);

    void onStatusReceived(int status);

    void onFotaVersionReceived(FotaVersion version);

    void onCustomerInfoReceived(String info);

    void onProgress(int percent);
}

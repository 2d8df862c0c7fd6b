// Stand-in for the MediaTek FOTA SDK's FotaVersion (vendor SDK, not served): a firmware version.
package coms.mediatek.ctrl.fota.common;

public class FotaVersion {
    public String mVersionString;
}

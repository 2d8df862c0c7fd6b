// Stand-in for the iWown sleep library's SA_SleepBufInfo (vendor SDK, not served): a night's sleep, datastatus 1
// when it was found.
package com.iwown.app.nativeinvoke;

public class SA_SleepBufInfo {
    public int datastatus;
    public SA_TimeInfo inSleepTime;
    public SA_TimeInfo outSleepTime;
    public SA_SleepDataInfo[] sleepdata;
}

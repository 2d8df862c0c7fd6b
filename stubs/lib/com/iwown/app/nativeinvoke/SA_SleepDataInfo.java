// Stand-in for the iWown sleep library's SA_SleepDataInfo (vendor SDK, not served): one segment of a sleep,
// sleepMode 3 deep, 4 light, other values awake.
package com.iwown.app.nativeinvoke;

public class SA_SleepDataInfo {
    public SA_TimeInfo startTime;
    public SA_TimeInfo stopTime;
    public int sleepMode;
}

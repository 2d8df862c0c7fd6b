// Stand-in for the iWown sleep library's SA_TimeInfo (vendor SDK, not served): a minute, year counted from 2000.
package com.iwown.app.nativeinvoke;

public class SA_TimeInfo {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
}
